/*
 * Flattens the massa, borda and recheio option lists into one RecyclerView list of section
 * headers, option rows and a closing summary footer, and serves the sticky header through
 * StickHeaderItemDecoration.StickyHeaderInterface. The constructor builds mData once and tags
 * every entry with a view type, and getItemViewType, onCreateViewHolder and onBindViewHolder all
 * key off that tag. Header check state, the footer summary and each row's price are read from the
 * shared my_pizza and tamanhoModel objects rather than kept in the adapter. Tapping a row toggles
 * its checkbox, which reports the row's index within its own section list to the Callback and then
 * rebinds everything, so headers and footer show whatever state the callback leaves behind.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.models.place.pizza.BordaModel;
import br.com.vallavel.socialplace.models.place.pizza.MassaModel;
import br.com.vallavel.socialplace.models.place.pizza.PizzaModel;
import br.com.vallavel.socialplace.models.place.pizza.RecheioModel;
import br.com.vallavel.socialplace.models.place.pizza.TamanhoModel;
import br.com.vallavel.socialplace.services.model.MenuModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Every mData entry is a PizzaHeaderModel: MassaModel, BordaModel and RecheioModel rows are added
 * as that type, and plain PizzaHeaderModel instances stand for headers and the footer.
 */
public class RecyclerViewAdapterMenuPizzasGeralSectionedSticky extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickHeaderItemDecoration.StickyHeaderInterface {

    /**
     * Used here only to resolve color resources for header text.
     */
    private Context context;
    /**
     * The section lists are kept so a tapped row can be turned back into its index within its own
     * list through indexOf.
     */
    private List<RecheioModel> listaRecheio;
    private List<BordaModel> listaBorda;
    private List<MassaModel> listaMassa;

    /**
     * Selected size: its id picks which recheio price is shown, and getRecheios() of 2 switches to
     * the half price. getId() must be non-null whenever a recheio has prices.
     */
    TamanhoModel tamanhoModel;

    /**
     * Pizza being assembled. It is only read here, to draw header check state and the footer
     * summary.
     */
    private PizzaModel.PizzaModel_ my_pizza;

    private MenuModel menuModel;

    /**
     * Adapter-wide guard that is true while a row holder binds, so that setChecked during binding
     * does not fire a checkbox listener and report a click.
     */
    private boolean onBind;

    /**
     * Flat list in the order massa section, borda section, recheio section, footer, with each
     * section being its header followed by its rows.
     */
    private List<PizzaHeaderModel> mData;

    private Callback callback;

    /**
     * Index of each section header in mData, set once in the constructor. A section that is null
     * or empty leaves its field at the default 0, which is also a real index.
     */
    private int headerMassaPosition, headerBordaPosition, headerRecheioPosition;

    public int getHeaderBordaPosition() {
        return headerBordaPosition;
    }

    public int getHeaderMassaPosition() {
        return headerMassaPosition;
    }

    public int getHeaderRecheioPosition() {
        return headerRecheioPosition;
    }

    /**
     * Returns the adapter's own list rather than a copy, so edits by the caller change what is
     * shown without any notify call.
     */
    public List<PizzaHeaderModel> getMData() {
        return mData;
    }

