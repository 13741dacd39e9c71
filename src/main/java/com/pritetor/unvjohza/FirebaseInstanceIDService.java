/*
 * Handles Firebase Cloud Messaging callbacks. A new token is saved under "Token" in the default
 * shared preferences and then registered with the server through FirebaseServerUtilities, whose
 * task reads it back from there. An incoming message with a notification payload is shown as a
 * local notification, and tapping it opens HomeActivity.
 */
package com.pritetor.unvjohza;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

public class FirebaseInstanceIDService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseIIDService";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d(TAG, "Refreshed token: " + token);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Store the token so the registration task can send it to the server
        prefs.edit().putString("Token", token).commit();
        FirebaseServerUtilities.sendRegistrationToServer(this, "", "");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Only the notification payload's body is used. Data fields are ignored, so a data-only
        // message shows nothing.
        if (remoteMessage.getNotification() == null) {
            return;
        }
        Log.d(TAG, "Notification Message Body: " + remoteMessage.getNotification().getBody());
        sendNotification(remoteMessage.getNotification().getBody());
    }

    private void sendNotification(String body) {
        Context context = getApplicationContext();
        Intent i = new Intent(context, HomeActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification from here shares one
        // PendingIntent, which is refreshed on each call.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        // The channel ID is the package name. On Android 8 and later, a channel with that ID has
        // to be registered for the notification to appear.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getPackageName());
        builder.setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setContentTitle(getString(R.string.app_name))
                .setContentText(body)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setContentIntent(pendingIntent);
        Notification notification = builder.build();
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A random ID gives each message its own notification instead of replacing the last one.
        // Two draws of the same ID would still overwrite each other.
        Random rand = new Random();
        notificationManager.notify(rand.nextInt(), notification);
    }
}
