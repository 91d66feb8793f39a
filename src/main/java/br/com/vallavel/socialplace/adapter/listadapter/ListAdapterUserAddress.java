/*
 * Lists the user's saved addresses, each row with a radio button, the full address text and a
 * delete icon. The radio state follows each address's current-selected flag. The address whose id
 * matches the app's global search address is drawn bold in white on a blue background. Row taps,
 * radio taps and delete taps go to Callback with a position. A radio tap clears the flag on every
 * address, sets it on the tapped one and then calls back, while other rows keep their drawn radio
 * state until they are bound again.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.models.user.UserAddress;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class ListAdapterUserAddress extends RecyclerView.Adapter<ListAdapterUserAddress.ViewHolder> {

    private List<UserAddress> lista;
    private Context context;
    private Callback mCallback;
    private static CheckBox lastChecked;
    private static int lastCheckedPos = 0;

    public ListAdapterUserAddress(Context context, List<UserAddress> lista, Callback mCallback) {
        this.context = context;
        this.lista = lista;
        this.mCallback = mCallback;
    }

    public interface Callback {
        void onDeleteUserAddress(int mPosition);

        void onClickUserAddress(int mPosition);

        void onSelectUserAddress(int mPosition);
    }


    @Override
    public ListAdapterUserAddress.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_user_address, parent, false);
        return new ViewHolder(view);
    }

    /**
     * These ListView-style accessors sit beside getItemCount. getCount has no null check, unlike
     * getItemCount.
     */
    public Object getItem(int i) {
        return lista.get(i);
    }


    public int getCount() {
        return lista.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvAddress;
        LinearLayout container;
        ImageView ivDelete;
        RadioButton cbUserAddress;
        View divider;

        public ViewHolder(View view) {
            super(view);
            container = (LinearLayout) view.findViewById(R.id.container_user_address);
            tvAddress = (TextView) view.findViewById(R.id.tv_cell_user_address);
            ivDelete = (ImageView) view.findViewById(R.id.iv_user_address_delete);
            cbUserAddress = (RadioButton) view.findViewById(R.id.cb_user_address);
            divider = view.findViewById(R.id.divider);
        }
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // The position is stored on the radio button so its click handler reads the position from
        // this holder's latest bind.
        holder.cbUserAddress.setTag(new Integer(position));

        // Both states are set explicitly because recycled holders keep whatever state they had
        // before.
        if (lista.get(position).isAddress_current_selected()) {
            holder.cbUserAddress.setChecked(true);
        } else {
            holder.cbUserAddress.setChecked(false);
        }


        // Only the first row hides its divider, and every other row shows it again.
        if (lista != null && position == 0)
            holder.divider.setVisibility(View.GONE);
        else
            holder.divider.setVisibility(View.VISIBLE);

        final UserAddress address = lista.get(position);
        holder.tvAddress.setText(address.getEnderecoCompleto());

        // The address currently used for searching is highlighted
        UserAddress address_teste = SocialPlaceApp.getGlobalContext().getUserAddressSearch();
        // Addresses are matched by id, ignoring case. A missing search address or id falls to the
        // regular style. Both branches set the font, background and text color, so a recycled row
        // never keeps an old highlight.
        if (address_teste != null && address_teste.getAddress_id() != null &&
                address_teste.getAddress_id().equalsIgnoreCase(lista.get(position).getAddress_id())) {
            CalligraphyUtils.applyFontToTextView(holder.tvAddress, TypefaceUtils.load(context.getAssets(), context.getResources().getString(R.string.font_bold)));

            holder.container.setBackgroundResource(R.drawable.container_square_ripple_selector_blue);
            holder.tvAddress.setTextColor(context.getResources().getColor(R.color.white));

        } else {
            CalligraphyUtils.applyFontToTextView(holder.tvAddress, TypefaceUtils.load(context.getAssets(), context.getResources().getString(R.string.font_regular)));

            holder.container.setBackgroundResource(R.drawable.container_square_ripple_selector);
            holder.tvAddress.setTextColor(context.getResources().getColor(R.color.blue_default));
        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is captured at bind time, so it is the callback's only record of
                // which row was tapped.
                mCallback.onClickUserAddress(new Integer(position));
            }
        });

        holder.cbUserAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing every flag before setting one keeps at most one address marked as
                // selected in the list.
                int taggedPosition = (Integer) ((RadioButton) view).getTag();
                for (UserAddress u : lista)
                    u.setAddress_current_selected(false);
                lista.get(taggedPosition).setAddress_current_selected(true);
                mCallback.onSelectUserAddress(taggedPosition);
            }
        });

        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallback.onDeleteUserAddress(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return lista != null ? lista.size() : 0;
    }


}
