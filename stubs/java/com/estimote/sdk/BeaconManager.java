package com.estimote.sdk;

import android.content.Context;

/**
 * Stand-in for Estimote's BeaconManager (a device SDK that is not served): the app only creates
 * it, so it holds its context and does nothing else.
 */
public class BeaconManager {

    private final Context context;

    public BeaconManager(Context context) {
        this.context = context;
    }
}
