package com.fennebex.astorgadecerca.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.fennebex.astorgadecerca.Config;
import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.ui.activitys.Splash;
import com.fennebex.astorgadecerca.util.LogUtils;
import com.fennebex.astorgadecerca.util.Util;

import static com.fennebex.astorgadecerca.util.LogUtils.LOGI;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GCMBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GCMIntentService extends IntentService {
  /**
   * A fixed ID, so each new notification replaces the previous one instead of stacking up.
   */
  public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;
	/**
	 * Extra keys put on the Splash intent: this one carries an int ficha id, and PROMOS carries a
	 * boolean.
	 */
	public static final String TAG_NOTIFICACIONES_FICHA = "notificacionesFichas";
	public static final String TAG_NOTIFICACIONES_PROMOS = "notificacionesPromociones";
	private static final String TAG = LogUtils.makeLogTag(GCMIntentService.class);
	/**
	 * Holds the infoAdicional extra of the last regular message. sendNotification branches on it.
	 */
	String tipo ="";

	  public GCMIntentService() {
	    super("GCMIntentService");
	  }

  @Override
  protected void onHandleIntent(Intent intent) {
    Bundle extras = intent.getExtras();
    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
    // The getMessageType() intent parameter must be the intent you received
    // in your BroadcastReceiver.
    String messageType = gcm.getMessageType(intent);

    if (!extras.isEmpty()) { // has effect of unparcelling Bundle
      /*
       * Filter messages based on message type. Any message types that are
       * not recognized are ignored.
       */
      if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
        sendNotification("Send error: " + extras.toString());
      } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
          .equals(messageType)) {
        sendNotification("Deleted messages on server: " + extras.toString());
        // If it's a regular GCM message, do some work.
      } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
          .equals(messageType)) {
        	LOGI(TAG,
        	        "Completed work @ " + SystemClock.elapsedRealtime());
        	// Post notification of received message.
        	String alerta= intent.getStringExtra("alert");
        	// Expected to be "promociones" or to contain "fichaid:<number>". Any other value opens
        	// Splash with promos set to false.
        	tipo = intent.getStringExtra("infoAdicional");
        	if (tipo == null) tipo = "";
        	sendNotification(alerta);
        	LOGI(TAG, "Received: " + extras.toString());

        }
    }

    // Release the wake lock provided by the WakefulBroadcastReceiver.
    GCMBroadcastReceiver.completeWakefulIntent(intent);
  }

  // Put the message into a notification and post it.
  private void sendNotification(String msg) {
	  Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	  mNotificationManager = (NotificationManager)
		        this.getSystemService(Context.NOTIFICATION_SERVICE);

	    //unificamos en una actividad
	    Intent resultIntent = new Intent(this, Splash.class);
	    //pasamos las id de actividades omitidas
	    Bundle bundle = new Bundle();
	    if (tipo.equals("promociones"))
	    {
	    	bundle.putBoolean(GCMIntentService.TAG_NOTIFICACIONES_PROMOS, true);
	    	Util.setComprobarFichaId(this, -1);
	    }
	    else
	    {
	    	if (tipo.contains("fichaid")) //contiene fichasid 
	    	{
	    		// Takes the text after the first colon, so "fichaid:42" gives 42.
	    		bundle.putInt(GCMIntentService.TAG_NOTIFICACIONES_FICHA, Integer.parseInt(tipo.split(":")[1]));
	    		Util.setComprobarFichaId(this, Integer.parseInt(tipo.split(":")[1]));
	    	}
	    	else
	    	{
	    		bundle.putBoolean(GCMIntentService.TAG_NOTIFICACIONES_PROMOS, false);
	    		Util.setComprobarFichaId(this, -1);
	    	}
	    }
	    
	    resultIntent.putExtras(bundle);
	    // If Splash is already on top it is reused rather than stacked, and any activities above
	    // it are finished.
	    resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	   
	    // Request code 0 with UPDATE_CURRENT reuses the single PendingIntent and replaces its
	    // extras with the latest ones. This matches the single notification ID.
	    PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT); 
	    
	    NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
			   .setSmallIcon(R.drawable.ic_launcher)
			   .setContentTitle(getBaseContext().getString(R.string.app_name))
			   .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
			   .setSound(sound)
			   .setContentText(msg);
	       
	    builder.setContentIntent(resultPendingIntent);
	    Notification notification = builder.build();

	    // Dismisses the notification when the user taps it.
	    notification.flags |= Notification.FLAG_AUTO_CANCEL;
	    mNotificationManager.notify(NOTIFICATION_ID, notification);
  }
}
