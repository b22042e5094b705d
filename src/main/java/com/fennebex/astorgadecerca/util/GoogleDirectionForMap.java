package com.fennebex.astorgadecerca.util;

import android.graphics.Color;
import android.os.AsyncTask;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Esta clase es la encargada de mostrar a través del objeto GoogleMap la ruta a seguir hasta el
 * destino desde el origen a través de un polyline.
 * 
 *
 */
public class GoogleDirectionForMap {
	/**
	 * Dibuja el polyline para mostrar la ruta a seguir de origen a destino para el mapa y, si se
	 * indica, hace zoom a toda la ruta
	 * 
	 * @param mMap Mapa al que va a añadir la ruta
	 * @param origen
	 * @param destino
	 * @param centrarMapa Indica si se debe centrar la cámara en la ruta
	 */
	public static void dibujarRuta (GoogleMap mMap, LatLng origen, LatLng destino, boolean centrarMapa){
		String url = makeURL(origen.latitude, origen.longitude, destino.latitude, destino.longitude);
		ConnectAsyncTask connectAsyncTask = new ConnectAsyncTask(url, origen, destino, mMap, centrarMapa);

		// The download and parsing run on a background thread. Drawing and the camera move happen
		// later on the UI thread, so the map must still be usable when the response arrives.
		connectAsyncTask.execute();
	}

	/**
	 * Keeps the map and both endpoints until the request finishes, because onPostExecute needs
	 * them to draw and to centre.
	 */
	private static class ConnectAsyncTask extends AsyncTask<Void, Void, String>{
		private String url;
		private GoogleMap mapa;
		private LatLng origen;
		private LatLng destino;
		private boolean centrarMapa;

		ConnectAsyncTask(String urlPass, LatLng origen, LatLng destino, GoogleMap mapa, boolean centrarMapa){
			url = urlPass;
			this.mapa = mapa;
			this.centrarMapa = centrarMapa;
			this.origen = origen;
			this.destino = destino;
		}
		@Override
		protected String doInBackground(Void... params) {
			String json = JSONParser.getJSONFromUrl(url);
			
			return json;
		}
		@Override
		protected void onPostExecute(String result) {
			List<LatLng> puntos = drawPath(result, mapa);
			
			// drawPath returns an empty list when the response can't be parsed, so the camera only
			// moves after a route was read and when centrarMapa is true.
			if(puntos != null && puntos.size() > 0 && centrarMapa){
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
	
				for (LatLng punto : puntos) {
				    builder.include(punto);
				}
				// Origin and destination are added as well, so both endpoints stay in view even if
				// the route bounds leave them out.
				builder.include(origen);
				builder.include(destino);
				LatLngBounds bounds = builder.build();

				// 20 is the padding, in pixels, kept between the bounds and the map edge.
				CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 20);

				mapa.animateCamera(cu);
			}
		}
	}

	private static String makeURL (double sourcelat, double sourcelog, double destlat, double destlog ){
		StringBuilder urlString = new StringBuilder();
		urlString.append("http://maps.googleapis.com/maps/api/directions/json");
		urlString.append("?origin=");// from
		urlString.append(Double.toString(sourcelat));
		urlString.append(",");
		urlString.append(Double.toString( sourcelog));
		urlString.append("&destination=");// to
		urlString.append(Double.toString( destlat));
		urlString.append(",");
		urlString.append(Double.toString( destlog));
		// Walking routes are requested. With alternatives=true several routes may come back, but
		// drawPath only draws the first one.
		urlString.append("&sensor=false&mode=walking&alternatives=true");
		return urlString.toString();
	}
	/**
	 * Returns two points, the southwest and northeast corners of the first route's bounds, or an
	 * empty list if any key is missing or "routes" is empty. An empty response string also gives
	 * an empty list. The polyline is already on the map if only the bounds fail to parse.
	 */
	public static List<LatLng> drawPath(String  result, GoogleMap map) {
		List<LatLng> ret = new ArrayList<LatLng>();
		
		try {
			//Tranform the string into a json object
			final JSONObject json = new JSONObject(result);
			JSONArray routeArray = json.getJSONArray("routes");
			JSONObject routes = routeArray.getJSONObject(0);
			JSONObject overviewPolylines = routes.getJSONObject("overview_polyline");
			String encodedString = overviewPolylines.getString("points");
			List<LatLng> list = decodePoly(encodedString);

			PolylineOptions line = new PolylineOptions();
			for(int z = 0; z<list.size();z++){
				LatLng punto = list.get(z);
				LatLng nextPoint = new LatLng(punto.latitude, punto.longitude);
				line.add(nextPoint);
			}
			// The line is 2 px wide and blue.
			line.width(2).color(Color.BLUE).geodesic(true);
			map.addPolyline(line);

			JSONObject bounds = routes.getJSONObject("bounds");

			JSONObject southwest = bounds.getJSONObject("southwest");
			double swlat = southwest.getDouble("lat");
			double swlong = southwest.getDouble("lng");

			JSONObject northeast = bounds.getJSONObject("northeast");
			double nelat = northeast.getDouble("lat");
			double nelong = northeast.getDouble("lng");

			ret.add(new LatLng(swlat, swlong));
			ret.add(new LatLng(nelat, nelong));

		} catch (JSONException e) {

		}
		return ret;
	}
	/**
	 * Decodifica una polilínea codificada de Google en una lista de puntos
	 * @param encoded
	 * @return
	 */
	private static List<LatLng> decodePoly( String encoded){
		List<LatLng> poly = new ArrayList<LatLng>();
		int index = 0, len = encoded.length();
		int lat = 0, lng = 0;

		// Each point is a latitude delta followed by a longitude delta. Every delta is read in
		// 5-bit chunks, each chunk being a character minus 63, and a chunk continues while bit
		// 0x20 is set.
		while(index < len){
			int b, shift = 0, result = 0;
			do{
				b = encoded.charAt(index++)-63;
				result |= (b &  0x1f) << shift;
				shift += 5;

			}while(b >= 0x20);

			// The low bit carries the sign. For example, 4 decodes to 2 and 3 decodes to ~1 = -2.
			int dlat = ((result & 1)!=0 ?  ~(result >> 1) : (result >> 1));
			lat += dlat;

			shift = 0;
			result = 0;
			do {
				b = encoded.charAt(index++)-63;

				result |= (b & 0x1f) << shift;
				shift += 5;
			}while(b >= 0x20);

			int dlng = ((result & 1)!= 0 ? ~(result >> 1) : (result >> 1));
			lng += dlng;

			// lat and lng are running sums in units of 1e-5 degrees. For example, 4250000 becomes
			// 42.5.
			LatLng p = new LatLng(lat/1E5, lng/1E5);
			poly.add(p);

		}
		return poly;
	}
}
