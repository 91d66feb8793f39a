/*
 * Shows one promotion and lets the user use it. The promotion comes from the arguments or, on a
 * deep link, is fetched by id after making sure the user is logged in. mostrarPromocao then fills
 * the views and the product list. Both the use button and each product row lead to escolherTipo,
 * which checks in turn that the place is open, that other orders allow a new item, and which order
 * type is chosen, before consuming the promotion or adding to the cart. listOfProducts is the list
 * the adapter holds, and it is refilled in place.
 */
package br.com.vallavel.socialplace.fragment.mapa.place;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.ActivityLogin;
import br.com.vallavel.socialplace.activity.ActivityMain;
import br.com.vallavel.socialplace.adapter.listadapter.RecyclerViewAdapterPromotionSpecificProduct;
import br.com.vallavel.socialplace.adapter.listadapter.RecyclerViewSpecificProductClickListener;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.mapa.place.delivery.FragmentTemporizadorDelivery;
import br.com.vallavel.socialplace.interfaces.CallbackCarrinho;
import br.com.vallavel.socialplace.interfaces.CallbackVerificarOutrosPedidos;
import br.com.vallavel.socialplace.models.place.SpecificProduct;
import br.com.vallavel.socialplace.services.api.PromotionService;
import br.com.vallavel.socialplace.services.model.ConsumedPromotionGuideModel;
import br.com.vallavel.socialplace.services.model.LocationModel;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.services.model.PromotionModel;
import br.com.vallavel.socialplace.utils.SearchLocalUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Promotion detail. Using it asks the order type (chooseCase with the promo texts): at the place
 * (comanda) the promotion is consumed and the timer opens with order type 5; delivery or booking
 * go through the promotion's products, added to the cart under this promotion's id.
 */
public class FragmentPromotion extends FragmentBaseEscolherTipoDoPedido implements RecyclerViewSpecificProductClickListener<SpecificProduct> {

    private static final String BUNDLE_PROMOTION = "bundle_promotion";
    private static final String BUNDLE_NEAR_RESTAURANT_ERROR_MSG = "near_restaurant_error_msg";
    /**
     * newInstance does not set this key; onCreate reads it from the arguments.
     */
    public static final String BUNDLE_PROMOGUIDE_ID_DEEPLINK = "promoguide_id_deeplink";
    /**
     * Request code for the login screen, started when a deep link arrives and no user is logged
     * in; onActivityResult matches it.
     */
    private static final int REQUEST_LOGIN = 781;
    /**
     * Shown when a request fails without a message of its own or returns no usable promotion.
     */
    private static final String MSG_ERRO_CONEXAO = "Ocorreu um problema na conexão. Tente mais tarde.";

    private PromotionModel promotion;
    private String nearRestaurantErrorMsg;
    private String promotionIdDeepLink;
    private final List<SpecificProduct> listOfProducts = new ArrayList<>();

    private CoordinatorLayout coordinatorLayout;
    private ImageView ivPhoto;
    private TextView tvPorcentagem, tvTipo, tvNome, tvEndereco, tvStatus, tvDistancia, tvAviso, tvConsumida, tvSemProdutos;
    private Button btnUsar, btnInstagram;
    private RecyclerView rvProdutos;
    private TextView tvActionBar;

