/*
 * Lists pizza dough options (MassaModel) as checkable rows with the dough name and price, and
 * tells a Callback the index of a row that was tapped or toggled. Each bind sets the checkbox from
 * the item's isSelected, so after a rebind the check state comes from the models rather than from
 * the views. The adapter itself never changes isSelected. The list is the caller's own reference,
 * and rows use the cell_menu_pizza_item layout with the description hidden.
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
import br.com.vallavel.socialplace.models.place.pizza.MassaModel;

import java.util.List;

public class ListAdapterMenuPizzasMassas extends RecyclerView.Adapter<ListAdapterMenuPizzasMassas.ViewHolder> {
    private Context context;
    private List<MassaModel> lista;

    private Callback mCallback;

    public ListAdapterMenuPizzasMassas(Context ctx, List<MassaModel> list, Callback callback) {
        this.context = ctx;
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
     * Not part of the RecyclerView contract; the list must be non-null and the index within 0 to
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
        // Last row only: no divider, bottom space shown. Other rows restore the divider and hide
        // the space, so recycled holders do not keep it.
        if (lista != null && position == lista.size() - 1) {
            holder.divider.setVisibility(View.GONE);
            holder.spaceEnd.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
            holder.spaceEnd.setVisibility(View.GONE);
        }

        final MassaModel item = lista.get(position);
        holder.tv_nome.setText(item.getMassa());

        // Two decimals in the default locale; a price of 7.0 shows as "R$ 7.00" where the
        // separator is a dot.
        holder.tv_preco.setText(String.format("R$ %1$.2f", item.getPrice()));

        // The old listener is cleared first, so a recycled holder does not report its previous
        // position.
        holder.rb_check.setOnCheckedChangeListener(null);
        holder.rb_check.setChecked(item.isSelected());

        // The row tap only reports the position; the checkbox is left as it is.
        holder.rl_item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Same index as the checkbox listener, so both ways of choosing reach the callback
                // identically.
                mCallback.onClickMassaItem(position);
            }
        });

        holder.rb_check.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isChecked is ignored; the callback receives only the position and decides the
                // selection from it.
                mCallback.onClickMassaItem(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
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
            // Dough rows have no description, so it is hidden once per holder at creation.
            tv_descricao.setVisibility(View.GONE);
            tv_preco = (TextView) view.findViewById(R.id.tv_cell_menu_pizza_preco);
            divider = view.findViewById(R.id.divider);
            spaceEnd = view.findViewById(R.id.cell_menu_pizza_item_space_bottom);
        }
    }

    /**
     * Receives the adapter position of the chosen dough.
     */
    public interface Callback {
        void onClickMassaItem(int index);
    }
}
