/*
 * Reports whether the device has a network connection, first from the active network and, failing
 * that, from the Wi-Fi state; any exception makes the answer false.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        boolean hasConnection = false;
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connMgr != null) {
                NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();
                hasConnection = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
            }

            if (!hasConnection) {
                String serviceString = Context.WIFI_SERVICE;

                WifiManager wifiManager = (WifiManager) context.getSystemService(serviceString);

                // If connMgr was null, this dereference throws and the catch returns false.
                NetworkInfo wifiInfo = connMgr
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                android.net.NetworkInfo.State wifiState = wifiInfo.getState();

                if (wifiManager.isWifiEnabled()
                        && wifiState.toString().equalsIgnoreCase("CONNECTED")) {
                    hasConnection = true;
                } else {
                    hasConnection = false;
                }
            }
        } catch (Exception e) {
            hasConnection = false;
            Log.e("Network Avail Error", e.getMessage());
        }

        return hasConnection;
    }
}
