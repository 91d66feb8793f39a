/*
 * Shows a list of CidadeLocal entries as rows with their names and reports a tapped city to the
 * Callback given at construction. The adapter keeps the caller's list reference rather than a
 * copy, so rows follow later changes to that list once the RecyclerView is told to refresh. Each
 * bind sets the row text and attaches a click handler to the row container.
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
import br.com.vallavel.socialplace.models.user.CidadeLocal;

import java.util.List;

public class ListAdapterCidade extends RecyclerView.Adapter<ListAdapterCidade.ViewHolder> {
    private Context context;
    private List<CidadeLocal> lista;
    private Callback callback;

    public ListAdapterCidade(Context ctx, List<CidadeLocal> list, Callback callback) {
        this.context = ctx;
        this.lista = list;
        this.callback = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_cidade, parent, false);

        return new ViewHolder(view);
    }

    /**
     * Reads the list directly, so the list must be non-null and the index within 0 to size-1 or
     * the call throws.
     */
    public Object getItem(int location) {
        return lista.get(location);
    }

    public int getCount() {
        return lista.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final CidadeLocal item = lista.get(position);

        holder.tvCidade.setText(item.getNome());

        // At tap time the handler looks the city up again by the bound position and passes it to
        // callback.onClickCidade, so callback must be non-null.
        holder.llCidade.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                CidadeLocal cidade = lista.get(position);
                callback.onClickCidade(cidade);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of throwing.
        return lista != null ? lista.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llCidade;
        TextView tvCidade;

        public ViewHolder(View view) {
            super(view);

            llCidade = (LinearLayout) view.findViewById(R.id.ll_cidade);
            tvCidade = (TextView) view.findViewById(R.id.tv_cell_cidade);
        }
    }

    /**
     * Implemented by the owner of the list to receive the chosen city.
     */
    public interface Callback {

        void onClickCidade(CidadeLocal cidade);
    }
}
