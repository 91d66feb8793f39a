/*
 * Turns Firebase data messages into local notifications and records new push tokens.
 * onMessageReceived copies the data map into a Bundle, and sendNotification routes it by key, in a
 * fixed order, to one builder per kind: place notices, push promotions, delivery orders,
 * promoguides, waiter calls (alert) and, last, chat messages. Each builder opens ActivityMain with
 * extras specific to its kind. The delivery, promoguide, place and waiter notifications share
 * NOTIFICATION_ID_PEDIDOS, so a new one of those replaces whichever is showing. The push promotion
 * path starts the activity directly and posts nothing.
 */
package br.com.vallavel.socialplace.services.local;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.ActivityMain;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.models.chat.MessageModel;
import br.com.vallavel.socialplace.services.model.WaiterModel;

import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class SocialPlaceFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Set at the start of sendNotification. Every builder method reads it, so the builders must
     * only be reached through sendNotification.
     */
    private NotificationManager mNotificationManager;
    /**
     * Used only for chat notifications, so a chat notice can show alongside one of the other
     * kinds.
     */
    public static final int NOTIFICATION_ID = 1;
    /**
     * Shared by the promoguide, delivery, place and waiter notifications, so posting any of them
     * replaces the one currently shown.
     */
    public static final int NOTIFICATION_ID_PEDIDOS = 2;

    private static final int NOTIFICATION_IMPORTANCE = NotificationManager.IMPORTANCE_HIGH;

    /**
     * While true, every builder also sets the tap intent as a full-screen intent on API 21 and
     * above.
     */
    private static final boolean FULL_SCREEN_PRIORITY = true;

    public static final int NOTIFICATION_ID_FACEBOOK_ANALYTICS = 123;
    /**
     * Channel id given to every NotificationCompat.Builder in this class.
     */
    public static final String SP_CHANNEL = "SP_CHANNEL";


    /**
     * Called when a new token for the default Firebase project is generated.
     *
     * @param newToken The token used for sending messages to this
     * application instance.
     */
    @Override
    public void onNewToken(String newToken) {
        // The token goes to the Facebook SDK for its push registration and is then saved in the
        // app object. If the Facebook call throws, the save is skipped and only the log entry
        // remains.
        super.onNewToken(newToken);
        try {
            String refreshedToken = newToken;

            AppEventsLogger.setPushNotificationsRegistrationId(refreshedToken);

            SocialPlaceApp.getGlobalContext().saveFirebaseDeviceIdForPushNotifications(refreshedToken);

        } catch (Exception ex){
            Log.e("SPLACE", "Failed to complete token refresh", ex);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Check if message contains a data payload.
        Bundle bundle = new Bundle();
        // Only the data payload is read. A message with a notification part but no data yields an
        // empty bundle, and nothing is shown.
        if (remoteMessage.getData().size() > 0) {
            for (Map.Entry<String, String> stringStringEntry : remoteMessage.getData().entrySet()) {
                String key = stringStringEntry.getKey();
                String value = stringStringEntry.getValue();
                bundle.putString(key, value);
            }
        }

        // Exceptions from routing or building are logged to Logcat and Crashlytics instead of
        // propagating out of the service.
        if (!bundle.isEmpty()) {
            try {
                sendNotification(bundle);
            } catch (Exception e) {
                e.printStackTrace();

                Log.e("SPLACE", String.valueOf(e.getMessage()));
                Crashlytics.logException(e);
            }
        }
    }

    private void sendNotification(Bundle extra) {


        mNotificationManager = (NotificationManager) this.getSystemService(android.content.Context.NOTIFICATION_SERVICE);

        // Filled only on the chat path, which is reached when no earlier key matched.
        MessageModel messageModel = new MessageModel();

        if(extra != null) {

            // The first match returns, so the order of these checks matters. For example, {view:
            // "Places", type: "delivery"} goes to sendNotificationDefault, because view is checked
            // first and compared ignoring case.
            if(extra.getString("view") != null && extra.getString("view").equalsIgnoreCase("places")){
                sendNotificationDefault(extra);
                return;
            }

            // When a pushpromotion_id comes with a logged-in user who refuses Facebook offers,
            // this branch is skipped and the payload falls through to the type and alert checks
            // below.
            if(!TextUtils.isEmpty(extra.getString("pushpromotion_id"))){

                // Só abre a promoção se não houver usuário ou se ele aceitar ofertas do Facebook
                if(SocialPlaceApp.getGlobalContext().getUser_2() == null || SocialPlaceApp.getGlobalContext().getUser_2().isShow_facebook_offer()){
                    sendNotificationPushPromotion(extra);
                    return;
                }
            }

            if(extra.getString("type") != null && extra.getString("type").equalsIgnoreCase("delivery")){
                sendNotificationPedidos(extra);
                return;
            }

            //faz a notificacao de promoguide e deixa avaliar se houver avaliação
            if(extra.getString("type") != null && extra.getString("type").equalsIgnoreCase("promoguide")) {
                sendNotificationPromoGuide(extra);
                return;
            }

            // Any alert key, even one with an empty value, selects the waiter-call notification.
            if(extra.get("alert") != null){
                sendNotificationAtendimento(extra);
                return;
            }

            // Each chat field is copied only when non-empty and is otherwise left unset.
            if(!TextUtils.isEmpty(extra.getString("sender"))){
                messageModel.setSender(extra.getString("sender"));
            }
            if(!TextUtils.isEmpty(extra.getString("created"))){
                messageModel.setCreated(extra.getString("created"));
            }
            if(!TextUtils.isEmpty(extra.getString("sender_id"))){
                messageModel.setSender_id(extra.getString("sender_id"));
            }
            if(!TextUtils.isEmpty(extra.getString("chat_id"))){
                messageModel.setChat_id(extra.getString("chat_id"));
            }
            if(!TextUtils.isEmpty(extra.getString("message"))){
                messageModel.setMessage(extra.getString("message"));
            }
            if(!TextUtils.isEmpty(extra.getString("_id"))){
                messageModel.set_id(extra.getString("_id"));
            }
            if(!TextUtils.isEmpty(extra.getString("photo"))){
                messageModel.setPhoto(extra.getString("photo"));
            }

            // A true result from updateListOfChats suppresses the notification; only false posts
            // one.
            if(!TextUtils.isEmpty(messageModel.getMessage())){

                if(!SocialPlaceApp.getGlobalContext().updateListOfChats(messageModel)){
                    sendNotificationChat(messageModel);
                }
            }

        }

    }

    /**
     * The tap opens ActivityMain with the promoguide id and, when given, the restaurant_id under
     * bundle_push_place_avaliar. The body text comes from the text key.
     */
    private void sendNotificationPromoGuide(Bundle extra) {
        Intent notifyIntent = new Intent(this, ActivityMain.class);
        // SINGLE_TOP together with CLEAR_TOP lets an ActivityMain already on top receive the new
        // intent instead of being recreated.
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notifyIntent.putExtra("bundle_push_notification", true);
        notifyIntent.putExtra("bundle_push_PROMOGUIDE_id", extra.getString("promoguide"));
        if(extra.getString("restaurant_id") != null)
            notifyIntent.putExtra("bundle_push_place_avaliar", extra.getString("restaurant_id"));
        // Every PendingIntent in this class uses request code 0 and targets ActivityMain, so
        // Android treats them as one. FLAG_UPDATE_CURRENT therefore replaces the extras of any
        // earlier notification still pending with these.
        PendingIntent intent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(this, SP_CHANNEL);
        nBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
        nBuilder.setPriority(NotificationManager.IMPORTANCE_HIGH); // Set the priority of this notification, could be anything from LOW to HIGH
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            nBuilder.setSmallIcon(getNotificationIcon());
        } else {
            nBuilder.setSmallIcon(R.drawable.ic_launcher1);
        }
        nBuilder.setContentTitle(getResources().getString(R.string.app_name));
        // A missing text key leaves the content text and the expanded text null.
        nBuilder.setContentText(extra.getString("text"));
        nBuilder
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(extra.getString("text")));
        nBuilder.setAutoCancel(true);
        nBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        nBuilder.setColor(ContextCompat.getColor(SocialPlaceApp.getGlobalContext(), R.color.blue_default));
        nBuilder.setContentIntent(intent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && FULL_SCREEN_PRIORITY) {
            nBuilder.setFullScreenIntent(intent, true);
        }

        Notification notification = nBuilder.build();
        // These defaults bits are OR-ed onto the already built notification, adding vibration and
        // lights on top of what the builder set.
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.defaults |= Notification.PRIORITY_HIGH;

        mNotificationManager.notify(NOTIFICATION_ID_PEDIDOS, notification);
    }

    /**
     * Delivery-order notification: the same as the promoguide one, but it carries order_id as
     * bundle_push_delivery_order_id, plus the same optional restaurant_id.
     */
    private void sendNotificationPedidos(Bundle extra) {
        Intent notifyIntent = new Intent(this, ActivityMain.class);
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notifyIntent.putExtra("bundle_push_notification", true);
        notifyIntent.putExtra("bundle_push_delivery_order_id", extra.getString("order_id"));
        if(extra.getString("restaurant_id") != null)
            notifyIntent.putExtra("bundle_push_place_avaliar", extra.getString("restaurant_id"));
        PendingIntent intent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(this, SP_CHANNEL);
        nBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
        nBuilder.setPriority(NotificationManager.IMPORTANCE_HIGH); // Set the priority of this notification, could be anything from LOW to HIGH
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            nBuilder.setSmallIcon(getNotificationIcon());
        } else {
            nBuilder.setSmallIcon(R.drawable.ic_launcher1);
        }
        nBuilder.setContentTitle(getResources().getString(R.string.app_name));
        nBuilder.setContentText(extra.getString("text"));
        nBuilder
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(extra.getString("text")));
        nBuilder.setAutoCancel(true);
        nBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        nBuilder.setColor(ContextCompat.getColor(SocialPlaceApp.getGlobalContext(), R.color.blue_default));
        nBuilder.setContentIntent(intent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && FULL_SCREEN_PRIORITY) {
            nBuilder.setFullScreenIntent(intent, true);
        }

        Notification notification = nBuilder.build();
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.defaults |= Notification.PRIORITY_HIGH;

        mNotificationManager.notify(NOTIFICATION_ID_PEDIDOS, notification);
    }

    /**
     * Notification for view=places. The tap sets only bundle_push_default and carries no ids.
     */
    private void sendNotificationDefault(Bundle extra) {
        Intent notifyIntent = new Intent(this, ActivityMain.class);
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notifyIntent.putExtra("bundle_push_default", true);
        PendingIntent intent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(this, SP_CHANNEL);
        nBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            nBuilder.setSmallIcon(getNotificationIcon());
        } else {
            nBuilder.setSmallIcon(R.drawable.ic_launcher1);
        }
        nBuilder.setPriority(NotificationManager.IMPORTANCE_HIGH); // Set the priority of this notification, could be anything from LOW to HIGH
        nBuilder.setContentTitle(getResources().getString(R.string.app_name));
        nBuilder.setContentText(extra.getString("text"));
        nBuilder
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(extra.getString("text")));
        nBuilder.setAutoCancel(true);
        nBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        nBuilder.setColor(ContextCompat.getColor(SocialPlaceApp.getGlobalContext(), R.color.blue_default));
        nBuilder.setContentIntent(intent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && FULL_SCREEN_PRIORITY) {
            nBuilder.setFullScreenIntent(intent, true);
        }

        Notification notification = nBuilder.build();
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.defaults |= Notification.PRIORITY_HIGH;

        mNotificationManager.notify(NOTIFICATION_ID_PEDIDOS, notification);
    }

    private void sendNotificationAtendimento(Bundle extra){

        // Name and photo go into a WaiterModel extra only when non-empty. The alert text becomes
        // both the content text and the expanded text.
        WaiterModel waiterModel = new WaiterModel();
        if(!TextUtils.isEmpty(extra.getString("name"))){
            waiterModel.setName(extra.getString("name"));
        }
        if(!TextUtils.isEmpty(extra.getString("photo"))){
            waiterModel.setPhoto(extra.getString("photo"));
        }
        Intent notifyIntent = new Intent(this, ActivityMain.class);
        // Only CLEAR_TOP is set here, and setDefaults is not called. Vibration and lights still
        // come from the bits added after build.
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notifyIntent.putExtra("bundle_push_atendimento", waiterModel);
        PendingIntent intent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(this, SP_CHANNEL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            nBuilder.setSmallIcon(getNotificationIcon());
        } else {
            nBuilder.setSmallIcon(R.drawable.ic_launcher1);
        }
        nBuilder.setPriority(NotificationManager.IMPORTANCE_HIGH); // Set the priority of this notification, could be anything from LOW to HIGH
        nBuilder.setContentTitle(getResources().getString(R.string.app_name));
        nBuilder.setContentText(extra.getString("alert"));
        nBuilder
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(extra.getString("alert")));
        nBuilder.setAutoCancel(true);
        nBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        nBuilder.setColor(ContextCompat.getColor(SocialPlaceApp.getGlobalContext(), R.color.blue_default));
        nBuilder.setContentIntent(intent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && FULL_SCREEN_PRIORITY) {
            nBuilder.setFullScreenIntent(intent, true);
        }

        Notification notification = nBuilder.build();
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.defaults |= Notification.PRIORITY_HIGH;

        mNotificationManager.notify(NOTIFICATION_ID_PEDIDOS, notification);

    }
    /**
     * Needs both sender and message; the chat is saved locally before notifying, and the tap opens
     * ActivityMain, which opens the chat when logged in and the login otherwise.
     */
    private void sendNotificationChat(MessageModel messageModel) {


        // Both sender and message must be non-empty. With an empty sender, nothing is saved or
        // shown.
        if(!TextUtils.isEmpty(messageModel.getSender())&&!TextUtils.isEmpty(messageModel.getMessage())){
            SocialPlaceApp.getGlobalContext().saveChatLocal(messageModel);

            Intent notifyIntent = new Intent(this, ActivityMain.class);
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notifyIntent.putExtra("fromNotification", true);
            notifyIntent.putExtra("bundle_chat", messageModel);

            String messageToNotification = new String();

            // The shown text is the sender, a colon and the message; for example, sender "Loja"
            // and message "Olá" give "Loja: Olá".
            messageToNotification += messageModel.getSender() + ": " + messageModel.getMessage();

            PendingIntent intent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(this, SP_CHANNEL);
            nBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                nBuilder.setSmallIcon(getNotificationIcon());
            } else {
                nBuilder.setSmallIcon(R.drawable.ic_launcher1);
            }
            nBuilder.setPriority(NotificationManager.IMPORTANCE_HIGH); // Set the priority of this notification, could be anything from LOW to HIGH
            nBuilder.setContentTitle(getResources().getString(R.string.app_name));
            nBuilder.setContentText(messageToNotification);
            nBuilder
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(messageToNotification));
            nBuilder.setAutoCancel(true);
            nBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            nBuilder.setColor(ContextCompat.getColor(SocialPlaceApp.getGlobalContext(), R.color.blue_default));
            nBuilder.setContentIntent(intent);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && FULL_SCREEN_PRIORITY) {
                nBuilder.setFullScreenIntent(intent, true);
            }

            Notification notification = nBuilder.build();
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            notification.defaults |= Notification.PRIORITY_HIGH;

            // Chat uses NOTIFICATION_ID, so a new chat message replaces the previous chat
            // notification but none of the others.
            mNotificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    /**
     * Returns the white launcher icon from API 21 on and ic_launcher1 before. Every caller calls
     * it only on API 21 and above, so there it always yields the white icon.
     */
    private int getNotificationIcon() {
        int useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? 1 : 0;
        return useWhiteIcon == 1 ? R.drawable.ic_launcher_branco : R.drawable.ic_launcher1;
    }

    /**
     * Instead of posting a notification, this opens ActivityMain at once with the promotion id.
     * FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
     */
    private void sendNotificationPushPromotion(Bundle extra) {

        Intent intent = new Intent(this, ActivityMain.class);
        intent.putExtra("bundle_push_promotion_id", extra.getString("pushpromotion_id"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);

    }

}
