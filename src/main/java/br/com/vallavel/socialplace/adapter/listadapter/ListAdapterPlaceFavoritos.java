/*
 * Binds the user's favorite places into list rows, one FavoriteModel per row, and reports row
 * clicks to an OnPlaceFavoritosListener. getView reuses a recycled row or inflates a new one and
 * keeps its ViewHolder in the view tag. setData then fills the text fields and wires the two click
 * handlers. It also starts the place photo load. The photo loads asynchronously, so each holder
 * records the item it currently shows, and a late bitmap is dropped if the row has since been
 * rebound to another item.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.services.model.FavoriteModel;
import br.com.vallavel.socialplace.utils.GlideUtils;

import java.util.List;

public class ListAdapterPlaceFavoritos extends ArrayAdapter<FavoriteModel> {

    /**
     * Obtained once from the context in the constructor and used to inflate every new row.
     */
    private LayoutInflater layoutInflater;

    /**
     * May be null; both click handlers check it and ignore the click when it is missing.
     */
    private OnPlaceFavoritosListener listener;

    /**
     * Construtor.
     */
    public ListAdapterPlaceFavoritos(Context context, List<FavoriteModel> lista, OnPlaceFavoritosListener listener) {
        super(context, 0, lista);

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener  = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view;
        final ViewHolder holder;

        // Verifica se é necessário criar uma nova view
        if (convertView == null) {
            // Cria viewHolder
            holder = new ViewHolder();

            // No parent is passed, so the row is inflated without the list's layout params.
            view = layoutInflater.inflate(R.layout.cell_favoritos, null);
            initViewHolder(holder, view);
            // The holder travels with the view, so a recycled convertView skips every findViewById
            // lookup.
            view.setTag(holder);

        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // Runs for new and recycled rows alike, so every field and listener is overwritten for the
        // current position.
        setData(holder, position);


        return view;

    }

    /**
     * Inicializa elementos do viewholder.
     */
    private void initViewHolder(ViewHolder holder, View view) {

        holder.nome = (TextView) view.findViewById(R.id.txt_nome_restaurante);
        holder.endereco = (TextView)view.findViewById(R.id.txt_endereco_restaurante);
        holder.bandeiras = (TextView)view.findViewById(R.id.txt_tipo_cartoes);
        holder.imgMesa = (ImageView)view.findViewById(R.id.circleIV_cell_meus_chats_esquerda);
        holder.btnIconFav = (ImageButton)view.findViewById(R.id.btn_icon_fav);
        // Every row in this list is already a favorite, so the star button always starts in its
        // selected state.
        holder.btnIconFav.setSelected(true);

        holder.containerCell = (RelativeLayout)view.findViewById(R.id.container_cell_favoritos);


    }

    /**
     * Preenche os dados dos campos.
     */
    private void setData(final ViewHolder viewHolder, final int position) {


        final FavoriteModel favoriteModel = getItem(position);
        // Recorded before the photo request starts, so onBitmapLoaded can compare it against the
        // item the row shows when the bitmap arrives.
        viewHolder.boundItem = favoriteModel;

             viewHolder.nome.setText(favoriteModel.getName());
             viewHolder.endereco.setText(favoriteModel.getAddress());
             viewHolder.bandeiras.setText(favoriteModel.getCard_brands());
             // Each bind replaces the previous listener, so a recycled row reports the
             // FavoriteModel it shows now, not the one it showed before.
             viewHolder.btnIconFav.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     if(listener!=null){
                         listener.clickRemoverPlaceFavorito(favoriteModel);
                     }
                 }
             });

              viewHolder.containerCell.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                      if(listener!=null){
                          listener.clickOpenPlace(favoriteModel);
                      }
                  }
              });
             //foto da mesa
        if(TextUtils.isEmpty(favoriteModel.getPhoto())){

            // TextUtils.isEmpty is also true for null, so a missing photo falls back to the
            // generic place icon.
            viewHolder.imgMesa.setImageResource(R.drawable.ic_local);

        }else{

            // The stored photo value is treated as a path and appended to the fixed server base
            // address; of the callbacks, only onBitmapLoaded does any work.
            GlideUtils.doInBG(getContext(), "https://api.appserver.example:443/" + favoriteModel.getPhoto(),
                    new GlideUtils.GlideLoadInterface() {
                        @Override
                        public void onBackground() {

                        }

                        @Override
                        public void onPrepareLoad() {

                        }

                        @Override
                        public void onBitmapLoaded(final Bitmap bitmap) {
                                // The callback writes into the holder it closed over only if the
                                // row still shows the item this photo was requested for.
                                if (viewHolder.boundItem != favoriteModel) {
                                    return;
                                }
                                // The loaded bitmap is cropped to a circle before it is shown in
                                // the row's image.
                                viewHolder.imgMesa.setImageBitmap(GlideUtils.getCircleBitmap(bitmap));
                        }
                    }
            );
        }
    }

    /**
     * ViewHolder
     */
    private class ViewHolder {
        public RelativeLayout containerCell;
        public ImageView  imgMesa;
        public TextView nome;
        public TextView endereco;
        public TextView bandeiras;
        public ImageButton btnIconFav;
        /**
         * Identity of the model last bound to this holder; it is compared by reference, not with
         * equals.
         */
        public FavoriteModel boundItem;

    }

    /**
     * Callbacks fired with the row's model: the star button asks for removal, and a tap on the
     * rest of the cell asks to open the place.
     */
    public interface OnPlaceFavoritosListener{

        void clickRemoverPlaceFavorito(FavoriteModel favoriteModel);
        void clickOpenPlace(FavoriteModel favoriteModel);
    }
}
