/*
 * Shows one menu category's products as a scaling carousel and lets the user add, remove, set
 * quantities of and favorite items. newInstance packs the start position, two flags and JSON for
 * the product list, menu and place into the arguments; onCreate parses them and initViews checks
 * them before building the carousel. Adding an item runs as a chain of callbacks: a login check,
 * an open-hours check, verificarOutrosPedidos, chooseCase, an address check unless atendeBairro is
 * 1 or currentCase is 4, and finally either a combo screen or a local cart write. Each cart
 * callback then refreshes the adapter so the cards redraw.
 */
package br.com.vallavel.socialplace.fragment.mapa.place;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.ActivityLogin;
import br.com.vallavel.socialplace.activity.ActivityMain;
import br.com.vallavel.socialplace.activity.ActivityMeusEnderecos;
import br.com.vallavel.socialplace.adapter.listadapter.DiscreteScrollViewAdapterSpecificProduct;
import br.com.vallavel.socialplace.adapter.listadapter.RecyclerViewSpecificProductClickListener;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.mapa.place.delivery.FragmentTemporizadorDelivery;
import br.com.vallavel.socialplace.interfaces.CallbackCarrinho;
import br.com.vallavel.socialplace.interfaces.CallbackOnEnderecoAtendeAdicionarItem;
import br.com.vallavel.socialplace.interfaces.CallbackVerificarEndereco;
import br.com.vallavel.socialplace.interfaces.CallbackVerificarOutrosPedidos;
import br.com.vallavel.socialplace.models.place.SpecificProduct;
import br.com.vallavel.socialplace.services.model.MenuModel;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.utils.AddressUtil;
import br.com.vallavel.socialplace.utils.SearchLocalUtils;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.google.gson.reflect.TypeToken;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.lang.reflect.Type;
import java.util.List;

public class FragmentCarrosselProdutos extends FragmentBaseEscolherTipoDoPedido implements RecyclerViewSpecificProductClickListener<SpecificProduct> {
    /**
     * Request code for ActivityMeusEnderecos; onActivityResult matches it to run the address check
     * again after the user changes address.
     */
    private static final int REQUEST_CHANGE_ADDRESS = 158;

    public static final String BUNDLE_POSICAO = "posicao";
    public static final String BUNDLE_SPECIFIC_PRODUCT = "specific_product";

    //elementos visuais
    ImageButton ibVoltar;
    ImageView ivCategoria;
    TextView tvCategoria;


    /**
     * Holds either the "menu_favorito" marker or the full category image URL, and the adapter
     * receives it as its third argument.
     */
    String urlCategoriaDefault;

    //models
    MenuModel menuModel;
    PlaceModel placeModel;
    /**
     * Parsed from JSON in onCreate; the add flows read products from it by the position reported
     * through their callbacks.
     */
    List<SpecificProduct> productList;
    /**
     * Index in productList where the carousel opens; -1 comes from a missing argument and makes
     * initViews leave the screen.
     */
    int posicao;

    //views
    CoordinatorLayout clCarrossel;
    DiscreteScrollView scrollView;