    /**
     * promotion is null on the deep-link path, whose "promoguide_id_deeplink" bundle then replaces
     * these arguments.
     */
    public static FragmentPromotion newInstance(PromotionModel promotion, String nearRestaurantErrorMsg) {
        FragmentPromotion fragment = new FragmentPromotion();
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_PROMOTION, promotion);
        args.putString(BUNDLE_NEAR_RESTAURANT_ERROR_MSG, nearRestaurantErrorMsg);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Either value may be missing: promotion on the deep-link path, the deep-link id on
            // the normal one.
            promotion = (PromotionModel) args.getSerializable(BUNDLE_PROMOTION);
            nearRestaurantErrorMsg = args.getString(BUNDLE_NEAR_RESTAURANT_ERROR_MSG);
            promotionIdDeepLink = args.getString(BUNDLE_PROMOGUIDE_ID_DEEPLINK);
        }
    }

    @Override
    protected void setUpActionBar() {
        reloadActionBar();
        // Without an action bar, tvActionBar stays null and mostrarPromocao skips setting the
        // title.
        if (actionBar == null)
            return;
        actionBar.setCustomView(R.layout.actionbar_cadastro);
        ImageButton ibVoltar = (ImageButton) actionBar.getCustomView().findViewById(R.id.ib_voltar);
        ibVoltar.setVisibility(View.VISIBLE);
        ibVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentCallback.requestSuicide();
            }
        });
        tvActionBar = (TextView) actionBar.getCustomView().findViewById(R.id.tv_actionbar_cadastro);
        tvActionBar.setText("Promoção");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_promotion, container, false);
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.cl_promotion);
        ivPhoto = (ImageView) view.findViewById(R.id.iv_promotion_photo);
        tvPorcentagem = (TextView) view.findViewById(R.id.tv_promotion_porcentagem);
        tvTipo = (TextView) view.findViewById(R.id.tv_promotion_tipo);
        tvNome = (TextView) view.findViewById(R.id.tv_promotion_nome);
        tvEndereco = (TextView) view.findViewById(R.id.tv_promotion_endereco);
        tvStatus = (TextView) view.findViewById(R.id.tv_promotion_status);
        tvDistancia = (TextView) view.findViewById(R.id.tv_promotion_distancia);
        tvAviso = (TextView) view.findViewById(R.id.tv_promotion_aviso);
        tvConsumida = (TextView) view.findViewById(R.id.tv_promotion_consumida);
        tvSemProdutos = (TextView) view.findViewById(R.id.tv_promotion_sem_produtos);
        btnUsar = (Button) view.findViewById(R.id.btn_promotion_usar);
        btnInstagram = (Button) view.findViewById(R.id.btn_promotion_instagram);
        rvProdutos = (RecyclerView) view.findViewById(R.id.rv_promotion_produtos);

        // Same name as the list cell's image, for the shared-element transition.
        if (getArguments() != null && getArguments().getString(ActivityMain.BUNDLE_EXTRA_TRANSITION_NAME) != null)
            ViewCompat.setTransitionName(ivPhoto, getArguments().getString(ActivityMain.BUNDLE_EXTRA_TRANSITION_NAME));

        rvProdutos.setLayoutManager(new LinearLayoutManager(myGetActivity()));
        rvProdutos.setNestedScrollingEnabled(false);
        rvProdutos.setAdapter(new RecyclerViewAdapterPromotionSpecificProduct(myGetActivity(), this, listOfProducts));

        btnUsar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no product and position -1, the button only starts the order-type choice.
                escolherTipo(null, -1);
            }
        });
        btnInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentCallback.requestFragment(FragmentPromotionInstagram.newInstance(promotion), null);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpActionBar();

        // There are four paths: a promotion passed in is shown at once; with no promotion and no
        // deep-link id the fragment closes; for a logged-in user the promotion is fetched; anyone
        // else logs in first.
        if (promotion != null) {
            mostrarPromocao();
        } else if (TextUtils.isEmpty(promotionIdDeepLink)) {
            fragmentCallback.requestSuicide();
        } else if (SocialPlaceApp.getGlobalContext().isUserLoggedIn()) {
            carregarPromocao();
        } else {
            // Reading a promotion needs the user's token.
            startActivityForResult(new Intent(myGetActivity(), ActivityLogin.class), REQUEST_LOGIN);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN) {
            // A cancelled login and a result with no logged-in user both close the fragment.
            if (resultCode == Activity.RESULT_OK && SocialPlaceApp.getGlobalContext().isUserLoggedIn())
                carregarPromocao();
            else
                fragmentCallback.requestSuicide();
        }
    }

    private void carregarPromocao() {
        showProgressDialog(true, "Carregando promoção...");
        PromotionService.getPromotionToken(myGetActivity(), promotionIdDeepLink, new PromotionService.OnGetPromotion() {
            @Override
            public void onSucess(PromotionModel promotionModel) {
                showProgressDialog(false, null);
                // The answer may arrive after the fragment has left its activity; in that case
                // nothing more is touched.
                if (!isAdded())
                    return;
                promotion = promotionModel;
                // mostrarPromocao reads the restaurant details directly, so a promotion without
                // them is handled as an error here.
                if (promotion == null || promotion.getRestaurant_details() == null) {
                    showDialogErro(MSG_ERRO_CONEXAO);
                    fragmentCallback.requestSuicide();
                    return;
                }
                mostrarPromocao();
            }

            @Override
            public void onError(String msgErro) {
                showProgressDialog(false, null);
                if (!isAdded())
                    return;
                showDialogErro(TextUtils.isEmpty(msgErro) ? MSG_ERRO_CONEXAO : msgErro);
                fragmentCallback.requestSuicide();
            }
        });
    }

    private void mostrarPromocao() {
        PlaceModel place = promotion.getRestaurant_details();

        if (tvActionBar != null)
            tvActionBar.setText(place.getRestaurantname());

        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
        // The image path is appended to the API host. DiskCacheStrategy.ALL keeps both the
        // original and the resized image on disk.
        Glide.with(this).load("https://api.vendor.example:443/" + promotion.getImage()).apply(options).into(ivPhoto);

        tvPorcentagem.setText(promotion.getPromo_value() + "%");
        // Only the value "balcao" shows the counter label; any other value, including null, shows
        // delivery.
        tvTipo.setText("balcao".equals(promotion.getPlace()) ? R.string.promocao_tipo_balcao : R.string.promocao_tipo_delivery);
        tvNome.setText(place.getRestaurantname());
        tvEndereco.setText(place.getDistrict());

        if (PlaceModel.verifyIsOpenForDeliveryOrAgendaOrComanda(place)) {
            tvStatus.setTextColor(getResources().getColor(R.color.green_aceito_bg_tx_new));
            tvStatus.setText("ABERTO");
        } else {
            tvStatus.setTextColor(getResources().getColor(R.color.red_cancelado_tx_new));
            tvStatus.setText("FECHADO");
        }

        if (place.getCalculated() > 0.0) {
            // The value is in metres and is shown in km with one decimal in the default locale, so
            // 1530 becomes "1.5 km", or "1,5 km" under Portuguese. Zero or less hides the field.
            tvDistancia.setText(String.format("%.1f km", place.getCalculated() / 1000.0));
            tvDistancia.setVisibility(View.VISIBLE);
        } else {
            tvDistancia.setVisibility(View.GONE);
        }

        // The list's message for a user who is not near any restaurant.
        tvAviso.setText(nearRestaurantErrorMsg);
        tvAviso.setVisibility(TextUtils.isEmpty(nearRestaurantErrorMsg) ? View.GONE : View.VISIBLE);

        // A consumed promotion shows its notice and loses the use button; escolherTipo also
        // refuses it.
        tvConsumida.setVisibility(promotion.isConsumed() ? View.VISIBLE : View.GONE);
        btnUsar.setVisibility(promotion.isConsumed() ? View.GONE : View.VISIBLE);
        btnInstagram.setVisibility(TextUtils.isEmpty(promotion.getInstagram_link()) ? View.GONE : View.VISIBLE);

        carregarProdutos();
    }

    /**
     * The promotion's own products, sent with it.
     */
    private void carregarProdutos() {
        listOfProducts.clear();
        if (promotion.getProducts() != null)
            listOfProducts.addAll(promotion.getProducts());
        // The empty notice appears when the promotion has no products, including when the list is
        // null.
        tvSemProdutos.setVisibility(listOfProducts.isEmpty() ? View.VISIBLE : View.GONE);
        refreshRecyclerView();
    }

    /**
     * Runs for the "use" button (item null) and for each product added. At the place (comanda)
     * the promotion is consumed; otherwise the product, if any, goes to the cart.
     */
    private void escolherTipo(final SpecificProduct item, final int position) {
        // Returns silently, since the use button is already hidden for a consumed promotion.
        if (promotion == null || promotion.isConsumed())
            return;

        final PlaceModel place = promotion.getRestaurant_details();
        // A closed place stops both the button path and the product path before other orders are
        // checked.
        if (!PlaceModel.verifyIsOpenForDeliveryOrAgendaOrComanda(place)) {
            showDialogErro(getResources().getString(R.string.estabelecimento_indisponivel_momento, getResources().getString(R.string.app_name)));
            return;
        }

        // verificarOutrosPedidos either lets the item be added, which leads to the order-type
        // choice, or calls onAbrirTemporizador, which opens the timer screen instead.
        verificarOutrosPedidos(position, place, new CallbackVerificarOutrosPedidos() {
            @Override
            public void onNovoItemPodeSerAdicionado(int pos) {
                chooseCase(place, true, coordinatorLayout, new OnCaseChoosedListener() {
                    @Override
                    public void onCaseChoosed() {
                        // currentCase is read after the choice. At the place, the promotion is
                        // consumed even when the user tapped a product row.
                        if (currentCase == FragmentPlaceCardapioBase.CASE_COMANDA) {
                            consumirPromocao();
                        } else if (item != null) {
                            // The promotion's id is passed with the item, and refreshCarrinho
                            // redraws the rows and the cart afterwards.
                            SearchLocalUtils.addOrIncreaseItemTable(myGetActivity(), place, item, listOfProducts, position, currentCase, promotion.get_id(), refreshCarrinho());
                        } else {
                            Toast.makeText(myGetActivity(), "Adicione ao pedido os produtos da promoção.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onAbrirTemporizador() {
                fragmentCallback.requestFragment(FragmentTemporizadorDelivery.newInstance(), null);
            }
        });
    }

    /**
     * Asks the restaurant for the promotion at the user's table (comanda) and location; the
     * consumption is then followed on the timer as order type 5.
     */
    private void consumirPromocao() {
        LocationModel location = SocialPlaceApp.getGlobalContext().getLocationTrackerLastLocation();
        // When no location is known, 0,0 is sent.
        double lat = location != null ? location.getLat() : 0;
        double lng = location != null ? location.getLng() : 0;

        showProgressDialog(true, "Solicitando promoção...");
        // The table (comanda) stored in the app is sent with the request.
        PromotionService.consumePromotion(promotion.get_id(), lat, lng, SocialPlaceApp.getGlobalContext().getComanda(), new PromotionService.OnConsumedPromotion() {
            @Override
            public void onSucess(ConsumedPromotionGuideModel consumedPromotionModel) {
                showProgressDialog(false, null);
                SocialPlaceApp.getGlobalContext().setConsumedPromotionGuideModel(consumedPromotionModel);
                // Static flag on the promotions list, raised after each successful consumption.
                FragmentListOfPromotions.forceReloadConsumed = true;
                // The place and the CASE_PROMOGUIDE_BALCAO case are set before saveDelivery, and
                // the timer opens only after the save.
                SocialPlaceApp.getGlobalContext().getDeliveryUser().setPlaceModel(promotion.getRestaurant_details());
                currentCase = FragmentPlaceCardapioBase.CASE_PROMOGUIDE_BALCAO;
                SocialPlaceApp.getGlobalContext().saveDelivery(currentCase);
                fragmentCallback.requestFragment(FragmentTemporizadorDelivery.newInstance(), null);
            }

            @Override
            public void onError(String msgError) {
                showProgressDialog(false, null);
                showDialogErro(TextUtils.isEmpty(msgError) ? MSG_ERRO_CONEXAO : msgError);
            }
        });
    }

    private void refreshRecyclerView() {
        // rvProdutos is null until onCreateView has run.
        if (rvProdutos != null && rvProdutos.getAdapter() != null)
            rvProdutos.getAdapter().notifyDataSetChanged();
    }

    private CallbackCarrinho refreshCarrinho() {
        return new CallbackCarrinho() {
            @Override
            public void onAction() {
                // The rows are redrawn after the cart changed, then the cart is shown if needed.
                refreshRecyclerView();
                showCarrinhoIfNeed();
            }
        };
    }

    @Override
    public void onItemAdded(SpecificProduct item, int position) {
        escolherTipo(item, position);
    }

    @Override
    public void onItemAddedLongClick(SpecificProduct item, int position) {
        // A long press adds an item the same way a tap does.
        escolherTipo(item, position);
    }

    @Override
    public void onItemRemoved(SpecificProduct item, int position) {
        // A tap uses removeItemTable and a long press uses removeAllItemTable; both work on the
        // delivery user's current choice.
        SearchLocalUtils.removeItemTable(item, SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose(), refreshCarrinho());
    }

    @Override
    public void onItemRemovedLongClick(SpecificProduct item, int position) {
        SearchLocalUtils.removeAllItemTable(item, SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose(), refreshCarrinho());
    }

    /**
     * Row taps, favourites, extras and row errors do nothing on this screen.
     */
    @Override
    public void onItemClick(SpecificProduct item, int pos) {
    }

    @Override
    public void onFavorite(SpecificProduct item, int pos) {
    }

    @Override
    public void onAdicional(SpecificProduct item, int pos) {
    }

    @Override
    public void onMyRecyclerViewError(SpecificProduct item, int pos) {
    }
}
