/*
 * Checks the app's map screens under Robolectric: the map of all places opened from a detail, the
 * nearby shops of a ficha with walking directions, a tourist route and a take-me-there map of one
 * place. Helpers read the map back: mapa waits for the fragment's asynchronous map, titulos and
 * marcador find markers by title, filas joins each side-list row's texts, and situar reports a GPS
 * position and lets the app handle it. Each test calls Anfitrion.servicios before opening any
 * screen, and reads positions and distances only after situar.
 */
package com.fennebex.astorgadecerca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.astorgadecerca.ui.activitys.DetallesFichaActivity;
import com.fennebex.astorgadecerca.ui.activitys.MapaActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The maps: all places from the menu, a ficha's nearby shops and a tourist route. */
@RunWith(RobolectricTestRunner.class)
public class MapaTest {

    /** The map of the screen's map fragment (the Google Maps stand-in). */
    static GoogleMap mapa(Activity a) {
        // A one-slot array because the lambda can capture only effectively final locals; the
        // callback writes the map into it.
        GoogleMap[] mapa = new GoogleMap[1];
        ((SupportMapFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.mapa_mapa))
                .getMapAsync(m -> mapa[0] = m);
        // getMapAsync hands the map over later, so the slot is read only after the wait has seen
        // it filled.
        Anfitrion.esperar(() -> mapa[0] != null);
        return mapa[0];
    }

    /**
     * Titles come in getMarkers order, which the tests compare as lists.
     */
    static List<String> titulos(GoogleMap mapa) {
        List<String> titulos = new ArrayList<>();
        for (Marker m : mapa.getMarkers()) {
            titulos.add(m.getTitle());
        }
        return titulos;
    }

    static Marker marcador(GoogleMap mapa, String titulo) {
        // indexOf returns the first marker with that title; a missing title gives -1 and get
        // throws IndexOutOfBoundsException.
        return mapa.getMarkers().get(titulos(mapa).indexOf(titulo));
    }

    /** The device's GPS reports a fix. */
    static void situar(double latitud, double longitud) {
        Location aqui = new Location(LocationManager.GPS_PROVIDER);
        aqui.setLatitude(latitud);
        aqui.setLongitude(longitud);
        aqui.setTime(System.currentTimeMillis());
        // The position goes through the application's LocationManager, so whichever screen is
        // listening receives it.
        shadowOf((LocationManager) Anfitrion.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(aqui);
        Anfitrion.esperar();
    }

    static List<String> filas(Activity mapa) {
        ListView lista = mapa.findViewById(R.id.lista_mapa);
        List<String> filas = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            // Each row is built fresh with no convertView and its texts are joined with " | ",
            // giving rows such as "La Muralla shop | Distance: 249 m".
            filas.add(String.join(" | ", DetalleTest.textos(lista.getAdapter().getView(i, null, lista))));
        }
        return filas;
    }

    /** The map of all places, as the menu's Map entry opens it. */
    static Activity mapaDeTodo() {
        return Anfitrion.abrir(new Intent(Anfitrion.app(), MapaActivity.class).putExtra("tipo", 5));
    }

    /** The detail of a place, opened from the info window of its marker on the map of all places. */
    static Activity detalleDesdeElMapa(String titulo) {
        GoogleMap mapa = mapa(mapaDeTodo());
        // The marker is tapped before its info window, the order in which a user reaches it.
        mapa.clickMarker(marcador(mapa, titulo));
        mapa.clickInfoWindow(marcador(mapa, titulo));
        // The intent the info window started is handed to DetalleTest.detalle to open the detail
        // screen.
        return DetalleTest.detalle(shadowOf(Anfitrion.app()).getNextStartedActivity());
    }

