/*
 * Opens, one after another, each screen that exists only in the many-restaurants app. Each
 * `screen` call pairs a name with a block that reaches that screen and returns what shows it, and
 * `assertAllOpened` runs once at the end. The first three screens are reached logged out; the rest
 * follow `logIn`.
 */
package br.com.vallavel.socialplace.defaultapp;

import android.app.Activity;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.ScreensTestBase;
import br.com.vallavel.socialplace.activity.ActivityMain;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentListOfPlaces;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentListOfPromotions;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentPlaceCardapio;

/** The screens only the many-restaurants app has: the tutorial, the places near the user and their filters. */
public class DefaultAppScreensTest extends ScreensTestBase {

    @Test
    public void theScreensOfTheManyRestaurantsAppOpen() {
        // Two taps on "next" move the tutorial forward two pages before it is returned.
        screen("TutorialActivity", () -> {
            Activity tutorial = launch();
            tutorial.findViewById(R.id.btn_proximo).performClick();
            tutorial.findViewById(R.id.btn_proximo).performClick();
            return tutorial;
        });
        screen("FragmentListOfPlaces", () -> shown(main(), FragmentListOfPlaces.class));
        screen("ActivityFiltro", () -> {
            // The filter icon of the places list starts the filter activity, which `follow`
            // returns.
            shown(main(), FragmentListOfPlaces.class).getView().findViewById(R.id.ic_filtro).performClick();
            return follow();
        });
        // From here on the screens need a logged-in user.
        logIn();
        screen("FragmentPlaceCardapio from the list", () -> places("Cantina Bella Napoli"));
        screen("SocialPlaceSingleChoicePopup, SocialPlaceMultiChoicePopup", () -> {
            // Places the promotions fragment in the main activity to reach its filter bar.
            View filters = inMain(FragmentListOfPromotions.newInstance(), null).getView();
            // The city filter opens a single-choice dialog. Picking its option and confirming must
            // settle before the tags filter opens its multi-choice dialog, which is returned.
            filters.findViewById(R.id.container_minha_cidade).performClick();
            MaterialDialog city = (MaterialDialog) dialogWith(R.id.cb_escolha);
            city.findViewById(R.id.tv_escolha).performClick();
            city.getActionButton(DialogAction.POSITIVE).performClick();
            settle();
            filters.findViewById(R.id.container_tags).performClick();
            return dialogWith(R.id.cb_escolha);
        });
        assertAllOpened();
    }

    /** The menu of a place, opened by tapping it in the list of places near the user. */
    private ActivityMain places(String name) {
        ActivityMain main = main();
        // `tapRow` finds the row by its shown name, and `shown` waits until the place's menu
        // fragment is on top.
        tapRow(shown(main, FragmentListOfPlaces.class).getView().findViewById(R.id.lv_fragment_chats), name);
        shown(main, FragmentPlaceCardapio.class);
        return main;
    }
}
