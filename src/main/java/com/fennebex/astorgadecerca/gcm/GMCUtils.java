package com.fennebex.astorgadecerca.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.fennebex.astorgadecerca.services.SyncService;
import com.fennebex.astorgadecerca.util.LogUtils;
import com.fennebex.astorgadecerca.util.Util;

import java.io.IOException;

import static com.fennebex.astorgadecerca.util.LogUtils.LOGI;
import static com.fennebex.astorgadecerca.util.LogUtils.LOGV;

/**
 * Registers the device with GCM and hands the registration ID to the backend.
 */
public class GMCUtils  {

	/**
	 * Shared by Register and the background task. Register must run first so that context is set.
	 */
	static Context context;
	static GoogleCloudMessaging gcm;
	private  static final String TAG = LogUtils.makeLogTag(GMCUtils.class);
	static String regid;
	  private static final String PROPERTY_APP_VERSION = "appVersion";
	  public static final String PROPERTY_REG_ID = "registration_id";


	  /**
	   * Entry point. A valid stored ID is sent to the backend again on every call; otherwise
	   * registration runs on a background thread.
	   */
	  public static void Register (Context contexto) {

	      // Context handling
		context = contexto;
		// GCM stuff
	    gcm = GoogleCloudMessaging.getInstance(contexto);
	    regid =  getRegistrationId(contexto);
	    // Empty means no ID is stored or the app version changed since it was stored.
	    if (regid.isEmpty()) {
	      registerInBackground();
	    } else {
	      sendRegistrationIdToBackend(regid);
	    }

	  }
  /**
   * Registers the application with GCM servers asynchronously.
   * <p>
   * Stores the registration ID and the app versionCode in the application's
   * shared preferences.
   */
	private static void registerInBackground() {
	    // Registration does network I/O, so it runs off the main thread.
	    new AsyncTask() {
	      @Override
	      protected Object doInBackground(Object[] params) {
	        String msg = "";
	        try {

				if (gcm == null) {
		            gcm = GoogleCloudMessaging.getInstance(context);
		        }

	          regid = gcm.register("YOUR_GCM_SENDER_ID");
	          msg = "Device registered, registration ID=" + regid;
			  LOGV("LOG", "GCM registration ID received");
	          // Send the registration ID to the backend.

	          sendRegistrationIdToBackend(regid);

	          // Persist the regID - no need to register again.
	          storeRegistrationId(context, regid);
	        } catch (IOException ex) {
	          // Nothing is stored on failure, so the next Register call starts registration again.
	          msg = "Error :" + ex.getMessage();
	          // If there is an error, don't just keep trying to register.
	          // Require the user to click a button again, or perform
	          // exponential back-off.
	        }
	        return msg;
	      }

	      @Override
	      protected void onPostExecute(Object msg) {
	    	  super.onPostExecute(msg);
	      }
	    }.execute();
	  }

/**
   * Saves the registration ID and asks {@link SyncService} to send it to the
   * backend.
   */
	private static void sendRegistrationIdToBackend(String regId) {
		  // A copy is kept through Util before SyncService is asked to deliver it.
		  Util.setRegistrationId(context, regId);

		  Intent intent = new Intent(context, SyncService.class);
		  Bundle bundle = new Bundle();
		  // This start request carries the "tipo" and "token" extras. Keep these keys in step with
		  // SyncService.
		  bundle.putInt("tipo", 7);
		  bundle.putString("token", regId);
		  intent.putExtras(bundle);
		  context.startService(intent);
  }

  /**
   * Stores the registration ID and the app versionCode in the application's
   * {@code SharedPreferences}.
   *
   * @param context application's context.
   * @param regid registration ID
   */
  private static void storeRegistrationId(Context context, String regid) {
    // The versionCode is stored next to the ID so that getRegistrationId can detect an app update.
    final SharedPreferences prefs = getGCMPreferences(context);
    int appVersion = getAppVersion(context);
    LOGI(TAG, "Saving regId on app version " + appVersion);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(PROPERTY_REG_ID, regid);
    editor.putInt(PROPERTY_APP_VERSION, appVersion);
    // commit() writes synchronously. It is only reached from the background task, not the main
    // thread.
    editor.commit();
  }

  /**
   * @return Application's {@code SharedPreferences}.
   */
  private static SharedPreferences getGCMPreferences(Context context) {
    // The preferences file is named after this class ("GMCUtils"). Renaming the class moves to a
    // new file and loses the stored ID.
    return context.getSharedPreferences(GMCUtils.class.getSimpleName(),
        Context.MODE_PRIVATE);
  }

  /**
   * @return Application's version code from the {@code PackageManager}.
   */
  private static int getAppVersion(Context context) {
    try {
      PackageInfo packageInfo = context.getPackageManager()
        .getPackageInfo(context.getPackageName(), 0);
      return packageInfo.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      // should never happen
      throw new RuntimeException("Could not get package name: " + e);
    }
  }

  /**
   * Gets the current registration ID for application on GCM service, if there
   * is one.
   * <p>
   * If result is empty, the app needs to register.
   *
   * @return registration ID, or empty string if there is no existing
   *         registration ID.
   */
  private static String getRegistrationId(Context context) {
    final SharedPreferences prefs = getGCMPreferences(context);
    String registrationId = prefs.getString(PROPERTY_REG_ID, "");
    if (registrationId.isEmpty()) {
		LOGI(TAG, "Registration not found.");
		return "";
    }
    // Check if app was updated; if so, it must clear the registration ID
    // since the existing regID is not guaranteed to work with the new
    // app version.
    int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
    int currentVersion = getAppVersion(context);
    // A missing stored version reads as Integer.MIN_VALUE, which never equals a real versionCode,
    // so the ID is treated as absent.
    if (registeredVersion != currentVersion) {
		LOGI(TAG, "App version changed.");
		return "";
    }
    return registrationId;
  }


}
