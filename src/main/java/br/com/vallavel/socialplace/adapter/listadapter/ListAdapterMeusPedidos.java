/*
 * Fills a ListView with the lines of an order, using a list of mixed objects. A TableOrderedModel
 * row shows a pizza or a plain item with its quantity, total price and extras. A CouponModel row
 * shows the discount in blue with a minus sign. Each holder saves the default text colours of its
 * row, so a recycled row that once showed a coupon can be set back to normal for an item.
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
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.services.model.AdditionalModel;
import br.com.vallavel.socialplace.services.model.CouponModel;
import br.com.vallavel.socialplace.services.model.TableOrderedModel;

import java.util.List;

public class ListAdapterMeusPedidos extends ArrayAdapter<Object>
{
    private Context context;
    private List<Object> lista;
    private LayoutInflater layoutInflater;

    public ListAdapterMeusPedidos(Context context, List<Object> lista) {
        super(context, 0, lista);
        this.context = context;
        // Keeps the same list reference given to the superclass. getView reads rows from this
        // field.
        this.lista = lista;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.cell_meus_pedidos, null);
            holder = new ViewHolder();
            initViews(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        setData(holder, lista.get(position));
        return convertView;
    }
    private class ViewHolder {
        TextView tv_quantidade, tv_nome, tv_price, tv_adicional;
        ColorStateList priceColors, nomeColors;
    }

    private void initViews(ViewHolder holder, View view)
    {
        holder.tv_quantidade = (TextView) view.findViewById(R.id.tv_cell_meus_pedidos_quantidade);
        holder.tv_nome  = (TextView) view.findViewById(R.id.tv_cell_meus_pedidos_produto);
        holder.tv_price  = (TextView) view.findViewById(R.id.tv_cell_meus_pedidos_price);
        holder.tv_adicional = (TextView) view.findViewById(R.id.tv_cell_meus_pedidos_adicional);
        // Default colours are saved when the row is created, before any bind can turn them blue.
        holder.priceColors = holder.tv_price.getTextColors();
        holder.nomeColors = holder.tv_nome.getTextColors();

    }

    private void setData (ViewHolder holder, Object orderedModel)
    {


        // Objects that are neither of these two types are not bound, so the row keeps whatever it
        // showed last.
        if (orderedModel instanceof TableOrderedModel)
        {

            TableOrderedModel obj = (TableOrderedModel)orderedModel;
            // Resets the colours that a coupon may have set on this recycled row.
            holder.tv_price.setTextColor(holder.priceColors);
            holder.tv_nome.setTextColor(holder.nomeColors);
            if (obj.getPizzaModel_() != null)
            {
                holder.tv_quantidade.setText("" + obj.getPizzaModel_().getQuantity());
                // A pizza with no order id is labelled as added by the waiter, and its quantity is
                // hidden. Otherwise the quantity is shown, and status 2 adds a pending label.
                if (TextUtils.isEmpty(obj.getPizzaModel_().getOrderId()))
                {
                    holder.tv_nome.setText("PIZZA: " + obj.getPizzaModel_().getRecheio() + " (Garçom)");
                    holder.tv_quantidade.setVisibility(View.INVISIBLE);
                }
                else
                {
                    holder.tv_quantidade.setVisibility(View.VISIBLE);
                    if (obj.getPizzaModel_().getStatus() == 2) // pending
                        holder.tv_nome.setText("PIZZA: " + obj.getPizzaModel_().getRecheio() + " (Pendente)");
                    else
                        holder.tv_nome.setText("PIZZA: " + obj.getPizzaModel_().getRecheio());
                }

                // The unit price is filling plus crust plus dough, multiplied by the quantity.
                // Example: (30 + 5 + 3) × 2 = 76, then formatted as currency.
                holder.tv_price.setText(HelpfullTools.getFormatedStringToCurrencyStandard(
                       ( (obj.getPizzaModel_().getRecheioPrice()) + obj.getPizzaModel_().getBordaPrice()+ obj.getPizzaModel_().getMassaPrice() ) * obj.getPizzaModel_().getQuantity() ));

                holder.tv_adicional.setText("Massa: " +  obj.getPizzaModel_().getMassa() + "\nBorda: " +
                        obj.getPizzaModel_().getBorda() + "\nTamanho: " +  obj.getPizzaModel_().getTamanho() );
                holder.tv_adicional.setVisibility(View.VISIBLE);



            }
            else
            {
                // Plain items follow the same rules as pizzas: an empty order id means a
                // waiter-added line with the quantity hidden, and status 2 adds the pending label.
                holder.tv_quantidade.setText("" + obj.getQuantity());
                if (TextUtils.isEmpty(obj.getOrder_id()))
                {
                    holder.tv_nome.setText(obj.getName() + " (Garçom)");
                    holder.tv_quantidade.setVisibility(View.INVISIBLE);
                }
                else
                {
                    holder.tv_nome.setText(obj.getName());
                    holder.tv_quantidade.setVisibility(View.VISIBLE);
                    if (obj.getStatus() == 2) // pending
                        holder.tv_nome.setText(obj.getName() + " (Pendente)");
                    else
                        holder.tv_nome.setText(obj.getName());
                }

                // The line total is the unit price times the quantity. Example: 12.5 × 3 = 37.5.
                holder.tv_price.setText(HelpfullTools.getFormatedStringToCurrencyStandard(obj.getPrice() * obj.getQuantity()));

                if (obj.getAdditionals() != null && obj.getAdditionals().size() > 0 )
                {
                    String adicional = new String();

                    // When the delivery user's order list is non-null, the extras list holds every
                    // option with its check flag, so only checked names are added. Otherwise the
                    // list holds only the chosen extras, and all of them are added.
                    if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder() != null) {       // LISTA COM OS CHECKS EM PÉ (Marcados ou não)
                        for (AdditionalModel additional : obj.getAdditionals())     // lista completa
                            if  (additional.isCheck())                              // somente os marcados
                                adicional += additional.getProductname() + ", ";    // criar a string que será colocada no textview dos adicionais
                    }
                    else
                        for (AdditionalModel additional : obj.getAdditionals())     // lista so com os marcados
                            adicional += additional.getProductname() + ", ";

                    // If no extra was checked, the string stays empty and the extras line is
                    // hidden.
                    if (!TextUtils.isEmpty(adicional))
                    {
                        // Removes the separator after the last name. Example: "Bacon, Cheese, "
                        // becomes "Bacon, Cheese".
                        if(adicional.endsWith(", "))
                            adicional = adicional.substring(0,adicional.length()-2);

                        holder.tv_adicional.setText("Adicionais: " + adicional);
                        holder.tv_adicional.setVisibility(View.VISIBLE);
                    }
                    else
                        holder.tv_adicional.setVisibility(View.GONE);
                }
                else
                    holder.tv_adicional.setVisibility(View.GONE);
            }


        }
        else if (orderedModel instanceof CouponModel){

            CouponModel couponModel = (CouponModel) orderedModel;
            // The coupon value is shown as a negative currency amount, for example "- " followed
            // by the formatted 10.0.
            String textoPreco = "- " + HelpfullTools.getFormatedStringToCurrencyStandard(couponModel.getValor());
            holder.tv_price.setText(textoPreco);
            String desconto  = context.getResources().getString(R.string.desconto_cupom, couponModel.getCode());
            holder.tv_nome.setText(desconto);
            // azul
            holder.tv_price.setTextColor(ContextCompat.getColor(context, R.color.blue_default));
            holder.tv_nome.setTextColor(ContextCompat.getColor(context, R.color.blue_default));
            holder.tv_adicional.setVisibility(View.GONE);
            // INVISIBLE keeps the quantity's space, so the coupon text lines up with the item
            // rows.
            holder.tv_quantidade.setVisibility(View.INVISIBLE);
        }
    }

}
