/*
 * Sends requests to the remote web service through OkHttp. The purchase, nearby-promotion and
 * push-registration calls each build a GET URL and pass it to enviarMensajePHP, which returns the
 * response body. enviarEstadisticas reads every row of the statistics table through
 * Config.actividadActual's content resolver and posts the rows as a JSON array. It deletes the
 * local rows once the reply contains OK, so Config.actividadActual must be set before it runs.
 * Every request uses execute(), which blocks the calling thread.
 */
package com.fennebex.astorgadecerca.util;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;

import com.fennebex.astorgadecerca.Config;
import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract;
import com.fennebex.astorgadecerca.services.SyncService;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComunicacionesWS {


	public static String comprar(Context contexto){
		try {
			// The URL is the purchase endpoint, then the purchase id, a slash and the device MAC.
			// enviarMensajePHP returns null instead of throwing, so the KO text is returned only
			// when building the URL throws.
			String res = enviarMensajePHP(Config.SYNC_CONTENIDO_COMPRAR+ SyncService.ID_Compra+"/"+Util.getDireccionMac(contexto));
			return res;
		} catch (Exception e) {
			return "KO;" + contexto.getString(R.string.compra_con_fallo);
		}
	}
	
	public static String mandarPosicionesPromos(Context contexto, Location loc){
		String conex = "KO";
		try {
			// The path is latitude/longitude/MAC after the promotions endpoint, for example
			// 42.5/-6.1/ followed by the MAC.
			String res = enviarMensajePHP(Config.SYNC_POSICION_PROMOCIONES_CERCANAS+ loc.getLatitude()+"/"+loc.getLongitude()+"/"+Util.getDireccionMac(contexto));
			return res;
		} catch (Exception e) {
			return conex;
		}
	}
	
	public static String registroPush(String data) {
		try {
			return enviarMensajePHP(data);
		} catch (Exception e) {
			return "KO";
		}
	}

	public static String enviarMensajePHP(String estado){

		String link;

		try{

			link = estado;

			OkHttpClient client = new OkHttpClient();
			// Each call builds a new client with connect, read and write timeouts of 10 seconds
			// each.
			client.setConnectTimeout(10000, TimeUnit.MILLISECONDS);
			client.setReadTimeout(10000, TimeUnit.MILLISECONDS);
			client.setWriteTimeout(10000, TimeUnit.MILLISECONDS);

            Request request = new Request
                    .Builder()
                    .url(link)
                    .build();

			// Blocks until the whole body is read. Any failure, including a timeout or a bad URL,
			// gives null.
			return client.newCall(request).execute().body().string();
		}catch (Exception e){
			return null;
		}
	}
	/**
	 * Envio de estadisticas al servidor remoto
	 */
	public static String enviarEstadisticas(){
		try {
			ArrayList<JSONObject> registros = new ArrayList<>();
			JSONObject json;

			// The order of these columns sets the indices read below: 1 entidad_id, 2
			// entidad_tipo, 3 fecha_hora, 4 dispositivo, 5 indicador_id, 6 origen_tipo.
			String[] proyeccion = {
					"_id",
					"entidad_id",
					"entidad_tipo",
					"fecha_hora",
					"dispositivo",
					"indicador_id",
					"origen_tipo"
			};

            Cursor cursor = Config.actividadActual.getContentResolver().query(
					AstorgaDeCercaContract.Estadisticas.CONTENT_URI,
					proyeccion,
					null,            // Selection criteria unused.
					null,                    // Selection arguments unused.
					null                   // Sort order unused.
			);
			if(cursor!=null && cursor.moveToFirst()){
				do {
					json = new JSONObject();
					json.accumulate("idIndicador",cursor.getString(5));
					json.accumulate("fecha_hora",cursor.getString(3));
					// origen_tipo is read as an int and sent as text, so 2 becomes "2".
					json.accumulate("origen_tipo",""+cursor.getInt(6));
					json.accumulate("dispositivo",cursor.getString(4));
					json.accumulate("entidad_tipo",cursor.getString(2));
					json.accumulate("entidad_id",cursor.getString(1));
					registros.add(json);
				}while(cursor.moveToNext());
			}

			// Nothing is sent when the table is empty or the query returns no cursor.
			if(registros.size()>0){
				JSONArray jsonArray = new JSONArray(registros);

				OkHttpClient client = new OkHttpClient();
				client.setConnectTimeout(10000, TimeUnit.MILLISECONDS);
				client.setReadTimeout(10000, TimeUnit.MILLISECONDS);
				client.setWriteTimeout(10000, TimeUnit.MILLISECONDS);

				RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonArray.toString());

				Request request = new Request.Builder()
					.url(Config.SYNC_ESTADISTICAS)
					.post(body)
					.build();

				Response response = client.newCall(request).execute();

				String entrada = response.body().string();

				// Local rows are cleared only when the reply contains OK, so a failed send keeps
				// them for a later attempt.
				if(entrada.contains("OK")){
					Config.actividadActual.getContentResolver().delete(AstorgaDeCercaContract.Estadisticas.CONTENT_URI,"",null);
				}
			}

		} catch (Exception e) {}
		// Returns null in every case, whether or not the send succeeded.
		return null;
	}
}
