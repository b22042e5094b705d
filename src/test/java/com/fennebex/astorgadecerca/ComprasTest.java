/*
 * Robolectric test of the purchases download. Opening ListaSimpleActivity with opcionAPP makes the
 * app request /sync/mis_compras/ followed by the device id, and the fichas the server returns
 * become readable through the Mi Bolsa URI. It runs first against the shared stub server, which
 * holds no purchase for the device. It then runs against a second StubServer built from a
 * temporary JSON file that holds one purchase, switching the http.proxyPort property between the
 * two servers.
 */
package com.fennebex.astorgadecerca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract;
import com.fennebex.astorgadecerca.stubserver.StubServer;
import com.fennebex.astorgadecerca.ui.activitys.ListaSimpleActivity;
import com.fennebex.astorgadecerca.util.Util;
import com.squareup.okhttp.ConnectionPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The purchases download (SyncService tipo 2, started by the apps list) stores what the server holds for this device. */
@RunWith(RobolectricTestRunner.class)
public class ComprasTest {

    /**
     * Names of the English fichas in the Mi Bolsa view, in cursor order; an empty list when there
     * are none.
     */
    private static List<String> misCompras() {
        List<String> nombres = new ArrayList<>();
        try (Cursor c = Anfitrion.app().getContentResolver().query(AstorgaDeCercaContract.Fichas.buildFichaMiBolsa("en"),
                new String[] {"nombre"}, null, null, null)) {
            while (c.moveToNext()) {
                nombres.add(c.getString(0));
            }
        }
        return nombres;
    }

    /** Opens the apps list (menu "Aplicaciones"), which downloads this device's purchases, and waits for the download. */
    private static void abrirAplicaciones(StubServer servidor, String dispositivo) {
        // Counts earlier requests, so that only those made after the list opens are searched for
        // the purchases download.
        int antes = servidor.requests().size();
        Anfitrion.abrir(new Intent(Anfitrion.app(), ListaSimpleActivity.class).putExtra("opcionAPP", true));
        assertTrue(Anfitrion.esperar(() -> servidor.requests().subList(antes, servidor.requests().size())
                .contains("GET /comunicaciones/comunicaciones.php/sync/mis_compras/" + dispositivo)));
        // A further wait after the request, so the response is stored before the table is read.
        Anfitrion.esperar();
    }

    @Test
    public void laDescargaGuardaLasComprasDelDispositivoYNadaSiNoHayPago() throws Exception {
        Anfitrion.concederPermisos();
        Anfitrion.servicios();
        // Util.getDireccionMac gives the device id the app sends; the server's data is keyed by
        // it.
        String dispositivo = Util.getDireccionMac(Anfitrion.app());
        abrirAplicaciones(Anfitrion.SERVIDOR, dispositivo);
        assertEquals("[]", misCompras().toString());

        // A purchase paid on the server, set up by the test alone: a server whose data holds it for this device.
        File datos = File.createTempFile("compras", ".json");
        // The purchase is filed under "compras", then the device id, holding one ficha of type
        // miscompras and no details.
        Files.write(datos.toPath(), ("{\"compras\":{\"" + dispositivo + "\":{\"fichas\":[{\"ficha_id\":801,\"idioma\":\"en\","
                + "\"nombre\":\"Maragato dinner voucher\",\"tipo\":\"miscompras\",\"version\":\"2016-05-10 10:00:00\"}],"
                + "\"fichas_detalles\":[]}}}").getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the system choose a free port, read back with port().
        StubServer conPago = StubServer.start(0, datos.getPath());
        // The app's HTTP requests go through the proxy port, so setting it to the new server's
        // port sends the next download there.
        System.setProperty("http.proxyPort", String.valueOf(conPago.port()));
        // Evicting OkHttp's pooled connections keeps a connection to the old server from being
        // reused.
        ConnectionPool.getDefault().evictAll();
        try {
            abrirAplicaciones(conPago, dispositivo);
            assertEquals("[Maragato dinner voucher]", misCompras().toString());
        } finally {
            // Restored in finally, so later tests reach the shared server even when the assertion
            // fails.
            System.setProperty("http.proxyPort", String.valueOf(Anfitrion.SERVIDOR.port()));
            ConnectionPool.getDefault().evictAll();
            conPago.stop();
            datos.delete();
        }
    }
}
