/*
 * Lists a user's saved addresses in a RecyclerView, one row per UserAddress showing
 * getEnderecoCompletoSemCEP(). The tapped address is reported through the Callback supplied at
 * construction. The first row hides its divider, so the list starts without a separator line.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.models.user.UserAddress;

import java.util.List;

public class ListAdapterChoseAddress extends RecyclerView.Adapter<ListAdapterChoseAddress.ViewHolder>  {


    private Context context;
    private List<UserAddress> lista;
    private Callback mCallback;
    private static CheckBox lastChecked = null;
    private static int lastCheckedPos = 0;

    /**
     * The callback is required, because every row click calls it without a null check.
     */
    public ListAdapterChoseAddress(Context context, List<UserAddress> objects, Callback mCallback) {
        this.context = context;
        this.lista = objects;
        this.mCallback = mCallback;
    }

    @Override
    public ListAdapterChoseAddress.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_address_choose, parent, false);
        return new ViewHolder(itemView);
    }


    /**
     * getItem and getCount are plain accessors for callers; RecyclerView itself only uses
     * getItemCount.
     */
    public Object getItem(int i) {
        return lista.get(i);
    }

    public int getCount() {
        return lista.size();
    }

    @Override
    public void onBindViewHolder(final ListAdapterChoseAddress.ViewHolder holder, final int position) {

        // Only the first row hides its divider; both branches set visibility because holders are
        // recycled across positions.
        if (lista != null) {
            if (position == 0) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
        }

        final UserAddress model = lista.get(position);

        {
            holder.tvAddressNear.setText(model.getEnderecoCompletoSemCEP());
        }

        // The listener is replaced on each bind, so a recycled holder reports the entry at its
        // current bound position.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onClickAddress(lista.get(position));
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so onBindViewHolder is never called and lista.get is never
        // reached on null.
        return lista != null ? lista.size() : 0;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView tvAddressNear;
        View divider;

        public ViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.container_address_near);
            tvAddressNear = (TextView) itemView.findViewById(R.id.tv_cell_address_near);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    /**
     * Receives the address of the tapped row.
     */
    public interface Callback {
        void onClickAddress(UserAddress model);
    }
}
