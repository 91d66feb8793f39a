/*
 * Shows plain district names, one per row, and hands the tapped name to a Callback. Each bind sets
 * the row text from the list entry and attaches a click listener on the row container that reads
 * the same index again when tapped. The list is held by reference, not copied, so changes to it
 * appear after a refresh.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;

import java.util.List;

public class ListAdapterDistrict extends RecyclerView.Adapter<ListAdapterDistrict.ViewHolder> {
    private Context context;
    private List<String> lista;
    private Callback callback;

    public ListAdapterDistrict(Context ctx, List<String> list, Callback callback) {
        this.context = ctx;
        this.lista = list;
        this.callback = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_district, parent, false);

        return new ViewHolder(view);
    }

    /**
     * Reads the list directly; it needs a non-null list and an index within 0 to size-1.
     */
    public Object getItem(int location) {
        return lista.get(location);
    }

    public int getCount() {
        return lista.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final String item = lista.get(position);

        holder.tvDistrict.setText(item);

        // The handler fetches the name by the bound position at tap time and passes it to
        // callback.onClickDistrict, so a callback must have been supplied.
        holder.llDistrict.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String district = lista.get(position);
                callback.onClickDistrict(district);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows rather than an exception.
        return lista != null ? lista.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llDistrict;
        TextView tvDistrict;

        public ViewHolder(View view) {
            super(view);

            llDistrict = (LinearLayout) view.findViewById(R.id.ll_district);
            tvDistrict = (TextView) view.findViewById(R.id.tv_cell_district);
        }
    }

    /**
     * Implemented by the owner of the list to learn which district was chosen.
     */
    public interface Callback {
        void onClickDistrict(String district);
    }
}
