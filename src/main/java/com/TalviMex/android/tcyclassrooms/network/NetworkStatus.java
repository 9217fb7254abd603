/*
 * Answers whether an active network is connected, through one shared instance that holds the
 * application context.
 */
package com.TalviMex.android.tcyclassrooms.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Tells whether the device has a connected network. */
public class NetworkStatus {
    private static NetworkStatus instance;
    private Context context;

    public static synchronized NetworkStatus getInstance(Context context) {
        if (instance == null)
            instance = new NetworkStatus();
        // Each call resets the context to the application's, so the shared instance holds no
        // activity.
        instance.context = context.getApplicationContext();
        return instance;
    }

    public boolean isConnectedToInternet() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives false.
        return info != null && info.isConnected();
    }
}
