/*
 * Lists ComboList entries as rows that show each combo's header title, using the
 * cell_menu_combo_pedido layout. The caller's list is held by reference and rows take no clicks,
 * so the adapter only displays what the list contains.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.models.place.ComboList;

import java.util.List;

public class ListAdapterComboPedido extends RecyclerView.Adapter<ListAdapterComboPedido.ViewHolder> {
    private Context context;
    private List<ComboList> lista;

    public ListAdapterComboPedido(Context ctx, List<ComboList> list) {
        this.context = ctx;
        this.lista = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_menu_combo_pedido, parent, false);

        return new ViewHolder(view);
    }

    /**
     * Not part of the RecyclerView contract; the list must be non-null and the index between 0 and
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
        final ComboList item = lista.get(position);

        // The header title is the only field bound to the row.
        holder.tv_name.setText(item.getTitle_header());
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return lista != null ? lista.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;

        public ViewHolder(View view) {
            super(view);

            tv_name = (TextView) view.findViewById(R.id.tv_cell_menu_combo_name);
        }
    }
}
