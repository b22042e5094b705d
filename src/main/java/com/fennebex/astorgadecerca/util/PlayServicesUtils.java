/*
 * Checks whether Google Play services can be used on the device and, if it cannot, shows the
 * library's error dialog.
 */
package com.fennebex.astorgadecerca.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class PlayServicesUtils {
    public static boolean checkGooglePlaySevices(final Activity activity) {
        int googlePlayStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        // Only SUCCESS returns true. The four listed statuses show the dialog and then fall
        // through to false. Any other status returns false without showing anything.
        switch (googlePlayStatus) {
            case ConnectionResult.SUCCESS:
                return true;
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            case ConnectionResult.SERVICE_DISABLED:
            case ConnectionResult.SERVICE_INVALID:
                // show does not block, so the caller gets false immediately while the dialog is
                // still on screen.
                final Dialog d = GooglePlayServicesUtil.getErrorDialog(googlePlayStatus, activity, 0);
                // Cancelling the dialog finishes the calling activity.
                d.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        activity.finish();
                    }
                });
                d.show();
                break;
        }
        return false;
    }
}
