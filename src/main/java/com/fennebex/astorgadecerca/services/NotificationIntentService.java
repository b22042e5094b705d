/*
 * Posts a fixed "sync complete" notification on the IntentService worker thread each time an
 * intent is handled, and ignores the intent's contents. Tapping the notification opens
 * ActivityPrincipal.
 */
package com.fennebex.astorgadecerca.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.format.Time;

import com.fennebex.astorgadecerca.ui.activitys.ActivityPrincipal;

public class NotificationIntentService extends IntentService {


    /**
     * The system uses the no-argument constructor to create the service, and the name it passes
     * labels the worker thread.
     */
    public NotificationIntentService() {
        super("NotificationIntentService");
    }

    public NotificationIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Notification
        Time hoy = new Time();
        hoy.setToNow();
        hoy.format("HH:mm:ss");

        // Request code 54 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same
        // code and target before a new one is made.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 54, new Intent(this, ActivityPrincipal.class),PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        getResources();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        builder.setContentIntent(contentIntent)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle("Leon de cerca")
                .setContentText("Sincronizaci\u00f3n completa");
        Notification n = builder.build();

        // The id 8 is fixed, so this replaces any notification still shown under 8, including the
        // one NotificationService posts.
        nm.notify(8, n);
    }
}
