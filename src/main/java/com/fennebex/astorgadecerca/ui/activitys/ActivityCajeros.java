/*
 * Shows cash machines on a Google map. onCreate sets up the sliding menu and action bar, shows a
 * progress dialog that cannot be cancelled, and requests the map asynchronously. Once the map is
 * ready, DescargarCajeros downloads the list in the background. Back on the main thread, it adds
 * one marker per entry, records each marker's ficha id in hashmap, and moves the camera to frame
 * all markers. If no machines come back, the activity shows a toast and closes itself.
 */
package com.fennebex.astorgadecerca.ui.activitys;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.ui.menu_base.MultipleSlidingPaneLayout;
import com.fennebex.astorgadecerca.util.BarraInicializer;
import com.fennebex.astorgadecerca.util.MenuInicializer;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityCajeros extends AppCompatActivity {

    // Configuracion inicial
    private MultipleSlidingPaneLayout menu;

    // Objetos principales
    private GoogleMap googleMap;
    /**
     * Maps each marker on the map to the ficha id of its cash machine. It is filled in
     * onPostExecute and read by the info-window click listener.
     */
    private HashMap<Marker, Integer> hashmap;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cajeros);

        menu = (MultipleSlidingPaneLayout) findViewById(R.id.sliding_panels);
        if (menu != null) {
            MenuInicializer.initMenu(menu, this);
        }

        LinearLayout barra = (LinearLayout) findViewById(R.id.action_bar);
        if (barra != null && menu != null) {
            BarraInicializer.initBarra(barra, menu, " ", this, null);
        }


        hashmap = new HashMap<>();

        progressDialog = new ProgressDialog(this);
        // Because the dialog cannot be cancelled, it stays up until onPostExecute dismisses it,
        // which happens on both success and failure.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Cargando cajeros");
        progressDialog.show();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        // The download starts only inside this callback, so googleMap is already assigned when
        // onPostExecute adds markers to it.
        mapFragment.getMapAsync(MapATM -> {

            googleMap = MapATM;
            googleMap.setMyLocationEnabled(true);

            googleMap.setOnInfoWindowClickListener(marker -> {
                int id = hashmap.get(marker);
            });

            new DescargarCajeros().execute();

        });
    }
    @Override
    public void onBackPressed() {
        // A true result from cerrarPanel consumes the back press. Only when it returns false does
        // the default back action run and close the activity.
        if (!menu.cerrarPanel()) {
            super.onBackPressed();
        }
    }

    private class Cajero {

        private int fichaId;
        private String nombre;
        private double latitud;
        private double longitud;

        /**
         * Missing keys fall back to defaults: ficha id -1, an empty name, and coordinates 0.0,
         * 0.0, which puts the marker at latitude 0, longitude 0.
         */
        public Cajero(JSONObject object) {
            fichaId = object.optInt("ficha_id", -1);
            nombre = object.optString("nombre", "");
            latitud = object.optDouble("latitud", 0.00);
            longitud = object.optDouble("longitud", 0.00);
        }

        public int getFichaId() {
            return fichaId;
        }

        public String getNombre() {
            return nombre;
        }

        public double getLatitud() {
            return latitud;
        }

        public double getLongitud() {
            return longitud;
        }
    }

    private class DescargarCajeros extends AsyncTask<Void, Void, Cajero[]> {

        @Override
        protected Cajero[] doInBackground(Void... params) {

            OkHttpClient client = new OkHttpClient();
            // The connect, read and write phases are each capped at 10 seconds.
            client.setConnectTimeout(10000L, TimeUnit.MILLISECONDS);
            client.setReadTimeout(10000L, TimeUnit.MILLISECONDS);
            client.setWriteTimeout(10000L, TimeUnit.MILLISECONDS);

            Request request = new Request.Builder()
                    .url("http://www.guia-ciudad.example/comunicaciones/comunicaciones.php/sync/cajeros")
                    .build();

            try {
                Response response = client.newCall(request).execute();

                if (response.isSuccessful()) {

                    String respuestaServidor = response.body().string();


                    // The list sits under the top-level key "resultValues". Each element becomes
                    // one Cajero, kept in the same order.
                    JSONArray arrayCajeros = new JSONObject(respuestaServidor).optJSONArray("resultValues");

                    Cajero[] arrayCajerosObjetos = new Cajero[arrayCajeros.length()];

                    for (int i = 0; i < arrayCajeros.length(); i++) {

                        JSONObject cajero = arrayCajeros.optJSONObject(i);
                        arrayCajerosObjetos[i] = new Cajero(cajero);
                    }

                    return arrayCajerosObjetos;
                }

                // This line is reached only for an unsuccessful status. The body is closed and
                // control falls through to return null.
                response.body().close();

            } catch (Exception e) {
                // Any failure returns null. That includes a network error, a timeout, malformed
                // JSON, or a missing "resultValues" key, which leaves arrayCajeros null so the
                // length call throws.
                return null;
            }

            return null;

        }

        @Override
        protected void onPostExecute(Cajero[] cajeros) {
            super.onPostExecute(cajeros);

            progressDialog.dismiss();

            // A null result (failure) and an empty array both take the else branch, which shows a
            // toast and finishes the activity.
            if (cajeros != null && cajeros.length > 0) {

                // using bounds builder to create the bounds for locations
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                // One descriptor is built once and shared by all markers.
                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.money_marker);
                for (int i = 0; i < cajeros.length; i++) {

                    LatLng position = new LatLng(cajeros[i].getLatitud(), cajeros[i].getLongitud());

                    // Each position widens the bounds, so the final camera move frames every
                    // marker.
                    builder.include(position);

                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(position)
                            .title(cajeros[i].getNombre())
                            .icon(bitmap);

                    // agregamos el markador al mapa
                    Marker marker = googleMap.addMarker(markerOptions);

                    // Guardamos el ID ficha del marker
                    hashmap.put(marker, cajeros[i].getFichaId());

                }

                // The 50 is the padding in pixels kept between the framed markers and the map
                // edges.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));

            } else {
                Toast.makeText(ActivityCajeros.this, "No se ha encontrado cajeros", Toast.LENGTH_SHORT).show();
                finish();
            }

        }
    }
}