    /**
     * The footer is always appended, so mData holds at least one entry. With 2 massas, 3 bordas
     * and 4 recheios the result is massa header 0, rows 1–2, borda header 3, rows 4–6, recheio
     * header 7, rows 8–11 and footer 12. The callers' own model objects are inserted, and their
     * view type is overwritten in place.
     */
    public RecyclerViewAdapterMenuPizzasGeralSectionedSticky(Context context, TamanhoModel tamanhoModel, List<RecheioModel> listaRecheio, List<BordaModel> listaBorda, List<MassaModel> listaMassa, PizzaModel.PizzaModel_ pizzaItem, MenuModel model, Callback callback) {
        this.context = context;
        this.listaRecheio = listaRecheio;

        this.listaBorda = listaBorda;

        this.listaMassa = listaMassa;

        this.callback = callback;

        my_pizza = pizzaItem;

        menuModel = model;
        this.tamanhoModel = tamanhoModel;

        mData = new ArrayList<>();

        // View types: 1 header borda, 2 header massa, 3 header recheio,
        // 4 borda item, 5 massa item, 6 recheio item, 7 footer
        if (listaMassa != null && !listaMassa.isEmpty()) {
            PizzaHeaderModel headerModel = new PizzaHeaderModel();
            headerModel.setViewType(2);
            mData.add(headerModel);
            headerMassaPosition = mData.indexOf(headerModel);
            for (PizzaHeaderModel itemModel : listaMassa) {
                itemModel.setViewType(5);
                mData.add(itemModel);
            }
        }

        if (listaBorda != null && !listaBorda.isEmpty()) {
            PizzaHeaderModel headerModel = new PizzaHeaderModel();
            headerModel.setViewType(1);
            mData.add(headerModel);
            headerBordaPosition = mData.indexOf(headerModel);
            for (PizzaHeaderModel itemModel : listaBorda) {
                itemModel.setViewType(4);
                mData.add(itemModel);
            }
        }

        if (listaRecheio != null && !listaRecheio.isEmpty()) {
            PizzaHeaderModel headerModel = new PizzaHeaderModel();
            headerModel.setViewType(3);
            mData.add(headerModel);
            headerRecheioPosition = mData.indexOf(headerModel);
            for (PizzaHeaderModel itemModel : listaRecheio) {
                itemModel.setViewType(6);
                mData.add(itemModel);
            }
        }

        // Added even when every section is empty, in which case the list is just this footer.
        PizzaHeaderModel headerModel = new PizzaHeaderModel();
        headerModel.setViewType(7);
        mData.add(headerModel);
    }

    /**
     * The three header types share one layout, the three row types share another, and the footer
     * has its own. The holder class alone later tells onBindViewHolder how to fill the view. Any
     * other type yields null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case 1:
                return new ViewHolderHeaderBorda(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_recycler_view_header_pizza_escolha, parent, false));

            case 2:
                return new ViewHolderHeaderMassa(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_recycler_view_header_pizza_escolha, parent, false));

            case 3:
                return new ViewHolderHeaderRecheio(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_recycler_view_header_pizza_escolha, parent, false));

            case 4:
                return new ViewHolderBorda(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_menu_pizza_item, parent, false));

            case 5:
                return new ViewHolderMassa(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_menu_pizza_item, parent, false));

            case 6:
                return new ViewHolderRecheio(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_menu_pizza_item, parent, false));

            case 7:
                return new ViewHolderFooter(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_recycler_view_footer_pizza, parent, false));

            default:
                viewHolder = null;
                break;
        }

        return viewHolder;
    }

    /**
     * Dispatches on the holder class rather than the view type. Each bindData reads its model from
     * mData at the given position.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ViewHolderHeaderBorda) {
            ((ViewHolderHeaderBorda) viewHolder).bindData(position);
        } else if (viewHolder instanceof ViewHolderBorda) {
            ((ViewHolderBorda) viewHolder).bindData(position);
        } else if (viewHolder instanceof ViewHolderHeaderMassa) {
            ((ViewHolderHeaderMassa) viewHolder).bindData(position);
        } else if (viewHolder instanceof ViewHolderMassa) {
            ((ViewHolderMassa) viewHolder).bindData(position);
        } else if (viewHolder instanceof ViewHolderHeaderRecheio) {
            ((ViewHolderHeaderRecheio) viewHolder).bindData(position);
        } else if (viewHolder instanceof ViewHolderRecheio) {
            ((ViewHolderRecheio) viewHolder).bindData(position);
        } else if (viewHolder instanceof ViewHolderFooter) {
            ((ViewHolderFooter) viewHolder).bindData(position);
        }
    }

    /**
     * Because the footer is always present, the zero branch is reached only if the list was set to
     * null or emptied through getMData.
     */
    @Override
    public int getItemCount() {
        return mData != null && !mData.isEmpty()?mData.size():0;
    }

    /**
     * Walks backward from itemPosition to the nearest header. For example, row 5 checks 5, then 4,
     * then 3 and returns the borda header 3, while footer 12 returns recheio header 7. It returns
     * 0 when no header is found. itemPosition must be a valid index because the first check runs
     * before the loop test.
     */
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

