package com.fennebex.astorgadecerca.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules of the stub server that the jobs rest on, asked for the way the app asks: its own URLs,
 * through the proxy setting.
 */
public class StubServerTest {

    private static final String SYNC = "http://www.sync-server.example/comunicaciones/comunicaciones.php/sync/all/";

    private StubServer servidor;

    @Before
    public void arrancar() throws Exception {
        servidor = StubServer.start(0);
    }

    @After
    public void parar() {
        servidor.stop();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void unaSincronizacionTraeSoloLoQueEsMasNuevoQueLasVersionesDeLaApp() throws Exception {
        Map<String, Object> todo = (Map<String, Object>) Json.parse(get(SYNC + "0$0$0$0$0$0$0$0$0$0$0$0$0$0/10"));
        assertEquals(15, todo.size());
        StringBuilder token = new StringBuilder();
        for (String tabla : StubServer.TABLAS) {
            List<Map<String, Object>> filas = (List<Map<String, Object>>) todo.get(tabla);
            assertFalse(tabla, filas.isEmpty());
            String max = "0";
            for (Map<String, Object> f : filas) {
                assertEquals(0L, f.get("delete"));
                if (f.get("version").toString().compareTo(max) > 0) max = f.get("version").toString();
            }
            token.append(token.length() == 0 ? "" : "$").append(max.replace(" ", "%20"));
        }

        servidor.addRow("fichas", "{\"ficha_id\":999,\"idioma\":\"es\",\"nombre\":\"Nueva\",\"version\":\"2030-01-01 00:00:00\"}");
        Map<String, Object> cambios = (Map<String, Object>) Json.parse(get(SYNC + token + "/10"));

        for (String tabla : StubServer.TABLAS) {
            List<Map<String, Object>> filas = (List<Map<String, Object>>) cambios.get(tabla);
            assertEquals(tabla, tabla.equals("fichas") ? 1 : 0, filas.size());
        }
        Map<String, Object> nueva = ((List<Map<String, Object>>) cambios.get("fichas")).get(0);
        assertEquals(999L, nueva.get("ficha_id"));
        assertEquals("2099-12-31", nueva.get("fechahastapublicacion"));
        assertEquals(1, ((List<?>) cambios.get("configuracion")).size());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void laRutaAPieSeDecodificaConElDecodificadorDeLaAppEnLosDosPuntos() throws Exception {
        Map<String, Object> respuesta = (Map<String, Object>) Json.parse(get("http://maps.googleapis.com/maps/api/directions/json"
                + "?origin=42.4571,-6.0549&destination=42.4583,-6.063&sensor=false&mode=walking&alternatives=true"));
        Map<String, Object> ruta = ((List<Map<String, Object>>) respuesta.get("routes")).get(0);
        String puntos = (String) ((Map<String, Object>) ruta.get("overview_polyline")).get("points");

        Method decodePoly = Class.forName("com.fennebex.astorgadecerca.util.GoogleDirectionForMap")
                .getDeclaredMethod("decodePoly", String.class);
        decodePoly.setAccessible(true);
        List<Object> decodificados = (List<Object>) decodePoly.invoke(null, puntos);

        assertEquals(2, decodificados.size());
        assertPunto(42.4571, -6.0549, decodificados.get(0));
        assertPunto(42.4583, -6.063, decodificados.get(1));
        Map<String, Object> limites = (Map<String, Object>) ruta.get("bounds");
        assertEquals(42.4571, (Double) ((Map<String, Object>) limites.get("southwest")).get("lat"), 0);
        assertEquals(-6.063, (Double) ((Map<String, Object>) limites.get("southwest")).get("lng"), 0);
        assertEquals(42.4583, (Double) ((Map<String, Object>) limites.get("northeast")).get("lat"), 0);
        assertEquals(-6.0549, (Double) ((Map<String, Object>) limites.get("northeast")).get("lng"), 0);
    }

    private static void assertPunto(double lat, double lng, Object latLng) throws Exception {
        assertEquals(lat, latLng.getClass().getField("latitude").getDouble(latLng), 1e-9);
        assertEquals(lng, latLng.getClass().getField("longitude").getDouble(latLng), 1e-9);
    }

    /** A GET to the app's URL through the proxy setting, as the app's clients send it. */
    private String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(
                new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", servidor.port())));
        assertTrue(url, c.getResponseCode() == 200);
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
