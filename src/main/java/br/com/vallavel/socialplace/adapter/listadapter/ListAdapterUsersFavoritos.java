/*
 * Shows UserModel favourites through a ListView-style ArrayAdapter, one row per user with a name
 * and a photo. getView reuses convertView when one is given and keeps the cached child views in
 * the view's tag. initViewHolder runs only for newly inflated views, while setData runs on every
 * getView call. Taps on the favourite button and on the cell container go to
 * OnFavoritosUserListener as remove and open requests carrying the row's UserModel.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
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
import br.com.vallavel.socialplace.services.model.UserModel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class ListAdapterUsersFavoritos extends ArrayAdapter<UserModel> {

    /**
     * Taken from the system service once and reused for every row inflation.
     */
    private LayoutInflater layoutInflater;
    /**
     * Optional. Every use is null-checked, so with no listener the taps do nothing.
     */
    private OnFavoritosUserListener listener;


    public ListAdapterUsersFavoritos(Context context,
                                     List<UserModel> list, OnFavoritosUserListener listener ) {

        // Resource id 0 is passed because getView inflates its own layout and never falls back to
        // ArrayAdapter's default row view.
        super( context, 0, list );

        layoutInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder = null;

        // Only a null convertView is inflated. A recycled view already carries its ViewHolder in
        // its tag, so the cast in the else branch relies on every row view having been created
        // here.
        if(v == null) {

            v = layoutInflater.inflate(R.layout.cell_favoritos, null);

            holder = new ViewHolder();

            initViewHolder( holder, v );

            v.setTag(holder);

        } else {

            holder = (ViewHolder) v.getTag();
        }

        setData( holder,  position);

        return v;
    }

    /**
     * Cached child views of one row, stored as the row view's tag.
     */
    private class ViewHolder {

        public TextView nome;
        public TextView endereco;
        public TextView bandeiras;
        public ImageButton btnIconFav;
        public RelativeLayout containerCell;
        public ImageView imgMesa;

    }

    private void initViewHolder( ViewHolder holder, View view ) {
        holder.nome = (TextView) view.findViewById(R.id.txt_nome_restaurante);
        holder.endereco = (TextView) view.findViewById(R.id.txt_endereco_restaurante);
        holder.bandeiras = (TextView) view.findViewById(R.id.txt_tipo_cartoes);

        // The icon and selected state are set once, when the view is created. setData never
        // changes them, so every row, reused or not, shows the button as a selected favourite.
        holder.btnIconFav = (ImageButton) view.findViewById(R.id.btn_icon_fav);
        holder.btnIconFav.setImageResource(R.drawable.sl_icon_fav_pessoas);
        holder.btnIconFav.setSelected(true);

        holder.containerCell = (RelativeLayout) view.findViewById(R.id.container_cell_favoritos);

        holder.imgMesa = (ImageView) view.findViewById(R.id.circleIV_cell_meus_chats_esquerda);

    }

    /**
     * Reads the user at position and refreshes every field and listener, because the views may
     * still hold another row's data.
     */
    private void setData(ViewHolder holder, final int position ) {

        final UserModel user =  this.getItem(position);
        String stringNome = user.getName();
        holder.nome.setText( stringNome );

        // Address and card-type fields are hidden for every row, so only the name and photo show.
        holder.endereco.setVisibility( View.GONE );
        holder.bandeiras.setVisibility( View.GONE );

        // Any earlier load is cancelled and the default image set before the path is checked. A
        // user without a photo therefore shows semfoto instead of the previous occupant's picture.
        Glide.with( getContext() ).clear( holder.imgMesa );
        holder.imgMesa.setImageResource(R.drawable.semfoto);

        String pathLogo = user.getPhoto();
        if ( !TextUtils.isEmpty( pathLogo ) ) {

            // relative paths are served by the API host
            if( !pathLogo.contains( "http" ) ) {
                // A path without "http" gets the fixed base address put in front. For example,
                // a/b.jpg becomes that base followed by a/b.jpg.
                pathLogo = "https://api.backend.example:443/" +pathLogo;

            }

            RequestOptions requestOptions = new RequestOptions().placeholder( ContextCompat.getDrawable(getContext(), R.drawable.semfoto) ).transform( new CircleCrop() );
            Glide.with( getContext() ).load( pathLogo ).apply( requestOptions ).into( holder.imgMesa );
        }

        // Listeners are attached again on every bind so they capture this row's user, not the one
        // the recycled view last showed.
        holder.btnIconFav.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( listener != null ) {
                    listener.clickRemoverUserFavorito( user );
                }
            }
        } );

        holder.containerCell.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( listener != null ) {
                    listener.clickOpenUser( user );
                }
            }
        } );

    }

    /**
     * Implemented by the favourites screen, which decides what removing or opening a user does.
     */
    public interface OnFavoritosUserListener {
        void clickRemoverUserFavorito( UserModel user );
        void clickOpenUser( UserModel user );
    }

}
