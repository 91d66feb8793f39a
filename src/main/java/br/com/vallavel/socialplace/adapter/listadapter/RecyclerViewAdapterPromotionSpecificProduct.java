/*
 * Binds a list of promoted products into rows showing title, description, sale price beside a
 * struck-through original price, photo, cart quantity and chosen additionals. For each row,
 * onBindViewHolder searches the global delivery user's order list for a cart entry with the same
 * product id and promotion flag, and takes the quantity and additionals from it. Taps and long
 * taps on the row, the plus and minus buttons and the additionals button are forwarded to the
 * listener with the product and the bound position. Nothing here changes the cart, so the caller
 * must update it and then refresh the adapter.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.content.Context;
import android.graphics.Paint;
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
import br.com.vallavel.socialplace.services.model.AdditionalModel;
import br.com.vallavel.socialplace.services.model.TableOrderedModel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * Essa classe é o adapter do recycler view dos produtos especificos em promoção.
 *
 */
public class RecyclerViewAdapterPromotionSpecificProduct extends RecyclerView.Adapter<RecyclerViewAdapterPromotionSpecificProduct.ViewHolder> {


    //-------------------------------atributos
    private Context context;
    /**
     * Kept as the caller passed it, so later changes to this list only show after the caller
     * notifies the adapter.
     */
    private List<SpecificProduct> lista;

    /**
     * Receives every row interaction; the click handlers call it without a null check, so it must
     * be set before any row is tapped.
     */
    private RecyclerViewSpecificProductClickListener recyclerViewClickListener;



    //-------------------------------construtor
    public RecyclerViewAdapterPromotionSpecificProduct(Context context, RecyclerViewSpecificProductClickListener<SpecificProduct> recyclerViewClickListener, List<SpecificProduct> lista) {
        this.context = context;
        this.lista = lista;
        this.recyclerViewClickListener = recyclerViewClickListener;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout params resolve.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_specific_product_promo_guide, parent, false);
        return new ViewHolder(v, this);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final SpecificProduct specificProduct = lista.get(position);

        //verifica se o produto esta no carrinho
        //caso sim, ele usa os valores do carrinho mesmo
        TableOrderedModel tableOrderedModel = null;
        // Dereferenced without checks, so the app must already hold a delivery user when rows are
        // bound.
        List<TableOrderedModel> listOrder = SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder();
        //Comparando agora os id's do que veio com o que ja existe no deliveryUser
        if (listOrder !=null && !listOrder.isEmpty()) {
            // The loop does not stop at the first match, so if two entries share id and flag, the
            // later one in the order list wins.
            for (TableOrderedModel tableOrder : listOrder) {

                // Entries with no order id cannot match any product and are skipped.
                if (tableOrder.getOrder_id() != null) {
                    // Both id (case-insensitive) and promotion flag must agree, so a
                    // non-promotional cart entry for the same product is not shown in this promo
                    // row.
                    if (tableOrder.getOrder_id().equalsIgnoreCase(specificProduct.get_id()) && tableOrder.isPromotion_item()==specificProduct.isPromotion_item()) {
                        tableOrderedModel = tableOrder;
                    }
                }

            }
        }

        if(tableOrderedModel !=null){
            holder.tvQuantidade.setText(String.valueOf(tableOrderedModel.getQuantity()));

            // Additional names are shown only when the cart entry has additionals and a quantity
            // above zero. Otherwise the additionals views are hidden, since the holder may be
            // recycled.
            if (tableOrderedModel.getAdditionals() != null && !tableOrderedModel.getAdditionals().isEmpty() && tableOrderedModel.getQuantity()>0) {
                setAdicionaisNames(holder, tableOrderedModel);
            } else {
                holder.tvAdicionais.setVisibility(View.GONE);
                holder.ibAdicionais.setVisibility(View.GONE);
            }

        }else{
            // With no cart entry the row is reset to zero and the additionals hidden, which also
            // clears values left by a recycled holder.
            holder.tvQuantidade.setText("0");
            holder.tvAdicionais.setVisibility(View.GONE);
            holder.ibAdicionais.setVisibility(View.GONE);
        }


        holder.tv_title.setText(specificProduct.getProductname());
        holder.tv_description.setText(specificProduct.getDescription());

        // A null or empty description hides the view so it takes no space in the row.
        if(specificProduct.getDescription() !=null && !specificProduct.getDescription().isEmpty()){
            holder.tv_description.setVisibility(View.VISIBLE);
            holder.tv_description.setText(specificProduct.getDescription());
        }else{
            holder.tv_description.setVisibility(View.GONE);
        }

