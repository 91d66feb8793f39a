/*
 * Renders an order's mixed list of products and coupons as rows of one cell layout, through an
 * ArrayAdapter whose items are plain Objects. getView inflates a cell only when no recycled view
 * is given, keeps its text views in a ViewHolder stored as the view tag, and then onBindViewHolder
 * picks the content by the item's runtime type. The same cells serve both kinds of row, so the
 * holder keeps each cell's original text colors and a product row can undo a coupon row's blue
 * tint.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.app.HelpfullTools;
import br.com.vallavel.socialplace.services.model.AdditionalModel;
import br.com.vallavel.socialplace.services.model.CouponModel;
import br.com.vallavel.socialplace.services.model.ProductsModel;

import java.util.List;

public class ListAdapterProdutosDelivery extends ArrayAdapter<Object> {

    private LayoutInflater layoutInflater;
    /**
     * Kept to resolve string templates and colors while binding.
     */
    private Context context;

    public ListAdapterProdutosDelivery(Context context, List<Object> list){
        super(context,0, list);
        this.context = context;
        // Fetched once here and reused for every new cell that getView inflates.
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder;
        if(view == null) {
            // Only reached for the first cells; after that the list hands back scrolled-off views,
            // which still carry their holder in the tag.
            view = layoutInflater.inflate(R.layout.cell_meus_pedidos, null);
            holder = new ViewHolder();

            initViews(holder,view);
            view.setTag(holder);

        }else{
            holder = (ViewHolder)view.getTag();
        }

        onBindViewHolder(holder, getItem(position));
        return view;
    }

    private void initViews(ViewHolder holder,View view){
        holder.txtQtde = (TextView) view.findViewById(R.id.tv_cell_meus_pedidos_quantidade);
        holder.txtNome = (TextView) view.findViewById(R.id.tv_cell_meus_pedidos_produto);
        holder.txtValor = (TextView) view.findViewById(R.id.tv_cell_meus_pedidos_price);
        holder.txtAdicional = (TextView)view.findViewById(R.id.tv_cell_meus_pedidos_adicional);
        // Captured once per cell before any binding, so these are the layout's own colors and not
        // the blue that a coupon applies later.
        holder.corValorPadrao = holder.txtValor.getTextColors();
        holder.corNomePadrao = holder.txtNome.getTextColors();

    }

    private void onBindViewHolder(ViewHolder holder, Object object){

        if(object instanceof ProductsModel){

            ProductsModel pr = (ProductsModel) object;
            // Restore the layout colors and the quantity visibility first, since this cell may
            // last have shown a coupon.
            holder.txtValor.setTextColor(holder.corValorPadrao);
            holder.txtNome.setTextColor(holder.corNomePadrao);
            holder.txtQtde.setVisibility(View.VISIBLE);
            // A product that carries a pizza is shown from the pizza's own fields, and the
            // product's name, quantity and additionals are then ignored.
            if (pr.getPizza() != null){

                holder.txtQtde.setText(String.valueOf(pr.getPizza().getQuantity()));
                // Both templates take their values by position, so the argument order here must
                // match the placeholders in the string resources.
                holder.txtNome.setText(String.format(context.getString(R.string.pizza_recheio),pr.getPizza().getRecheio(),pr.getPizza().getRecheioPrice()));
                holder.txtAdicional.setText(String.format(context.getString(R.string.pizza_decricao),pr.getPizza().getTamanho(),pr.getPizza().getBorda(),pr.getPizza().getBordaPrice(),pr.getPizza().getMassa(),pr.getPizza().getMassaPrice()));
                holder.txtAdicional.setVisibility(View.VISIBLE);
                // The line total is unit price times quantity, so 30.0 with quantity 2 gives 60.0
                // before currency formatting.
                holder.txtValor.setText(HelpfullTools.getFormatedStringToCurrencyStandard(pr.getPizza().getPrice()*pr.getPizza().getQuantity()));

            }else {
                holder.txtQtde.setText(String.valueOf(pr.getQuantity()));

                // Falls back to the product field when the name is null or empty.
                if (!TextUtils.isEmpty(pr.getName())) {
                    holder.txtNome.setText(pr.getName());
                } else {
                    holder.txtNome.setText(pr.getProduct());
                }

                if (pr.getAdditionals() != null && pr.getAdditionals().size() > 0) {

                    // Each name gets a trailing separator that is cut after the loop, so Bacon and
                    // Queijo become "Bacon, Queijo".
                    String adicionais = new String();

                    for (AdditionalModel adicional : pr.getAdditionals()) {
                        adicionais += adicional.getProductname() + ", ";
                    }

                    if (adicionais.endsWith(", ")) {
                        adicionais = adicionais.substring(0, adicionais.length() - 2);
                    }

                    holder.txtAdicional.setText("Adicionais: " + adicionais);
                    holder.txtAdicional.setVisibility(View.VISIBLE);
                } else {
                    // Hidden entirely so that a recycled cell does not keep another row's
                    // additionals line.
                    holder.txtAdicional.setVisibility(View.GONE);
                }
                holder.txtValor.setText(HelpfullTools.getFormatedStringToCurrencyStandard(pr.getPrice()*pr.getQuantity()));
            }

        }else if(object instanceof CouponModel){
            CouponModel c = (CouponModel)object;

            // The coupon value is shown as a deduction, with a leading minus sign.
            holder.txtValor.setText("- "+HelpfullTools.getFormatedStringToCurrencyStandard(c.getValor()));
            holder.txtNome.setText(context.getResources().getString(R.string.desconto_cupom, c.getCode()));
            holder.txtValor.setTextColor(ContextCompat.getColor(context, R.color.blue_default));
            holder.txtNome.setTextColor(ContextCompat.getColor(context, R.color.blue_default));
            // Colors and visibility set here are reset in the product branch, so a recycled
            // coupon row shows a product with its original colors and quantity.
            holder.txtAdicional.setVisibility(View.INVISIBLE);
            holder.txtQtde.setVisibility(View.INVISIBLE);
        }
    }

    private class ViewHolder{
        TextView txtQtde;
        TextView txtNome;
        TextView txtValor;
        TextView txtAdicional;
        ColorStateList corValorPadrao;
        ColorStateList corNomePadrao;
    }
}
