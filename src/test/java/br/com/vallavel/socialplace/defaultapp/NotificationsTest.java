package br.com.vallavel.socialplace.defaultapp;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import br.com.vallavel.socialplace.AppTestBase;
import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.ActivityMain;
import br.com.vallavel.socialplace.fragment.configuration.FragmentMeuPerfil;
import br.com.vallavel.socialplace.fragment.notification.FragmentNotification;
import br.com.vallavel.socialplace.services.api.FavoriteService;
import br.com.vallavel.socialplace.services.local.SocialPlaceFirebaseMessagingService;

import static org.robolectric.Shadows.shadowOf;

/**
 * Checks that a favourite from another user reaches the favourited user, both in the profile's
 * notifications and as a push. A helper logs in as João, favourites Maria through the app's
 * service and waits for success, then logs in as Maria. The push test feeds a message into the
 * messaging service and opens main with the intent of the notification it posted.
 */
public class NotificationsTest extends AppTestBase {

    /**
     * `MARIA` is the favourited user's id. `FAVORITED` is the text expected in her notifications.
     */
    static final String MARIA = "5d1a00000000000000000001", FAVORITED = "João Silva adicionou você aos favoritos.";

    /** João favourites Maria; the server notifies her. Then Maria logs in. */
    void joaoFavouritesMaria() {
        // Set by the success callback; the wait below blocks until it is true.
        final boolean[] done = new boolean[1];
        logIn("(11)91234-5678", "654321");
        FavoriteService.addUserFavorite(MARIA, new FavoriteService.OnFavoritar() {
            @Override
            public void onSucess() {
                done[0] = true;
            }

            @Override
            public void onError(String error) {
            }
        });
        idleUntil(() -> done[0]);
        logIn();
    }

    @Test
    public void notificationsFromTheProfile() {
        joaoFavouritesMaria();
        Activity tutorial = launch();
        tutorial.findViewById(R.id.btn_pular).performClick();
        final Activity main = follow();
        main.findViewById(R.id.iv_places_eu).performClick();
        idleUntil(() -> topFragment(main) instanceof FragmentMeuPerfil);
        main.findViewById(R.id.ll_meu_perfil_notificacoes).performClick();
        // The notifications open on a tab with nothing in it. The favourite is listed under the
        // people tab.
        idleUntil(() -> topFragment(main) instanceof FragmentNotification && texts(main).contains("Nenhuma notificação."));
        main.findViewById(R.id.bt_fragment_notifications_pessoas).performClick();
        idleUntil(() -> texts(main).contains(FAVORITED));
    }

    @Test
    public void theFavouritePushOpensTheNotifications() {
        joaoFavouritesMaria();
        launch();
        Bundle push = new Bundle();
        // The push data names the places view and carries the notification text.
        push.putString("view", "places");
        push.putString("text", FAVORITED);
        Robolectric.setupService(SocialPlaceFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push));
        // Takes the first posted notification and starts main with the intent saved in its
        // `contentIntent`, as tapping it would.
        Notification shown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        final Activity main = start(ActivityMain.class, shadowOf(shown.contentIntent).getSavedIntent());
        idleUntil(() -> topFragment(main) instanceof FragmentNotification);
        main.findViewById(R.id.bt_fragment_notifications_pessoas).performClick();
        idleUntil(() -> texts(main).contains(FAVORITED));
    }
}
