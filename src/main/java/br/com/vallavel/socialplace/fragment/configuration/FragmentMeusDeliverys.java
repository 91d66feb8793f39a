/*
 * Lists the user's delivery orders. onCreateView inflates the layout, sets up the action bar and
 * binds the list and empty message, then starts a UserService request. The callback either fills
 * the ListView through ListAdapterMeusDeliverys or shows the empty message. Tapping a row opens
 * ActivityPedido with the chosen order, and the back button requests a new profile fragment
 * instead of popping the back stack.
 */
package br.com.vallavel.socialplace.fragment.configuration;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.ActivityPedido;
import br.com.vallavel.socialplace.adapter.listadapter.ListAdapterMeusDeliverys;
import br.com.vallavel.socialplace.fragment.FragmentBase;
import br.com.vallavel.socialplace.services.api.UserService;
import br.com.vallavel.socialplace.services.model.MyDeliveryModel;

import java.util.List;

public class FragmentMeusDeliverys extends FragmentBase implements AdapterView.OnItemClickListener
{
    /**
     * Shown in place of the list when the request returns null or no orders.
     */
    private TextView txtMsgEmpty;

    /** List to show delivery orders */
    private ListView listView;

    /** List adapter */
    private ListAdapterMeusDeliverys adapter;

    public FragmentMeusDeliverys() {

    }

    /**
     * Factory that takes no arguments, so no Bundle is attached to the fragment.
     */
    public static FragmentMeusDeliverys newInstance() {
        FragmentMeusDeliverys myfragment = new FragmentMeusDeliverys();

        return myfragment;
    }

    @Override protected void setUpActionBar() {
        reloadActionBar();
        actionBar.setCustomView(R.layout.actionbar_cadastro);

        ImageButton btVoltar = (ImageButton) actionBar.getCustomView()
                .findViewById(R.id.ib_voltar);
        btVoltar.setVisibility(View.VISIBLE);
        btVoltar.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Navigation goes through fragmentCallback to a fresh FragmentMeuPerfil rather
                // than through onBackPressed.
                fragmentCallback.requestFragment(FragmentMeuPerfil.newInstance(), null);
            }
        });

        ((TextView) actionBar.getCustomView()
                .findViewById(R.id.tv_actionbar_cadastro)).setText("Meus Pedidos");
    }

    /**
     * The layout is inflated with a null parent. initViews has to run before getDeliverys, because
     * the request callback writes to listView and txtMsgEmpty.
     */
    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Inflate view
        View root = myGetActivity().getLayoutInflater()
                .inflate(R.layout.fragment_list_meus_pedidos_delivery, null);


        // Set Up ActionBar
        setUpActionBar();

        // Init view components
        initViews(root);

        // get delivery pedidos
        getDeliverys();

        return root;
    }

    private void initViews(View root) {

        listView = (ListView)root.findViewById(R.id.list_meus_pedidos);
        // This fragment acts as the row listener. onItemClick only does work once getDeliverys has
        // set an adapter.
        listView.setOnItemClickListener(this);

        txtMsgEmpty = (TextView)root.findViewById(R.id.txt_msg_empty);
    }

    /**
     * Shows a progress dialog and requests the orders; both callbacks hide the dialog before doing
     * anything else. Exceptions thrown synchronously inside the try block are printed and not
     * rethrown.
     */
    private void getDeliverys() {
        try {
            showProgressDialog(true, getString(R.string.carregando_meus_pedidos));
            UserService.getDeliverys(new UserService.OnGetMyDeliverys() {
                @Override
                public void onSucess(List<MyDeliveryModel> deliveryModels) {

                    // Hide progress dialog
                    showProgressDialog(false, null);

                    // A null or empty result shows the empty message. Otherwise a new adapter
                    // wraps the returned list and replaces any earlier one.
                    if (deliveryModels != null && deliveryModels.size() > 0) {
                        adapter = new ListAdapterMeusDeliverys(myGetActivity(), deliveryModels);
                        listView.setAdapter(adapter);
                        listView.setVisibility(View.VISIBLE);

                        txtMsgEmpty.setVisibility(View.GONE);
                    } else {
                        listView.setVisibility(View.GONE);

                        txtMsgEmpty.setVisibility(View.VISIBLE);
                    }

                }

                @Override
                public void onError(String erro) {

                    // Hide progress dialog
                    showProgressDialog(false, null);

                    // The service's error text is shown as a short toast, and the list and empty
                    // message keep their current visibility.
                    Toast.makeText(myGetActivity(), erro, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast relies on getDeliverys being the only place that sets an adapter on this list.
        if(parent.getAdapter() != null) {
            ListAdapterMeusDeliverys listAdapterMeusDeliverys = (ListAdapterMeusDeliverys) parent.getAdapter();

            MyDeliveryModel meusDeliverysModel = listAdapterMeusDeliverys.getItem(position);

            // The selected order model is passed to ActivityPedido under the key order through the
            // base class's openActivity.
            openActivity(ActivityPedido.class, "order", meusDeliverysModel);
        }
    }
}
