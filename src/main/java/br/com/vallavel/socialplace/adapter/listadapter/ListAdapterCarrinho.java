/*
 * Shows the shopping-cart entries, a list of TableOrderedModel, as RecyclerView rows of three
 * layouts: promotion items, combos, and plain products, where plain products include pizzas.
 * getItemViewType picks the layout from each entry's promotion flag and combo list, and
 * onCreateViewHolder inflates the matching holder. onBindViewHolder then sends each entry to one
 * of four binders, which fill in the counter, title, total price and photo and attach the button
 * listeners. Every quantity or additional change is written into the model, then saved through
 * SocialPlaceApp's saveDelivery, then reported to the cart listener. Removal always passes through
 * a confirmation dialog that edits the list the caller handed in.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.app.HelpfullTools;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentBaseEscolherTipoDoPedido;
import br.com.vallavel.socialplace.models.place.ComboList;
import br.com.vallavel.socialplace.models.place.ProductSingleCombo;
import br.com.vallavel.socialplace.services.model.AdditionalModel;
import br.com.vallavel.socialplace.services.model.ComboModel;
import br.com.vallavel.socialplace.services.model.TableOrderedModel;
import br.com.vallavel.socialplace.utils.SearchLocalUtils;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter keeps the caller's list object itself, not a copy, because the constructor only
 * assigns the reference. Any removal made here is therefore seen by whoever owns that list. The
 * listeners are the only route by which changes in the cart reach outside code.
 */
