/*
 * Prepares a fragment that shows a table's orders. onCreate reads the table model and a case
 * number from the fragment arguments. It then takes the order list from the app-wide table-order
 * user, outside the try block, so it is fetched even when argument reading fails.
 */
package br.com.vallavel.socialplace.fragment.mapa.place;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import br.com.vallavel.socialplace.adapter.listadapter.ListAdapterCarrinhoMesa;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.FragmentBase;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.services.model.TableModel;
import br.com.vallavel.socialplace.services.model.TableOrderedModel;

import java.util.List;

public class FragmentCarrinhoMesa extends FragmentBase {
    private TableModel table;
    private List<TableOrderedModel> listOfOrders;
    private PlaceModel place;
    private TextView tv_finalizar;
    private ListView lista;
    private ListAdapterCarrinhoMesa listAdapter;
    private int currentCase;

    public FragmentCarrinhoMesa() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, getArguments returns null and the call throws. The exception is
        // caught, so table stays null and currentCase stays 0.
        try {
            Bundle bundle =  getArguments();
            table = (TableModel) bundle.getSerializable("table_model");
            currentCase = bundle.getInt("CASE");
        } catch (Exception e) {
            place = null;
        }
        listOfOrders = SocialPlaceApp.getGlobalContext().getMesaPedidoUser().getListOrder();
    }

    @Override
    protected void setUpActionBar() {

    }
}
