/*
 * Opens two simple screens directly with their intents. One test checks that the profile screen
 * loads the profile page for the id in its extra. The other checks that the bill-paid screen shows
 * its thanks and closes on its button.
 */
package br.com.vallavel.socialplace.activity;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;

import java.io.Serializable;

import br.com.vallavel.socialplace.AppTestBase;
import br.com.vallavel.socialplace.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityFacebookAndParabensTest extends AppTestBase {

    @Test
    public void facebookShowsTheProfileOfTheIdItIsGiven() {
        // as the person's profile opens it (ActivityBase.openActivity with a Serializable value)
        Activity facebook = start(ActivityFacebook.class, new Intent().putExtra("bundle_id_facebook", (Serializable) "1000000000000001"));
        WebView web = (WebView) facebook.findViewById(R.id.webView);
        // The page URL is the fixed profile address with the given id appended.
        assertEquals("https://www.facebook.com/1000000000000001", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void billPaidThanksAndCloses() {
        Activity parabens = start(ActivityParabensContaPaga.class, new Intent());
        assertTrue(texts(parabens).contains("Sua conta foi paga com sucesso"));
        parabens.findViewById(R.id.btn_parabens_voltar).performClick();
        // The back button only finishes the screen; it starts nothing new.
        assertTrue(parabens.isFinishing());
    }
}