    /**
     * Draws the pinned header copy using the same rules as the in-list header holders. The
     * unchecked look is red text on white with an empty radio icon, and the checked look is white
     * text on blue with a filled icon. For types other than 1–3 the view is left unchanged.
     */
    @Override
    public void bindHeaderData(View header, int headerPosition) {

        TextView tv_descricao = header.findViewById(R.id.tv_pizza_header_title);
        View viewContainer = header.findViewById(R.id.container_escolha);
        ImageView ivCheck = header.findViewById(R.id.iv_check);

        PizzaHeaderModel headerModel = mData.get(headerPosition);

        if (headerModel.getViewType() == 1) {

            // The borda counts as chosen only when getBorda() is non-null and non-empty.
            if (my_pizza.getBorda() == null || my_pizza.getBorda().isEmpty()) {
                tv_descricao.setText("Borda");
                tv_descricao.setTextColor(context.getResources().getColor(getTextViewColorResId(false)));
                viewContainer.setBackgroundResource(getBgColorResId(false));
                ivCheck.setImageResource(getIvCheckImageResId(false));
            } else {
                tv_descricao.setText("Borda");
                tv_descricao.setTextColor(context.getResources().getColor(getTextViewColorResId(true)));
                viewContainer.setBackgroundResource(getBgColorResId(true));
                ivCheck.setImageResource(getIvCheckImageResId(true));
            }

        } else
        if (headerModel.getViewType() == 2) {

            // The null test is on getMassaId() but the emptiness test is on getMassa(). Whenever
            // the id is non-null, getMassa() is dereferenced, so it must be non-null then.
            if (my_pizza.getMassaId() == null || my_pizza.getMassa().isEmpty()) {
                tv_descricao.setText("Massa");
                tv_descricao.setTextColor(context.getResources().getColor(getTextViewColorResId(false)));
                viewContainer.setBackgroundResource(getBgColorResId(false));
                ivCheck.setImageResource(getIvCheckImageResId(false));
            } else {
                tv_descricao.setText("Massa");
                tv_descricao.setTextColor(context.getResources().getColor(getTextViewColorResId(true)));
                viewContainer.setBackgroundResource(getBgColorResId(true));
                ivCheck.setImageResource(getIvCheckImageResId(true));
            }

        } else
        if (headerModel.getViewType() == 3) {

            // The header is checked only when the number of chosen ids equals getRecheios(). With
            // getRecheios() = 2, one chosen id stays unchecked and two ids turn it checked.
            if (my_pizza.getRecheioId() == null || my_pizza.getRecheioId().isEmpty() || my_pizza.getRecheios() != my_pizza.getRecheioId().size()) {
                // Singular below 2: 1 gives "Escolha 1 sabor:" and 3 gives "Escolha 3 sabores:".
                tv_descricao.setText("Escolha " + my_pizza.getRecheios() + (my_pizza.getRecheios() < 2 ? " sabor:" : " sabores:"));
                tv_descricao.setTextColor(context.getResources().getColor(getTextViewColorResId(false)));
                viewContainer.setBackgroundResource(getBgColorResId(false));
                ivCheck.setImageResource(getIvCheckImageResId(false));
            } else {
                tv_descricao.setText("Escolha " + my_pizza.getRecheios() + (my_pizza.getRecheios() < 2 ? " sabor:" : " sabores:"));
                tv_descricao.setTextColor(context.getResources().getColor(getTextViewColorResId(true)));
                viewContainer.setBackgroundResource(getBgColorResId(true));
                ivCheck.setImageResource(getIvCheckImageResId(true));
            }

        }
    }

    /**
     * Only types 1–3 are headers. The footer (7) is not, so it scrolls under the recheio header.
     */
    @Override
    public boolean isHeader(int itemPosition) {
        PizzaHeaderModel model = mData.get(itemPosition);
        return model.getViewType() == 1 || model.getViewType() == 2 || model.getViewType() == 3;
    }

    /**
     * One layout serves all three headers. bindHeaderData supplies the text and colors.
     */
    @Override
    public int getHeaderLayout(int headerPosition) {
        return R.layout.cell_recycler_view_header_pizza_escolha;
    }