    /**
     * The Bundle keys written here must match the ones onCreate reads, and "posicao" equals
     * BUNDLE_POSICAO. atendeBairro selects the address-check path in the add flows: 0 and 2 start
     * a check and 1 skips it.
     */
    public static FragmentCarrosselProdutos newInstance(int atendeBairro, int posicao, int currentCase, String jsonlist, String menuModelJson, String jsonPlaceModel)
    {
        FragmentCarrosselProdutos tipoDoPedido = new FragmentCarrosselProdutos();
        tipoDoPedido.showActionBar = false;

        Bundle args = new Bundle();
        args.putInt("verificacao_bairro", atendeBairro);
        args.putInt("posicao",posicao);
        args.putInt("CASE",currentCase);
        args.putString("bundle_list_products",jsonlist);
        args.putString("MENU_MODEL",menuModelJson);
        args.putString("place_model",jsonPlaceModel);
        tipoDoPedido.setArguments(args);

        return tipoDoPedido;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any exception while reading the arguments or parsing the JSON sends the user back to the
        // place list and is logged. Fields that were not set stay null or at their defaults, and
        // the guard in initViews catches them.
        try {
            Bundle args = getArguments();
            atendeBairro = args.getInt("verificacao_bairro", 0);
            posicao = args.getInt("posicao", -1);
            currentCase = args.getInt("CASE", -1);

            // A TypeToken subclass keeps the List<SpecificProduct> element type, which List.class
            // alone would lose to erasure.
            Type type = new TypeToken<List<SpecificProduct>>() {}.getType();
            productList = (List<SpecificProduct>) SocialUtils.jsonToObject(args.getString("bundle_list_products"),type);

            menuModel = SocialUtils.jsonToObject(args.getString("MENU_MODEL"),MenuModel.class);
            placeModel = SocialUtils.jsonToObject(args.getString("place_model"),PlaceModel.class);
        } catch (Exception exception) {
            //não conseguiu recuperar os dados, volta pra lista de estabelecimentos
            fragmentCallback.requestFragment(FragmentListOfPlaces.newInstance(), null);
            Crashlytics.logException(exception);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_carrossel, container, false);

        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {


        //ações de interação com a gestão da categoria
        ivCategoria = (ImageView) rootView.findViewById(R.id.iv_categoria);
        tvCategoria = (TextView) rootView.findViewById(R.id.tv_actionbar_cadastro);
        ibVoltar = (ImageButton) rootView.findViewById(R.id.ib_voltar);


        // fixa nome da categoria
        if (menuModel != null) {
            tvCategoria.setText(menuModel.getType());
        }

        // The back button goes through onBackPressed, which hands the event to the host activity.
        ibVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The carousel cannot be built without a start position, a menu model and a non-empty
        // product list, so the user goes back to the place list. The setText call above skips a
        // null menuModel.
        if(posicao==-1 || menuModel==null || productList==null || productList.isEmpty()){
            fragmentCallback.requestFragment(FragmentListOfPlaces.newInstance(), null);
            return;
        }

        //coloca carrossel de produtos.

        //seta imagem da categoria - verificar primeiro se é categoria favorito
        if (menuModel != null && menuModel.getCategoria_id().equalsIgnoreCase("menu_favorito")) {
            // For the favorites category, a local drawable and a fixed title replace the remote
            // photo and the menu type set above. The adapter then receives the marker string
            // instead of a URL.
            urlCategoriaDefault = "menu_favorito";
            ivCategoria.setImageResource(R.drawable.navbar_favoritos);
            tvCategoria.setText("Meus Produtos Favoritos");
        } else {
            urlCategoriaDefault = "https://api.catalogo.example:443/"+menuModel.getCategoria_photo();
            // Glide loads the header photo at IMMEDIATE priority, so it is served ahead of
            // lower-priority requests that are waiting.
            Glide.with(this).load(urlCategoriaDefault).apply(new RequestOptions().priority(Priority.IMMEDIATE)).into(ivCategoria);
        }

        // This line runs only after the guard above has confirmed a start position, a menu model
        // and a non-empty list, so the adapter always gets at least one product.
        populateMyAdapter(rootView);

    }

    /**
     * Configures the DiscreteScrollView and binds the adapter. This fragment is passed as the
     * click listener, so every card action arrives in the on* methods below.
     */
    private void populateMyAdapter(View rootView) {
        clCarrossel = (CoordinatorLayout) rootView.findViewById(R.id.cl_carrossel);
        scrollView = (DiscreteScrollView) rootView.findViewById(R.id.picker);
        scrollView.setSlideOnFling(true);
        // With slide-on-fling enabled, 2400 is the fling velocity threshold the library uses, and
        // each item transition lasts 250 ms.
        scrollView.setSlideOnFlingThreshold(2400);
        scrollView.setItemTransitionTimeMillis(250);
        // The centred card is drawn at scale 1.15, and cards moving away shrink toward 0.95, both
        // around the card centre.
        scrollView.setItemTransformer(new ScaleTransformer.Builder()
                .setMaxScale(1.15f)
                .setMinScale(0.95f)
                .setPivotX(Pivot.X.CENTER)
                .setPivotY(Pivot.Y.CENTER)
                .build());
        scrollView.setAdapter(new DiscreteScrollViewAdapterSpecificProduct(myGetActivity(),productList,urlCategoriaDefault,this));

        scrollView.scrollToPosition(posicao);
    }

    /**
     * Plain card taps, add-on taps, long-press removals and adapter errors are accepted from the
     * adapter but trigger nothing here.
     */
    @Override
    public void onItemClick(SpecificProduct obj, int position) {

    }

    @Override
    public void onAdicional(SpecificProduct obj, int position) {

    }

    /**
     * Adds one unit of the tapped product. An anonymous user is sent to the login screen and
     * nothing is added, and a closed place only shows an error. Otherwise verificarOutrosPedidos
     * decides whether the item may join the cart or whether the delivery timer screen opens
     * instead.
     */
    @Override
    public void onItemAdded(SpecificProduct SpecificProduct, int position) {
        if(!SocialPlaceApp.getGlobalContext().isUserLoggedIn()){
            Intent it = new Intent(myGetActivity(), ActivityLogin.class);
            startActivity(it);
            return;
        }
        if (!PlaceModel.verifyIsOpenForDeliveryOrAgendaOrComanda(placeModel)) {
            showDialogErro(getResources().getString(R.string.estabelecimento_indisponivel_momento, getResources().getString(R.string.app_name)));
            return;
        }

        verificarOutrosPedidos(position, placeModel, new CallbackVerificarOutrosPedidos() {
            @Override
            public void onNovoItemPodeSerAdicionado(final int position) {
                // The address check below reads currentCase only after chooseCase reports a choice
                // through this listener.
                chooseCase(placeModel, false, null, new OnCaseChoosedListener() {
                    @Override
                    public void onCaseChoosed() {
                        // Runs after a successful address check and calls the enclosing
                        // onCaseChoosed again. Example: atendeBairro is 0, the check succeeds and
                        // sets it to 1, and the second pass skips the check and adds the product.
                        CallbackOnEnderecoAtendeAdicionarItem callbackOnEnderecoAtendeAdicionarItem = new CallbackOnEnderecoAtendeAdicionarItem() {
                            @Override
                            public void onEnderecoAtendeAdicionarItem() {
                                onCaseChoosed();
                            }
                        };

                        // With case 4 the address is never checked. For other cases, 0 and 2 both
                        // start the check and return, which leaves the add to the callback or to a
                        // later tap; only 1 falls through to the add.
                        if (currentCase != 4) {
                            if (atendeBairro == 0) {
                                verificaAtendimentoComOpcoesDeEndereco(callbackOnEnderecoAtendeAdicionarItem);
                                return;
                            } else if (atendeBairro == 2) {
                                verificaAtendimentoComOpcoesDeEndereco(callbackOnEnderecoAtendeAdicionarItem);
                                return;
                            } else if (atendeBairro == 1) {
                                //não faz nada
                            }
                        }


                        // Uses the position handed back by verificarOutrosPedidos, which shadows
                        // the outer parameter, and reads the product from productList rather than
                        // using the object the adapter passed.
                        SpecificProduct specificProduct = productList.get(position);

                        //confere se o produto possui combos para serem escolhidos
                        if (specificProduct.getCombosession_list() != null && !specificProduct.getCombosession_list().isEmpty()) {
                            // vai para tela de combos escolha
                            Bundle args = new Bundle();
                            // A product with combo sessions is not written to the cart here.
                            // Instead the place, menu, product and case go to
                            // FragmentComboMenuItem as arguments.
                            args.putSerializable("place_model", placeModel);
                            args.putSerializable("menu_model", menuModel);
                            args.putSerializable("product_model", specificProduct);
                            args.putInt("current_case", currentCase);

                            FragmentComboMenuItem fragment = new FragmentComboMenuItem();
                            fragmentCallback.requestFragment(fragment, args);
                        } else {
                            //chama método genérico para inserir dado no banco.
                            SearchLocalUtils.addOrIncreaseItemTable(myGetActivity(), placeModel, specificProduct,
                                    productList, position, currentCase, null, new CallbackCarrinho() {
                                        @Override
                                        public void onAction() {
                                            // A cart callback may arrive after the view is gone,
                                            // so the cards are refreshed only while scrollView and
                                            // its adapter exist; showCarrinhoIfNeed then updates
                                            // the cart display.
                                            if (scrollView != null && scrollView.getAdapter() != null) {
                                                scrollView.getAdapter().notifyDataSetChanged();
                                                showCarrinhoIfNeed();
                                            }
                                        }
                                    });
                        }
                    }
                });
            }

            @Override
            public void onAbrirTemporizador() {
                // The other-orders check can send the user to the delivery timer screen instead of
                // adding the item.
                fragmentCallback.requestFragment(FragmentTemporizadorDelivery.newInstance(),null);
            }
        });
    }

    /**
     * Removes one unit without the login or open-hours checks, then refreshes the cards the same
     * way an add does.
     */
    @Override
    public void onItemRemoved(SpecificProduct SpecificProduct, int position) {
        SearchLocalUtils.removeItemTable(SpecificProduct, currentCase, new CallbackCarrinho() {
            @Override
            public void onAction() {
                if(scrollView!=null && scrollView.getAdapter()!=null){
                    scrollView.getAdapter().notifyDataSetChanged();
                    showCarrinhoIfNeed();
                }
            }
        });
    }

    /**
     * A long press opens a quantity popup, but only for products without combo sessions; for combo
     * products nothing happens after the login check. The open-hours check runs before the popup
     * is shown.
     */
    @Override
    public void onItemAddedLongClick(final SpecificProduct SpecificProduct, final int position) {
        if(!SocialPlaceApp.getGlobalContext().isUserLoggedIn()){
            Intent it = new Intent(myGetActivity(), ActivityLogin.class);
            startActivity(it);
            return;
        }
        if(SpecificProduct.getCombosession_list()==null || SpecificProduct.getCombosession_list().isEmpty()){
            if (!PlaceModel.verifyIsOpenForDeliveryOrAgendaOrComanda(placeModel)) {
                showDialogErro(getResources().getString(R.string.estabelecimento_indisponivel_momento, getResources().getString(R.string.app_name)));
                return;
            }
            //adciociona o popup para n de itens para adiconar
            SearchLocalUtils.longClickPopup(SpecificProduct,menuModel,myGetActivity(),myGetActivity().getLayoutInflater(),
                    new SearchLocalUtils.PopupQuantCallback() {
                        @Override
                        public void OnQuantidadeEscolhida(final int quantidade) {
                            //remove se ja possui pedidos
                            if (quantidade == 0) {
                                // Quantity 0 deletes every unit of this product from the cart for
                                // the current case. A failure is printed and logged, and the
                                // carousel is not refreshed.
                                try {
                                    //deleta o produto
                                    SearchLocalUtils.removeAllItemTable(SpecificProduct,
                                            currentCase,
                                            new CallbackCarrinho() {
                                                @Override
                                                public void onAction() {
                                                    if (scrollView != null && scrollView.getAdapter() != null) {
                                                        scrollView.getAdapter().notifyDataSetChanged();
                                                        showCarrinhoIfNeed();
                                                    }
                                                }
                                            });
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    Crashlytics.logException(ex);
                                }

                                //se positivo ou colocar ou atualizar a quantidade
                            } else if (quantidade > 0) {
                                //se ainda n existe : colocar

                                verificarOutrosPedidos(position, placeModel, new CallbackVerificarOutrosPedidos() {
                                    // A positive quantity goes through the same chain as a single
                                    // tap (other orders, case choice, address check) before it is
                                    // applied. Negative values match neither branch and are
                                    // ignored.
                                    @Override
                                    public void onNovoItemPodeSerAdicionado(final int position) {
                                        chooseCase(placeModel, false, null, new OnCaseChoosedListener() {
                                            @Override
                                            public void onCaseChoosed() {
                                                CallbackOnEnderecoAtendeAdicionarItem callbackOnEnderecoAtendeAdicionarItem = new CallbackOnEnderecoAtendeAdicionarItem() {
                                                    @Override
                                                    public void onEnderecoAtendeAdicionarItem() {
                                                        // The same re-entry as in onItemAdded: after a
                                                        // successful address check this listener runs again
                                                        // with atendeBairro at 1. The quantity captured from
                                                        // the popup is still in scope, so it is applied on
                                                        // that pass.
                                                        onCaseChoosed();
                                                    }
                                                };

                                                if (currentCase != 4) {
                                                    if (atendeBairro == 0) {
                                                        verificaAtendimentoComOpcoesDeEndereco(callbackOnEnderecoAtendeAdicionarItem);
                                                        return;
                                                    } else if (atendeBairro == 2) {
                                                        verificaAtendimentoComOpcoesDeEndereco(callbackOnEnderecoAtendeAdicionarItem);
                                                        return;
                                                    } else if (atendeBairro == 1) {
                                                        //não faz nada
                                                    }
                                                }

                                                SpecificProduct tempSpecificProduct = productList.get(position);

                                                // The product is read again from productList at the
                                                // position returned by the other-orders check, and
                                                // the chosen quantity is passed with it.
                                                SearchLocalUtils.addOrIncreaseItemTableQuant(myGetActivity(), placeModel, tempSpecificProduct,
                                                        quantidade, productList, position, currentCase, null, new CallbackCarrinho() {
                                                            @Override
                                                            public void onAction() {
                                                                if (scrollView != null && scrollView.getAdapter() != null) {
                                                                    scrollView.getAdapter().notifyDataSetChanged();
                                                                    showCarrinhoIfNeed();
                                                                }
                                                            }
                                                        });
                                            }
                                        });
                                    }

                                    @Override
                                    public void onAbrirTemporizador() {
                                        fragmentCallback.requestFragment(FragmentTemporizadorDelivery.newInstance(),null);
                                    }
                                });


                            }
                        }
                    });
        }
    }

    @Override
    public void onItemRemovedLongClick(SpecificProduct SpecificProduct, int position) {
    }

    /**
     * Favoriting needs a login but not an open place. Its callback only redraws the cards and does
     * not call showCarrinhoIfNeed.
     */
    @Override
    public void onFavorite(SpecificProduct SpecificProduct, int position) {
        if(!SocialPlaceApp.getGlobalContext().isUserLoggedIn()){
            Intent it = new Intent(myGetActivity(), ActivityLogin.class);
            startActivity(it);
            return;
        }
        //guarda informação atribuida a produto favorit
        SearchLocalUtils.onItemFavorite(SpecificProduct, new CallbackCarrinho() {
            @Override
            public void onAction() {
                if(scrollView!=null && scrollView.getAdapter()!=null){
                    scrollView.getAdapter().notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Casts the host to ActivityMain, so this fragment must be shown only inside that activity, or
     * the cast throws ClassCastException.
     */
    public void onBackPressed() {
        ((ActivityMain)getActivity()).onBackPressed();

    }

    @Override
    public void onMyRecyclerViewError(SpecificProduct specificProduct, int position) {

    }

    /**
     * Checks whether the place serves the user's address while a progress dialog is shown, and
     * each outcome hides it. Success sets atendeBairro to 1 and resumes the pending add. A change
     * of address or a cancel sets it to 0, and an error hands control to
     * fragmentCallback.requestSuicide.
     */
    void verificaAtendimentoComOpcoesDeEndereco(final CallbackOnEnderecoAtendeAdicionarItem callbackOnEnderecoAtendeAdicionarItem) {
        showProgressDialog(true, "Verificando \u00e1rea de atendimento...");
        AddressUtil.verificaAtendimentoComOpcoesDeEndereco(myGetActivity(), placeModel, new CallbackVerificarEndereco() {
            @Override
            public void onSucess() {
                showProgressDialog(false, null);
                // atendeBairro must be set to 1 before the callback runs, because the callback
                // re-enters onCaseChoosed, which would otherwise start this check again.
                atendeBairro= 1;
                if (callbackOnEnderecoAtendeAdicionarItem != null) {
                    callbackOnEnderecoAtendeAdicionarItem.onEnderecoAtendeAdicionarItem();
                }
            }

            @Override
            public void onChangeAddress() {
                showProgressDialog(false, null);
                //não atende o endereço
                atendeBairro= 0;
                // atendeBairro stays at 0 here, so if the address screen closes without RESULT_OK,
                // the next add tap repeats the whole check.
                Intent intent = new Intent(myGetActivity(), ActivityMeusEnderecos.class);
                startActivityForResult(intent, REQUEST_CHANGE_ADDRESS); // espera ele terminar e roda o processo novamente pelo onResult()
            }

            @Override
            public void onChangeAddressFirstTime() {
                showProgressDialog(false, null);
                atendeBairro= 0;
                Intent intent = new Intent(myGetActivity(), ActivityMeusEnderecos.class);
                // Only this path sets the ir_para_cadastro extra to true; onChangeAddress starts
                // the same screen without extras.
                intent.putExtra("ir_para_cadastro", true);
                startActivityForResult(intent, REQUEST_CHANGE_ADDRESS); // espera ele terminar e roda o processo novamente pelo onResult()

            }

            @Override
            public void onCanceled() {
                showProgressDialog(false, null);
                // Cancelling drops the pending item, and the next add tap starts the check over.
                atendeBairro= 0;
            }

            @Override
            public void onError(String message) {
                showProgressDialog(false, null);
                fragmentCallback.requestSuicide();
            }
        });

    }

    private void finish() {
        fragmentCallback.requestFragment(FragmentListOfPlaces.newInstance(),null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CHANGE_ADDRESS && resultCode == Activity.RESULT_OK) {
            // The re-check has no pending-add callback, so success only sets atendeBairro to 1.
            // The user must tap add again, and that tap then skips the check unless currentCase is
            // 4.
            verificaAtendimentoComOpcoesDeEndereco(null);
        }

    }
}
