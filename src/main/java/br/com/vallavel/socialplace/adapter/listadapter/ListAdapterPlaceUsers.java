/*
 * Binds the users seated at a table into list rows, showing each user's name, spent amount, photo
 * and, on the table owner's view, an authorize button. Behaviour depends on isMyTable and on which
 * row belongs to the signed-in user. Only the signed-in user's row shows a switch for sharing
 * their status. Flipping it sends a request through WebServiceInterface, and the switch is flipped
 * back if that request fails. The authorize button calls PlaceService and, on success, updates the
 * model and row in place. The progress dialog calls assume the adapter's context is an
 * ActivityBase.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.app.HelpfullTools;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.services.api.PlaceService;
import br.com.vallavel.socialplace.services.api.WebServiceInterface;
import br.com.vallavel.socialplace.services.model.UserModel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class ListAdapterPlaceUsers extends ArrayAdapter<UserModel> {
    /**
     * True when the table belongs to the signed-in user; it decides whether the authorize button
     * and the spent amount can appear.
     */
    private boolean isMyTable = false;
    private int countTotalList = 0;
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * The switch in the signed-in user's row as of its most recent bind; a failed permission
     * request reverts this switch.
     */
    private Switch globalSwitchMostrarStatus;

    /**
     * A single shared instance, so it can be detached and reattached around programmatic changes
     * to the switch.
     */
    private final CompoundButton.OnCheckedChangeListener mostrarStatusListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            setLocationPermission(b);
        }
    };

    /**
     * Construtor.
     */
    public ListAdapterPlaceUsers(Context context, List<UserModel> lista, boolean isMyTable) {
        super(context, 0, lista);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.isMyTable = isMyTable;
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view;
        final ViewHolder holder;

        // Verifica se é necessário criar uma nova view
        if (convertView == null) {
            // Cria viewHolder
            holder = new ViewHolder();

            // Rows are inflated without a parent, so the list's layout params are not applied.
            view = layoutInflater.inflate(R.layout.cell_place_users, null);
            initViews(view, holder);
            view.setTag(holder);

        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // Atualiza a visibilidade conforme a mesa.
        setVisibility(holder);

        // Runs after setVisibility, so its per-user rules for the authorize button override the
        // table-wide visibility just set.
        setData(holder, getItem(position));

        return view;

    }

    /**
     * Inicializa elementos do viewholder.
     */
    private void initViews(View view, ViewHolder holder) {

        holder.imgUser = (ImageView) view.findViewById(R.id.circleIV_cell_place_users_esquerda);
        holder.txtNome = (TextView) view.findViewById(R.id.tv_cell_place_users_nome);

        holder.btnAutorizar = (Button) view.findViewById(R.id.btn_autorizar);
        holder.txtValorGasto = (TextView) view.findViewById(R.id.txt_valor_gasto);
        holder.layoutMostrarStatus = (LinearLayout) view.findViewById(R.id.layoutMostrarStatus);
        holder.switchtMostrarStatus = (Switch) view.findViewById(R.id.switch_cell_place_users_mostrar_meu_status);


    }

    /**
     * Sends the new sharing choice; on success the returned User replaces the app's cached user,
     * and on failure the switch is reverted.
     */
    private void setLocationPermission(boolean checked) {

        WebServiceInterface.putPermissionShowMyLocation(
                getContext(),
                checked,
                new WebServiceInterface.OnPutPermissionShowMyLocation() {
                    @Override
                    public void onSuccess(User user) {
                        SocialPlaceApp.getGlobalContext().updateUser(user);
                    }

                    @Override
                    public void onError(String message) {
                        // desfaz a alteracao do switch em caso de erro
                        globalSwitchMostrarStatus.setOnCheckedChangeListener(null);
                        // The listener is removed first so that undoing the switch does not send
                        // another request; it is then restored for the next user change.
                        globalSwitchMostrarStatus.toggle();
                        globalSwitchMostrarStatus.setOnCheckedChangeListener(mostrarStatusListener);
                    }
                });

    }

    /**
     * Preenche os dados dos campos.
     */
    private void setData(final ViewHolder viewHolder, final UserModel user) {

        //dados

        viewHolder.txtNome.setText(user.getUsername());
        // The user's value is shown as a currency-formatted string; setVisibility decides whether
        // it is shown at all.
        viewHolder.txtValorGasto.setText(HelpfullTools.getFormatedStringToCurrencyStandard(user.getValue()));

         // Example: on my table with allow_order false, the button shows and the name uses the
         // paying color; in every other case the button is hidden and the name is blue.
         if (!user.isAllow_order() && isMyTable) {
             viewHolder.btnAutorizar.setVisibility(View.VISIBLE);
             viewHolder.txtNome.setTextColor(ContextCompat.getColor(context, R.color.color_pagantes));
         } else if (user.isAllow_order() && !isMyTable){
             viewHolder.btnAutorizar.setVisibility(View.GONE);
             viewHolder.txtNome.setTextColor(ContextCompat.getColor(context, R.color.blue_default));
             } else {
             viewHolder.btnAutorizar.setVisibility(View.GONE);
             viewHolder.txtNome.setTextColor(ContextCompat.getColor(context, R.color.blue_default));
         }

        // Id of the signed-in user, compared against each row to find that user's own row.
        String id = SocialPlaceApp.getGlobalContext().getUser_2().get_id();

        // Only the signed-in user's row shows the status switch. In every other row the layout is
        // hidden and the switch listener removed.
        if (user.get_id().equals(id)){
            viewHolder.layoutMostrarStatus.setVisibility(View.VISIBLE);
            // Taken from whichever holder last bound the signed-in user, so an error callback
            // reverts the switch currently on screen.
            globalSwitchMostrarStatus = viewHolder.switchtMostrarStatus;
            // The listener is detached before setChecked so a redraw does not trigger a request.
            viewHolder.switchtMostrarStatus.setOnCheckedChangeListener(null);
            viewHolder.switchtMostrarStatus.setChecked(SocialPlaceApp.getGlobalContext().getUser_2().isProfile_enabled());

            viewHolder.switchtMostrarStatus.setOnCheckedChangeListener(mostrarStatusListener);

        } else {
            // Recycled rows may still carry the shared listener from an earlier bind as the user's
            // own row; it is removed so the hidden switch cannot send requests.
            viewHolder.switchtMostrarStatus.setOnCheckedChangeListener(null);
            viewHolder.layoutMostrarStatus.setVisibility(View.GONE);
        }

        String fotoUrl;

        // A value containing "http" is used as a full address; anything else is treated as a path
        // under the server base address.
        if(user.getPhoto().contains("http")){
            fotoUrl = user.getPhoto();
        }else {
            fotoUrl = "https://api.appserver.example:443/" + user.getPhoto();
        }

        //foto perfil
        RequestOptions options = new RequestOptions()
                .placeholder(ContextCompat.getDrawable(getContext(), R.drawable.semfoto))
                .transform(new CircleCrop());
        // The default photo shows while the image loads, and the result is circle-cropped.
        Glide.with(getContext()).load(fotoUrl).apply(options).into(viewHolder.imgUser);
        viewHolder.btnAutorizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //autoriza apenas se o usuario estiver bloqueado ou se a mesa for minha
                if (user.isBlockUser()|| isMyTable) {
                    // The id comes from user_id if present, otherwise from id, otherwise it stays
                    // empty.
                    String id = new String();
                    if (!TextUtils.isEmpty(user.getUser_id())) {
                        id = user.getUser_id();
                    } else if (!TextUtils.isEmpty(user.getId())) {
                        id = user.getId();
                    }

                    ((ActivityBase) getContext()).showProgressDialog(true, "Liberando autoriza\u00e7\u00e3o...");
                    // The progress dialog stays open until one of the callbacks closes it.
                    PlaceService.autorizarUserMesa(id, new PlaceService.OnAutorizarUser() {
                        @Override
                        public void onSucess() {
                            ((ActivityBase) getContext()).showProgressDialog(false, null);
                            Toast.makeText(getContext(), getContext().getString(R.string.usuario_liberado), Toast.LENGTH_SHORT).show();
                            // Setting the flag on the model keeps the button hidden when this row
                            // is rebound later.
                            user.setAllow_order(true);
                            viewHolder.btnAutorizar.setVisibility(View.GONE);
                            viewHolder.txtNome.setTextColor(getContext().getResources().getColor(R.color.blue_default));
                        }

                        @Override
                        public void onError(String msg) {
                            ((ActivityBase) getContext()).showProgressDialog(false, null);
                            // On failure the server message is shown, and the row and model stay
                            // unchanged.
                            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                        }


                    });
                }
            }
        });

    }


    /**
     * Atualiza o Layout.
     */
    private void setVisibility(ViewHolder holder){

        // The table-wide default: owners see the authorize button and the spent amount; others see
        // neither.
        if (isMyTable) {
            holder.btnAutorizar.setVisibility(View.VISIBLE);
            holder.txtValorGasto.setVisibility(View.VISIBLE);
        } else {
            holder.btnAutorizar.setVisibility(View.GONE);
            holder.txtValorGasto.setVisibility(View.GONE);
        }



    }

    /**
     * ViewHolder
     */
    private class ViewHolder {


        /**
         * Views found once in initViews and reused on every bind of the row.
         */
        Button btnAutorizar;
        TextView txtValorGasto;
        ImageView imgUser;
        TextView txtNome;
        LinearLayout layoutMostrarStatus;
        Switch switchtMostrarStatus;

    }
}