    @Test
    public void elMapaDelMenuMuestraCadaFichaConCoordenadasYAbreSuDetalle() {
        Anfitrion.servicios();
        Activity d = DetalleTest.detalle(DetalleTest.deLaLista(201, 3));
        d.findViewById(R.id.mapa_menu).performClick();
        Activity m = Anfitrion.siguiente();
        GoogleMap mapa = mapa(m);

        List<String> titulos = titulos(mapa);
        assertTrue(titulos.containsAll(Arrays.asList("La Muralla shop", "Maragato crafts", "Las Mantecadas confectioner's",
                "El Cocido restaurant", "El Reloj bar", "Cathedral of Saint Mary", "Gaudí Palace", "Chocolate Museum",
                "Concert in the Plaza Mayor", "Festival of Asturians and Romans", "Astorga Town Hall")));
        assertFalse(titulos.contains("Painting exhibition"));
        assertFalse(titulos.contains("Astor Pass"));
        // A featured place and a plain one get different marker icons.
        assertEquals(R.drawable.tienda_location_destacado, marcador(mapa, "La Muralla shop").getIcon().getResourceId());
        assertEquals(R.drawable.tienda_location, marcador(mapa, "Gaudí Palace").getIcon().getResourceId());
        // The side list stays hidden on this map.
        assertEquals(View.GONE, m.findViewById(R.id.lista_mapa).getVisibility());
        // The camera is moved to bounds that take in the markers, so this place's point lies
        // inside them.
        assertTrue(mapa.getLastCameraUpdate().getBounds().contains(new LatLng(42.4583, -6.0630)));

        Marker catedral = marcador(mapa, "Cathedral of Saint Mary");
        mapa.clickMarker(catedral);
        // Tapping a marker shows the app's own info window, with the place's name in
        // txt_info_window.
        assertEquals("Cathedral of Saint Mary", ((TextView) mapa.getInfoWindow().findViewById(R.id.txt_info_window)).getText().toString());
        mapa.clickInfoWindow(catedral);
        Intent abierta = shadowOf(Anfitrion.app()).getNextStartedActivity();
        assertEquals(DetallesFichaActivity.class.getName(), abierta.getComponent().getClassName());
        assertEquals(201, abierta.getIntExtra("ficha", -1));
    }

    @Test
    public void losComerciosCercanosSeListanConSuDistanciaYUnaFilaTrazaLaRutaAPie() {
        Anfitrion.servicios();
        Activity d = DetalleTest.detalle(DetalleTest.deLaLista(201, 3));
        DetalleTest.boton(d, R.id.contenedor_botonera_superior, R.string.comercios_cercanos).performClick();
        Activity m = Anfitrion.siguiente();
        GoogleMap mapa = mapa(m);

        assertEquals(m.getString(R.string.comercios_cercanos), DetalleTest.texto(m, R.id.titulo_barra));
        // Before any position, only the two nearby shops have markers.
        assertEquals(Arrays.asList("La Muralla shop", "Las Mantecadas confectioner's"), titulos(mapa));
        situar(42.4550, -6.0560);
        // Once a position arrives, a third marker for the user's position is added after the
        // shops.
        assertEquals(Arrays.asList("La Muralla shop", "Las Mantecadas confectioner's", m.getString(R.string.mi_posicion)),
                titulos(mapa));
        // Each row pairs a shop with its distance from the position just reported: 249 m and 134 m
        // here.
        assertEquals(Arrays.asList("La Muralla shop | Distance: 249 m", "Las Mantecadas confectioner's | Distance: 134 m"),
                filas(m));

        ((ListView) m.findViewById(R.id.lista_mapa)).performItemClick(null, 0, 0);
        assertTrue(Anfitrion.esperar(() -> mapa.getPolylines().size() == 1));
        Polyline ruta = mapa.getPolylines().get(0);
        assertEquals(Color.BLUE, ruta.getColor());
        // The route runs from the reported position to the shop, with the two points returned for
        // it.
        assertEquals(Arrays.asList(new LatLng(42.4550, -6.0560), new LatLng(42.4569, -6.0576)), ruta.getPoints());
        // Double.toString drops trailing zeros, so 42.4550 and -6.0560 appear in the
        // walking-directions request as 42.455 and -6.056.
        assertTrue(Anfitrion.SERVIDOR.requests().contains("GET /maps/api/directions/json?origin=42.455,-6.056"
                + "&destination=42.4569,-6.0576&sensor=false&mode=walking&alternatives=true"));
        // The camera is moved so the route's destination is in view.
        assertTrue(mapa.getLastCameraUpdate().getBounds().contains(new LatLng(42.4569, -6.0576)));

        // a walk of 110 m: the walking route is asked again from the new position
        situar(42.4560, -6.0560);
        assertTrue(Anfitrion.esperar(() -> mapa.getPolylines().size() == 1
                && mapa.getPolylines().get(0).getPoints().get(0).equals(new LatLng(42.4560, -6.0560))));
    }

