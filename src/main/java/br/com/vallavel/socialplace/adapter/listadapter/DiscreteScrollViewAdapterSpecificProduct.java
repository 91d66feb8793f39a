/*
 * Binds SpecificProduct items into product cards for a RecyclerView, filling in title,
 * description, details, formatted price, photo, favourite state and the quantity already ordered.
 * For each bound product it looks up the quantity in the global delivery user's order list. The
 * add, remove and favourite buttons forward taps to the listener given at construction, along with
 * the item's index in the list at click time. getItemCount tolerates a null list.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.app.HelpfullTools;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.models.place.SpecificProduct;
import br.com.vallavel.socialplace.services.model.TableOrderedModel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class DiscreteScrollViewAdapterSpecificProduct extends RecyclerView.Adapter<DiscreteScrollViewAdapterSpecificProduct.ViewHolder>
{
    private List<SpecificProduct> lista;
    private Context context;
    private RecyclerViewSpecificProductClickListener recyclerViewClickListener;
    /**
     * Fallback image for products without a photo; the value "menu_favorito" selects a local
     * drawable instead of a URL. It must be non-null whenever a product lacks a photo, because
     * equals is called on it.
     */
    private String photoDefaultUrl;

    public DiscreteScrollViewAdapterSpecificProduct(Context context, List<SpecificProduct> objects, String photo, RecyclerViewSpecificProductClickListener<SpecificProduct> listener)
    {
        this.context = context;
        this.lista = objects;
        this.recyclerViewClickListener = listener;
        this.photoDefaultUrl = photo;
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public TextView tv_title, tv_description, tv_price, tv_detail, tvQuantidade;
        public ImageView iv_photo;
        public DiscreteScrollViewAdapterSpecificProduct adapter;
        public ImageButton ibAdicionar,ibRemover, ibFavorito;
        public CardView mCard;

        public ViewHolder(View itemView)
        {
            super(itemView);
            this.adapter = adapter;
            tv_title = (TextView) itemView.findViewById(R.id.tv_cell_specific_product_title);
            tv_description = (TextView) itemView.findViewById(R.id.tv_cell_specific_product_description);
            tv_detail = (TextView) itemView.findViewById(R.id.tv_cell_specific_product_detail);
            tv_price = (TextView) itemView.findViewById(R.id.tv_cell_specific_product_price);
            iv_photo = (ImageView) itemView.findViewById(R.id.iv_cell_specific_product_photo);
            tvQuantidade = (TextView) itemView.findViewById(R.id.tv_item_produto_contador);
            ibAdicionar = (ImageButton) itemView.findViewById(R.id.btn_mais);
            ibRemover = (ImageButton) itemView.findViewById(R.id.btn_menos);
            ibFavorito = (ImageButton) itemView.findViewById(R.id.btn_favorito_produto);
            mCard = (CardView) itemView.findViewById(R.id.cv_produto);


        }
    }

    @Override
    public DiscreteScrollViewAdapterSpecificProduct.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_carrossel_specific_product, parent, false);

        return new DiscreteScrollViewAdapterSpecificProduct.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(DiscreteScrollViewAdapterSpecificProduct.ViewHolder holder, final int position)
    {

        final SpecificProduct specificProductSelected = lista.get(position);
        TableOrderedModel tableOrderedModel = null;

        // Scans the whole order list, and a later match overwrites an earlier one. An entry
        // matches on order id equal to the product id, ignoring case, and on the same promotion
        // flag, so a product's normal and promotion entries are counted apart.
        List<TableOrderedModel> listOrder = SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder();
        if(listOrder != null && !listOrder.isEmpty())
        {
            for (TableOrderedModel tableOrderedModelNow : listOrder)
            {
                if(tableOrderedModelNow.getOrder_id() != null && tableOrderedModelNow.getOrder_id().equalsIgnoreCase(specificProductSelected.get_id()) && tableOrderedModelNow.isPromotion_item() == specificProductSelected.isPromotion_item())
                {
                    tableOrderedModel = tableOrderedModelNow;
                }
            }
        }
        if (tableOrderedModel != null)
        {
            holder.tvQuantidade.setText(String.valueOf(tableOrderedModel.getQuantity()));
        }
        else
        {
            // Set explicitly so a recycled holder does not keep the previous product's quantity.
            holder.tvQuantidade.setText("0");
        }

        // Null fields become empty strings so no text is left over from a recycled holder.
        holder.tv_title.setText(specificProductSelected.getProductname() == null ? "" : specificProductSelected.getProductname());
        holder.tv_description.setText(specificProductSelected.getDescription() == null ? "" : specificProductSelected.getDescription());
        holder.tv_detail.setText(specificProductSelected.getDetails() != null ? specificProductSelected.getDetails() : "");

        // An empty description is hidden so it takes no space; VISIBLE is set again because a
        // recycled holder may have been hidden before.
        if (specificProductSelected.getDescription() != null && !specificProductSelected.getDescription().isEmpty())
        {
            holder.tv_description.setVisibility(View.VISIBLE);
            holder.tv_description.setText(specificProductSelected.getDescription());
        }
        else
        {
            holder.tv_description.setVisibility(View.GONE);
        }

        holder.tv_price.setText(HelpfullTools.getFormatedStringToCurrencyStandard(specificProductSelected.getPrice() ));
        if(specificProductSelected.getPhoto() != null && !TextUtils.isEmpty(specificProductSelected.getPhoto()))
        {

            // A photo containing "http" anywhere is used as is; anything else is treated as a path
            // under the fixed server base. For example, "img/a.png" becomes the base followed by
            // "img/a.png".
            String imageUrlPath = specificProductSelected.getPhoto().contains("http") ? specificProductSelected.getPhoto() : "https://api.service.example:443/"+specificProductSelected.getPhoto();

            // No fade-in animation, high load priority, and disk caching of both the source and
            // the transformed image.
            RequestOptions options = new RequestOptions().dontAnimate().priority(Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(context).load(imageUrlPath).apply(options).into(holder.iv_photo);
        }
        else
        {
            if(photoDefaultUrl.equals("menu_favorito"))
            {
                // Clearing first cancels any Glide load started for the holder's previous product,
                // so it cannot later replace the local drawable.
                Glide.with(context).clear(holder.iv_photo);
                holder.iv_photo.setImageResource(R.drawable.navbar_favoritos_on);
            }
            else
            {
                String imageUrlPath = photoDefaultUrl.contains("http") ? photoDefaultUrl : "https://api.service.example:443/"+photoDefaultUrl;

                RequestOptions options = new RequestOptions().dontAnimate().priority(Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(context).load(imageUrlPath).apply(options).into(holder.iv_photo);
            }
        }

        // Both branches set the icon and the card colour, so a recycled card does not keep the
        // previous product's favourite look.
        if(specificProductSelected.isFavorite())
        {
            holder.ibFavorito.setImageResource(R.drawable.navbar_favoritos_on);
            holder.mCard.setCardBackgroundColor(context.getResources().getColor(R.color.red_card_favorite_bg));

        }
        else
        {
            holder.ibFavorito.setImageResource(R.drawable.navbar_favoritos);
            holder.mCard.setCardBackgroundColor(context.getResources().getColor(R.color.blue_default));
        }

        // The listeners receive lista.indexOf(product) rather than the bound position. This
        // reports the product's place in the list at click time: the first equal element, or -1 if
        // it is no longer there.
        holder.ibAdicionar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                recyclerViewClickListener.onItemAdded(specificProductSelected, lista.indexOf(specificProductSelected));
            }
        });

        // Returning true consumes the long press, so a normal click does not also fire.
        holder.ibAdicionar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view)
            {
                recyclerViewClickListener.onItemAddedLongClick(specificProductSelected, lista.indexOf(specificProductSelected));
                return true;
            }
        });

        holder.ibRemover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                recyclerViewClickListener.onItemRemoved(specificProductSelected, lista.indexOf(specificProductSelected));
            }
        });

        holder.ibRemover.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view)
            {
                recyclerViewClickListener.onItemRemovedLongClick(specificProductSelected, lista.indexOf(specificProductSelected));
                return true;
            }
        });

        holder.ibFavorito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                recyclerViewClickListener.onFavorite(specificProductSelected, lista.indexOf(specificProductSelected));
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return lista == null ? 0 : lista.size();
    }
}
