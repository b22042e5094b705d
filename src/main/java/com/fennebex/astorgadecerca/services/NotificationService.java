/*
 * A started service that keeps the CPU awake while an AsyncTask posts a "sync complete"
 * notification, then stops itself. Each start runs handleIntent. That method creates a single wake
 * lock on first use and acquires it. If the background data setting is off, it stops the service
 * at once; otherwise it launches PollTask, whose onPostExecute calls stopSelf. onDestroy releases
 * the lock. SyncIntentService starts this service after a successful sync.
 */
package com.fennebex.astorgadecerca.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.format.Time;

import com.fennebex.astorgadecerca.ui.activitys.ActivityPrincipal;

public class NotificationService extends Service {

	private PowerManager.WakeLock mWakeLock;


	/**
	 * Acquires a wake lock and, if background data is allowed, posts the
	 * notification from a background task.
	 */
	private void handleIntent(Intent intent) {

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if (mWakeLock == null) {
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"NotificationService");
			// The lock is not reference counted, so the repeated acquire calls from several starts
			// are all undone by the single release in onDestroy.
			mWakeLock.setReferenceCounted(false);
		}
		mWakeLock.acquire();

		ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!conn.getBackgroundDataSetting()) {
			// ...so do nothing and stop the service
			stopSelf();
		} else {
			// ...and do our work in a new background thread
			new PollTask(getApplicationContext()).execute();
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		handleIntent(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		handleIntent(intent);

		// START_NOT_STICKY means the system does not recreate the service after its process is
		// killed unless a new start arrives.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// mWakeLock is assigned by the first handleIntent, so this release relies on at least one
		// start having happened before destroy.
		mWakeLock.release();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}


	private class PollTask extends AsyncTask<Void, Void, Void> {


		private Context mContext;

		public PollTask(Context context){
			mContext = context;
		}

		@Override
		protected Void doInBackground(Void... params) {

			Time hoy = new Time();
			hoy.setToNow();
			hoy.format("HH:mm:ss");

			Intent intent = new Intent(mContext,ActivityPrincipal.class);

			// Code 54 and FLAG_CANCEL_CURRENT match NotificationIntentService, so the two replace
			// each other's pending intent.
			PendingIntent contentIntent = PendingIntent.getActivity(mContext, 54, intent,PendingIntent.FLAG_CANCEL_CURRENT);

			NotificationManager nm = (NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);
			mContext.getResources();
			NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);

			builder.setContentIntent(contentIntent)
					.setSmallIcon(android.R.drawable.ic_media_play)
					.setWhen(System.currentTimeMillis())
					.setAutoCancel(true)
					.setContentTitle("Leon de cerca")
					.setContentText("Sincronizacion completa");
			Notification n = builder.build();

			nm.notify(8, n);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// This runs on the main thread after the notification is posted. Stopping here ends
			// the service and triggers the wake lock release in onDestroy.
			stopSelf();
		}
	}
}
