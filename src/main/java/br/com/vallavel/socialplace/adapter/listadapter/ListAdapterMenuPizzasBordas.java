/*
 * Lists pizza crust options (BordaModel) as checkable rows with name and price, and reports the
 * index of a tapped or toggled row to a Callback. On every bind the checkbox is set from the
 * item's isSelected, so after a rebind the shown state comes from the models, not from earlier
 * taps on the view. The adapter never writes isSelected itself; it only passes positions on. The
 * caller's list is held by reference, and rows use the shared cell_menu_pizza_item layout.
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
import br.com.vallavel.socialplace.models.place.pizza.BordaModel;

import java.util.List;

public class ListAdapterMenuPizzasBordas extends RecyclerView.Adapter<ListAdapterMenuPizzasBordas.ViewHolder> {
    private Context context;
    private List<BordaModel> lista;

    private Callback mCallback;

    public ListAdapterMenuPizzasBordas(Context context, List<BordaModel> list, Callback callback) {
        this.context = context;
        this.lista = list;
        this.mCallback = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_menu_pizza_item, parent, false);

        return new ViewHolder(view);
    }

    /**
     * Helper outside the RecyclerView contract; it needs a non-null list and an index from 0 to
     * size-1.
     */
    public Object getItem(int location) {
        return lista.get(location);
    }

    public int getCount() {
        return lista.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Only the last row hides the divider and shows the bottom space. Other rows restore them,
        // since a recycled holder may have been the last one.
        if (lista != null && position == lista.size() - 1) {
            holder.divider.setVisibility(View.GONE);
            holder.spaceEnd.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
            holder.spaceEnd.setVisibility(View.GONE);
        }

        final BordaModel item = lista.get(position);
        holder.tv_nome.setText(item.getBorda());

        // The price gets two decimals in the default locale; 5.5 gives "R$ 5.50" where the decimal
        // separator is a dot.
        holder.tv_preco.setText(String.format("R$ %1$.2f", item.getPrice()));

        // The listener left from the holder's previous binding is cleared first, so setting the
        // state here does not report that earlier position.
        holder.rb_check.setOnCheckedChangeListener(null);
        holder.rb_check.setChecked(item.isSelected());

        // Tapping the row does not change the checkbox here; it only reports the position.
        holder.rl_item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The row tap and the checkbox toggle report the same index, so the callback
                // cannot tell which of the two fired.
                mCallback.onClickBordasItem(position);
            }
        });

        holder.rb_check.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the bound position is passed on, not isChecked, so the callback works out
                // the new selection itself.
                mCallback.onClickBordasItem(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Zero rows when the list is null.
        return lista != null ? lista.size() : 0;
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
            // Crust rows carry no description, so that view is hidden once when the holder is
            // created and stays hidden across rebinds.
            tv_descricao.setVisibility(View.GONE);
            tv_preco = (TextView) view.findViewById(R.id.tv_cell_menu_pizza_preco);
            divider = view.findViewById(R.id.divider);
            spaceEnd = view.findViewById(R.id.cell_menu_pizza_item_space_bottom);
        }
    }

    /**
     * Receives the adapter position of the chosen crust.
     */
    public interface Callback {
        void onClickBordasItem(int index);
    }
}
