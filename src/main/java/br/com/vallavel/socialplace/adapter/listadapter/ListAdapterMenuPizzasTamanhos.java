/*
 * Lists the pizza sizes of one menu in a RecyclerView, one row per size. Each row shows the size
 * name and, when some filling has a positive price for that size, the lowest such price as a
 * "starting from" text. The menu model is held by reference, so its size and filling lists are
 * read again on every bind. Row clicks pass the bound size and its position to the listener given
 * at construction.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.app.HelpfullTools;
import br.com.vallavel.socialplace.models.place.pizza.MenuPizzaModel;
import br.com.vallavel.socialplace.models.place.pizza.RecheioModel;
import br.com.vallavel.socialplace.models.place.pizza.TamanhoModel;

public class ListAdapterMenuPizzasTamanhos extends RecyclerView.Adapter<ListAdapterMenuPizzasTamanhos.ViewHolder>
{
    private Context context;
    private MenuPizzaModel menuModel;
    private RecyclerViewClickListener recyclerViewClickListener;

    public ListAdapterMenuPizzasTamanhos(Context context, MenuPizzaModel menu, RecyclerViewClickListener<TamanhoModel> recyclerViewClickListener)
    {
        this.context = context;
        this.menuModel = menu;
        this.recyclerViewClickListener = recyclerViewClickListener;
    }

    /**
     * Returns the size at the given position as an Object. It reads the same list that
     * getItemCount counts.
     */
    public Object getItem(int position) {
        return menuModel.getTamanhos().get(position);
    }

    @Override
    public int getItemCount() {
        // A menu with no size list gives zero rows, so onBindViewHolder is never called while that
        // list is null.
        return menuModel.getTamanhos() != null ? menuModel.getTamanhos().size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_menu_pizza, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position)
    {
        final TamanhoModel tamanho = menuModel.getTamanhos().get(position);
        // The first row hides its divider. Every other row shows it again, so a recycled holder
        // that once showed row 0 does not keep it hidden.
        holder.divider.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);

            // The price is hidden first because a recycled holder may still show the price of
            // another size. It is shown again only if a matching positive price is found below.
            holder.tv_preco.setVisibility(View.GONE);
            holder.tv_descricao.setText(tamanho.getTamanho());
            // The listener captures the size and position from this bind, so a click reports the
            // row as it was when it was last bound.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recyclerViewClickListener.onItemClick(tamanho, position);
                }
            });

            if (menuModel.getRecheios() != null)
            {
                // 9000.0 marks "no price found" for this size
                double menorPreco = 9000.0;
                // Scans every price of every filling and keeps the smallest positive one whose
                // size id equals this size's id. Example: prices of 45.0, 0 and 39.9 for this size
                // give 39.9, because zero is skipped.
                for (RecheioModel recheioModel : menuModel.getRecheios()) {
                    if (recheioModel.getPrecos() != null) {
                        for (RecheioModel.PrecoModel precoModel : recheioModel.getPrecos()) {
                            if (precoModel.getTamanhoId().equals(tamanho.getId()))
                                if (precoModel.getPreco() < menorPreco && precoModel.getPreco() > 0) menorPreco = precoModel.getPreco();
                        }
                    }
                }

                // If no price replaced the starting value, the price text stays hidden as set
                // above. Prices of 9000 or more never replace the starting value.
                if (menorPreco != 9000.0){
                    holder.tv_preco.setVisibility(View.VISIBLE);
                    holder.tv_preco.setText(Html.fromHtml(context.getResources().getString(R.string.a_partir_de, HelpfullTools.getFormatedStringToCurrencyStandard(menorPreco))));
                }
            }

    }


    private void initView(ViewHolder holder, View view)
    {
        holder.tv_descricao = view.findViewById(R.id.tv_cell_menu_pizza_decricao);
        holder.tv_preco = view.findViewById(R.id.tv_cell_menu_pizza_preco);
        holder.divider = view.findViewById(R.id.divider);
        holder.container = view.findViewById(R.id.container_menu_pizza_adapter);

    }

    /**
     * Looks up the row's views once per holder, so binding does not search the view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView iv_icon;
        TextView tv_descricao, tv_preco;
        View container;
        View divider;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_descricao = (TextView) itemView.findViewById(R.id.tv_cell_menu_pizza_decricao);
            tv_preco = (TextView) itemView.findViewById(R.id.tv_cell_menu_pizza_preco);
            container = itemView.findViewById(R.id.container_menu_pizza_adapter);
            divider = itemView.findViewById(R.id.divider);
        }


    }
}
