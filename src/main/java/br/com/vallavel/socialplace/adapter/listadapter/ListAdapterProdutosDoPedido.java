/*
 * Shows the items of one delivery order in a two-section RecyclerView built on the sectioned
 * adapter library, with section 0 listing pizzas and section 1 listing ordinary products. The
 * constructor reads the pizza, product and coupon data from the order model. The library then asks
 * getSectionCount and getItemCount for the layout, onCreateViewHolder for a view per view type,
 * and the bind methods for content. Headers are blank views, item rows share one cell with
 * quantity, description and line price, and the product section's footer shows the summed coupon
 * discount. Products that are combos get a nested list of their component products.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.app.HelpfullTools;
import br.com.vallavel.socialplace.models.place.ComboList;
import br.com.vallavel.socialplace.models.place.ProductSingleCombo;
import br.com.vallavel.socialplace.models.place.pizza.PizzaModel;
import br.com.vallavel.socialplace.services.model.AdditionalModel;
import br.com.vallavel.socialplace.services.model.ComboModel;
import br.com.vallavel.socialplace.services.model.CouponModel;
import br.com.vallavel.socialplace.services.model.MyDeliveryModel;
import br.com.vallavel.socialplace.services.model.ProductsModel;

import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import com.afollestad.sectionedrecyclerview.SectionedViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ListAdapterProdutosDoPedido extends SectionedRecyclerViewAdapter {

    /**
     * These indices double as switch labels and must stay within the 0 to getSectionCount()-1
     * range that the library passes in.
     */
    private final int SECTION_PIZZA = 0;
    private final int SECTION_PRODUCT = 1;

    private List<ProductsModel> productsList;
    private List<PizzaModel.PizzaModel_> pizzasList;
    private MyDeliveryModel myDeliveryModel;

    private Context context;

    public ListAdapterProdutosDoPedido(Context context, MyDeliveryModel modelo) {
        this.myDeliveryModel = modelo;
        // Both lists are read once here and must be non-null, because getItemCount calls size() on
        // them.
        this.productsList = modelo.getProducts();
        this.pizzasList = modelo.getPizzas();
        this.context = context;
    }

    @Override
    public int getItemCount(int section) {
        switch (section) {

            case SECTION_PIZZA:
                return pizzasList.size();

            case SECTION_PRODUCT:
                return productsList.size();

            default:
                // Not reached while getSectionCount returns 2; it acts as a zero-row fallback.
                return 0;
        }
    }

    @Override
    public void onBindHeaderViewHolder(SectionedViewHolder holder, int section, boolean expanded) {

    }

    @Override
    public void onBindFooterViewHolder(SectionedViewHolder holder, int section) {

        FooterViewHolder h = (FooterViewHolder) holder;

        switch (section) {

            case SECTION_PIZZA:

                // The pizza footer never shows coupons, so the discount appears once, under the
                // products.
                h.couponLayout.setVisibility(View.GONE);

                break;

            case SECTION_PRODUCT:

                List<CouponModel> cuponList = myDeliveryModel.getCupons();

                // getCupons must return a non-null list here, and an empty list hides the discount
                // block.
                if(cuponList.size() > 0) {

                    h.couponLayout.setVisibility(View.VISIBLE);

                    double discountTotal = 0;

                    // Discounts add up across all coupons, so coupons of 5.0 and 2.5 show as a
                    // single 7.5.
                    for(CouponModel c : cuponList) {
                        discountTotal += c.getValor();
                    }

                    h.couponTextView.setText(HelpfullTools.getFormatedStringToCurrencyStandard(discountTotal));
                }
                else {
                    // Hidden explicitly because footer holders are recycled and may still be
                    // visible from an earlier bind.
                    h.couponLayout.setVisibility(View.GONE);
                }

                break;

            default:

                break;
        }
    }

    @Override
    public void onBindViewHolder(SectionedViewHolder holder, int section, int relativePosition, int absolutePosition) {

        // Every item row is created as a ProdutoViewHolder by the default branch of
        // onCreateViewHolder, so this cast holds in both sections.
        ProdutoViewHolder h = (ProdutoViewHolder) holder;

        switch (section) {

            case SECTION_PIZZA:

                // relativePosition counts from 0 inside the section, so it indexes that section's
                // own list directly.
                PizzaModel.PizzaModel_ pizza = pizzasList.get(relativePosition);

                String quantity = pizza.getQuantity() + "x";

                h.quantityTextView.setText(quantity);

                // The pizza details go into the name field as four lines, since the cell has no
                // separate field for them.
                String name = "Pizza: " + pizza.getRecheio() + "\nTamanho: " + pizza.getTamanho() + "\nMassa: " + pizza.getMassa() + "\nBorda: " + pizza.getBorda();

                h.nameTextView.setText(name);

                // The line price is unit price times quantity, so 3 pizzas at 40.0 give 120.0.
                h.priceTextView.setText(HelpfullTools.getFormatedStringToCurrencyStandard(pizza.getPrice() * pizza.getQuantity()));

                break;

            case SECTION_PRODUCT:

                ProductsModel prod = productsList.get(relativePosition);

                String quantidade = prod.getQuantity() + "x";

                h.quantityTextView.setText(quantidade);

                name = prod.getName();

                if (prod.getAdditionals() != null && prod.getAdditionals().size() > 0) {

                    String adicionais = new String();

                    for (AdditionalModel adicional : prod.getAdditionals()) {

                        adicionais += adicional.getProductname() + ", ";
                    }

                    if (adicionais.endsWith(", ")) {
                        adicionais = adicionais.substring(0, adicionais.length() - 2);
                    }

                    // Additionals are appended below the name after a line break, with the
                    // trailing separator already removed.
                    name = name.concat("\nAdicionais: ").concat(adicionais);
                }

                h.nameTextView.setText(name);

                h.priceTextView.setText(HelpfullTools.getFormatedStringToCurrencyStandard(prod.getPrice() * prod.getQuantity()));

                // The nested adapter and layout manager are rebuilt on every bind, which replaces
                // whatever a recycled holder showed before.
                if(prod.getCombo() != null && !prod.getCombo().isEmpty()) {

                    List<ComboList> comboL = new ArrayList<>();

                    for(ComboModel comboM : prod.getCombo()) {
                        // Combo entries with no product list add nothing, and if every entry is
                        // empty the nested list is shown with no rows.
                        if (comboM.getProduct_list() != null && !comboM.getProduct_list().isEmpty()) {

                            for (ProductSingleCombo p : comboM.getProduct_list()) {

                                // The quantity is appended only when above one, so 2 of an item
                                // gives "Name(2)" and 1 gives just "Name".
                                String title = p.getProductname() + ((p.getQtd() > 1) ? "(" + p.getQtd() + ")" : "");
                                ComboList combo = new ComboList();
                                combo.setTitle_header(title);

                                comboL.add(combo);
                            }
                        }
                    }

                    h.rvCombo.setVisibility(View.VISIBLE);
                    ListAdapterComboPedido adapter = new ListAdapterComboPedido(context, comboL);
                    LinearLayoutManager linearLayout = new LinearLayoutManager(context);
                    h.rvCombo.setLayoutManager(linearLayout);
                    h.rvCombo.setAdapter(adapter);
                }
                else{
                    // Hidden so that a recycled holder does not keep a previous product's combo
                    // list.
                    h.rvCombo.setVisibility(View.GONE);
                }

                break;

            default:

                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            // footer view type
            case -3:

                View fView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_footer_produtos_do_pedido, parent, false);

                return new FooterViewHolder(fView);

            // header view type, shown as an empty view
            case -2:
                return new NoViewHolder(new View(parent.getContext()));

            // All remaining view types, including the item rows of both sections, use the product
            // cell.
            default:

                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_produtos_do_pedido, parent, false);

                return new ProdutoViewHolder(v);
        }
    }

    @Override
    public int getSectionCount() {
        // Fixed at two sections, pizzas then products, matching SECTION_PIZZA and SECTION_PRODUCT.
        return 2;
    }

    /**
     * Holder for item rows; rvCombo is the nested list, which is filled only for combo products.
     */
    static class ProdutoViewHolder extends SectionedViewHolder {

        TextView quantityTextView;
        TextView nameTextView;
        TextView priceTextView;
        RecyclerView rvCombo;

        ProdutoViewHolder(View itemView) {
            super(itemView);
            quantityTextView = (TextView) itemView.findViewById(R.id.quantityTextView);
            nameTextView = (TextView) itemView.findViewById(R.id.nameTextView);
            priceTextView = (TextView) itemView.findViewById(R.id.priceTextView);
            rvCombo = (RecyclerView) itemView.findViewById(R.id.rv_fragment_combo);
        }
    }

    static class NoViewHolder extends SectionedViewHolder {

        NoViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for footers; couponLayout wraps the discount line that onBindFooterViewHolder shows
     * or hides.
     */
    static class FooterViewHolder extends SectionedViewHolder {

        ConstraintLayout couponLayout;
        TextView couponTextView;

        FooterViewHolder(View itemView) {
            super(itemView);
            couponLayout = (ConstraintLayout) itemView.findViewById(R.id.couponLayout);
            couponTextView = (TextView) itemView.findViewById(R.id.couponTextView);
        }
    }
}
