/*
 * Runs a full sync by queuing one GET to Config.SYNC_COMPLETA on the shared Volley queue. The
 * reply arrives through Volley callbacks after onHandleIntent has already returned. On success, it
 * starts NotificationService to post the completion notice and logs the reply's "e" field. On
 * failure, it logs the error. Both paths end with stopSelf.
 */
package com.fennebex.astorgadecerca.services;

import static com.fennebex.astorgadecerca.util.LogUtils.LOGE;
import static com.fennebex.astorgadecerca.util.LogUtils.makeLogTag;

import android.app.IntentService;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fennebex.astorgadecerca.Config;
import com.fennebex.astorgadecerca.util.MyVolley;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncIntentService extends IntentService {

	private static final String TAG = makeLogTag(SyncIntentService.class);

	public SyncIntentService() {
		super(TAG);
	}

	public SyncIntentService(String name) {
		super(name);
	}


	@Override
	protected void onHandleIntent(Intent intent) {

		// Inicializamos la cola para recibir y enviar peticiones al servidor
		RequestQueue queue = MyVolley.getRequestQueue();

		// The null request body makes this a plain GET with no JSON payload.
		queue.add(new JsonObjectRequest(Request.Method.GET, Config.SYNC_COMPLETA, null, createMyReqSuccessListener(), createMyReqErrorListener()));

	}

	/**
	 * Notificacion de sincronizacion completada correctamente
	 */

	private Response.Listener<JSONObject> createMyReqSuccessListener() {
		return response -> {
			try {

				startService(new Intent(this, NotificationService.class));

				LOGE(TAG, response.getString("e"));
			} catch (JSONException e) {
				LOGE(TAG, e.getMessage());
			}
			finally{
				// This sits in finally so the service stops even when the reply lacks "e" and
				// getString throws.
				stopSelf();
			}
		};
	}

	private Response.ErrorListener createMyReqErrorListener() {
		return error -> {
			LOGE(TAG, error.getMessage());
			stopSelf();
		};
	}

}
