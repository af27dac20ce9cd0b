/*
 * Turns incoming Firebase data messages into status-bar notifications. The string form of the data
 * map is parsed as JSON, and its "msg" object becomes a GameMessage. Notifications must be
 * switched on in settings, and the title decides what passes: MSG with that setting alone, GIFT
 * and CHAT only when the application also allows notifications. A "rew" of 1 adds coins, a CHAT
 * title flags the launch intent, and prepareNotification builds a notification that opens
 * HomeActivity; errors go to ErrorHandler.
 */
package com.zalveren.poker.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zalveren.poker.utils.ErrorHandler;
import com.zalveren.poker.utils.GameMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        try {
            String from = null;
            // Only data payloads are handled; a message with just a notification part is logged
            // and then dropped at the null check.
            if (remoteMessage.getData().size() > 0) {
                Log.d(TAG, "Message data payload: " + remoteMessage.getData());
                from = remoteMessage.getData().toString();
            }

            if (remoteMessage.getNotification() != null) {
                Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            }

            if (from == null) {
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject(from);
                String msg = jsonObject.getJSONObject("msg").toString();

                boolean showChatLauncher = false;

                GameMessage gameMessage = GameMessage.parseJsonString(msg);
                gameMessage.setTimestamp(System.currentTimeMillis());

                // For example, with notifications on, title "MSG" passes at once, while "GIFT" or
                // "CHAT" pass only if the application also allows notifications. Any other title,
                // or notifications off, ends here.
                if (GameApplication.getInstance().getSettingsData().isShowNotifyOn() && gameMessage.getTitle().equalsIgnoreCase("MSG")) {

                } else if (GameApplication.getInstance().getSettingsData().isShowNotifyOn() && GameApplication.getInstance().isAllowNotifications()) {
                    if (gameMessage.getTitle().equalsIgnoreCase("GIFT") || gameMessage.getTitle().equalsIgnoreCase("CHAT")) {

                    } else {
                        return;
                    }
                } else {
                    return;
                }

                try {
                    jsonObject = new JSONObject(msg);

                    // A "rew" of 1 credits 20000 coins for each received message; a missing or
                    // non-integer field throws and is ignored, leaving the balance unchanged.
                    int rewards = jsonObject.getInt("rew");
                    if (rewards == 1) {
                        GameApplication.getInstance().getGameData().getGameBank().setAvailableCoins(GameApplication.getInstance().getGameData().getGameBank().getAvailableCoins() + 20000);
                    }
                } catch (Throwable t) {
                }

                try {
                    jsonObject = new JSONObject(msg);

                    String message = "";
                    if (jsonObject.has("message")) {
                        message = jsonObject.getString("message");
                    }

                    // A CHAT title sets the flag that becomes the CHAT extra on the launch intent.
                    if (jsonObject.has("title")) {
                        String name = jsonObject.getString("title");
                        if (name.equalsIgnoreCase("CHAT")) {
                            showChatLauncher = true;
                        }

                    }

                } catch (JSONException e) {
                    ErrorHandler.handleException(e);
                } catch (Exception e) {
                    ErrorHandler.handleException(e);
                }

                NotificationManager notificationManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
                // If building fails, prepareNotification returns null, the next line throws, and
                // the outer catch reports it without notifying.
                Notification note = prepareNotification(this, msg, showChatLauncher, gameMessage);

                // Auto cancel.
                note.flags |= Notification.FLAG_AUTO_CANCEL;

                // Play the default sound and blink the LED
                note.defaults |= Notification.DEFAULT_SOUND;
                // Green LED, 300 ms on and 1000 ms off.
                note.ledARGB = Color.GREEN;
                note.ledOnMS = 300;
                note.ledOffMS = 1000;
                note.flags |= Notification.FLAG_SHOW_LIGHTS;

                // Send to the status bar
                notificationManager.notify(R.id.notification_id, note);

            } catch (Throwable t) {
                ErrorHandler.handleException(t);
            }

        } catch (Throwable t) {
            ErrorHandler.handleException(t);
        }
    }

    /**
     * Builds a notification titled with the app name that opens HomeActivity. Raw text starting
     * with "NEW:" is shown as is and passed whole with a NEW extra; otherwise the GameMessage's
     * own message text is shown and passed as "msg".
     */
    private Notification prepareNotification(Context ctx, String message, boolean showChatLauncher, GameMessage gameMessage) {

        Notification notification = null;

        try {
            CharSequence contentTitle = ctx.getString(R.string.app_name);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);

            builder.setSmallIcon(R.drawable.icon);

            Intent launchIntent = new Intent(ctx, HomeActivity.class);

            if (message.startsWith("NEW:")) {
                launchIntent.putExtra("NEW", true);
                launchIntent.putExtra("msg", message);
            } else {
                message = gameMessage.getMessage();
                launchIntent.putExtra("msg", message);
            }

            launchIntent.putExtra("CHAT", showChatLauncher);
            // SINGLE_TOP with CLEAR_TOP reuses a HomeActivity already in the task by clearing the
            // screens above it, instead of starting a second copy.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // FLAG_UPDATE_CURRENT replaces the extras of an existing matching pending intent with
            // these, and FLAG_ONE_SHOT lets it fire only once.
            PendingIntent pi = PendingIntent.getActivity(ctx, 192837, launchIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            builder.setContentIntent(pi);
            builder.setContentTitle(contentTitle);
            builder.setContentText(message);

            notification = builder.build();
        } catch (Throwable t) {
            ErrorHandler.handleException(t);
        }

        return notification;
    }
}
