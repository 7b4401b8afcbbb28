/*
 * A connectivity check only: it reports whether an active network exists and is connected, and it
 * makes no ad requests itself.
 */
package control;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class AdsHelper {

    private AdsHelper() {
    }

    /** Ads load over the network: they show only while the device has a connection. */
    public static boolean canShowAds(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network the lookup gives null, which counts as no connection.
        return network != null && network.isConnected();
    }
}
