/*
 * Turns incoming GCM push messages into system notifications. Messages without a messageType carry
 * a JSON string under "data" and are parsed for an alert, while messages typed "bigPicture" carry
 * their fields as plain bundle entries. When a body, picture URL and deep link are all present,
 * both paths build a broadcast PendingIntent aimed at OpenPushNotificationReceiver, with the deep
 * link as its data and the original bundle as an extra, and enqueue a big-picture notification
 * through RemoteBigPictureNotificationService. If the payload has no alert object, a plain title
 * and body notification is shown through NotificationHelper instead.
 */
package com.zenrelio.keyboard.pushes;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.zenrelio.keyboard.app.main.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class RedrawMessagingService extends GcmListenerService {

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Every key is logged before routing, so messages that end up showing nothing still leave
        // a trace.
        logMessageParameters(data);
        String messageType = data.getString("messageType");
        // A non-null type other than "bigPicture" matches no case in the switch and shows nothing.
        if (messageType == null) {
            showPayloadNotification(this, data);
        } else {
            switch (messageType) {
                case "bigPicture":
                    showBigPictureNotification(data);
                    break;
            }
        }
    }

    private void logMessageParameters(Bundle data) {
        String dataDisplay = "";
        for (String key : data.keySet()) {
            // Each pair goes on its own indented line, so a key title with value Hi adds
            // "\n\ttitle=Hi".
            dataDisplay += String.format("\n\t%s=%s", key, data.get(key));
        }
        Log.d("RedrawMessagingService", String.format("Received message with parameters: %s", dataDisplay));
    }

    private void showPayloadNotification(Context context, Bundle bundle) {
        // These two variables record how far parsing got before an exception. jsonObject is set
        // once the outer JSON parses, and alertObject is set once the alert object is found. The
        // catch block reads them to pick the fallback.
        Object alertObject = null;
        Object jsonObject = null;
        Intent notificationIntent = new Intent(context, MainActivity.class);
        try {
            String rawData = bundle.getString("data");
            // Without a "data" string there is nothing to parse and no notification is shown.
            if (rawData == null) {
                return;
            }
            JSONObject payload = new JSONObject(rawData);
            jsonObject = payload;
            // getJSONObject throws JSONException when the key is absent or is not an object, which
            // sends control to the fallback below.
            JSONObject data = payload.getJSONObject("data");
            JSONObject alert = data.getJSONObject("alert");
            alertObject = alert;
            String body = alert.getString("body");
            String title = alert.getString("title");
            String pictureUrl = alert.getString("pictureUrl");
            String deepLink = alert.getString("deepLink");
            if (body != null && pictureUrl != null && deepLink != null) {
                // An explicit broadcast lets the receiver log the open before it starts the deep
                // link.
                Intent nI = new Intent(RedrawMessagingService.this, OpenPushNotificationReceiver.class);
                Uri uri = Uri.parse(deepLink);
                nI.setData(uri);
                nI.putExtra("facebook-push-payload", bundle);
                // FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent with request
                // code 0, so the new deep link and extras replace the old ones.
                PendingIntent pI = PendingIntent.getBroadcast(this,
                        0,
                        nI,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                RemoteBigPictureNotificationService.enqueueNotification(this, new RemoteBigPictureNotificationService.NotificationBuilder(this)
                        .setNotificationId(3)
                        .setTitle(title)
                        .setBody(body)
                        .setBigPictureUrl(pictureUrl)
                        .setPendingIntent(pI)
                        .setDefaults(3)
                        .build());
            }
        } catch (JSONException e) {
            // No alert object in the payload: fall back to a plain title/body notification
            if (alertObject == null && jsonObject != null) {
                try {
                    // The fallback reads title and body from the top level of the payload. If
                    // either is missing, getString throws and only a stack trace is printed.
                    String title = ((JSONObject) jsonObject).getString("title");
                    alertObject = title;
                    String bodyObject = ((JSONObject) jsonObject).getString("body");
                    jsonObject = bodyObject;
                    if (jsonObject != null) {
                        showNotification(context, title, bodyObject, notificationIntent);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    private void showNotification(Context context, String title, String body, Intent intent) {
        // Android O and later need a notification channel, so the channel-aware helper is used
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.showNotificationWithChannel(context, title, body, null);
        } else {
            NotificationHelper.showNotification(context, title, body, null);
        }
    }

    private void showBigPictureNotification(Bundle data) {
        String title = data.getString("title");
        String body = data.getString("body");
        String pictureUrl = data.getString("pictureUrl");
        String deepLink = data.getString("deepLink");
        // Bundle.getString returns null for absent keys, so a missing body, picture URL or deep
        // link shows nothing. The title is not checked.
        if (body != null && pictureUrl != null && deepLink != null) {
            Intent nI = new Intent(RedrawMessagingService.this, OpenPushNotificationReceiver.class);
            Uri uri = Uri.parse(deepLink);
            nI.setData(uri);
            nI.putExtra("facebook-push-payload", data);
            PendingIntent pI = PendingIntent.getBroadcast(this, 0, nI, PendingIntent.FLAG_CANCEL_CURRENT);
            RemoteBigPictureNotificationService.enqueueNotification(this, new RemoteBigPictureNotificationService.NotificationBuilder(this)
                    .setNotificationId(3)
                    .setTitle(title)
                    .setBody(body)
                    .setBigPictureUrl(pictureUrl)
                    .setPendingIntent(pI)
                    .setDefaults(3)
                    .build());
        }
    }

}
