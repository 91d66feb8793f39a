/*
 * Lists pizza fillings (RecheioModel) with name, ingredients and a price that depends on the pizza
 * size given as a TamanhoModel, and reports the tapped or toggled index to a Callback. Each bind
 * reads the checkbox state from the item's isSelected. The price is found by matching the size id
 * against the item's price entries, and the size's filling count chooses between the full and the
 * half price. The size is fixed at construction and used for every row.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.models.place.pizza.RecheioModel;
import br.com.vallavel.socialplace.models.place.pizza.TamanhoModel;

import java.util.List;

public class ListAdapterMenuPizzasRecheios extends RecyclerView.Adapter<ListAdapterMenuPizzasRecheios.ViewHolder> {
    private Context context;
    private List<RecheioModel> lista;

    private Callback mCallback;

    /**
     * Size the prices are shown for; its id selects the matching price entry and getRecheios()
     * chooses full or half price. It must be non-null whenever an item has a price list.
     */
    TamanhoModel tamanhoModel;

    public ListAdapterMenuPizzasRecheios(Context ctx, TamanhoModel tamanhoModel, List<RecheioModel> list, Callback callback) {
        this.context = ctx;
        this.lista = list;
        this.tamanhoModel = tamanhoModel;
        this.mCallback = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_menu_pizza_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Last row only: no divider, bottom space shown. Other rows reset both on recycling.
        if (lista != null && position == lista.size() - 1) {
            holder.divider.setVisibility(View.GONE);
            holder.spaceEnd.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
            holder.spaceEnd.setVisibility(View.GONE);
        }

        final RecheioModel item = lista.get(position);
        holder.tv_nome.setText(item.getRecheio());

        // Starts at 0.0, so an item without a matching entry shows a zero price.
        Double preco = 0.0;
        // For fillings the description view is not hidden and shows the ingredients.
        holder.tv_descricao.setText(item.getIngredientes());

        // The old listener is cleared first, so a recycled holder does not report the previous
        // position.
        holder.rb_check.setOnCheckedChangeListener(null);
        holder.rb_check.setChecked(item.isSelected());

        // If a price list exists but has no entry for this size, tv_preco shows "R$ 0.00".
        holder.tv_preco.setText(String.format("R$ %1$.2f", preco));
        // Every entry is scanned, and each one whose size id matches overwrites the text, so the
        // last match wins. For example, a size with id 3 and getRecheios() of 2, and entries for
        // size 1 and for size 3 with preco 40.0 and precoMetade 22.0: only the second entry
        // matches and the row shows "R$ 22.00"; with getRecheios() of 1 it shows "R$ 40.00".
        if (item.getPrecos() != null && item.getPrecos().size() > 0) {
            for (RecheioModel.PrecoModel precoItem : item.getPrecos()) {
                if (tamanhoModel.getId().equals(precoItem.getTamanhoId())) {
                    // Half-and-half pizzas use the half price of each filling
                    if (tamanhoModel.getRecheios() == 2) {
                        preco = precoItem.getPrecoMetade();
                        holder.tv_preco.setText(String.format("R$ %1$.2f", preco));
                    } else {
                        preco = precoItem.getPreco();
                        holder.tv_preco.setText(String.format("R$ %1$.2f", preco));
                    }
                }
            }
        } else {
            // A null or empty price list keeps the zero price.
            holder.tv_preco.setText(String.format("R$ %1$.2f", preco));
        }

        // The row tap only reports the position; the checkbox is not changed here.
        holder.rl_item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mCallback.onClickRecheioItem(position);
            }
        });

        // isChecked is not passed on, only the bound position, the same as for a row tap.
        holder.rb_check.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mCallback.onClickRecheioItem(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Both a null and an empty list give zero rows.
        return lista != null && !lista.isEmpty() ? lista.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rl_item;
        CheckBox rb_check;
        TextView tv_nome;
        TextView tv_descricao;
        TextView tv_preco;
        View divider;
        View spaceEnd;

        public ViewHolder(View view) {
            super(view);

            rl_item = (LinearLayout) view.findViewById(R.id.rl_cell_menu_pizza_item);
            rb_check = (CheckBox) view.findViewById(R.id.rb_cell_menu_pizza_check);
            tv_nome = (TextView) view.findViewById(R.id.tv_cell_menu_pizza_nome);
            tv_descricao = (TextView) view.findViewById(R.id.tv_cell_menu_pizza_decricao);
            tv_preco = (TextView) view.findViewById(R.id.tv_cell_menu_pizza_preco);
            divider = view.findViewById(R.id.divider);
            spaceEnd = view.findViewById(R.id.cell_menu_pizza_item_space_bottom);
        }
    }

    /**
     * Receives the adapter position of the chosen filling.
     */
    public interface Callback {
        void onClickRecheioItem(int index);
    }
}
