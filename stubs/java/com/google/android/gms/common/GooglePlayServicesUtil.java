// Stand-in for Google Play services' GooglePlayServicesUtil, written from the app's calls. Play services are a host
// service that this machine does not have; the stand-in answers that they are present, so the app's push
// registration path runs (against the GoogleCloudMessaging stand-in).
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** The dialog the app shows for a status other than SUCCESS (never answered here): it names the status. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services: " + errorCode)
                .create();
    }
}
