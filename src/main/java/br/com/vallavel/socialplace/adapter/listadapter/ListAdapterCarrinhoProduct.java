/*
 * Shows a list of SpecificProduct entries as cart rows with name, description, formatted unit
 * price and photo. getView reuses recycled rows through a ViewHolder kept in the view tag, and
 * setData rewrites all four views on each bind. Photos load through Glide, with a category
 * drawable as the placeholder and as the fallback when no photo is set.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.app.HelpfullTools;
import br.com.vallavel.socialplace.models.place.SpecificProduct;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class ListAdapterCarrinhoProduct extends ArrayAdapter<SpecificProduct> {

    private LayoutInflater layoutInflater;

    public ListAdapterCarrinhoProduct(Context context, int resource, List<SpecificProduct> objects) {
        // The resource id is handed to ArrayAdapter, but getView below always inflates its own
        // fixed layout.
        super(context, resource, objects);
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.cell_carrinho_product, null);
            viewHolder = new ViewHolder();
            initViews(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // getItem comes from ArrayAdapter and reads the list given to the constructor.
        setData(viewHolder, getItem(position));
        return convertView;
    }

    private void initViews(ViewHolder viewHolder, View view) {
        viewHolder.tv_title = (TextView) view.findViewById(R.id.tv_cell_specific_product_title);
        viewHolder.tv_description = (TextView) view.findViewById(R.id.tv_cell_specific_product_description);
        viewHolder.tv_price = (TextView) view.findViewById(R.id.tv_cell_specific_product_price);
        viewHolder.iv_photo = (ImageView) view.findViewById(R.id.iv_cell_specific_product_photo);
    }

    private void setData(ViewHolder viewHolder, SpecificProduct specificProduct) {
        viewHolder.tv_title.setText(specificProduct.getProductname());
        viewHolder.tv_description.setText(specificProduct.getDescription());
        // Only the unit price is shown; no quantity is applied in this adapter.
        viewHolder.tv_price.setText(HelpfullTools.getFormatedStringToCurrencyStandard(specificProduct.getPrice()));
        // A photo string containing http is used as a full URL; anything else is taken as a
        // server-relative path and prefixed with the base URL.
        if (specificProduct.getPhoto() != null && !TextUtils.isEmpty(specificProduct.getPhoto())) {

            String photo = null;

            if (specificProduct.getPhoto().contains("http")) {
                photo = specificProduct.getPhoto();
            } else {
                photo = "https://api.appserver.example:443/" + specificProduct.getPhoto();
            }


            RequestOptions options = new RequestOptions()
                    .placeholder(ContextCompat.getDrawable(getContext(), R.drawable.cat_outros));

            Glide.with(getContext())
                    .load(photo)
                    .apply(options)
                    .into(viewHolder.iv_photo);

        } else {
            // Clearing cancels a load still running for a recycled view, so it cannot replace the
            // fallback drawable later.
            Glide.with(getContext()).clear(viewHolder.iv_photo);
            viewHolder.iv_photo.setImageResource(R.drawable.cat_outros);
        }
    }

    /**
     * Caches the four views looked up once per inflated row.
     */
    private class ViewHolder {
        private TextView tv_title;
        private TextView tv_description;
        private TextView tv_price;
        private ImageView iv_photo;
    }

}