        holder.tv_price.setText(HelpfullTools.getFormatedStringToCurrencyStandard(specificProduct.getPrice()));
        // The strike-through flag is OR-ed into the existing flags, so binding the same holder
        // again leaves it set without side effects.
        holder.tv_priceOriginal.setPaintFlags(holder.tv_priceOriginal.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.tv_priceOriginal.setText(HelpfullTools.getFormatedStringToCurrencyStandard(specificProduct.getPrice_original()));

        // With no photo the image view is cleared, so a recycled holder does not show the
        // previous product's picture.
        if (specificProduct.getPhoto() != null && !TextUtils.isEmpty(specificProduct.getPhoto())) {
            String img = "";
            // Any photo value containing "http" is used as a full URL; otherwise it is treated as
            // a relative path and prefixed with the API host, so "img/a.jpg" becomes the host
            // followed by "img/a.jpg".
            if (specificProduct.getPhoto().contains("http")) {
                img = specificProduct.getPhoto();
            } else {
                img = "https://api.app-backend.example:443/" + specificProduct.getPhoto();
            }
            // dontAnimate disables Glide's transition, and DiskCacheStrategy.ALL caches both the
            // source and the resized image on disk.
            RequestOptions options = new RequestOptions()
                    .dontAnimate()
                    .priority(Priority.HIGH)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(context)
                    .load(img)
                    .apply(options)
                    .into(holder.iv_photo);

        } else {
            Glide.with(context).clear(holder.iv_photo);
            holder.iv_photo.setImageDrawable(null);
        }


        //A logica para exibir ou não o separador inferior
        if (position == 0) {
            holder.meu_divider.setVisibility(View.INVISIBLE);
        }

        // Every other row restores the divider, undoing the hidden state a recycled first-row
        // holder may carry.
        if (position != 0 && holder.meu_divider.getVisibility() != View.VISIBLE) {
            holder.meu_divider.setVisibility(View.VISIBLE);
        }


        // The spacer view is hidden in every row of this adapter.
        holder.vEspacoDeSobra.setVisibility(View.GONE);

        //Listener do click
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured at this bind, not the holder's current adapter
                // position.
                recyclerViewClickListener.onItemClick(specificProduct, position);
            }
        });


        //Adicionar ao 'carrinho'
        holder.ibAdicionar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                recyclerViewClickListener.onItemAddedLongClick(specificProduct, position);
                // Returning true consumes the long press, so the plain click listener on the same
                // button does not also fire.
                return true;
            }
        });
        //Adicionar ao 'carrinho'
        holder.ibAdicionar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerViewClickListener.onItemAdded(specificProduct, position);
            }
        });

        //Remover do 'carrinho'
        holder.ibRemover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerViewClickListener.onItemRemoved(specificProduct, position);
            }
        });
        holder.ibRemover.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                recyclerViewClickListener.onItemRemovedLongClick(specificProduct, position);
                // Consumes the long press for the same reason as on the add button.
                return true;
            }
        });
        holder.ibAdicionais.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerViewClickListener.onAdicional(specificProduct, position);
            }
        });


    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero rows instead of throwing.
        return lista != null ? lista.size() : 0;
    }


    /**
     * Joins the names of checked additionals with ", "; for checked "Queijo" and "Bacon" the text
     * becomes "Queijo, Bacon".
     */
    private void setAdicionaisNames(ViewHolder holder, TableOrderedModel tableOrderedModel) {
        String poteClocal = new String();
        int auximum = 0;
        for (AdditionalModel additionalModel : tableOrderedModel.getAdditionals()) {
            if (additionalModel.isCheck()) {
                auximum++;
                poteClocal += additionalModel.getProductname() + ", ";
            }
        }

        // When no additional is checked a placeholder text is shown; both branches keep the button
        // visible so the user can still open the choices.
        if (auximum > 0) {
            // Removes the separator left after the last name.
            if(poteClocal.endsWith(", ")){
                poteClocal = poteClocal.substring(0, poteClocal.length()-2);
            }
            holder.tvAdicionais.setText(poteClocal);
            holder.tvAdicionais.setVisibility(View.VISIBLE);
            holder.ibAdicionais.setVisibility(View.VISIBLE);
        } else {
            holder.tvAdicionais.setText("Adicionais (nenhum)");
            holder.tvAdicionais.setVisibility(View.VISIBLE);
            holder.ibAdicionais.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Looks up each child view once at creation so binding only sets values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_title;
        public TextView tv_description;
        public TextView tv_price;
        public TextView tv_priceOriginal;
        public TextView tvQuantidade;
        public TextView tvAdicionais;
        public ImageView iv_photo;
        public ImageButton ibAdicionais;
        public ImageButton ibAdicionar;
        public ImageButton ibRemover;
        public View meu_divider;
        public View vEspacoDeSobra;
        public View container;

        /**
         * Every id must exist in cell_specific_product_promo_guide; a missing one leaves the field
         * null and binding then throws.
         */
        public ViewHolder(View itemView, RecyclerViewAdapterPromotionSpecificProduct pai) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_cell_specific_product_title);
            tv_description = (TextView) itemView.findViewById(R.id.tv_cell_specific_product_description);
            tv_price = (TextView) itemView.findViewById(R.id.tv_cell_specific_product_price);
            tv_priceOriginal = (TextView) itemView.findViewById(R.id.tv_cell_specific_product_price_original);
            iv_photo = (ImageView) itemView.findViewById(R.id.iv_cell_specific_product_photo);
            meu_divider = itemView.findViewById(R.id.meu_divider);
            container = itemView.findViewById(R.id.adapter_container_recycler_view_click);
            ibAdicionais = (ImageButton) itemView.findViewById(R.id.btn_adicionais);
            tvAdicionais = (TextView) itemView.findViewById(R.id.txt_adicionais_name);
            tvQuantidade = (TextView) itemView.findViewById(R.id.tv_item_produto_contador);
            ibAdicionar = (ImageButton) itemView.findViewById(R.id.btn_mais);
            ibRemover = (ImageButton) itemView.findViewById(R.id.btn_menos);
            vEspacoDeSobra = itemView.findViewById(R.id.view_espaco_de_sobra);

        }

    }

}
