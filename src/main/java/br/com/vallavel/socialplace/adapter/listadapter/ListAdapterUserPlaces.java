/*
 * Feeds a ListView with recent places, each row showing a name, an address and a circle-cropped
 * photo. A row's views are looked up once when it is inflated and kept in a holder in the view
 * tag, and setData refills them on every getView call. The item id is simply the position.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.services.model.RecentPlacesModel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class ListAdapterUserPlaces extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private List<RecentPlacesModel> lista;
    private Context context;

    public ListAdapterUserPlaces(Context context, List<RecentPlacesModel> lista) {
        this.context = context;
        this.lista = lista;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return lista.size();
    }

    @Override
    public Object getItem(int i) {
        return lista.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids equal positions, so they carry no identity for the place once the list changes.
        return i;
    }

    private class ViewHolder {
        TextView tv_nome;
        TextView tv_endereco;
        ImageView iv_photo;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            // The row is inflated without a parent, and the holder is stored in the view tag so
            // that recycled rows skip the view lookups.
            view = layoutInflater.inflate(R.layout.cell_locais_recentes, null);
            holder = new ViewHolder();

            initViews(holder, view);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        setData(holder, lista.get(i));

        return view;
    }

    private void initViews(ViewHolder holder, View view) {
        holder.tv_nome = (TextView) view.findViewById(R.id.txt_nome_restaurante);
        holder.tv_endereco = (TextView) view.findViewById(R.id.txt_endereco_restaurante);
        holder.iv_photo = (ImageView) view.findViewById(R.id.circleIV_cell_meus_chats_esquerda);
    }

    private void setData(ViewHolder holder, RecentPlacesModel recentPlacesModel) {
        holder.tv_nome.setText(recentPlacesModel.getName());
        holder.tv_endereco.setText(recentPlacesModel.getAddress());

        // The photo is cropped to a circle, and the local icon is shown while it loads. The stored
        // photo value is always appended to the app's fixed server base, with no check for a full
        // address.
        RequestOptions requestOptions = new RequestOptions()
                .transform(new CircleCrop())
                .placeholder(ContextCompat.getDrawable(context, R.drawable.ic_local));

        Glide.with(context)
                .load("https://api.delivery-app.example:443/" + recentPlacesModel.getPhoto())
                .apply(requestOptions)
                .into(holder.iv_photo);
    }
}
