/*
 * Shows the pizza sizes of one place's menu in a RecyclerView and opens FragmentPizzaMenuItem for
 * the size the user taps. onCreate reads the place, the general menu and any pizza menu cached
 * earlier from the fragment arguments. Each onResume either reuses that cached pizza menu or
 * fetches it from WebServiceInterface. After a fetch it writes the result back into the arguments
 * and rebuilds the adapter. A tap builds a PizzaModel_ from the chosen size and forwards it, if
 * validation passes, with the place, menu and case to the next fragment.
 */
package br.com.vallavel.socialplace.fragment.mapa.place.pizza;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.adapter.listadapter.ListAdapterMenuPizzasTamanhos;
import br.com.vallavel.socialplace.adapter.listadapter.RecyclerViewClickListener;
import br.com.vallavel.socialplace.fragment.FragmentBase;
import br.com.vallavel.socialplace.models.place.pizza.MenuPizzaModel;
import br.com.vallavel.socialplace.models.place.pizza.PizzaModel;
import br.com.vallavel.socialplace.models.place.pizza.TamanhoModel;
import br.com.vallavel.socialplace.services.api.WebServiceInterface;
import br.com.vallavel.socialplace.services.model.MenuModel;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.utils.SocialUtils;

public class FragmentPizzaMenu extends FragmentBase {

    private ListAdapterMenuPizzasTamanhos adapterMenuPizzas;

    private RecyclerView recyclerView;
    private MenuPizzaModel menuModelPizza;
    private MenuModel menuModel;
    private PlaceModel placeModel;

    /**
     * Argument key used both to read the cached pizza menu in onCreate and to store a freshly
     * fetched one in onSuccess.
     */
    private static final String MENU_PIZZA_SELF = "self_pizza";
    public static final String PLACE_MODEL      = "place_model";

    /**
     * Comes from the "CASE" argument, defaults to 1 when that key is absent, and is passed
     * unchanged to the next fragment.
     */
    private int currentCase;

    public static FragmentPizzaMenu newInstance() {
        return new FragmentPizzaMenu();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If getArguments() returns null, or a value has an unexpected type, the exception is
        // caught and the callback is asked to remove this fragment.
        try {
            Bundle bundle = getArguments();
            currentCase = bundle.getInt("CASE", 1);

            // Each key is checked before the cast, so a missing entry just leaves its field null.
            if (bundle.getSerializable(PLACE_MODEL) != null) {
                placeModel = (PlaceModel) bundle.getSerializable(PLACE_MODEL);
            }

            if (bundle.getSerializable("menu_model") != null) {
                menuModel = (MenuModel) bundle.getSerializable("menu_model");
            }

            if (bundle.getSerializable(MENU_PIZZA_SELF) != null) {
                menuModelPizza = (MenuPizzaModel) bundle.getSerializable(MENU_PIZZA_SELF);
            }
        } catch (Exception e) {
            fragmentCallback.requestSuicide();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fragment_pizza_menu, container, false);

        initView(view);

        return view;
    }

    private void initView(View view) {
        // Runs on every view creation, so the action bar is rebuilt whenever the fragment returns
        // from the back stack.
        setUpActionBar();

        recyclerView = (RecyclerView) view.findViewById(R.id.lv_fragment_pizza_menu);
    }

    @Override public void onResume() {
        super.onResume();

        // Loading from onResume runs on every return to this screen; the cached menuModelPizza
        // keeps that from repeating the request.
        getListOfPizza();
    }

