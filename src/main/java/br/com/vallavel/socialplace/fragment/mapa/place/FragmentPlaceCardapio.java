/*
 * Builds the place screen's header on top of the base fragment's layout: a "me" button that opens
 * the profile or the login screen, and an icon switch between places and promotions. Flipping the
 * switch posts a shared runnable on a handler that, after a short delay, asks the fragment
 * callback for the promotions list. Both factory methods hide the action bar and pass the place id
 * as a serializable argument. onDestroyView cancels any pending run so the request cannot fire
 * once the view is gone.
 */
package br.com.vallavel.socialplace.fragment.mapa.place;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.ActivityLogin;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.configuration.FragmentMeuPerfil;

import com.polyak.iconswitch.IconSwitch;

import java.io.Serializable;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class FragmentPlaceCardapio extends FragmentPlaceCardapioBase {

    View ibEu;
    ImageView icFavActionBar;
    IconSwitch iconSwitch;
    TextView tvPlaces;
    TextView tvPromotions;
    ImageView iv_iconOfCenter;
    TextView tv_iconOfCenter;

    /**
     * Bound to the looper of the thread that constructs the fragment; it holds the single pending
     * run of mRunnable, which the switch listener and onDestroyView cancel by reference.
     */
    Handler mHandler = new Handler();

    /**
     * The place id must be Serializable or the cast throws ClassCastException; with a null id no
     * arguments are set at all, unlike the two-argument version, which always sets a bundle.
     */
    public static FragmentPlaceCardapio newInstance(Object placeId) {
        FragmentPlaceCardapio fragmentPlaceConstrutor = new FragmentPlaceCardapio();

        //ESCONDER ACTIONBAR
        fragmentPlaceConstrutor.showActionBar = false;

        //ARGUMENTOS
        Bundle args = new Bundle();
        if (placeId != null) {
            args.putSerializable("placeID", (Serializable) placeId);
            fragmentPlaceConstrutor.setArguments(args);
        }

        return fragmentPlaceConstrutor;
    }

    public static FragmentPlaceCardapio newInstance(Object placeId, String newSearch) {
        FragmentPlaceCardapio fragmentPlaceConstrutor = new FragmentPlaceCardapio();
        fragmentPlaceConstrutor.showActionBar = false;

        //ARGUMENTOS
        Bundle args = new Bundle();
        if (placeId != null)
            args.putSerializable("placeID", (Serializable) placeId);
        // A null or empty search string is left out, so anything reading "new_search" finds it
        // missing rather than empty.
        if (newSearch != null && !newSearch.isEmpty())
            args.putString("new_search", newSearch);
        fragmentPlaceConstrutor.setArguments(args);

        return fragmentPlaceConstrutor;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        initChildViews(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancels a switch run still waiting in its 500 ms window; without this it could call the
        // fragment callback after the view is destroyed.
        mHandler.removeCallbacks(mRunnable);
        super.onDestroyView();
    }

    private void initChildViews(View view) {
        // vActionBar and icBackActionBar are not declared in this class; on this screen the header
        // bar is shown while its back icon is hidden.
        vActionBar.setVisibility(View.VISIBLE);
        icBackActionBar.setVisibility(View.GONE);

        ibEu = view.findViewById(R.id.iv_places_eu);
        icFavActionBar = (ImageView) view.findViewById(R.id.iv_actionbar_mapa_locais_iconOfLeft);
        iconSwitch = (IconSwitch) view.findViewById(R.id.icon_switch);
        tvPlaces = (TextView) view.findViewById(R.id.tv_places);
        tvPromotions = (TextView) view.findViewById(R.id.tv_promo_guide);
        iv_iconOfCenter = (ImageView) view.findViewById(R.id.iv_actionbar_mapa_locais_iconOfCenter);
        tv_iconOfCenter = (TextView) view.findViewById(R.id.tv_actionbar_mapa_locais_iconOfCenter);

		/*
         * START: INIT VIEW
		 */
        ibEu = view.findViewById(R.id.iv_places_eu);
        icFavActionBar = (ImageView) view.findViewById(R.id.iv_actionbar_mapa_locais_iconOfLeft);
        iconSwitch = (IconSwitch) view.findViewById(R.id.icon_switch);
        tvPlaces = (TextView) view.findViewById(R.id.tv_places);
        tvPromotions = (TextView) view.findViewById(R.id.tv_promo_guide);
        iv_iconOfCenter = (ImageView) view.findViewById(R.id.iv_actionbar_mapa_locais_iconOfCenter);
        tv_iconOfCenter = (TextView) view.findViewById(R.id.tv_actionbar_mapa_locais_iconOfCenter);
		/*
		 * END: INIT VIEW
		 */

		/*
         * START: SETUP VIEW
		 */

        ibEu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openPerfil();
            }
        });

        icFavActionBar.setVisibility(View.GONE);
        iv_iconOfCenter.setImageResource(R.drawable.ic_action_bar_promotion);

        tv_iconOfCenter.setText("PROMOÇÕES");
        tv_iconOfCenter.setTextColor(getResources().getColor(R.color.blue_default));

        // Set before the listener is attached, so this initial LEFT state (places) schedules no
        // navigation.
        iconSwitch.setChecked(IconSwitch.Checked.LEFT);

        // TROCA PARA A LISTA DE PROMOCOES APOS A ANIMACAO DO SWITCH
        iconSwitch.setCheckedChangeListener(new IconSwitch.CheckedChangeListener() {
            @Override
            public void onCheckChanged(IconSwitch.Checked current) {
                // The 500 ms delay lets the switch animation finish before the fragment changes;
                // a new toggle replaces any run still pending.
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(mRunnable, 500L);
            }
        });

        // Places is styled as the active side, with bold font and full blue, while promotions gets
        // regular font and the transparent blue, matching the LEFT switch state.
        CalligraphyUtils.applyFontToTextView(tvPlaces, TypefaceUtils.load(myGetActivity().getAssets(), myGetActivity().getResources().getString(R.string.font_bold)));
        tvPlaces.setTextColor(getResources().getColor(R.color.blue_default));
        tvPlaces.setBackgroundResource(R.color.transparent);

        CalligraphyUtils.applyFontToTextView(tvPromotions, TypefaceUtils.load(myGetActivity().getAssets(), myGetActivity().getResources().getString(R.string.font_regular)));
        tvPromotions.setTextColor(getResources().getColor(R.color.blue_default_transparent));
        tvPromotions.setBackgroundResource(R.color.transparent);

        tvPromotions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the label flips the switch rather than requesting the promotions list
                // here; navigation is left to the switch's change listener.
                iconSwitch.toggle();
            }
        });

		/*
		 * END: SETUP VIEW
		 */

    }

    // BOTAO EU
    private void openPerfil() {
        // A logged-in user gets the profile fragment through the callback; anyone else is sent to
        // the login activity, whose result comes back under request code 601.
        if (SocialPlaceApp.getGlobalContext().isUserLoggedIn()) {
            fragmentCallback.requestFragment(FragmentMeuPerfil.newInstance(), null);
        } else {
            Intent it = new Intent(myGetActivity(), ActivityLogin.class);
            startActivityForResult(it, 601);
        }
    }

    Runnable mRunnable = new Runnable() {

        @Override
        public void run() {

            // Each run pushes a new promotions list fragment; removing the pending run in the
            // listener keeps two quick toggles within 500 ms down to one request.
            fragmentCallback.requestFragment(FragmentListOfPromotions.newInstance(), null);

        }
    };

}
