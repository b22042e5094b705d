/*
 * Holds a Context and reports whether the Wi-Fi network is connected. The result comes from the
 * system ConnectivityManager on each call.
 */
package com.fennebex.astorgadecerca.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class WIFIInternetConnectionDetector {
 
    private Context _context;
 
    public WIFIInternetConnectionDetector(Context context){
        this._context = context;
    }
 
    public boolean checkMobileInternetConn(){
        ConnectivityManager connectivityManager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
 
        // A missing manager, missing Wi-Fi info or a disconnected Wi-Fi network all yield false.
        // Other network types are never checked.
        if (connectivityManager != null)
        {
        	NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiNetwork != null && wifiNetwork.isConnected()) {
                return true;
            }
        } 
        return false;
    }
}
