/*
 * Shows a product list in two collapsible sections, favorites first and then every other product.
 * Each row shows the product's name, description, price, photo and favorite mark, plus the
 * quantity the user already has in the current delivery order. The constructor and sectionChanged
 * split the full source list into the two section lists, and the sectioned base adapter then asks
 * for section and item counts before binding headers and rows. Row binding reads the global
 * delivery user's order list to fill the quantity and the chosen additionals. Every tap goes to
 * the click listener with the product and its index in the full source list.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.content.Context;
import android.graphics.Bitmap;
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

import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import com.afollestad.sectionedrecyclerview.SectionedViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class ListAdapterSpecificProduct extends SectionedRecyclerViewAdapter<ListAdapterSpecificProduct.ViewHolder> {

    private RecyclerViewSpecificProductClickListener recyclerViewClickListener;
    /**
     * lista is reassigned on every row bind to the section list being drawn. listaFavorito and
     * listaDefault are derived from listaOriginal and change only when sectionChanged runs.
     */
    private List<SpecificProduct> lista, listaOriginal, listaFavorito, listaDefault;
    private Context context;
    /**
     * Every photo view is set to this bitmap before any product photo is requested, and it stays
     * there when the product has no photo.
     */
    private Bitmap bitmapCat;

    /**
     * getItemViewType returns these codes, but onCreateViewHolder gives both of them the same
     * product layout.
     */
    private static final int TYPE_FAVORITE = 0, TYPE_DEFAULT = 1;

    public ListAdapterSpecificProduct(Context context, RecyclerViewSpecificProductClickListener<SpecificProduct> recyclerViewClickListener, List<SpecificProduct> listaOriginal, Bitmap bitmapCat) {
        this.context = context;
        this.listaOriginal = listaOriginal;
        this.recyclerViewClickListener = recyclerViewClickListener;
        // The section lists must exist before the first layout pass, because getItemCount and
        // onBindViewHolder read them directly.
        sectionChanged();
        this.bitmapCat = bitmapCat;

    }

    /**
     * Both lists are rebuilt from scratch, keeping source order within each, so a null or empty
     * source leaves two empty sections. For example, source [A fav, B, C fav] gives favorites [A,
     * C] and default [B]. The view is not notified here.
     */
    public void sectionChanged() {
        listaFavorito = new ArrayList<>();
        listaDefault = new ArrayList<>();
        if (listaOriginal != null && !listaOriginal.isEmpty()) {
            for (SpecificProduct item : listaOriginal) {
                if (item.isFavorite()) {
                    listaFavorito.add(item);
                } else {
                    listaDefault.add(item);
                }
            }
        }
    }

    /**
     * Replaces the source list and re-splits it, so later taps report indexes against the new
     * list.
     */
    public void sectionChanged(List<SpecificProduct> listaOriginal) {
        this.listaOriginal = listaOriginal;
        sectionChanged();
    }

    /**
     * One holder class serves both header and product rows. findViewById returns null for ids the
     * inflated layout lacks, and header binding touches only tv_title and caret.
     */
    public class ViewHolder extends SectionedViewHolder implements View.OnClickListener {
        public TextView tv_title;
        public TextView tv_description;
        public TextView tv_price;
        public ImageView iv_photo;
        public ListAdapterSpecificProduct adapter;
        public View meu_divider, container;
        public ImageButton ibAdicionais, ibAdicionar, ibRemover, ibFavorito;
        public TextView tvAdicionais, tvQuantidade;
        public View vEspacoDeSobra;
        ImageView caret;

        public ViewHolder(View view, ListAdapterSpecificProduct adapter) {
            super(view);
            this.adapter = adapter;
            this.tv_title = (TextView) view.findViewById(R.id.tv_cell_specific_product_title);
            this.tv_description = (TextView) view.findViewById(R.id.tv_cell_specific_product_description);
            this.tv_price = (TextView) view.findViewById(R.id.tv_cell_specific_product_price);
            this.iv_photo = (ImageView) view.findViewById(R.id.iv_cell_specific_product_photo);
            this.meu_divider = itemView.findViewById(R.id.meu_divider);
            this.container = itemView.findViewById(R.id.adapter_container_recycler_view_click);
            this.ibAdicionais = (ImageButton) itemView.findViewById(R.id.btn_adicionais);
            this.tvAdicionais = (TextView) itemView.findViewById(R.id.txt_adicionais_name);
            this.tvQuantidade = (TextView) itemView.findViewById(R.id.tv_item_produto_contador);
            this.ibAdicionar = (ImageButton) itemView.findViewById(R.id.btn_mais);
            this.ibRemover = (ImageButton) itemView.findViewById(R.id.btn_menos);
            this.ibFavorito = (ImageButton) itemView.findViewById(R.id.btn_favorito_produto);
            this.vEspacoDeSobra = itemView.findViewById(R.id.view_espaco_de_sobra);
            this.caret = (ImageView) itemView.findViewById(R.id.caret);
            // The listener covers the whole item view, but onClick acts only on headers. Product
            // rows take their taps through container and the buttons set in onBindViewHolder.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Tapping a section header expands or collapses that section
            if (isHeader()) {
                adapter.toggleSectionExpanded(getRelativePosition().section());
            }
        }
    }


    @Override
    public int getSectionCount() {
        // There are always two sections, even when both are empty. An empty section reports zero
        // items.
        return 2;
    }

    @Override
    public int getItemCount(int section) {
        // Section 0 counts favorites and section 1 counts the rest. Any other section index, or a
        // null or empty list, gives 0.
        if (section == 0) {
            if (listaFavorito != null && !listaFavorito.isEmpty()) {
                return listaFavorito.size();
            }
        } else if (section == 1) {
            if (listaDefault != null && !listaDefault.isEmpty()) {
                return listaDefault.size();
            }
        }
        return 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int type;
        // VIEW_TYPE_HEADER comes from the sectioned base adapter. Every other view type is
        // inflated with the product cell layout.
        if (viewType == VIEW_TYPE_HEADER) {
            type = R.layout.cell_recycler_view_header;
        } else {
            type = R.layout.cell_specific_product;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(type, parent, false);
        return new ViewHolder(view, this);
    }

    @Override
    public void onBindHeaderViewHolder(ViewHolder holder, int section, boolean expanded) {
        if (section == 0) {
            holder.tv_title.setText("Favoritos");
        } else if (section == 1) {
            holder.tv_title.setText("Produtos");
        }

        // An expanded section shows the collapse icon and a collapsed one shows the expand icon.
        holder.caret.setImageResource(expanded ? R.drawable.ic_collapse : R.drawable.ic_expand);
    }

    @Override
    public void onBindFooterViewHolder(ViewHolder holder, int section) {

    }

    /**
     * A row is typed by the favorite flag of the source-list element at relativePosition. When the
     * source is null or empty, the base adapter's own type is used.
     */
    @Override
    public int getItemViewType(int section, int relativePosition, int absolutePosition) {
        if (section >= 0 && listaOriginal != null && !listaOriginal.isEmpty()) {
            if (listaOriginal.get(relativePosition).isFavorite()) {
                return TYPE_FAVORITE;
            } else {
                return TYPE_DEFAULT;
            }
        } else {
            return super.getItemViewType(section, relativePosition, absolutePosition);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int section, int relativePosition, int absolutePosition) {

        // Section 0 reads favorites and any other section reads the default list.
        if (section == 0) {
            lista = listaFavorito;
        } else {
            lista = listaDefault;
        }

        final SpecificProduct specificProduct = lista.get(relativePosition);

        // The scan skips promotion entries and matches the rest by order id against the product
        // id, ignoring case, so only products not flagged as promotion items can match. order ends
        // as the last match. Quantities are summed only for matches that carry a combo, so combo
        // lines of 2 and 3 give 5.
        final List<TableOrderedModel> listOrder = SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder();
        TableOrderedModel order = null;
        int orderComboQuantity = 0;
        if (listOrder != null && !listOrder.isEmpty()) {
            for (TableOrderedModel or : listOrder) {
                if (!or.isPromotion_item()) {
                    if (or.getOrder_id() != null && or.getOrder_id().equalsIgnoreCase(specificProduct.get_id())
                            && or.isPromotion_item() == specificProduct.isPromotion_item()) {
                        if (or.getCombo() != null && or.getCombo().size() > 0) {
                            orderComboQuantity += or.getQuantity();
                        }
                        order = or;
                    }
                }
            }
        }

        if (holder.iv_photo != null) {
            // Clearing first cancels any photo request still pending from this holder's previous
            // bind, so an old product's image cannot land on this row.
            Glide.with(context).clear(holder.iv_photo);
            holder.iv_photo.setImageBitmap(bitmapCat);
        }

        // There are three cases. With no matching order the row shows "0" and hides the
        // additionals. With combo quantities it shows their sum and hides the additionals. With a
        // plain order it shows that order's quantity and lists the additionals only when some
        // exist and the quantity is above zero.
        if (order != null) {
            if (orderComboQuantity == 0) {
                holder.tvQuantidade.setText(String.valueOf(order.getQuantity()));
                if (order.getAdditionals() != null && !order.getAdditionals().isEmpty() && order.getQuantity() > 0) {
                    setAdicionaisNames(holder, order);
                } else {
                    holder.tvAdicionais.setVisibility(View.GONE);
                    holder.ibAdicionais.setVisibility(View.GONE);
                }
            } else {
                holder.tvQuantidade.setText(String.valueOf(orderComboQuantity));
                holder.tvAdicionais.setVisibility(View.GONE);
                holder.ibAdicionais.setVisibility(View.GONE);
            }
        } else {
            holder.tvQuantidade.setText("0");
            holder.tvAdicionais.setVisibility(View.GONE);
            holder.ibAdicionais.setVisibility(View.GONE);
        }

        holder.tv_title.setText(specificProduct.getProductname());
        holder.tv_description.setText(specificProduct.getDescription());

        // A null or empty description is hidden, so the row loses that space instead of showing a
        // blank line.
        if (specificProduct.getDescription() != null && !specificProduct.getDescription().isEmpty()) {
            holder.tv_description.setVisibility(View.VISIBLE);
            holder.tv_description.setText(specificProduct.getDescription());
        } else
            holder.tv_description.setVisibility(View.GONE);

        holder.tv_price.setText(HelpfullTools.getFormatedStringToCurrencyStandard(specificProduct.getPrice()));
        if (specificProduct.getPhoto() != null && !TextUtils.isEmpty(specificProduct.getPhoto())) {

            String sphotoNoBanco = specificProduct.getPhoto();
            String photo = "";
            // A photo value containing "http" is used as given. Any other value is treated as a
            // path on the app's fixed server base. The request skips the fade animation, loads at
            // high priority and caches both source and transformed images on disk.
            if (sphotoNoBanco.contains("http")) {
                photo = sphotoNoBanco;
            } else {
                photo = "https://api.delivery-app.example:443/" + specificProduct.getPhoto();
            }
            RequestOptions requestOptions = new RequestOptions()
                    .dontAnimate()
                    .priority(Priority.HIGH)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(context).load(photo).apply(requestOptions).into(holder.iv_photo);
        }

        if (specificProduct.isFavorite()) {
            holder.ibFavorito.setImageResource(R.drawable.navbar_favoritos_on);
        } else {
            holder.ibFavorito.setImageResource(R.drawable.navbar_favoritos);
        }

        // The first row of each section hides its divider but keeps its space. Later rows turn it
        // back on, because recycled holders may arrive with it hidden.
        if (relativePosition == 0) {
            holder.meu_divider.setVisibility(View.INVISIBLE);
        }
        if (relativePosition != 0 && holder.meu_divider.getVisibility() != View.VISIBLE) {
            holder.meu_divider.setVisibility(View.VISIBLE);
        }
        // The extra bottom space is shown only under the last row of the whole list: the last
        // default product, or the last favorite when the default section is empty. With 2
        // favorites and 0 defaults, it shows under favorite index 1.
        if (relativePosition == (lista.size() - 1) && section == 1) {
            holder.vEspacoDeSobra.setVisibility(View.VISIBLE);
        } else if (relativePosition == (lista.size() - 1) && section == 0) {
            if (listaFavorito != null && !listaFavorito.isEmpty() && (listaDefault == null || listaDefault.isEmpty())) {
                holder.vEspacoDeSobra.setVisibility(View.VISIBLE);
            } else {
                holder.vEspacoDeSobra.setVisibility(View.GONE);
            }
        } else {
            holder.vEspacoDeSobra.setVisibility(View.GONE);
        }

        // The listeners are replaced on every bind so they capture this row's product. The index
        // passed is the product's position in listaOriginal, not its section position, and indexOf
        // returns -1 if the product is no longer in that list.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerViewClickListener.onItemClick(specificProduct, listaOriginal.indexOf(specificProduct));

            }
        });
        holder.ibAdicionar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the plain click handler on the same
                // button does not also run.
                recyclerViewClickListener.onItemAddedLongClick(specificProduct, listaOriginal.indexOf(specificProduct));
                return true;
            }
        });
        holder.ibAdicionar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerViewClickListener.onItemAdded(specificProduct, listaOriginal.indexOf(specificProduct));
            }
        });
        holder.ibRemover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerViewClickListener.onItemRemoved(specificProduct, listaOriginal.indexOf(specificProduct));
            }
        });
        holder.ibRemover.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                recyclerViewClickListener.onItemRemovedLongClick(specificProduct, listaOriginal.indexOf(specificProduct));
                return true;
            }
        });

        holder.ibAdicionais.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerViewClickListener.onAdicional(specificProduct, listaOriginal.indexOf(specificProduct));
            }
        });
        holder.ibFavorito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerViewClickListener.onFavorite(specificProduct, listaOriginal.indexOf(specificProduct));
            }
        });
    }

    /**
     * Joins the names of checked additionals with ", " and trims the trailing separator, so
     * checked Cheese and Bacon give "Cheese, Bacon". When nothing is checked, a fixed "none" label
     * is shown instead. In both cases the label and its button are made visible.
     */
    private void setAdicionaisNames(ViewHolder holder, TableOrderedModel order) {

        String adicionaisName = new String();
        int quantidadeAdc = 0;
        for (AdditionalModel adc : order.getAdditionals()) {
            if (adc.isCheck()) {
                adicionaisName += adc.getProductname() + ", ";
                quantidadeAdc++;
            }
        }

        if (quantidadeAdc > 0) {
            if (adicionaisName.endsWith(", "))
                adicionaisName = adicionaisName.substring(0, adicionaisName.length() - 2);
            holder.tvAdicionais.setText(adicionaisName);
            holder.tvAdicionais.setVisibility(View.VISIBLE);
            holder.ibAdicionais.setVisibility(View.VISIBLE);
        } else {
            holder.tvAdicionais.setText("Adicionais (nenhum)");
            holder.tvAdicionais.setVisibility(View.VISIBLE);
            holder.ibAdicionais.setVisibility(View.VISIBLE);
        }
    }

}
