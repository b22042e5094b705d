/*
 * Acts as the launch screen. On its first resume it checks twelve runtime permissions and, if any
 * is missing, asks for all of them. Once every one is granted, init registers for push messages
 * when Play Services is available and copies bundled images. It then schedules a Timer task so the
 * splash stays up for at least one second. That task caches the images of top-level categories and
 * opens ActivityPrincipal, passing on the notification extras. A denial shows a dialog whose
 * button closes the app's splash.
 */
package com.fennebex.astorgadecerca.ui.activitys;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.fennebex.astorgadecerca.Config;
import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.gcm.GMCUtils;
import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract;
import com.fennebex.astorgadecerca.util.MediaManager;
import com.fennebex.astorgadecerca.util.PlayServicesUtils;

import java.util.Timer;
import java.util.TimerTask;

public class Splash extends Activity {
	// string con el idioma actual de la activity
	private String idiomaActualActivity = "";
	/**
	 * Request code that ties requestPermissions to the matching branch of
	 * onRequestPermissionsResult.
	 */
	private final int MY_PERMISSIONS_GENERAL = 100;
	/**
	 * Set before asking, because the permission dialog pauses and resumes this activity, and each
	 * resume would otherwise ask again.
	 */
	private boolean permisosComprobados = false;
	/**
	 * One-shot timer that runs the hand-off task off the UI thread.
	 */
	private Timer timer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Config.actividadActual = this;
		setContentView(R.layout.splash);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!permisosComprobados) {
			permisosComprobados = true;
			comprobarPermisos();
		}
	}
	private void init()
	{
		// Push registration is attempted only when the Play Services check passes.
		if (PlayServicesUtils.checkGooglePlaySevices(Splash.this)) {

			GMCUtils.Register(Splash.this);
		}

		// Only the image copy is timed, so the delay below covers what it leaves of one second.
		long tiempo = System.currentTimeMillis();

		// salvamos todas las imagenes las imagenes si es necesario
		MediaManager.copiarImagenesDeAssets(getBaseContext());


		long tiempoTranscurrido = System.currentTimeMillis() - tiempo;

		// esperamos minimo 1 segundo para que se vea
		long espera = 1000 - tiempoTranscurrido;
		// If the copy took 300 ms, the wait is 700 ms. If it took 1500 ms, 1000-1500=-500 is
		// clamped to 0 and the task runs at once.
		espera = Math.max(0, (int) espera);

		TimerTask task = new TimerTask() {
			@Override
			public void run() {

				// cogemos los iconos y las portadas de las categorias para cachear
				String[] valoresCategoria = { "imagenportada_url", "imagenicono_url" };
				// Reads the cover and icon URLs of categories whose parent id is 0, using the "es"
				// category URI; columns 0 and 1 follow the projection order.
				Cursor cursorPadres = getContentResolver().query(
						AstorgaDeCercaContract.Categorias.buildCategoriaUri("es"),
						valoresCategoria, "categoriapadre_id = ?",
						new String[]{"0"}, null);
				if (cursorPadres.moveToFirst()) {
					do {
						MediaManager.cacheImage(cursorPadres.getString(0), Splash.this);
						MediaManager.cacheImage(cursorPadres.getString(1), Splash.this);
					} while (cursorPadres.moveToNext());
				}
				if (cursorPadres != null) {
					cursorPadres.close();
				}
				Intent i = new Intent(Splash.this, ActivityPrincipal.class);
				Bundle bundle = new Bundle();
				try {
					// With no extras, the null access throws, the exception is caught, and
					// ActivityPrincipal gets an empty bundle. Absent keys fall back to -1 and
					// false.
					Bundle extras = getIntent().getExtras();
					Log.e("Notificaciones", extras.getInt("notificacionesFichas", -1)+"");
					bundle.putBoolean("notificacionesPromociones", extras.getBoolean("notificacionesPromociones", false));
					bundle.putInt("notificacionesFichas", extras.getInt("notificacionesFichas", -1));

				}catch (Exception ex){

				}



				i.putExtras(bundle);
				startActivity(i);
				Splash.this.finish();
				// Ends the Timer's thread once its single task has run.
				timer.cancel();
			}
		};

		timer = new Timer();
		timer.schedule(task, espera);
	}
	private void comprobarPermisos()
	{
		// Succeeds only if all twelve permissions are held. Otherwise the same twelve are
		// requested together.
		if ((ContextCompat.checkSelfPermission(this,
				Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED)
				&& (ContextCompat.checkSelfPermission(this,
				Manifest.permission.INTERNET) ==PackageManager.PERMISSION_GRANTED)
				&& (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WAKE_LOCK) ==PackageManager.PERMISSION_GRANTED)
				&& (ContextCompat.checkSelfPermission(this,
				Manifest.permission.GET_ACCOUNTS) ==PackageManager.PERMISSION_GRANTED)
				&& (ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_PHONE_STATE) ==PackageManager.PERMISSION_GRANTED)
				&& (ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_NETWORK_STATE) ==PackageManager.PERMISSION_GRANTED)
				&& (ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION) ==PackageManager.PERMISSION_GRANTED)
				&& (ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_COARSE_LOCATION) ==PackageManager.PERMISSION_GRANTED)
				&& (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) ==PackageManager.PERMISSION_GRANTED)
				&& (ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_WIFI_STATE) ==PackageManager.PERMISSION_GRANTED)
				&& (ContextCompat.checkSelfPermission(this,
				Manifest.permission.CAMERA) ==PackageManager.PERMISSION_GRANTED)
				&& (ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_EXTERNAL_STORAGE) ==PackageManager.PERMISSION_GRANTED))
		{
			init();
		}
		else
		{
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.VIBRATE,Manifest.permission.INTERNET,Manifest.permission.WAKE_LOCK,Manifest.permission.GET_ACCOUNTS
							,Manifest.permission.READ_PHONE_STATE,Manifest.permission.ACCESS_NETWORK_STATE,Manifest.permission.ACCESS_WIFI_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE
							,Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION},
					MY_PERMISSIONS_GENERAL);
		}

	}
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case MY_PERMISSIONS_GENERAL: {
				if (grantResults.length > 0) {
					boolean permisosAceptados = true;
					// Stops at the first denied result; one refusal is enough to block start-up.
					for (int res:grantResults)
					{
						if(res != PackageManager.PERMISSION_GRANTED) {
							permisosAceptados = false;
							break;
						}
					}
					if(permisosAceptados)
						init();
					else
					{
						// Accepting the dialog finishes Splash, so the app never reaches init
						// without every permission.
						new AlertDialog.Builder(this)
								.setTitle(R.string.atencion)
								.setMessage(R.string.es_vecesario_aceptar_permisos)
								.setPositiveButton(R.string.aceptar, (dialog, which) -> {
									Splash.this.finish();
								}).show();
					}
				} else {
					// An interrupted request has no answer, so the next resume asks again.
					permisosComprobados = false;
				}
				return;
			}
		}
	}
}
