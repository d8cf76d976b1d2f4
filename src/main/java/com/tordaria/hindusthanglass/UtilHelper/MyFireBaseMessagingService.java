/*
 * Receives Firebase Cloud Messaging callbacks and turns them into system notifications that open
 * ActivitySplash, and sends a refreshed device token to the server when a user is signed in. Data
 * messages are parsed as JSON, while notification messages use their body. Both paths end in
 * displayCustomNotification, which builds a channel-based notification on Android O and later and
 * a plain one on earlier versions. The DBController field supplies the stored user: onNewToken
 * checks for the sl=1 row, and the upload reads username and type from it.
 */
package com.tordaria.hindusthanglass.UtilHelper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tordaria.hindusthanglass.ActivitySplash;
import com.tordaria.hindusthanglass.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFireBaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FireBase Service";
    /**
     * The helper is built during field initialisation with the service as context;
     * SQLiteOpenHelper opens no database until a query asks for one.
     */
    DBController controller = new DBController(this);
    /**
     * Cached together with mChannel for the life of this service instance, so the channel is
     * created at most once per instance.
     */
    private NotificationManager notifManager;
    private NotificationChannel mChannel;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        /**
         *Check if he message contains data payload
         **/
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            try {
                // The data map's string form is parsed as JSON; if it does not parse, the
                // exception is logged here and no notification is made from the data payload.
                JSONObject json = new JSONObject(remoteMessage.getData().toString());
                handleDataMessage(json);
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }

        /**
         *Check if he message contains notification payload
         **/
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());

            // A notification payload is shown under the app name with its body as text, in
            // addition to any notification already made from the data payload above.
            Intent intent = new Intent(this, ActivitySplash.class);
            displayCustomNotification(getString(R.string.app_name), remoteMessage.getNotification().getBody(), intent);
        }

    }

    private void handleDataMessage(JSONObject json) {
        Log.e(TAG, "push json: " + json.toString());

        try {
            // Expects a nested data object holding title, message, is_background, image, timestamp
            // and payload; any missing key throws JSONException and nothing is shown. Only title
            // and message reach the notification.
            JSONObject data = json.getJSONObject("data");

            String title = data.getString("title");
            String message = data.getString("message");
            boolean isBackground = data.getBoolean("is_background");
            String imageUrl = data.getString("image");
            String timestamp = data.getString("timestamp");
            JSONObject payload = data.getJSONObject("payload");

            Log.e(TAG, "title: " + title);
            Log.e(TAG, "message: " + message);
            Log.e(TAG, "isBackground: " + isBackground);
            Log.e(TAG, "payload: " + payload.toString());
            Log.e(TAG, "imageUrl: " + imageUrl);
            Log.e(TAG, "timestamp: " + timestamp);

            Intent intent = new Intent(this, ActivitySplash.class);

            displayCustomNotification(title, message, intent);

        } catch (JSONException e) {
            Log.e(TAG, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    @Override
    public void onNewToken(String s) {
        Log.d(TAG, "Refreshed token received");

        // The token is sent only when the personal table holds the sl=1 row written by
        // insertPersonal; otherwise this callback does not send it.
        if (controller.isPersonExists("1")) {
            sendRegistrationToServer(s);
        }

    }

    private void sendRegistrationToServer(final String token) {
        Log.e(TAG, "sendRegistrationToServer");

        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://www.appserver.example/app_est/token.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.v("PushResponse", response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v("PushResponse", String.valueOf(error.getMessage()));
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mob", controller.getPersonUsername());
                params.put("typ", controller.getUserType());
                params.put("token", token);
                return params;
            }
        };

        // The request goes onto the shared RequestHandler queue, and its response or error is only
        // logged.
        RequestHandler.getInstance(this).addToRequestQueue(strReq);
    }

    private void displayCustomNotification(String title, String message, Intent resultIntent) {
        if (notifManager == null) {
            notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            if (mChannel == null) {
                // Channel id "0" is fixed, and its name and description come from the first
                // notification this instance shows; later calls reuse the channel unchanged.
                mChannel = new NotificationChannel("0", title, NotificationManager.IMPORTANCE_HIGH);
                mChannel.setDescription(message);
                mChannel.enableVibration(true);
                notifManager.createNotificationChannel(mChannel);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "0");
            // setFlags replaces the flag added above, leaving CLEAR_TOP and SINGLE_TOP, so an
            // ActivitySplash already on top is reused instead of stacked.
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // FLAG_ONE_SHOT lets this pending intent be sent only once; request code 1251 is the
            // same on both branches.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 1251, resultIntent, PendingIntent.FLAG_ONE_SHOT);
            builder.setContentTitle(title)
                    .setSmallIcon(getNotificationIcon())
                    .setContentText(message)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                    .setBadgeIconType(Notification.BADGE_ICON_LARGE)
                    .setContentIntent(resultPendingIntent)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            Notification notification = builder.build();

            // The notification id is always 0 on this path, so each new notification replaces the
            // one still showing.
            notifManager.notify(0, notification);
        } else {

            resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 1251, resultIntent, PendingIntent.FLAG_ONE_SHOT);
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setColor(ContextCompat.getColor(getBaseContext(), R.color.colorPrimary))
                    .setSound(soundUri)
                    .setSmallIcon(getNotificationIcon())
                    .setContentIntent(resultPendingIntent)
                    .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(message));

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Id 1251 is fixed here as well, so on older devices a newer notification replaces the
            // previous one.
            notificationManager.notify(1251, mBuilder.build());
        }
    }

    /**
     * Returns the launcher mipmap on every API level.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.mipmap.ic_launcher : R.mipmap.ic_launcher;
    }

}