public class ListAdapterCarrinho extends  RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for Glide loads, MaterialDialog builders, toasts and LayoutInflater calls inside the
     * click listeners, so it must stay usable for as long as the rows are on screen.
     */
    private Context context;
    /**
     * The same list instance the caller passed in. removerDoCarrinho removes entries from it in
     * place, and every binder reads and changes the models it holds.
     */
    private List<TableOrderedModel> lista;
    /**
     * Called after each quantity change, each additional toggle and each confirmed removal, always
     * with the affected order and the position it had when it was bound.
     */
    private RecyclerViewCarrinhoListener<TableOrderedModel> recyclerViewCarrinhoListener;
    /**
     * Called only from combo rows, when the title, price, nested list or container is tapped.
     */
    private RecyclerViewComboListener<TableOrderedModel> recyclerViewComboListener;

    /**
     * The listener parameters are raw types and are stored in the generic fields without a check.
     * Nothing here tests them for null, so callers must supply both before any row is clicked.
     */
    public ListAdapterCarrinho(Context context, List<TableOrderedModel> lista,
                               RecyclerViewCarrinhoListener recyclerViewCarrinhoListener,
                               RecyclerViewComboListener recyclerViewComboListener) {
        this.context = context;
        this.lista = lista;
        this.recyclerViewCarrinhoListener = recyclerViewCarrinhoListener;
        this.recyclerViewComboListener = recyclerViewComboListener;
    }

    /**
     * getItem and getCount are helpers outside the RecyclerView contract. Unlike getItemCount,
     * they read the list with no null check.
     */
    public Object getItem(int i) {
        return lista.get(i);
    }

    public int getCount() {
        return lista.size();
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty cart instead of failing.
        return lista != null ? lista.size() : 0;
    }

    @Override
    public long getItemId(int i) {
        // The id is the adapter position. After a removal, the ids of later rows shift down by
        // one.
        return i;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The codes match getItemViewType: 0 is a product or pizza, 1 is a promotion item, 2 is a
        // combo.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cell_carrinho_product, parent, false);

            return new ViewHolderProduct(view);

        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cell_specific_product_promo_guide_carrinho, parent, false);

            return new ViewHolderPromotion(view);
        }else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cell_specific_product_combo_guide_carrinho, parent, false);

            return new ViewHolderCombo(view);

        }else {
            // getItemViewType only returns 0, 1 or 2, so this branch is never reached from this
            // adapter's own types.
            return null;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        // The order is read once here. The binders capture it and the position as finals inside
        // their listeners, so each callback acts on the order that was current at bind time.
        final TableOrderedModel order =  lista.get(position);

        if (holder instanceof ViewHolderProduct) {
            final ViewHolderProduct viewHolder = (ViewHolderProduct) holder;
            // Hides the divider on the last row. Rows are recycled, so every other row sets the
            // divider back to visible.
            if(position == (lista.size() - 1)){
                viewHolder.divider.setVisibility(View.INVISIBLE);
            }else{
                viewHolder.divider.setVisibility(View.VISIBLE);
            }
            // Pizzas reuse the product layout. A non-null pizza model sends the row to
            // setViewHolderPizza, which takes quantity and prices from that pizza model rather
            // than from the order.
            if ((order.getPizzaModel_() != null)) {
                setViewHolderPizza(viewHolder,order,position);
            } else {
                setViewHolderProduto(viewHolder, order, position);

            }

        }else if (holder instanceof ViewHolderCombo){
            final ViewHolderCombo viewHolder = (ViewHolderCombo) holder;
            setViewHolderCombo(viewHolder, order, position);
        }else if(holder instanceof ViewHolderPromotion){
            final ViewHolderPromotion viewHolder = (ViewHolderPromotion) holder;
            // Promotion rows hide their divider on the last row by the same rule as product rows.
            // Combo rows leave their divider exactly as the layout defines it.
            if(position == (lista.size() - 1)){
                viewHolder.meu_divider.setVisibility(View.INVISIBLE);
            }else{
                viewHolder.meu_divider.setVisibility(View.VISIBLE);
            }
            setViewHolderPromotion(viewHolder, order, position);

        }
    }

    @Override
    public int getItemViewType(int position) {
        // The promotion flag is checked first, so a promotion item that also carries combos still
        // gets type 1. Example: a non-promotion entry with a one-element combo list gives 2, while
        // an empty or null combo list gives 0.
        return lista.get(position).isPromotion_item() ? 1 : lista.get(position).getCombo()!=null && !lista.get(position).getCombo().isEmpty()?2:0;
    }

    /**
     * Holds the views of the promotion layout. Some fields look up the same id twice: tvQuantidade
     * and tvContador, ibAdicionais and btn_adicionais, tvAdicionais and tv_adicionais_nomes. Each
     * pair therefore refers to one view.
     */
    public class ViewHolderPromotion extends RecyclerView.ViewHolder{
        public TextView tvTotalProduto;
        public TextView tv_title;
        public TextView tvPrecoUnitario;
        public TextView tvQuantidade;
        public ImageView iv_photo;
        public View meu_divider;
        ImageButton btn_adicionais;
        TextView tv_adicionais_nomes;
        LinearLayout container_adicionais;
        public TextView tvContador;
        public ImageButton ibRemover;
        public ImageButton ibAdicionar;
        public ImageButton ibAdicionais;
        public TextView tvAdicionais;
        public TextView tv_priceOriginal;
        /**
         * Each view is looked up once, when the holder is created. Rebinding only changes the
         * views' contents and listeners.
         */
        public ViewHolderPromotion(View itemView){

            super(itemView);
            tv_title = (TextView) itemView.findViewById( R.id.tv_cell_specific_product_title );
            tvPrecoUnitario = (TextView)  itemView.findViewById( R.id.tv_cell_specific_product_price );
            tvContador = (TextView)  itemView.findViewById( R.id.tv_item_produto_contador );
            tv_priceOriginal = (TextView)  itemView.findViewById( R.id.tv_cell_specific_product_price_original );
            iv_photo = (ImageView) itemView.findViewById( R.id.iv_cell_specific_product_photo );
            tvTotalProduto = (TextView) itemView.findViewById( R.id.txt_preco );
            meu_divider = itemView.findViewById( R.id.divider );
            ibAdicionais = (ImageButton) itemView.findViewById( R.id.btn_adicionais );
            tvAdicionais = (TextView) itemView.findViewById( R.id.txt_adicionais_name );
            tvQuantidade = ( TextView ) itemView.findViewById( R.id.tv_item_produto_contador );
            ibAdicionar = (ImageButton) itemView.findViewById( R.id.btn_mais );
            ibRemover = (ImageButton) itemView.findViewById( R.id.btn_menos );
            btn_adicionais = (ImageButton) itemView.findViewById( R.id.btn_adicionais );
            tv_adicionais_nomes = (TextView) itemView.findViewById( R.id.txt_adicionais_name );
            container_adicionais = (LinearLayout) itemView.findViewById( R.id.container_adicionais );

        }

    }

    /**
     * Fills a promotion row. The total is price × quantity, formatted by HelpfullTools; for
     * example, a price of 12.5 and a quantity of 3 give 37.5. The unit price is shown beside the
     * getPrice_original value, which is struck through. The plus button, and the quantity popup
     * opened by a long press on it, cap the quantity at getMax_promoguide_qnt when that value is
     * positive.
     */
    private void setViewHolderPromotion(final ViewHolderPromotion viewHolder, final TableOrderedModel order, final int position) {
        viewHolder.tvContador.setText(String.valueOf(order.getQuantity()));
        viewHolder.tv_title.setText(order.getName());
        viewHolder.tvTotalProduto.setText(HelpfullTools.getFormatedStringToCurrencyStandard(order.getPrice() * (double)order.getQuantity()));
        viewHolder.tvPrecoUnitario.setText(HelpfullTools.getFormatedStringToCurrencyStandard(order.getPrice()));
        // OR-ing in the strike-through flag keeps the view's other paint flags. Because the flag
        // is added and never cleared, binding the same view again is harmless.
        viewHolder.tv_priceOriginal.setPaintFlags(viewHolder.tv_priceOriginal.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        viewHolder.tv_priceOriginal.setText(HelpfullTools.getFormatedStringToCurrencyStandard(order.getPrice_original()));

        //caso tenha foto carrega da internt
        if (order.getPhoto() != null && !TextUtils.isEmpty(order.getPhoto())) {

            // Any photo value that contains "http" anywhere is used as is. Any other value is
            // appended to the fixed server base, so a relative path such as "img/a.png" becomes
            // that base plus the path.
            String urlPhoto = order.getPhoto().contains("http") ? order.getPhoto() : "https://api.socialplace.example:443/" + order.getPhoto();
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.cat_outros).dontAnimate();


            Glide.with(context).load(urlPhoto).apply(options).into(viewHolder.iv_photo);

        }else {
            // Clearing cancels any pending Glide request for this recycled view. Without it, an
            // earlier row's image could finish loading and replace the placeholder set on the next
            // line.
            Glide.with(context).clear(viewHolder.iv_photo);
            viewHolder.iv_photo.setImageResource(R.drawable.cat_outros);
        }

        viewHolder.ibRemover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The quantity is read back from the counter text, not from the model, so the
                // counter must always hold a plain integer. Integer.valueOf throws
                // NumberFormatException for any other text.
                int quant = Integer.valueOf(viewHolder.tvContador.getText().toString());

                // At a quantity of 1, minus does not drop to 0. It opens the removal confirmation
                // instead.
                if(quant > 1) {
                    quant --;
                    viewHolder.tvContador.setText(String.valueOf(quant));
                    viewHolder.tvTotalProduto.setText(HelpfullTools.getFormatedStringToCurrencyStandard(order.getPrice() * (double)quant));
                    order.setQuantity(quant);

                    // The model is updated before saveDelivery, so the saved state already holds
                    // the new quantity. The listener is told only after the save.
                    SocialPlaceApp.getGlobalContext().saveDelivery();

                    recyclerViewCarrinhoListener.onListChanged(order, position);

                }else{
                    removerDoCarrinho(order, position);
                }

            }
        });

        // A long press on minus skips the step-down and asks at once to remove the whole entry,
        // whatever the quantity.
        viewHolder.ibRemover.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                removerDoCarrinho(order, position);
                return true;
            }
        });

        viewHolder.ibAdicionar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int quant = Integer.valueOf(viewHolder.tvContador.getText().toString());
                // The cap applies only when the maximum is positive; zero or a negative value
                // means no limit. Example: with a maximum of 3 and a counter at 3, 3 + 1 > 3 shows
                // the limit toast and keeps the quantity at 3, and the code still saves and
                // notifies.
                if(order.getMax_promoguide_qnt() > 0 && quant + 1 > order.getMax_promoguide_qnt()) {
                    FragmentBaseEscolherTipoDoPedido.makeToastQntLimit(context,order.getMax_promoguide_qnt());
                    quant = order.getMax_promoguide_qnt();
                }else{
                    quant ++;
                }

                viewHolder.tvContador.setText(String.valueOf(quant));
                viewHolder.tvTotalProduto.setText(HelpfullTools.getFormatedStringToCurrencyStandard(order.getPrice() * (double)quant));
                order.setQuantity(quant);

                SocialPlaceApp.getGlobalContext().saveDelivery();

                recyclerViewCarrinhoListener.onListChanged(order, position);
            }
        });

        viewHolder.ibAdicionar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // A long press on plus opens a quantity popup. A choice of 0 routes to the removal
                // confirmation, and any other value replaces the quantity outright.
                SearchLocalUtils.longClickPopupCarrinho(order, context, LayoutInflater.from(context), new SearchLocalUtils.PopupQuantCallback() {
                    @Override
                    public void OnQuantidadeEscolhida(int quant) {

                        if(quant == 0){

                            removerDoCarrinho(order, position);

                        }else {
                            // Here the chosen value itself is compared with the maximum. For
                            // example, with a maximum of 5, choosing 7 shows the toast and sets
                            // the quantity to 5.
                            if(order.getMax_promoguide_qnt() > 0 && quant > order.getMax_promoguide_qnt()) {
                                FragmentBaseEscolherTipoDoPedido.makeToastQntLimit(context,order.getMax_promoguide_qnt());
                                quant = order.getMax_promoguide_qnt();
                            }
                            viewHolder.tvContador.setText(String.valueOf(quant));
                            viewHolder.tvTotalProduto.setText(HelpfullTools.getFormatedStringToCurrencyStandard(order.getPrice() * (double)quant));
                            order.setQuantity(quant);

                            SocialPlaceApp.getGlobalContext().saveDelivery();
                            recyclerViewCarrinhoListener.onListChanged(order,position);

                        }
                    }
                });

                return true;
            }
        });

        // The additionals section appears only when the order has at least one additional.
        // Otherwise all three views are set to GONE, so a recycled row does not keep showing a
        // previous entry's additionals.
        if ((order.getAdditionals() != null) && (order.getAdditionals().size() > 0)) {

            setAdicionaisNames(viewHolder, order);
            viewHolder.btn_adicionais.setVisibility(View.VISIBLE);
            viewHolder.tv_adicionais_nomes.setVisibility(View.VISIBLE);
            viewHolder.container_adicionais.setVisibility(View.VISIBLE);

            // The dialog is built each time the button is tapped, over the order's current
            // additionals.
            viewHolder.btn_adicionais.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    MaterialDialog.Builder builder;
                    MaterialDialog materialDialog;

                    List<AdditionalModel> lista = order.getAdditionals();
                    // This local lista hides the adapter's field of the same name. It is the
                    // order's own additionals list, so the dialog adapter works on the same
                    // AdditionalModel objects the order holds.
                    RecyclerAdapterAdicionais adapter = new RecyclerAdapterAdicionais(lista);

                    adapter.setCallback(new RecyclerAdapterAdicionais.Callback() {
                        @Override
                        public void onItemClicked(int index, AdditionalModel adicional) {
                            // Each tap flips the checked flag on the shared model. The order is
                            // then saved, the label is rebuilt, and the cart listener is told, all
                            // before the dialog closes. The OK button has no callback because
                            // every change has already been applied.
                            if (!order.getAdditionals().get(index).isCheck()) {
                                order.getAdditionals().get(index).setCheck(true);
                            } else {
                                order.getAdditionals().get(index).setCheck(false);
                            }

                            SocialPlaceApp.getGlobalContext().saveDelivery();

                            setAdicionaisNames(viewHolder, order);

                                recyclerViewCarrinhoListener.onListChanged(order, position);

                        }
                    });

                            builder = new MaterialDialog.Builder(context)
                                    .title("Adicionais")
                                    .titleColorRes(R.color.blue_default)
                                    .titleGravity(GravityEnum.CENTER)
                                    .adapter(adapter, null)
                                    .positiveText("OK");


                            materialDialog = builder.show();

                        }
                    });

                }else{

                    viewHolder.btn_adicionais.setVisibility(View.GONE);
                    viewHolder.tv_adicionais_nomes.setVisibility(View.GONE);
                    viewHolder.container_adicionais.setVisibility(View.GONE);

                }
    }

    /**
     * Asks for confirmation, showing the product name. Only the positive button does anything;
     * choosing "Não" leaves the list untouched. Every removal path in this adapter goes through
     * here: minus at 1, long press on minus, and a popup quantity of 0.
     */
    private void removerDoCarrinho( final TableOrderedModel order,  final int position) {

        new MaterialDialog.Builder(context)
                .title("Deseja remover este produto do seu carrinho?")
                .content(order.getName())
                .positiveText("Sim")
                .negativeText("Não")
                .callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);


                        // remove(int) removes by index, using the position captured when the row
                        // was bound. The full notifyDataSetChanged below rebinds every row, so the
                        // listeners pick up fresh positions after each removal.
                        lista.remove(position);


                        // When the last entry is removed, cleanDelivery is called on the app's
                        // global context instead of keeping an empty cart.
                        if (lista.size() == 0) {
                            SocialPlaceApp.getGlobalContext().cleanDelivery();
                        }

                        // The full data-set refresh runs before the listener call. Whatever the
                        // listener does then sees the list and rows already updated, and the
                        // listener still receives the removed order with its old position.
                        notifyDataSetChanged();
                        recyclerViewCarrinhoListener.onListChanged(order, position);

                    }

                }).show();

    }


    /**
     * Holds the views of the product layout, which both plain products and pizzas use.
     */
    public class ViewHolderProduct extends RecyclerView.ViewHolder {

        int position;
        ImageView image_item;
        TextView txt_total;
        TextView txt_titulo;
        ImageButton btn_menos;
        ImageButton btn_mais;
        TextView txt_preco;
        ImageButton btn_adicionais;
        TextView tv_adicionais_nomes;
        LinearLayout container_adicionais;
        View divider;

        public ViewHolderProduct(View itemView) {
            super(itemView);

            image_item = (ImageView) itemView.findViewById(R.id.image_item);
            txt_total = (TextView) itemView.findViewById(R.id.tv_item_produto_contador);
            txt_titulo = (TextView) itemView.findViewById(R.id.txt_titulo);
            btn_menos = (ImageButton) itemView.findViewById(R.id.btn_menos);
            btn_mais = (ImageButton) itemView.findViewById(R.id.btn_mais);
            txt_preco = (TextView) itemView.findViewById(R.id.txt_preco);
            btn_adicionais = (ImageButton) itemView.findViewById(R.id.btn_adicionais);
            tv_adicionais_nomes = (TextView) itemView.findViewById(R.id.txt_adicionais_name);
            container_adicionais = (LinearLayout) itemView.findViewById(R.id.container_adicionais);
            divider = itemView.findViewById(R.id.divider);

        }
    }


    /**
     * Fills a plain product row the same way as a promotion row, but it has no unit price or
     * struck-through price, and plus has no quantity cap. The total is price × quantity, for
     * example 8.0 × 2 gives 16.0.
     */
    private void setViewHolderProduto( final ViewHolderProduct viewHolder, final TableOrderedModel order, final int position) {



        // Joining with "" writes the quantity as decimal text, which the listeners later parse
        // back with Integer.valueOf.
        viewHolder.txt_total.setText( "" + order.getQuantity() );
        viewHolder.txt_titulo.setText(order.getName());
        viewHolder.txt_preco.setText(HelpfullTools.getFormatedStringToCurrencyStandard(order.getPrice() * (double)order.getQuantity()));
        //caso tenha foto carrega da internt
        if (order.getPhoto() != null && !TextUtils.isEmpty(order.getPhoto())) {

            // The photo URL is built by the same rule as for promotion rows: any value containing
            // "http" is kept, and anything else goes after the fixed base.
            String urlPhoto = order.getPhoto().contains("http") ? order.getPhoto() : "https://api.socialplace.example:443/" + order.getPhoto();

            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.cat_outros).dontAnimate();

            Glide.with(context).load(urlPhoto).into(viewHolder.image_item);

        }else {
            Glide.with(context).clear(viewHolder.image_item);
            viewHolder.image_item.setImageResource(R.drawable.cat_outros);
        }


        viewHolder.btn_menos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The counter text again supplies the current quantity, so the last value the user
                // saw is the one stepped down.
                int quant = Integer.valueOf(viewHolder.txt_total.getText().toString());

                if(quant > 1) {
                    quant --;
                    viewHolder.txt_total.setText(String.valueOf(quant));
                    viewHolder.txt_preco.setText(HelpfullTools.getFormatedStringToCurrencyStandard(order.getPrice() * (double)quant));
                    order.setQuantity(quant);

                    SocialPlaceApp.getGlobalContext().saveDelivery();

                    recyclerViewCarrinhoListener.onListChanged(order, position);

                }else{

                    removerDoCarrinho(order, position);

                }

            }
        });

        viewHolder.btn_menos.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                removerDoCarrinho(order, position);
                return true;
            }
        });

        // Plus has no upper bound here. Each tap adds one, saves, and notifies.
        viewHolder.btn_mais.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int quant = Integer.valueOf(viewHolder.txt_total.getText().toString());
                quant ++;
                viewHolder.txt_total.setText(String.valueOf(quant));
                viewHolder.txt_preco.setText(HelpfullTools.getFormatedStringToCurrencyStandard(order.getPrice() * (double)quant));
                order.setQuantity(quant);

                SocialPlaceApp.getGlobalContext().saveDelivery();

                recyclerViewCarrinhoListener.onListChanged(order, position);
            }
        });

        viewHolder.btn_mais.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // The popup handles a plain product like a promotion item except for the cap. A
                // choice of 0 asks for removal, and any other value is taken as is.
                SearchLocalUtils.longClickPopupCarrinho(order, context, LayoutInflater.from(context), new SearchLocalUtils.PopupQuantCallback() {
                    @Override
                    public void OnQuantidadeEscolhida(int quant) {

                        if(quant == 0){

                            removerDoCarrinho(order, position);

                        }else {
                            viewHolder.txt_total.setText(String.valueOf(quant));
                            viewHolder.txt_preco.setText(HelpfullTools.getFormatedStringToCurrencyStandard(order.getPrice() * (double)quant));
                            order.setQuantity(quant);

                            SocialPlaceApp.getGlobalContext().saveDelivery();
                            recyclerViewCarrinhoListener.onListChanged(order,position);

                        }
                    }
                });

                return true;
            }
        });

        // The rules for showing and hiding the additionals section are the same as for promotion
        // rows.
        if ((order.getAdditionals() != null) && (order.getAdditionals().size() > 0)) {

            setAdicionaisNames(viewHolder, order);
            viewHolder.btn_adicionais.setVisibility(View.VISIBLE);
            viewHolder.tv_adicionais_nomes.setVisibility(View.VISIBLE);
            viewHolder.container_adicionais.setVisibility(View.VISIBLE);

            viewHolder.btn_adicionais.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    MaterialDialog.Builder builder;
                    MaterialDialog materialDialog;

                    List<AdditionalModel> lista = order.getAdditionals();
                    RecyclerAdapterAdicionais adapter = new RecyclerAdapterAdicionais(lista);

                    adapter.setCallback(new RecyclerAdapterAdicionais.Callback() {
                        @Override
                        public void onItemClicked(int index, AdditionalModel adicional) {
                            // Toggling changes the shared AdditionalModel in place. The order is
                            // then saved, its label is rebuilt and the listener is told.
                            if (!order.getAdditionals().get(index).isCheck()) {
                                order.getAdditionals().get(index).setCheck(true);
                            } else {
                                order.getAdditionals().get(index).setCheck(false);
                            }

                            SocialPlaceApp.getGlobalContext().saveDelivery();

                            setAdicionaisNames(viewHolder, order);

                            recyclerViewCarrinhoListener.onListChanged(order, position);

                        }
                    });

                    builder = new MaterialDialog.Builder(context)
                            .title("Adicionais")
                            .titleColorRes(R.color.blue_default)
                            .titleGravity(GravityEnum.CENTER)
                            .adapter(adapter, null)
                            .positiveText("OK");


                    materialDialog = builder.show();

                }
            });

        }else{

            viewHolder.btn_adicionais.setVisibility(View.GONE);
            viewHolder.tv_adicionais_nomes.setVisibility(View.GONE);
            viewHolder.container_adicionais.setVisibility(View.GONE);

        }

    }

    /**
     * Fills a pizza row from the pizza model. The unit price is the sum of the filling, crust and
     * dough prices, multiplied by the pizza's quantity. For example, (30 + 5 + 3) × 2 gives 76.
     * The plus and minus buttons change the pizza model's quantity, not the order's.
     */
    private void setViewHolderPizza( final ViewHolderProduct viewHolder, final TableOrderedModel tableOrderedModel, final int position) {


        // The counter starts from the pizza model's quantity, which the plus and minus listeners
        // then read back from this text.
        viewHolder.txt_total.setText( "" + tableOrderedModel.getPizzaModel_().getQuantity() );
        viewHolder.txt_titulo.setText("PIZZA: " + tableOrderedModel.getPizzaModel_().getRecheio());
        viewHolder.txt_preco.setText(HelpfullTools.getFormatedStringToCurrencyStandard((tableOrderedModel.getPizzaModel_().getRecheioPrice() + tableOrderedModel.getPizzaModel_().getBordaPrice() + tableOrderedModel.getPizzaModel_().getMassaPrice()) * (double) tableOrderedModel.getPizzaModel_().getQuantity()));

        viewHolder.btn_menos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int quant = Integer.valueOf(viewHolder.txt_total.getText().toString());

                if(quant > 1) {
                    quant --;
                    viewHolder.txt_total.setText(String.valueOf(quant));
                    // The price is recomputed from the three component prices on each step, so
                    // changing a component price on the model shows up at the next tap.
                    viewHolder.txt_preco.setText(HelpfullTools.getFormatedStringToCurrencyStandard((tableOrderedModel.getPizzaModel_().getRecheioPrice() + tableOrderedModel.getPizzaModel_().getBordaPrice() + tableOrderedModel.getPizzaModel_().getMassaPrice()) * (double)quant));

                    tableOrderedModel.getPizzaModel_().setQuantity(quant);

                    SocialPlaceApp.getGlobalContext().saveDelivery();

                    recyclerViewCarrinhoListener.onListChanged(tableOrderedModel, position);

                }else{

                    // Removal takes out the whole cart entry that holds the pizza, through the
                    // usual confirmation.
                    removerDoCarrinho(tableOrderedModel, position);

                }

            }
        });



        viewHolder.btn_mais.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int quant = Integer.valueOf(viewHolder.txt_total.getText().toString());
                quant ++;
                viewHolder.txt_total.setText(String.valueOf(quant));
                viewHolder.txt_preco.setText(HelpfullTools.getFormatedStringToCurrencyStandard((tableOrderedModel.getPizzaModel_().getRecheioPrice() + tableOrderedModel.getPizzaModel_().getBordaPrice() + tableOrderedModel.getPizzaModel_().getMassaPrice()) * (double)quant));
                tableOrderedModel.getPizzaModel_().setQuantity(quant);

                SocialPlaceApp.getGlobalContext().saveDelivery();

                recyclerViewCarrinhoListener.onListChanged(tableOrderedModel, position);
            }
        });


        // The product holder may be recycled from a plain product row whose long-press listeners
        // act on that earlier order. Clearing them stops a long press on a pizza row from reaching
        // the wrong entry.
        viewHolder.btn_menos.setOnLongClickListener(null);
        viewHolder.btn_mais.setOnLongClickListener(null);

        // INVISIBLE hides the additionals button but keeps its space. The text view shows the
        // pizza details instead of additionals.
        viewHolder.btn_adicionais.setVisibility(View.INVISIBLE);
        viewHolder.tv_adicionais_nomes.setVisibility(View.VISIBLE);
        viewHolder.container_adicionais.setVisibility(View.VISIBLE);

        // Multi-line mode is needed so that the three lines joined with "\n" below are shown, not
        // cut down to one.
        viewHolder.tv_adicionais_nomes.setSingleLine(false);
        viewHolder.tv_adicionais_nomes.setText("Massa: " + tableOrderedModel.getPizzaModel_().getMassa() + "\n" +
                                        "Borda: " + tableOrderedModel.getPizzaModel_().getBorda() + "\n" +
                                        "Tamanho: " + tableOrderedModel.getPizzaModel_().getTamanho()  );


        RequestOptions options = new RequestOptions().dontAnimate();
        // Pizza rows always show the bundled pizza drawable and never load a photo from the
        // network.
        Glide.with(context).load(R.drawable._pizza).apply(options).into(viewHolder.image_item);

    }

    /**
     * Holds the views of the combo layout, including the nested RecyclerView that lists each
     * combo's products.
     */
    public class ViewHolderCombo extends RecyclerView.ViewHolder{
        int position;
        LinearLayout llCombo;
        ImageView image_item;
        TextView txt_total;
        TextView txt_titulo;
        ImageButton btn_menos;
        ImageButton btn_mais;
        TextView txt_preco;
        RecyclerView rvCombo;
        View divider;
        public ViewHolderCombo(View itemView){
            super(itemView);
            llCombo = (LinearLayout) itemView.findViewById(R.id.ll_combo_product);
            image_item = (ImageView) itemView.findViewById(R.id.image_item);
            txt_total = (TextView) itemView.findViewById(R.id.tv_item_produto_contador);
            txt_titulo = (TextView) itemView.findViewById(R.id.txt_titulo);
            btn_menos = (ImageButton) itemView.findViewById(R.id.btn_menos);
            btn_mais = (ImageButton) itemView.findViewById(R.id.btn_mais);
            txt_preco = (TextView) itemView.findViewById(R.id.txt_preco);
            rvCombo = (RecyclerView) itemView.findViewById(R.id.rv_fragment_combo_menu);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    /**
     * Fills a combo row. The counter and the total come from the order, with price × quantity as
     * for plain products, not from the prices of the combo's products. The nested list shows the
     * products, and taps on the row's main areas go to the combo listener rather than changing the
     * quantity.
     */
    private void setViewHolderCombo(final ViewHolderCombo viewHolder, final TableOrderedModel order, final int position) {
        viewHolder.txt_total.setText( "" + order.getQuantity() );
        viewHolder.txt_titulo.setText(order.getName());
        for(ComboModel combo : order.getCombo()){
            if (combo.getProduct_list() == null) continue;
            for (ProductSingleCombo product : combo.getProduct_list()){
                double preco = product.getPrice();
                int qtd = product.getQtd();
            }
        }

        // The total uses the order's own price. For example, a price of 20.0 and a quantity of 2
        // give 40.0, whatever the prices of the products inside the combo.
        viewHolder.txt_preco.setText(HelpfullTools.getFormatedStringToCurrencyStandard(order.getPrice() * (double)order.getQuantity()));
        //caso tenha foto carrega da internt
        if (order.getPhoto() != null && !TextUtils.isEmpty(order.getPhoto())) {

            // The photo URL follows the same "http"-or-base rule as the other row types.
            String urlPhoto = order.getPhoto().contains("http") ? order.getPhoto() : "https://api.socialplace.example:443/" + order.getPhoto();

            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.cat_outros).dontAnimate();

            Glide.with(context).load(urlPhoto).into(viewHolder.image_item);

        }else {
            Glide.with(context).clear(viewHolder.image_item);
            viewHolder.image_item.setImageResource(R.drawable.cat_outros);
        }


        // Minus behaves as it does on product rows: it steps down to 1, and at 1 it opens the
        // removal confirmation.
        viewHolder.btn_menos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int quant = Integer.valueOf(viewHolder.txt_total.getText().toString());

                if(quant > 1) {
                    quant --;
                    viewHolder.txt_total.setText(String.valueOf(quant));
                    viewHolder.txt_preco.setText(HelpfullTools.getFormatedStringToCurrencyStandard(order.getPrice() * (double)quant));
                    order.setQuantity(quant);

                    SocialPlaceApp.getGlobalContext().saveDelivery();

                    recyclerViewCarrinhoListener.onListChanged(order, position);

                }else{

                    removerDoCarrinho(order, position);

                }

            }
        });

        viewHolder.btn_menos.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                removerDoCarrinho(order, position);
                return true;
            }
        });

        // Plus has no cap on combo rows.
        viewHolder.btn_mais.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int quant = Integer.valueOf(viewHolder.txt_total.getText().toString());
                quant ++;
                viewHolder.txt_total.setText(String.valueOf(quant));
                viewHolder.txt_preco.setText(HelpfullTools.getFormatedStringToCurrencyStandard(order.getPrice() * (double)quant));
                order.setQuantity(quant);

                SocialPlaceApp.getGlobalContext().saveDelivery();

                recyclerViewCarrinhoListener.onListChanged(order, position);
            }
        });

        viewHolder.btn_mais.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // The long-press popup on a combo sets the quantity directly, with no cap, and a
                // choice of 0 routes to removal.
                SearchLocalUtils.longClickPopupCarrinho(order, context, LayoutInflater.from(context), new SearchLocalUtils.PopupQuantCallback() {
                    @Override
                    public void OnQuantidadeEscolhida(int quant) {

                        if(quant == 0){

                            removerDoCarrinho(order, position);

                        }else {
                            viewHolder.txt_total.setText(String.valueOf(quant));
                            viewHolder.txt_preco.setText(HelpfullTools.getFormatedStringToCurrencyStandard(order.getPrice() * (double)quant));
                            order.setQuantity(quant);

                            SocialPlaceApp.getGlobalContext().saveDelivery();
                            recyclerViewCarrinhoListener.onListChanged(order,position);

                        }
                    }
                });

                return true;
            }
        });

        // Lists each combo product name, with its quantity when above one
        List<ComboList> listItems = new ArrayList<>();
        // Combos with a null or empty product list add nothing. Products are flattened in order
        // into ComboList rows, each with only its header title set.
        for(ComboModel comboModel : order.getCombo()){
            if(comboModel.getProduct_list()!=null && !comboModel.getProduct_list().isEmpty()) {
                for (ProductSingleCombo productSingleCombo : comboModel.getProduct_list()){
                    String nomeProduto = productSingleCombo.getProductname() + ((productSingleCombo.getQtd()>1)?"("+productSingleCombo.getQtd()+")":"");
                    ComboList comboList = new ComboList();
                    comboList.setTitle_header(nomeProduto);
                    listItems.add(comboList);
                }
            }
        }

        // A new nested adapter and layout manager are set on every bind, so a recycled holder
        // never shows a previous entry's combo products.
        ListAdapterComboCarrinho adapter = new ListAdapterComboCarrinho(context,listItems);
        LinearLayoutManager recyclerViewLayoutManager = new LinearLayoutManager(context);
        viewHolder.rvCombo.setLayoutManager(recyclerViewLayoutManager);
        viewHolder.rvCombo.setAdapter(adapter);
        viewHolder.rvCombo.setVisibility(View.VISIBLE);

        // The title, price, nested list and container all send onComboChange with this row's order
        // and position. None of these taps saves the order or calls the cart listener.
        viewHolder.txt_titulo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerViewComboListener.onComboChange(order,position);
            }
        });
        viewHolder.txt_titulo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerViewComboListener.onComboChange(order,position);
            }
        });
        viewHolder.txt_preco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerViewComboListener.onComboChange(order,position);
            }
        });
        viewHolder.rvCombo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerViewComboListener.onComboChange(order,position);
            }
        });
        viewHolder.llCombo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerViewComboListener.onComboChange(order,position);
            }
        });



    }

    /**
     * Builds the comma-separated names of the checked additionals. For example, Bacon checked,
     * Queijo unchecked and Ovo checked give "Bacon, Ovo". With nothing checked, only the names
     * view is hidden; the button and container stay visible so the user can open the dialog again.
     * Callers ensure getAdditionals is non-null.
     */
    private void setAdicionaisNames( final ViewHolderProduct viewHolder, final TableOrderedModel pojoItemMenu) {


        int adicionaisSelecionados = 0;
        String nomeAdicionais = new String();

        for (AdditionalModel adicional : pojoItemMenu.getAdditionals()) {

            if (adicional.isCheck()) {
                nomeAdicionais = nomeAdicionais + adicional.getProductname() + ", ";
                adicionaisSelecionados = adicionaisSelecionados + 1;
            }

        }

        if (adicionaisSelecionados > 0) {

            // Every name is appended with a trailing ", ". Cutting the last two characters removes
            // the separator left after the final name.
            if (nomeAdicionais.endsWith(", ")) {
                int tamanhoString = nomeAdicionais.length() - 2;
                nomeAdicionais = nomeAdicionais.substring(0, tamanhoString);
            }

            viewHolder.tv_adicionais_nomes.setText(nomeAdicionais);
            viewHolder.tv_adicionais_nomes.setVisibility(View.VISIBLE);

        } else {
            viewHolder.tv_adicionais_nomes.setVisibility(View.GONE);
        }
    }

    /**
     * Does the same job for promotion holders. A separate overload is needed because
     * ViewHolderPromotion and ViewHolderProduct share no common type that exposes
     * tv_adicionais_nomes.
     */
    private void setAdicionaisNames( final ViewHolderPromotion viewHolder, final TableOrderedModel pojoItemMenu) {


        int adicionaisSelecionados = 0;
        String nomeAdicionais = new String();

        for (AdditionalModel adicional : pojoItemMenu.getAdditionals()) {

            if (adicional.isCheck()) {
                nomeAdicionais = nomeAdicionais + adicional.getProductname() + ", ";
                adicionaisSelecionados = adicionaisSelecionados + 1;
            }

        }

        if (adicionaisSelecionados > 0) {

            if (nomeAdicionais.endsWith(", ")) {
                // As in the product version, the last two characters are the trailing ", " that
                // follows the final checked name.
                int tamanhoString = nomeAdicionais.length() - 2;
                nomeAdicionais = nomeAdicionais.substring(0, tamanhoString);
            }

            viewHolder.tv_adicionais_nomes.setText(nomeAdicionais);
            viewHolder.tv_adicionais_nomes.setVisibility(View.VISIBLE);

        } else {
            viewHolder.tv_adicionais_nomes.setVisibility(View.GONE);
        }
    }
}
