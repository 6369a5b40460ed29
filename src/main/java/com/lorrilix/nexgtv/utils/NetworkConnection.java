/*
 * One lazily created shared instance answers connectivity checks by asking the system connectivity
 * service for the active network on each call; nothing is cached between calls.
 */
package com.lorrilix.nexgtv.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network. Needs the ACCESS_NETWORK_STATE permission;
 * without it the device is reported as offline.
 */
public class NetworkConnection {

    private static NetworkConnection instance;

    private NetworkConnection() {
    }

    /**
     * Synchronized so two threads calling this first at the same moment still get one instance.
     */
    public static synchronized NetworkConnection getInstance() {
        if (instance == null) {
            instance = new NetworkConnection();
        }
        return instance;
    }

    public boolean isConnected(Context context) {
        // A null context is reported as offline rather than failing.
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                return false;
            }
            NetworkInfo info = manager.getActiveNetworkInfo();
            // No active network (info null) counts as offline.
            return info != null && info.isConnected();
        } catch (SecurityException e) {
            e.printStackTrace();
            return false;
        }
    }
}
