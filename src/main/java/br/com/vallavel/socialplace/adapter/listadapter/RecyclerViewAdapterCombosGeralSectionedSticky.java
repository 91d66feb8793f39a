/*
 * Shows a flat list of ComboList rows where each row's view type picks a header, a single-choice
 * radio cell, a multi-choice radio cell or a quantity stepper cell. Header rows are also drawn as
 * a sticky header through StickHeaderItemDecoration.StickyHeaderInterface. The adapter does not
 * change selections itself: each click passes its position to Callback, then calls
 * notifyDataSetChanged so every row rebinds from the updated model. Rows whose combo product has
 * the same id form a group, and the multi-choice and stepper cells count the selections in that
 * group while binding. The shared onBind flag is raised at the start of each data-row bind and
 * cleared once a matching row has been bound.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.models.place.ComboList;

import java.util.List;

public class RecyclerViewAdapterCombosGeralSectionedSticky  extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickHeaderItemDecoration.StickyHeaderInterface {

    private Context context;
    private List<ComboList> comboLists;
    private RecyclerViewAdapterCombosGeralSectionedSticky.Callback callback;
    /**
     * Shared by all holders; the stepper buttons ignore clicks while it is true.
     */
    private boolean onBind;

    /**
     * These values are compared with ComboList.getViewType and returned unchanged by
     * getItemViewType, so they must equal the values the model stores.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_NO_RADIO_BUTTON_MANY_QTD = 4;
    private static final int TYPE_RADIO_BUTTON_MANY = 3;
    private static final int TYPE_RADIO_BUTTON_UNIQUE = 2;

    public class ViewHolderHeader extends ViewHolderMyHeader {

        public ViewHolderHeader(View view) {
            super(view);
        }

        void bindData(int position){
            bindData(position, comboLists.get(position).getTitle_header());
        }
    }

    /**
     * Base header holder: the position argument is not used, and the icon is always reset to the
     * unchecked drawable.
     */
    public class ViewHolderMyHeader extends RecyclerView.ViewHolder {
        TextView tv_descricao;
        ImageView ivCheck;

        public ViewHolderMyHeader(View view) {
            super(view);
            tv_descricao = (TextView) view.findViewById(R.id.tv_combo_header_title);
            ivCheck = (ImageView) view.findViewById(R.id.iv_check);
        }

        void bindData(int position, String title){
            tv_descricao.setText(title);
            ivCheck.setImageResource(R.drawable.ic_radio_button_unchecked_white_24dp);
        }
    }

    public class ViewHolderDateUnique extends RecyclerView.ViewHolder {
        LinearLayout ll_combo;
        TextView tv_combo_name;
        TextView tv_combo_description;
        TextView tv_combo_price;
        RadioButton rb_combo;

        public ViewHolderDateUnique(View view) {
            super(view);

            ll_combo = (LinearLayout) view.findViewById(R.id.ll_cell_menu_combo_item);
            rb_combo = (RadioButton) view.findViewById(R.id.rb_cell_menu_combo_radio);
            tv_combo_name = (TextView) view.findViewById(R.id.tv_cell_menu_combo_name);
            tv_combo_description = (TextView) view.findViewById(R.id.tv_cell_menu_combo_description);
            tv_combo_price = (TextView) view.findViewById(R.id.tv_cell_menu_combo_price);
        }

        /**
         * Nothing is bound unless the row's stored view type is the single-choice type.
         */
        void bindData(final int position){

            onBind = true;
            // get element
            final ComboList item = comboLists.get(position);
            if(item.getViewType() == TYPE_RADIO_BUTTON_UNIQUE){
                tv_combo_name.setText(item.getProduct().getProductname());

                // A null or empty description hides the line, and its text is cleared so a
                // recycled view shows nothing stale.
                if(item.getProduct().getDescription() != null && !item.getProduct().getDescription().isEmpty()){
                    tv_combo_description.setText(item.getProduct().getDescription());
                    tv_combo_description.setVisibility(View.VISIBLE);
                }else{
                    tv_combo_description.setText("");
                    tv_combo_description.setVisibility(View.GONE);
                }
                // A price of exactly zero hides the label; otherwise it is formatted to two
                // decimals in the default locale, so 12.5 shows as "R$ 12.50" or "R$ 12,50".
                if(item.getProduct().getPrice() != 0.0){
                    tv_combo_price.setVisibility(View.VISIBLE);
                    tv_combo_price.setText(String.format("R$ %1$.2f", item.getProduct().getPrice()));
                }else{
                    tv_combo_price.setVisibility(View.GONE);
                }
                // The radio state always comes from the model, never from the view's own checked
                // state.
                if(item.getProduct().isSelected()){
                    rb_combo.setChecked(true);
                }else{
                    rb_combo.setChecked(false);
                }
                // Row and radio both send the same position; the callback decides which product
                // becomes selected, and the refresh redraws the whole group.
                ll_combo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onClickComboUnique(position);
                        notifyDataSetChanged();
                    }
                });
                rb_combo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onClickComboUnique(position);
                        notifyDataSetChanged();
                    }
                });
                onBind = false;
            }
        }
    }

    public class ViewHolderDateMany extends RecyclerView.ViewHolder {
        LinearLayout ll_radio_main;
        LinearLayout ll_combo;
        TextView tv_combo_name;
        TextView tv_combo_description;
        TextView tv_combo_price;
        RadioButton rb_combo;

        public ViewHolderDateMany(View view) {
            super(view);

            ll_radio_main = (LinearLayout) view.findViewById(R.id.ll_radio_main);
            ll_combo = (LinearLayout) view.findViewById(R.id.ll_cell_menu_combo_item);
            rb_combo = (RadioButton) view.findViewById(R.id.rb_cell_menu_combo_radio);
            tv_combo_name = (TextView) view.findViewById(R.id.tv_cell_menu_combo_name);
            tv_combo_description = (TextView) view.findViewById(R.id.tv_cell_menu_combo_description);
            tv_combo_price = (TextView) view.findViewById(R.id.tv_cell_menu_combo_price);
        }

        void bindData(final int position){

            onBind = true;
            // get element
            final ComboList item = comboLists.get(position);
            // Only rows of the multi-choice type are bound.
            if(item.getViewType() == TYPE_RADIO_BUTTON_MANY){

                // contador para saber quantos produtos estão selecionados
                int contador = 0;
                // checa todos os produtos para ver quais estão selecionados
                for (ComboList i: comboLists) {
                    // Rows with no product are skipped; all others are counted only when they
                    // share this row's combo product id and are selected.
                    if(item.getComboProduct().get_id().equals(i.getComboProduct().get_id()) && (i.getProduct() != null) && i.getProduct().isSelected()){
                        contador++;
                    }
                }

                // checa se o contador é igual ao máximo
                if(contador == item.getComboProduct().getMax_itens()){
                    // Example: max_itens 2 with rows A and B selected and C not: contador is 2, so
                    // C's radio area is hidden while A and B keep theirs and can be unchecked.
                    if(!item.getProduct().isSelected()) {
                        // se não está selecionado deve ser removido
                        ll_radio_main.setVisibility(View.GONE);
                        rb_combo.setVisibility(View.GONE);
                    }else{
                        // se está selecionado tenha a posibildade de ser descelecionado
                        ll_radio_main.setVisibility(View.VISIBLE);
                        rb_combo.setVisibility(View.VISIBLE);
                    }
                }else{
                    // pode alterar a seleção
                    ll_radio_main.setVisibility(View.VISIBLE);
                    rb_combo.setVisibility(View.VISIBLE);
                }
                tv_combo_name.setText(item.getProduct().getProductname());

                if(item.getProduct().getDescription() != null && !item.getProduct().getDescription().isEmpty()){
                    tv_combo_description.setText(item.getProduct().getDescription());
                    tv_combo_description.setVisibility(View.VISIBLE);
                }else{
                    tv_combo_description.setText("");
                    tv_combo_description.setVisibility(View.GONE);
                }
                if(item.getProduct().getPrice() != 0.0){
                    tv_combo_price.setVisibility(View.VISIBLE);
                    tv_combo_price.setText(String.format("R$ %1$.2f", item.getProduct().getPrice()));
                }else{
                    tv_combo_price.setVisibility(View.GONE);
                }
                if(item.getProduct().isSelected()){
                    rb_combo.setChecked(true);
                }else{
                    rb_combo.setChecked(false);
                }
                // Same forwarding as the single-choice cell, but through onClickComboMany, whose
                // handler must keep the group within its maximum.
                ll_combo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onClickComboMany(position);
                        notifyDataSetChanged();
                    }
                });
                rb_combo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onClickComboMany(position);
                        notifyDataSetChanged();
                    }
                });
                onBind = false;
            }
        }
    }

    public class ViewHolderDateManyQtd extends RecyclerView.ViewHolder {
        LinearLayout ll_combo;
        LinearLayout ll_combo_contador_main;
        LinearLayout ll_combo_contador;
        ImageButton ib_combo_menos;
        TextView tv_combo_name;
        TextView tv_combo_description;
        TextView tv_combo_price;
        TextView tv_combo_contador;
        ImageButton ib_combo_mais;

        public ViewHolderDateManyQtd(View view) {
            super(view);

            ll_combo = (LinearLayout) view.findViewById(R.id.ll_cell_menu_combo_item);
            ll_combo_contador_main = (LinearLayout) view.findViewById(R.id.llContadorMain);
            ll_combo_contador = (LinearLayout) view.findViewById(R.id.llContador);
            ib_combo_menos = (ImageButton) view.findViewById(R.id.btn_menos);
            tv_combo_contador = (TextView) view.findViewById(R.id.tv_item_produto_contador);
            ib_combo_mais = (ImageButton) view.findViewById(R.id.btn_mais);
            tv_combo_name = (TextView) view.findViewById(R.id.tv_cell_menu_combo_name);
            tv_combo_description = (TextView) view.findViewById(R.id.tv_cell_menu_combo_description);
            tv_combo_price = (TextView) view.findViewById(R.id.tv_cell_menu_combo_price);
        }

        /**
         * Only rows of the quantity type are bound; no radio button exists in this cell.
         */
        void bindData(final int position){

            onBind = true;

            // get element
            final ComboList item = comboLists.get(position);

            if(item.getViewType() == TYPE_NO_RADIO_BUTTON_MANY_QTD){

                // contador para saber quantos produtos estão selecionados
                int contador = 0;
                // checa todos os produtos para ver quais estão selecionados
                for (ComboList i: comboLists) {
                    // Quantities are summed rather than rows counted: two selected rows with
                    // quantities 2 and 1 give contador 3.
                    if(item.getComboProduct().get_id().equals(i.getComboProduct().get_id()) && i.getProduct() != null && i.getProduct().isSelected()){
                        contador += i.getProduct().getQtdItem();
                    }

                    if(i.getProduct() != null &&  i.getProduct().isSelected()){

                    }
                }

                // checa se o contador é igual ao máximo
                if(contador == item.getComboProduct().getMax_total_products()){
                    if(!item.getProduct().isSelected()) {
                    }else{
                    }
                }else{
                }


                tv_combo_name.setText(item.getProduct().getProductname());

                if(item.getProduct().getDescription() != null && !item.getProduct().getDescription().isEmpty()){
                    tv_combo_description.setText(item.getProduct().getDescription());
                    tv_combo_description.setVisibility(View.VISIBLE);
                }else{
                    tv_combo_description.setText("");
                    tv_combo_description.setVisibility(View.GONE);
                }
                if(item.getProduct().getPrice() != 0.0){
                    tv_combo_price.setVisibility(View.VISIBLE);
                    tv_combo_price.setText(String.format("R$ %1$.2f", item.getProduct().getPrice()));
                }else{
                    tv_combo_price.setVisibility(View.GONE);
                }
                // An unselected product always shows "0", whatever quantity its model holds.
                if(item.getProduct().isSelected()){
                    tv_combo_contador.setText(Integer.toString(item.getProduct().getQtdItem()));
                }else{
                    tv_combo_contador.setText("0");
                }
                // Minus and plus pass the operation as the strings "less" and "plus"; the callback
                // applies the change before the refresh redraws the counter.
                ib_combo_menos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks that arrive while onBind is true are dropped.
                        if(!onBind){
                            callback.onClickComboManyQtd(position, "less");
                            notifyDataSetChanged();
                        }
                    }
                });
                ib_combo_mais.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!onBind){
                            callback.onClickComboManyQtd(position, "plus");
                            notifyDataSetChanged();
                        }
                    }
                });

                onBind = false;
            }

        }
    }

    /**
     * The list is kept by reference, so model changes the callback makes are what the next refresh
     * shows.
     */
    public RecyclerViewAdapterCombosGeralSectionedSticky(Context context, List<ComboList> comboLists, RecyclerViewAdapterCombosGeralSectionedSticky.Callback callback) {
        this.context = context;
        this.comboLists = comboLists;
        this.callback = callback;
    }

    public List<ComboList> getComboLists() {
        return comboLists;
    }

    /**
     * Replaces the list without a refresh, so the caller must call a notify method afterwards.
     */
    public void setComboLists(List<ComboList> comboLists) {
        this.comboLists = comboLists;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The single-choice and multi-choice cells share one layout and differ only in how they
        // bind; any other view type returns null.
        switch (viewType) {
            case TYPE_HEADER:
                return new RecyclerViewAdapterCombosGeralSectionedSticky.ViewHolderHeader(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_recycler_view_header_combo_escolha, parent, false));
            case TYPE_RADIO_BUTTON_UNIQUE:
                return new RecyclerViewAdapterCombosGeralSectionedSticky.ViewHolderDateUnique(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_menu_combo_radio_button_item, parent, false));
            case TYPE_RADIO_BUTTON_MANY:
                return new RecyclerViewAdapterCombosGeralSectionedSticky.ViewHolderDateMany(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_menu_combo_radio_button_item, parent, false));
            case TYPE_NO_RADIO_BUTTON_MANY_QTD:
                return new RecyclerViewAdapterCombosGeralSectionedSticky.ViewHolderDateManyQtd(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_menu_combo_contador_qtd_select_item, parent, false));
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Dispatch is by holder class, which was chosen from the view type in onCreateViewHolder.
        if (holder instanceof RecyclerViewAdapterCombosGeralSectionedSticky.ViewHolderHeader) {
            RecyclerViewAdapterCombosGeralSectionedSticky.ViewHolderHeader viewHolder = (RecyclerViewAdapterCombosGeralSectionedSticky.ViewHolderHeader) holder;
            viewHolder.bindData(position);
        } else if (holder instanceof RecyclerViewAdapterCombosGeralSectionedSticky.ViewHolderDateUnique) {
            RecyclerViewAdapterCombosGeralSectionedSticky.ViewHolderDateUnique viewHolder = (RecyclerViewAdapterCombosGeralSectionedSticky.ViewHolderDateUnique) holder;
            viewHolder.bindData(position);
        }else if (holder instanceof RecyclerViewAdapterCombosGeralSectionedSticky.ViewHolderDateMany) {
            RecyclerViewAdapterCombosGeralSectionedSticky.ViewHolderDateMany viewHolder = (RecyclerViewAdapterCombosGeralSectionedSticky.ViewHolderDateMany) holder;
            viewHolder.bindData(position);
        }else if (holder instanceof ViewHolderDateManyQtd) {
            ViewHolderDateManyQtd viewHolder = (ViewHolderDateManyQtd) holder;
            viewHolder.bindData(position);
        }

    }

    /**
     * Implementations receive only positions in comboLists and must update the products' selected
     * flags or quantities; the adapter refreshes after each call.
     */
    public interface Callback {
        public void onClickComboUnique(int position);
        public void onClickComboMany(int position);
        public void onClickComboManyQtd(int position, String operation);
    }

    @Override
    public int getItemCount() {
        // A null or empty list both give zero rows.
        if(this.comboLists != null && !this.comboLists.isEmpty()) {
            return this.comboLists.size();
        }  else {
            return 0;
        }
    }

    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        int headerPosition = 0;
        do {
            if (this.isHeader(itemPosition)) {
                headerPosition = itemPosition;
                break;
            }
            itemPosition -= 1;
        } while (itemPosition >= 0);
        return headerPosition;
    }

    @Override
    public void bindHeaderData(View header, int headerPosition) {

        TextView tv_descricao = (TextView) header.findViewById(R.id.tv_combo_header_title);
        ImageView ivCheck = (ImageView) header.findViewById(R.id.iv_check);

        ComboList comboList = comboLists.get(headerPosition);

        if (comboList.getViewType() == TYPE_HEADER) {
            tv_descricao.setText(comboList.getTitle_header());
            ivCheck.setImageResource(getIvCheckImageResId(false));
        }
    }

    @Override
    public int getHeaderLayout(int headerPosition) {
        return R.layout.cell_recycler_view_header_combo_escolha;
    }

    @Override
    public boolean isHeader(int itemPosition) {
        return comboLists.get(itemPosition).getViewType() == TYPE_HEADER;
    }

    @Override
    public int getItemViewType(int position) {
        return comboLists.get(position).getViewType();
    }

    /**
     * false maps to the unchecked drawable and true to the checked one.
     */
    private int getIvCheckImageResId(boolean isActive) {
        return !isActive ? R.drawable.ic_radio_button_unchecked_white_24dp : R.drawable.ic_radio_button_checked_white_24dp;
    }

}
