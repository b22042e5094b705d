package com.fennebex.astorgadecerca.recivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.ui.activitys.CategoriasFichasFiltroActivity_new;

/**
 * Posts a notification for an event alarm, keyed by the event id carried in the intent extras.
 */
public class ReciverAlarmEvento extends BroadcastReceiver{


	public static final String ID_EVENTO_TAG = "id_evento";
	public static final String NOMBRE_EVENTO_TAG = "nombre_evento";

	public static final int NOTIFICATION_EVENTO_SUFIJO = 1;

	@Override
	public void onReceive(Context context, Intent intent) {

		// Obtenemos algunos datos del evento
		final int id = intent.getExtras().getInt(ID_EVENTO_TAG, -1);
		final String nombre = intent.getExtras().getString(NOMBRE_EVENTO_TAG);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

		//Preparar la notificacion
		builder.setSmallIcon(R.drawable.icono_app);
		// The event name serves as both the title and the ticker text.
		builder.setContentTitle(nombre);

		builder.setVibrate(new long[] { 200L, 200L, 200L, 200L });

		Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		builder.setSound(notification);

		builder.setTicker(nombre);

		builder.setAutoCancel(true);

		// Preparar el intent que se lanzara al hacer click en la notificacion
		Intent resultIntent = new Intent(context, CategoriasFichasFiltroActivity_new.class);

		// Anyadimos los datos recibidos en el intent original
		resultIntent.putExtras(intent.getExtras());

		// Si la actividad ya existe, reutilizarla
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Each event uses its own id as request code, so with FLAG_UPDATE_CURRENT every
		// notification keeps the extras of its own event.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(context, id, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(resultPendingIntent);

		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// The id is the event id with the suffix digit appended as text: event 42 gives 421, and a
		// missing id (-1) gives -11.
		mNotificationManager.notify(Integer.parseInt(String.valueOf(id) + String.valueOf(NOTIFICATION_EVENTO_SUFIJO)), builder.build());

	}
}
