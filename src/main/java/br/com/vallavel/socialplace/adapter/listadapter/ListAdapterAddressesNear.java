/*
 * Lists nearby addresses as single-line rows showing each UserAddress's shortened text. A tap on a
 * row passes that address to the Callback supplied at construction. getItem and getCount add
 * list-style access on top of the RecyclerView methods.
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

public class ListAdapterAddressesNear extends RecyclerView.Adapter<ListAdapterAddressesNear.ViewHolder>
{
    private List<UserAddress> lista;
    private Context context;
    private static CheckBox lastChecked;
    private static int lastCheckedPos = 0;
    /**
     * Receives the tapped address; it must be non-null because the click handler calls it
     * directly.
     */
    private Callback mCallback;

    public ListAdapterAddressesNear(Context context, List<UserAddress> lista, Callback mCallback)
    {
        this.context = context;
        this.lista = lista;
        this.mCallback = mCallback;
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView tvAddressNear;
        LinearLayout container;
        View divider;

        public ViewHolder(View itemView)
        {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.container_address_near);
            tvAddressNear = (TextView) itemView.findViewById(R.id.tv_cell_address_near);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    @Override
    public ListAdapterAddressesNear.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_address_near, parent, false);

        return new ListAdapterAddressesNear.ViewHolder(v);
    }

    /**
     * getItem and getCount need a non-null list, unlike getItemCount, which returns 0 for null.
     */
    public Object getItem(int position) {
        return lista.get(position);
    }

    public int getCount() {
        return lista.size();
    }

    @Override
    public void onBindViewHolder(ListAdapterAddressesNear.ViewHolder holder, final int position)
    {
        if(lista != null) {
            // The first row hides its divider. Every other row shows it, so a recycled
            // holder reused lower in the list gets it back.
            if(position == 0)
                holder.divider.setVisibility(View.GONE);
            else
                holder.divider.setVisibility(View.VISIBLE);
        }

        final UserAddress userAddressNear = lista.get(position);

        holder.tvAddressNear.setText(userAddressNear.getEnderecoMaisReduzido());

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The address is fetched by the position captured at bind time, so after the list
                // changes the adapter must be notified and rebound for a tap to report the row
                // shown.
                mCallback.onClickAddress(lista.get(position));
            }
        });
    }

    @Override
    public int getItemCount()
    {
        // A null list shows no rows.
        return lista != null ? lista.size() : 0;
    }

    public interface Callback {

        void onClickAddress(UserAddress address);
    }
}