    @Override public void setUpActionBar() {
        reloadActionBar();

        actionBar.setCustomView(R.layout.actionbar_back_icon_text);

        TextView actionbarTitle = (TextView) actionBar.getCustomView().findViewById(R.id.tv_text);
        actionbarTitle.setText("Menu - Pizzas - Tamanhos");

        ImageButton imageButtonForBack = (ImageButton) actionBar.getCustomView().findViewById(R.id.ib_voltar);
        imageButtonForBack.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                myGetActivity().onBackPressed();
            }
        });

        ImageView imageViewLogo = (ImageView) actionBar.getCustomView().findViewById(R.id.iv_actionbar_icon);
        imageViewLogo.setImageResource(R.drawable._pizza);
    }

    private void getListOfPizza() {
        // Needs a non-null placeModel, since its id is sent to the service; without PLACE_MODEL in
        // the arguments this call throws.
        if (menuModelPizza == null) {
            ((ActivityBase)myGetActivity()).showProgressDialog();

            WebServiceInterface.getListOfPizzas(
                getBaseActivity(),
                placeModel.get_id(),

                new WebServiceInterface.OnGetListOfPizzas() {
                    @Override
                    public void onError(String erroMsg) {
                        ((ActivityBase)myGetActivity()).dismissProgressDialog();
                        showDialogErro(erroMsg);
                        // On failure the error is shown and the screen is left, because there is
                        // nothing to list.
                        myGetActivity().onBackPressed();
                    }

                    @Override
                    public void onSuccess(MenuPizzaModel menuPizzaModel) {
                        ((ActivityBase)myGetActivity()).dismissProgressDialog();

                        menuModelPizza = menuPizzaModel;

                        // Storing the menu in the existing arguments bundle lets a recreated
                        // instance find it in onCreate and skip the request; with no arguments
                        // nothing is cached.
                        Bundle bundle = getArguments();

                        if (bundle != null) {
                            bundle.putSerializable(MENU_PIZZA_SELF, menuModelPizza);
                            setArguments(bundle);
                        }

                        resetAdapter();
                    }
                }
            );
        } else {
            resetAdapter();
        }
    }

    private void resetAdapter() {
        adapterMenuPizzas = new ListAdapterMenuPizzasTamanhos(
            myGetActivity(),
            menuModelPizza,
            new RecyclerViewClickListener<TamanhoModel>() {
                @Override
                public void onItemClick(TamanhoModel obj, int position) {
                    PizzaModel.PizzaModel_ pizzaAcsessoria = new PizzaModel.PizzaModel_();
                    // The size is looked up by position in menuModelPizza's tamanhos, so the
                    // adapter's positions must match that list's order.
                    TamanhoModel tamanhoModel = menuModelPizza.getTamanhos().get(position);

                    pizzaAcsessoria.setTamanho(tamanhoModel.getTamanho());
                    pizzaAcsessoria.setTamanhoId(tamanhoModel.getId());
                    pizzaAcsessoria.setRecheios(tamanhoModel.getRecheios());

                    // Navigation happens only when validateFields returns true for this menu and
                    // the size's doce flag.
                    if (PizzaModel.PizzaModel_.validateFields((ActivityBase) myGetActivity(), menuModelPizza, tamanhoModel.isDoce())) {
                        Bundle bundle = new Bundle();

                        // The next fragment must read these exact keys; note that the place goes
                        // under "place", not PLACE_MODEL, and the pizza menu is sent as a string
                        // from SocialUtils.objectToString.
                        bundle.putSerializable("place"        , placeModel);
                        bundle.putInt("CASE"                  , currentCase);
                        bundle.putString("menu_pizza"         , SocialUtils.objectToString(menuModelPizza));
                        bundle.putSerializable("menu_model"   , menuModel);
                        bundle.putSerializable("my_pizza"     , pizzaAcsessoria);
                        bundle.putSerializable("tamanho_model", tamanhoModel);
                        bundle.putBoolean("is_doce"           , tamanhoModel.isDoce());

                        FragmentPizzaMenuItem fragmentPizzaMenuItem = FragmentPizzaMenuItem.newInstance();

                        fragmentCallback.requestFragment(fragmentPizzaMenuItem, bundle);
                    }
                }
            }
        );

        // A new layout manager is set with each new adapter, so every reset redraws the list from
        // the top.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.setAdapter(adapterMenuPizzas);
    }
}