    @Test
    public void laRutaTuristicaSeDibujaConSusParadasYSusDistancias() {
        Anfitrion.servicios();
        Activity d = detalleDesdeElMapa("Cathedral of Saint Mary");
        DetalleTest.boton(d, R.id.contenedor_botonera_superior, R.string.ver_ruta).performClick();
        Activity m = Anfitrion.siguiente();
        GoogleMap mapa = mapa(m);

        // The title bar shows the route's name rather than the cathedral's.
        assertEquals("Cathedral and Gaudí walk", DetalleTest.texto(m, R.id.titulo_barra));
        // The route's stops become markers in route order.
        assertEquals(Arrays.asList("Cathedral of Saint Mary", "Gaudí Palace", "Chocolate Museum"), titulos(mapa));
        Polyline ruta = mapa.getPolylines().get(0);
        assertEquals(Color.RED, ruta.getColor());
        // The red line follows the route's five points, more than the three stops.
        assertEquals(Arrays.asList(new LatLng(42.4571, -6.0549), new LatLng(42.4566, -6.0563), new LatLng(42.4574, -6.0595),
                new LatLng(42.4579, -6.0623), new LatLng(42.4583, -6.0630)), ruta.getPoints());
        situar(42.4550, -6.0560);
        // Distances run from the reported position to each stop: 683, 610 and 250 m.
        assertEquals(Arrays.asList("Cathedral of Saint Mary | Distance: 683 m", "Gaudí Palace | Distance: 610 m",
                "Chocolate Museum | Distance: 250 m"), filas(m));
    }

    /** A take-me-there map of a featured place shows its phone in the info window as stored, spaces and plus sign kept. */
    @Test
    public void llevameMuestraElTelefonoDelDestinoTalCual() {
        // A place with a spaced phone number starting with a plus sign is added to the server
        // before the sync.
        Anfitrion.SERVIDOR.addRow("fichas", "{\"ficha_id\": 106, \"idioma\": \"en\", \"tipo\": \"basico\", \"nombre\": \"La Puerta shop\", \"latitud\": \"42.4570\","
                + " \"longitud\": \"-6.0570\", \"telefono\": \"+34 987 610 006\", \"version\": \"2016-05-10 10:00:00\"}");
        // A "destacada" detail row makes the place featured.
        Anfitrion.SERVIDOR.addRow("fichas_detalles", "{\"ficha_detalle_id\": 90, \"ficha_id\": 106, \"idioma\": \"en\", \"tipo\": \"destacada\", \"nombre\": \"1\","
                + " \"texto\": \"\", \"version\": \"2016-05-10 10:00:00\"}");
        // Anfitrion.servicios comes after the rows are added, so the app's data includes them.
        Anfitrion.servicios();
        GoogleMap mapa = mapa(Anfitrion.abrir(new Intent(Anfitrion.app(), MapaActivity.class)
                .putExtra(MapaActivity.TIPO_TAG, MapaActivity.TIPO_LLEVAME).putExtra(MapaActivity.ID_TAG, 106)));
        mapa.clickMarker(marcador(mapa, "La Puerta shop"));
        // The phone must appear as stored, so any reformatting of spaces or the plus sign fails
        // here.
        assertEquals("+34 987 610 006", ((TextView) mapa.getInfoWindow().findViewById(R.id.txt_telefono_info_window)).getText().toString());
    }
}
