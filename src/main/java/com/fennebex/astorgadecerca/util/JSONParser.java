package com.fennebex.astorgadecerca.util;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.concurrent.TimeUnit;

/**
 * Clase que obtiene el contenido JSON de una URL utilizando para ello una request
 * 
 *
 */
public class JSONParser {

	/**
	 * Obtiene el String JSON de una URL. Este método se conecta a una URl, en este caso utilizado
	 * para obtener los puntos para dibujar una ruta a través de API de Google Maps, y obtiene el
	 * String JSON que contiene los puntos, el cual será procesado posteriormente.
	 * 
	 * @param url URL
	 * @return Cadena en formato JSON, o cadena vacía si falla la petición
	 */
	public static String getJSONFromUrl(String url) {
		//Realizamos la petición utilizando la librería de okhttp
		try {
			// A new client is built on every call. Connect, read and write each time out after 10
			// seconds.
			OkHttpClient client = new OkHttpClient();
			client.setConnectTimeout(10000, TimeUnit.MILLISECONDS);
			client.setReadTimeout(10000, TimeUnit.MILLISECONDS);
			client.setWriteTimeout(10000, TimeUnit.MILLISECONDS);
			Response response;
			Request request = new Request.Builder()
					.url(url)
					.build();

			// This call blocks, so it must run off the main thread. The body is returned whatever
			// the HTTP status is. Any exception gives "".
			response = client.newCall(request).execute();
			return response.body().string();
		} catch (Exception e) {
			return "";
		}
	}
}
