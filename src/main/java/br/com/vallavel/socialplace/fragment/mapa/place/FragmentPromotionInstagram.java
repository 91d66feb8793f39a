/*
 * Shows a promotion's Instagram link in a JavaScript-enabled WebView under a custom action bar
 * titled with the promotion's restaurant name. onCreate picks the promotion from the arguments: a
 * non-empty restaurant-id string wins and yields a model holding only that id, otherwise the
 * serializable promotionID argument is used. onCreateView then sets up the action bar and the
 * WebView, both of which read that promotion.
 */
package br.com.vallavel.socialplace.fragment.mapa.place;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.ActivityMain;
import br.com.vallavel.socialplace.fragment.FragmentBase;
import br.com.vallavel.socialplace.services.model.PromotionModel;

import java.io.Serializable;

public class FragmentPromotionInstagram extends FragmentBase{


    /**
     * Argument key for a restaurant id string; when present and non-empty it takes precedence over
     * promotionID.
     */
    public static final String BUNDLE_RESTAURANT_ID = "restaurantId";

    private WebView webView;
    private PromotionModel promotion;

    public static FragmentPromotionInstagram newInstance(Object promotionID) {
        FragmentPromotionInstagram fragment = new FragmentPromotionInstagram();

        //ARGUMENTOS
        Bundle args = new Bundle();

        // With a null promotionID the Bundle is set empty, and onCreate leaves the promotion null.
        if (promotionID != null) {
            args.putSerializable("promotionID", (Serializable) promotionID);
        }
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is used without a null check, which holds for instances from newInstance
        // because it always sets a bundle.
        String restaurantIdBundle = getArguments().getString(BUNDLE_RESTAURANT_ID,null);

        if(restaurantIdBundle == null || restaurantIdBundle.isEmpty()){
            try {
                // A value that is not a PromotionModel makes the cast throw, and the catch leaves
                // promotion null.
                if (getArguments().getSerializable("promotionID") != null) {
                    promotion = (PromotionModel) getArguments().getSerializable("promotionID");
                }
            }catch (Exception e){
                promotion = null;
            }

        }else{
            promotion = new PromotionModel();
            // Only the id is set; every other field keeps what PromotionModel's no-argument
            // constructor leaves.
            promotion.set_id(restaurantIdBundle);
        }

    }

    @Override
    protected void setUpActionBar() {
        //PEGAR CUSTOMVIEW
        actionBar.setCustomView(R.layout.actionbar_cadastro);

        //PEGAR BOTAO VOLTAR
        final ImageButton ibVoltar = (ImageButton) actionBar.getCustomView().findViewById(R.id.ib_voltar);
        ibVoltar.setVisibility(View.VISIBLE);

        //METODO DE CLICAR NO BOTAO
        ibVoltar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back asks the host, through the fragment callback, to remove this fragment.
                fragmentCallback.requestSuicide();
            }

        });

        //ALTERAR O TEXTO DA ACTIONBAR
        TextView tv = (TextView) actionBar.getCustomView().findViewById(R.id.tv_actionbar_cadastro);
        tv.setText(promotion.getRestaurant_details().getRestaurantname());
    }

    @Override
    protected void reloadActionBar() {
        //RECUPERAR ACTIONBAR
        if (actionBar == null)
            actionBar = ActivityMain.actionBar;

        //SE AINDA POSSUIR A ACTIONBAR, MOSTRAR OU ESCONDER
        if (actionBar != null) {
            if(showActionBar && !actionBar.isShowing())
                actionBar.show();

            if(!showActionBar && actionBar.isShowing())
                actionBar.hide();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view returned by super is discarded; this fragment's own layout is inflated instead.
        View view = inflater.inflate(R.layout.fragment_promotion_instagram, container, false);

        initViews(view, savedInstanceState);

        return view;
    }

    private void initViews(View view, Bundle savedInstanceState) {
        setUpActionBar();

        webView = (WebView) view.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.loadUrl(promotion.getInstagram_link());
        // With a WebViewClient set, links followed inside the page load in this WebView instead of
        // being handed to another app.
        webView.setWebViewClient(new WebViewClient());
    }
}
