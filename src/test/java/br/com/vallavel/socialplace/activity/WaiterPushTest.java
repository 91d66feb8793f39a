/*
 * Hands a waiter push to the app's messaging service with a logged-in user and a launched app. It
 * then starts the intent saved in the notification, as a tap would, and checks that the home
 * screen forwards it to the waiter screen showing the name from the push.
 */
package br.com.vallavel.socialplace.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import br.com.vallavel.socialplace.AppTestBase;
import br.com.vallavel.socialplace.services.local.SocialPlaceFirebaseMessagingService;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WaiterPushTest extends AppTestBase {

    @Test
    public void tappingTheWaiterPushShowsWhoIsServing() {
        logIn();
        launch();
        Bundle data = new Bundle();
        data.putString("alert", "Seu garçom está a caminho.");
        data.putString("name", "Carlos");
        // `setupService` creates the service before the message is handed to it; the push data
        // holds only the alert text and a name.
        Robolectric.setupService(SocialPlaceFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // Starting the notification's saved intent stands in for the user's tap, which goes to the
        // home screen first.
        start(ActivityMain.class, shadowOf(notification.contentIntent).getSavedIntent());
        Activity shown = follow();
        assertTrue(shown instanceof ActivityAtendimentoGarcom);
        // The name carried by the push must be shown on the waiter screen.
        assertTrue(texts(shown), texts(shown).contains("Carlos"));
    }
}
