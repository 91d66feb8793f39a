/*
 * Lists the users seated at the table passed in through the arguments, under a header that states
 * how many there are. Pull-to-refresh reloads the table from PlaceService and redraws the list
 * with setData. Tapping another user opens that user's basic profile, which is identified by an id
 * or, failing that, a user_id.
 */
package br.com.vallavel.socialplace.fragment.mapa.place;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.adapter.listadapter.ListAdapterPlaceUsers;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.FragmentBase;
import br.com.vallavel.socialplace.fragment.mapa.person.FragmentPersonBasicInfo;
import br.com.vallavel.socialplace.services.api.PlaceService;
import br.com.vallavel.socialplace.services.model.TableModel;
import br.com.vallavel.socialplace.services.model.UserModel;

public class FragmentPessoasNaSuaMesa extends FragmentBase {

    /**
     * Must match between newInstance and onCreate; it is a different key from the one the bill
     * fragment uses.
     */
    private static final String BUNDLE_TABLE = "bundle_table";

    private TableModel table;

    private TextView tv_numberOfPeople;

    private ListView lv_pessoas;

    private ListAdapterPlaceUsers listAdapter;

    private SwipeRefreshLayout swipeRefreshLayout;

    public FragmentPessoasNaSuaMesa() {
        // Required empty public constructor
    }

    public static FragmentPessoasNaSuaMesa newInstance(TableModel table) {
        FragmentPessoasNaSuaMesa fragmentPessoasNaSuaMesa = new FragmentPessoasNaSuaMesa();

        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_TABLE, table);
        fragmentPessoasNaSuaMesa.setArguments(args);

        return fragmentPessoasNaSuaMesa;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a table the fragment asks to be removed, and table stays null.
        if (getArguments().get(BUNDLE_TABLE) != null) {
            table = (TableModel) getArguments().get(BUNDLE_TABLE);
        } else {
            fragmentCallback.requestSuicide();
        }

    }

    @Override
    protected void setUpActionBar() {
        reloadActionBar();
        actionBar.setCustomView(R.layout.actionbar_cadastro);
        TextView tv = (TextView) actionBar.getCustomView().findViewById(R.id.tv_actionbar_cadastro);
        tv.setText("Sua mesa");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pessoas_na_mesa, container, false);

        setUpActionBar();
        initViews(view);
        initListeners();
        setData();

        return view;
    }

    private void initViews(View view) {
        tv_numberOfPeople = (TextView) view.findViewById(R.id.tv_fragment_pessoas_na_mesa_title);
        lv_pessoas = (ListView) view.findViewById(R.id.lv_fragment_pessoas_na_mesa_people);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
    }

    private void initListeners() {

        swipeRefreshLayout.setColorSchemeResources(
                R.color.blue_default,
                R.color.orange_default,
                R.color.blue_default);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshTable();
            }
        });

        lv_pessoas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The row's user comes from the adapter, so it reflects the list that setData last
                // built.
                UserModel user = ((ListAdapterPlaceUsers) adapterView.getAdapter()).getItem(i);

                // Tapping your own entry does nothing. A null getId() is not treated as your own,
                // so the getUser_id() fallback below is still reached.
                if (user.getId() == null || !user.getId().equalsIgnoreCase(SocialPlaceApp.getGlobalContext().getUser_2().get_id())) {

                    Bundle args = new Bundle();

                    // The id is preferred over user_id. When both are empty nothing opens, even
                    // though the entry is not the current user.
                    if (!TextUtils.isEmpty(user.getId())) {
                        args.putString("userID", user.getId());
                    } else if (!TextUtils.isEmpty(user.getUser_id())) {
                        args.putString("userID", user.getUser_id());
                    } else {
                        return;
                    }

                    // FragmentPersonBasicInfo receives the chosen id under the key "userID".
                    FragmentPersonBasicInfo fragmentPersonBasicInfo = new FragmentPersonBasicInfo();
                    fragmentPersonBasicInfo.setArguments(args);
                    fragmentCallback.requestFragment(fragmentPersonBasicInfo, null);

                }

            }
        });

    }

    private void setData() {

        // The header reads zero, one or a count; for example, three users give "3 USUÁRIOS NA
        // MESA".
        int numUsers = table.getUsers().size();

        if (numUsers == 0) {//Sem pessoas na mesa
            tv_numberOfPeople.setText("NENHUM USUÁRIO NA MESA");

        } else if (numUsers == 1) {//Uma pessoa na mesa
            tv_numberOfPeople.setText("UM USUÁRIO NA MESA");

        } else {//Varias pessoas na mesa
            tv_numberOfPeople.setText(table.getUsers().size() + " USUÁRIOS NA MESA");
        }

        // With no users the adapter is cleared, so a refresh that empties the table also empties
        // the list.
        if (table.getUsers().size() > 0) {
            listAdapter = new ListAdapterPlaceUsers(myGetActivity(), table.getUsers(), true);
            lv_pessoas.setAdapter(listAdapter);
        } else {
            lv_pessoas.setAdapter(null);
        }

    }

    private void refreshTable() {
        // Unlike the bill screen, this refresh does not check whether the table is still busy or
        // whether the fragment is shown. It always replaces the table and redraws, while an error
        // only stops the spinner.
        PlaceService.readTable(table.get_id(), new PlaceService.OnGetTable() {
            @Override
            public void onSuccess(TableModel table) {
                swipeRefreshLayout.setRefreshing(false);
                FragmentPessoasNaSuaMesa.this.table = table;
                setData();
            }

            @Override
            public void onError(String message) {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }


}