    /**
     * The tag stored on the model by the constructor.
     */
    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getViewType();
    }

    /**
     * Each click method receives an index into its own section list, not an adapter position.
     * Through List.indexOf it is -1 if the model is not in that list.
     */
    public interface Callback{

        void onClickRecheioItem(int posicaoRecheio);

        void onClickMassaItem(int posicaoMassa);

        void onClickBordasItem(int posicaoBorda);

        void onVoltar(int posicaoMassa);

    }

    /**
     * Last row of the list, summarising the pizza being assembled.
     */
    public class ViewHolderFooter extends RecyclerView.ViewHolder {

        TextView tvCategoria, tvResumo;

        public ViewHolderFooter(View footer) {

            super(footer);

            tvCategoria = footer.findViewById(R.id.tv_fragment_pizza_menu_categoria);
            tvResumo = footer.findViewById(R.id.tv_fragment_pizza_menu_resumo);
        }

        /**
         * position is not read. The content comes entirely from my_pizza.
         */
        void bindData(int position) {

            tvCategoria.setText(my_pizza.getRecheio() == null ? "Escolha o recheio" : my_pizza.getRecheio());
            // Borda and massa lines are appended only when non-null. For example, size "Grande"
            // with borda "Catupiry" and no massa gives "<b>Grande</b><br/><b>Borda</b>: Catupiry".
            tvResumo.setText(Html.fromHtml("<b>"+ my_pizza.getTamanho() +"</b>"+ (my_pizza.getBorda() == null ? "" : ("<br/><b>Borda</b>: " + my_pizza.getBorda())) + (my_pizza.getMassa() == null ? "" : ("<br/><b>Massa</b>: " + my_pizza.getMassa()))));

        }
    }

    /**
     * Header background: white when unchecked, blue when checked.
     */
    private int getBgColorResId(boolean isChecked) {
        if (!isChecked)
            return R.color.white;
        else
            return R.color.blue_default;
    }

    /**
     * Header radio icon: empty when unchecked, filled when checked.
     */
    private int getIvCheckImageResId(boolean isChecked) {
        if (!isChecked)
            return R.drawable.ic_radio_button_unchecked_white_24dp;
        else
            return R.drawable.ic_radio_button_checked_white_24dp;
    }

    /**
     * Header text color: red when unchecked, white when checked. These pair with getBgColorResId
     * as red on white and white on blue.
     */
    private int getTextViewColorResId(boolean isChecked) {
        if (!isChecked)
            return R.color.red_cancelado;
        else
            return R.color.white;
    }

    /**
     * Row for one borda option, showing name, price and checkbox. The description view is hidden.
     */
    public class ViewHolderBorda extends RecyclerView.ViewHolder{

        LinearLayout rl_item;
        CheckBox rb_check;
        TextView tv_nome, tv_descricao, tv_preco;
        View divider, spaceEnd;

        public ViewHolderBorda(View itemView) {
            super(itemView);

            rl_item = itemView.findViewById(R.id.rl_cell_menu_pizza_item);

            rb_check = itemView.findViewById(R.id.rb_cell_menu_pizza_check);

            tv_nome = itemView.findViewById(R.id.tv_cell_menu_pizza_nome);

            tv_descricao = itemView.findViewById(R.id.tv_cell_menu_pizza_decricao);
            // Hidden once at creation. Borda rows never show a description, so recycling cannot
            // expose stale text.
            tv_descricao.setVisibility(View.GONE);

            tv_preco = itemView.findViewById(R.id.tv_cell_menu_pizza_preco);

            divider = itemView.findViewById(R.id.divider);
            spaceEnd = itemView.findViewById(R.id.cell_menu_pizza_item_space_bottom);
        }

        /**
         * Fills the row from its model and replaces both listeners, each of which captures this
         * bind's position.
         */
        void bindData(final int position) {
            // Must be set before setChecked below. A recycled holder still carries the listener
            // from its previous bind, and without the guard setChecked would fire it and report a
            // click for the old position.
            onBind = true;
            final BordaModel bordaModel = (BordaModel) mData.get(position);
            tv_nome.setText(bordaModel.getBorda());
            // Uses the default locale, so 5.5 shows as "R$ 5.50" in an English locale and as "R$
            // 5,50" in a Brazilian Portuguese one.
            tv_preco.setText(String.format("R$ %1$.2f", bordaModel.getPrice()));
            rb_check.setChecked(bordaModel.isSelected());

            // A tap anywhere on the row toggles the checkbox. Reporting happens only in the
            // checkbox listener.
            rl_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rb_check.toggle();
                }
            });


            rb_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    if (!onBind) {
                        // The adapter never sets isSelected itself. After the callback,
                        // notifyDataSetChanged rebinds every row, so the checkbox returns to
                        // whatever the model holds, and headers and footer are redrawn.
                        callback.onClickBordasItem(listaBorda.indexOf(mData.get(position)));
                        notifyDataSetChanged();
                    }
                }
            });
            // Cleared only after the new listener is attached, so later user toggles are reported.
            onBind = false;

        }
    }

    /**
     * Row for one massa option. It works like the borda row but reports to onClickMassaItem using
     * an index from listaMassa.
     */
    public class ViewHolderMassa extends RecyclerView.ViewHolder{

        LinearLayout rl_item;
        CheckBox rb_check;
        TextView tv_nome, tv_descricao, tv_preco;
        View divider, spaceEnd;

        public ViewHolderMassa(View itemView) {
            super(itemView);

            rl_item = itemView.findViewById(R.id.rl_cell_menu_pizza_item);

            rb_check = itemView.findViewById(R.id.rb_cell_menu_pizza_check);

            tv_nome = itemView.findViewById(R.id.tv_cell_menu_pizza_nome);

            tv_descricao = itemView.findViewById(R.id.tv_cell_menu_pizza_decricao);
            // Hidden because massa rows show no description.
            tv_descricao.setVisibility(View.GONE);

            tv_preco = itemView.findViewById(R.id.tv_cell_menu_pizza_preco);

            divider = itemView.findViewById(R.id.divider);
            spaceEnd = itemView.findViewById(R.id.cell_menu_pizza_item_space_bottom);
        }

        /**
         * Same sequence as the borda bind: guard on, set state, attach listeners, guard off.
         */
        void bindData(final int position) {
            onBind = true;
            final MassaModel massaModel = (MassaModel) mData.get(position);
            tv_nome.setText(massaModel.getMassa());
            tv_preco.setText(String.format("R$ %1$.2f", massaModel.getPrice()));
            rb_check.setChecked(massaModel.isSelected());

            rl_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rb_check.toggle();
                }
            });

            rb_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    if (!onBind) {
                        // The index comes from listaMassa, not from the adapter position.
                        callback.onClickMassaItem(listaMassa.indexOf(mData.get(position)));
                        notifyDataSetChanged();
                    }
                }
            });
            onBind = false;

        }
    }

    /**
     * Row for one recheio option. Unlike the other rows it shows the ingredients as its
     * description, and its price depends on the selected size.
     */
    public class ViewHolderRecheio extends RecyclerView.ViewHolder{

        LinearLayout rl_item;
        CheckBox rb_check;
        TextView tv_nome, tv_descricao, tv_preco;
        View divider, spaceEnd;

        public ViewHolderRecheio(View itemView) {
            super(itemView);

            rl_item = itemView.findViewById(R.id.rl_cell_menu_pizza_item);

            rb_check = itemView.findViewById(R.id.rb_cell_menu_pizza_check);

            tv_nome = itemView.findViewById(R.id.tv_cell_menu_pizza_nome);
            tv_descricao = itemView.findViewById(R.id.tv_cell_menu_pizza_decricao);
            tv_preco = itemView.findViewById(R.id.tv_cell_menu_pizza_preco);

            divider = itemView.findViewById(R.id.divider);

            spaceEnd = itemView.findViewById(R.id.cell_menu_pizza_item_space_bottom);
        }

        void bindData(final int position) {
            onBind = true;
            final RecheioModel recheioModel = (RecheioModel) mData.get(position);

            tv_nome.setText(recheioModel.getRecheio());
            // Set on every bind, so a recycled row always shows its own ingredients.
            tv_descricao.setText(recheioModel.getIngredientes());
            rb_check.setChecked(recheioModel.isSelected());

            // The price shown is the entry whose tamanhoId matches the current size. For a
            // two-flavour size (getRecheios() == 2) the half price is used. If several entries
            // match, the last one wins. If none match, the row shows zero.
            if (recheioModel.getPrecos() != null && recheioModel.getPrecos().size() > 0) {
                // Reset before the loop so a recycled row does not keep an earlier row's price
                // when no entry matches this size.
                tv_preco.setText(String.format("R$ %1$.2f", 0.00));
                for (RecheioModel.PrecoModel precoItem : recheioModel.getPrecos()) {
                    if (tamanhoModel.getId().equals(precoItem.getTamanhoId())) {
                        if (tamanhoModel.getRecheios() == 2)
                            tv_preco.setText(String.format("R$ %1$.2f", precoItem.getPrecoMetade()));
                        else
                            tv_preco.setText(String.format("R$ %1$.2f", precoItem.getPreco()));
                    }
                }
            } else {
                tv_preco.setText(String.format("R$ %1$.2f", 0.00));
            }

            rl_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rb_check.toggle();
                }
            });

            rb_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    if (!onBind) {
                        // The index comes from listaRecheio. The rebind refreshes the recheio
                        // header's count check and the footer.
                        callback.onClickRecheioItem(listaRecheio.indexOf(mData.get(position)));
                        notifyDataSetChanged();
                    }
                }
            });
            onBind = false;

        }
    }

    /**
     * Shared base for the three header holders. Subclasses only decide the flag and the title.
     */
    public abstract class ViewHolderMyHeader extends RecyclerView.ViewHolder {
        View viewContainer;
        TextView tv_descricao;
        ImageView ivCheck;

        public ViewHolderMyHeader(View itemView) {
            super(itemView);

            tv_descricao = itemView.findViewById(R.id.tv_pizza_header_title);
            viewContainer = itemView.findViewById(R.id.container_escolha);
            ivCheck = itemView.findViewById(R.id.iv_check);
        }

        /**
         * The flag reads inverted: true means nothing valid is chosen and produces the unchecked
         * look.
         */
        void bindData(final int position, boolean emptyItemSelected, String titleHeader, String subtitleHeader) {

            if (emptyItemSelected) {
                tv_descricao.setText(titleHeader);
                tv_descricao.setTextColor(context.getResources().getColor(getTextViewColorResId(false)));
                viewContainer.setBackgroundResource(getBgColorResId(false));
                ivCheck.setImageResource(R.drawable.ic_radio_button_unchecked_white_24dp);
            } else {
                tv_descricao.setText(titleHeader);
                tv_descricao.setTextColor(context.getResources().getColor(getTextViewColorResId(true)));
                viewContainer.setBackgroundResource(getBgColorResId(true));
                ivCheck.setImageResource(R.drawable.ic_radio_button_checked_white_24dp);
            }
        }
    }

    /**
     * In-list borda header, using the same test as bindHeaderData.
     */
    public class ViewHolderHeaderBorda extends ViewHolderMyHeader {

        public ViewHolderHeaderBorda(View itemView) {
            super(itemView);
        }

        /**
         * Unchecked when no borda text is set.
         */
        void bindData(int position) {
            bindData(position,
                    my_pizza.getBorda() == null || my_pizza.getBorda().isEmpty(),
                    "Borda", "Borda escolhida");
        }
    }

    /**
     * In-list massa header, using the same null and emptiness test as bindHeaderData.
     */
    public class ViewHolderHeaderMassa extends ViewHolderMyHeader {

        public ViewHolderHeaderMassa(View itemView) {
            super(itemView);
        }

        void bindData(int position) {
            bindData(position,
                    my_pizza.getMassaId() == null
                            || my_pizza.getMassa().isEmpty(),
                    "Massa", "Massa escolhida");
        }
    }

    /**
     * In-list recheio header, marked complete only when the chosen count matches getRecheios().
     */
    public class ViewHolderHeaderRecheio extends ViewHolderMyHeader {

        public ViewHolderHeaderRecheio(View itemView) {
            super(itemView);
        }

        /**
         * Plural is chosen by >= 2, which gives the same title as the < 2 test in bindHeaderData.
         * For example, 2 gives "Escolha 2 sabores:".
         */
        void bindData(int position) {
            bindData(position,
                    my_pizza.getRecheioId() == null
                            || my_pizza.getRecheioId().isEmpty()
                            || my_pizza.getRecheios() != my_pizza.getRecheioId().size(),
                    "Escolha " + (my_pizza.getRecheios()) + (my_pizza.getRecheios() >= 2 ? " sabores:" : " sabor:"),
                    (my_pizza.getRecheios() >= 1 ? " Sabores selecionados" : "Sabor selecionado"));
        }
    }

}
