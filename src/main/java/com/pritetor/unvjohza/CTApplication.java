/*
 * Sets up process-wide services when the app starts. onCreate builds an analytics tracker from a
 * fixed property id and creates a configuration manager. It then registers a notification channel
 * on Android 8.0 and later, logging any failure instead of stopping startup. A beacon manager is
 * created lazily on first request and can be replaced through the setter.
 */
package com.pritetor.unvjohza;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import com.pritetor.ctutilities.CTConfigurationManager;
import com.estimote.sdk.BeaconManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class CTApplication extends Application {

    private static final String PROPERTY_ID = "UA-43";
    GoogleAnalytics analytics;
    CTConfigurationManager configurationManager;

    private BeaconManager beaconManager = null;

    Tracker tracker;

    /**
     * The tracker is assigned in onCreate, so this returns null if called before the application
     * is created.
     */
    public synchronized Tracker getTracker() {
        return this.tracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        analytics = GoogleAnalytics.getInstance(this);
        tracker = analytics.newTracker(PROPERTY_ID);
        configurationManager = new CTConfigurationManager(this);

        // Wrapping the call means a failure while creating the channel is only logged and the rest
        // of startup is unaffected.
        try {
            registerChannel();
        } catch (Exception e) {
            Log.e("RegisterChannel", e.getLocalizedMessage());
        }

    }

    // Create notification channel
    private void registerChannel() {
        // Create the NotificationChannel while guaranteeing backward compatible
        // 8.0 以上才有
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the package name. Notifications meant for this channel must be
            // posted with that same id.
            String NOTIFICATION_CHANNEL_ID = getPackageName(); // 自訂值的頻道ID
            String NOTIFICATION_NAME = "Standard"; // 自訂的頻道名稱
            int importance = NotificationManager.IMPORTANCE_DEFAULT; // 通知重要性(影響通知提醒強弱的程度) IMPORTANCE_DEFAULT: 一般
            NotificationChannel mChannel = new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID, NOTIFICATION_NAME, importance);
            mChannel.enableLights(true); // 是否顯示燈號
            mChannel.setLightColor(Color.RED); // 設定 LED 燈號顏色
            mChannel.enableVibration(true); // 是否啟用震動
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists does not add a second one, so running
            // this on every start is harmless.
            mNotificationManager.createNotificationChannel(mChannel);
            Log.e("CreateChannel", "createNotifChannel: created=" + getPackageName());
        }
    }

    public BeaconManager getBeaconManager() {
        // The manager is built on the first call and reused afterwards. After
        // setBeaconManager(null), the next call builds a fresh one.
        if (beaconManager==null)
            beaconManager = new BeaconManager(this);

        return beaconManager;
    }

    public void setBeaconManager(BeaconManager beaconManager) {
        this.beaconManager = beaconManager;
    }
}
