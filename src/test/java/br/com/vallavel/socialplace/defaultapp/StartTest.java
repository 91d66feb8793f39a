package br.com.vallavel.socialplace.defaultapp;

import android.app.Activity;

import org.junit.Test;

import br.com.vallavel.socialplace.AppTestBase;
import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.TutorialActivity;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentListOfPlaces;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void firstUseShowsTheTutorialThenThePlacesNearMe() {
        Activity tutorial = launch();
        assertTrue(tutorial instanceof TutorialActivity);
        tutorial.findViewById(R.id.btn_pular).performClick();
        final Activity main = follow();
        idleUntil(() -> texts(main).contains("Cantina Bella Napoli"));
        assertTrue(topFragment(main) instanceof FragmentListOfPlaces);
        // the 85 km away restaurant of the data is not near
        assertFalse(texts(main).contains("Churrascaria Campinas"));

        // the tutorial shows once: the next start goes straight to the places
        assertFalse(app().isUserFirstTime());
    }
}
