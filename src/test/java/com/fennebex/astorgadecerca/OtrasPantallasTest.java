/*
 * Robolectric tests that open the app's secondary screens straight from an Intent and check what
 * each one shows or starts. Each test first calls sincronizar, then opens its screen with
 * Anfitrion.abrir and reads the views, adapters, dialogs and started intents. The shared helpers
 * fetch a map fragment's GoogleMap, list row titles without spacers, find a text view by its text
 * and tap an option in a drop-down list. Some tests add rows to the shared stub server before
 * syncing. Two tests change process-wide state, the sync flag and the HTTP proxy port, and set it
 * back before they end.
 */
package com.fennebex.astorgadecerca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.astorgadecerca.adapters.galeriaJHS.PagerGaleria;
import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract;
import com.fennebex.astorgadecerca.services.SyncService;
import com.fennebex.astorgadecerca.stubserver.StubServer;
import com.fennebex.astorgadecerca.ui.activitys.ActivityCajeros;
import com.fennebex.astorgadecerca.ui.activitys.CategoriasFichasActivity;
import com.fennebex.astorgadecerca.ui.activitys.CategoriasFichasFiltroActivity;
import com.fennebex.astorgadecerca.ui.activitys.CategoriasFichasFiltroActivity_new;
import com.fennebex.astorgadecerca.ui.activitys.CategoriasPadreActivity;
import com.fennebex.astorgadecerca.ui.activitys.DetallesFichaActivity;
import com.fennebex.astorgadecerca.ui.activitys.DetallesFichaActivity_new;
import com.fennebex.astorgadecerca.ui.activitys.Galeria;
import com.fennebex.astorgadecerca.ui.activitys.ListaSimpleActivity;
import com.fennebex.astorgadecerca.ui.activitys.MainActivity;
import com.fennebex.astorgadecerca.ui.activitys.MapaActivity;
import com.fennebex.astorgadecerca.ui.activitys.MediaPlayerActivity;
import com.fennebex.astorgadecerca.ui.list_horizontal_galeria.ListViewHorizontal;
import com.fennebex.astorgadecerca.ui.lista_categorias_fichas.CategoriasYFichas;
import com.fennebex.astorgadecerca.ui.lista_simple.MiCompra;
import com.fennebex.astorgadecerca.ui.scroll_fichas.categorias_padre.AdapterCategoriasPadre;
import com.fennebex.astorgadecerca.ui.scroll_fichas.categorias_padre.CategoriaPadre;
import com.fennebex.astorgadecerca.ui.scroll_fichas_base.ScrollFichas;
import com.fennebex.astorgadecerca.util.DialogBienvenida;
import com.fennebex.astorgadecerca.util.Util;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.squareup.okhttp.ConnectionPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The first commit's screens that the launcher flow doesn't reach, each started by its Intent with the
 * extras its code reads, over the data of the start-up sync from the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class OtrasPantallasTest {

    private static Context app() {
        return Anfitrion.app();
    }

    /**
     * Every test in this class calls this before opening its screen. Rows added to
     * Anfitrion.SERVIDOR are placed before this call, as the first test and the audio test do, so
     * that they are part of the synced data.
     */
    private static void sincronizar() {
        Anfitrion.concederPermisos();
        Anfitrion.servicios();
    }

    /**
     * getMapAsync hands the map to a callback, so a one-element array carries it out of the
     * lambda, because captured locals must be effectively final. Anfitrion.esperar is given the
     * condition that the slot is filled before the map is returned. The id must name a
     * SupportMapFragment inside a FragmentActivity. Otherwise the casts throw ClassCastException,
     * or the call throws NullPointerException when no fragment has that id.
     */
    private static GoogleMap mapa(Activity a, int id) {
        GoogleMap[] m = new GoogleMap[1];
        ((SupportMapFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(id)).getMapAsync(g -> m[0] = g);
        Anfitrion.esperar(() -> m[0] != null);
        return m[0];
    }

    /** Titles of the list's items (spacer rows, id -1, left out). */
    private static List<String> filas(ListView lista) {
        List<String> t = new ArrayList<>();
        Adapter a = lista.getAdapter();
        // A null adapter yields an empty list instead of failing, so a screen that has not set its
        // adapter yet reads as zero rows.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            Object o = a.getItem(i);
            // Items that are not CategoriasYFichas are skipped along with spacers. For example, an
            // adapter holding [spacer, A, B] gives [A, B].
            if (o instanceof CategoriasYFichas && ((CategoriasYFichas) o).getId() != -1) t.add(((CategoriasYFichas) o).getTitulo());
        }
        return t;
    }

    /** The first view under raiz of the class whose text is texto (ignoring case), or null. */
    private static TextView buscar(View raiz, Class<? extends TextView> clase, String texto) {
        // This is a pre-order depth-first search: the root is tested before its children, and the
        // first match in child order wins. Because Button extends TextView, TextView.class also
        // matches buttons, while Button.class matches only buttons.
        if (clase.isInstance(raiz) && ((TextView) raiz).getText().toString().equalsIgnoreCase(texto)) return (TextView) raiz;
        if (raiz instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) raiz).getChildCount(); i++) {
                TextView t = buscar(((ViewGroup) raiz).getChildAt(i), clase, texto);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Taps the option of the open list whose text is texto. */
    private static void elegir(ListView opciones, String texto) {
        // The loop does not stop at the first match, so every item equal to texto is clicked.
        // Items are compared with equals against a String, so only adapters that hold strings can
        // match. If nothing matches, nothing is clicked.
        for (int i = 0; i < opciones.getAdapter().getCount(); i++) {
            if (texto.equals(opciones.getAdapter().getItem(i))) opciones.performItemClick(null, i, 0);
        }
        Anfitrion.esperar();
    }

    @Test
    public void inicioAnteriorMuestraLasCategoriasLaBienvenidaYLaFichaAvisada() {
        // A ficha of -15 current since the last 1 December shows its card
        Calendar diciembre = Calendar.getInstance();
        // Before December, the last 1 December fell in the previous year. In March of year Y, for
        // example, fechainicio becomes (Y-1)-12-01, while in December it is Y-12-01. Either way
        // the start date is today or earlier.
        if (diciembre.get(Calendar.MONTH) != Calendar.DECEMBER) diciembre.add(Calendar.YEAR, -1);
        Anfitrion.SERVIDOR.addRow("fichas", "{\"ficha_id\": 804, \"idioma\": \"en\", \"tipo\": \"promocionbolsa\", \"nombre\": \"Winter voucher\", \"fechainicio\": \""
                + diciembre.get(Calendar.YEAR) + "-12-01\", \"fechafin\": \"2099-06-30\", \"version\": \"2016-05-10 10:00:00\"}");
        // This row links ficha 804 to category -15. The far-off fechafin keeps the ficha current,
        // which is why the card asserted below appears.
        Anfitrion.SERVIDOR.addRow("categorias_fichas", "{\"categoria_id\": -15, \"ficha_id\": 804, \"version\": \"2016-05-10 10:00:00\"}");
        sincronizar();
        // The id is stored before the screen opens. The asserts below check that the screen starts
        // DetallesFichaActivity with this id as the "ficha" extra and resets the stored id to -1.
        Util.setComprobarFichaId(app(), 201);
        Activity inicio = Anfitrion.abrir(new Intent(app(), CategoriasPadreActivity.class).putExtra("notificacionesPromociones", true));

        List<String> tarjetas = new ArrayList<>();
        // Titles come from the adapter's data behind the ScrollFichas rather than from laid-out
        // views, so cards off screen still count.
        for (CategoriaPadre c : ((AdapterCategoriasPadre) ((ScrollFichas) inicio.findViewById(R.id.scroll)).getAdapter()).getDatos()) {
            tarjetas.add(c.getTitulo());
        }
        assertTrue(tarjetas.toString(), tarjetas.contains("Tourism") && tarjetas.contains("Events"));
        assertTrue(tarjetas.toString(), tarjetas.contains("My bag"));

        // getNextStartedActivity removes and returns the oldest intent not yet read. This is
        // therefore the first activity the screen started, and the next call further down sees the
        // one after it.
        Intent ficha = shadowOf(Anfitrion.app()).getNextStartedActivity();
        assertEquals(DetallesFichaActivity.class.getName(), ficha.getComponent().getClassName());
        assertEquals(201, ficha.getIntExtra("ficha", -1));
        assertEquals(-1, Util.getComprobarFichaId(app()));

        Dialog bienvenida = null;
        // The loop keeps the last DialogBienvenida among all dialogs shown so far in this test.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof DialogBienvenida) bienvenida = d;
        assertNotNull(bienvenida);
        bienvenida.findViewById(R.id.cmd_siguiente).performClick();
        assertFalse(Util.getMostrarAyuda(app()));
        List<String> mensajes = new ArrayList<>();
        // Every AlertDialog shown so far is collected, because the additional-content message need
        // not be the latest. The promotions dialog is the one read as the latest just below.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog) mensajes.add(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
        }
        assertTrue(mensajes.toString(), mensajes.contains(app().getString(R.string.descripcion_contenido_adicional)));
        AlertDialog promociones = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.mensaje_dialogo_promociones), shadowOf(promociones).getMessage());
        // Confirming promotions must start the filtered list with promociones_cercanas set to
        // true. That intent is the next one after the ficha intent already consumed.
        promociones.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Anfitrion.esperar();
        Intent cercanas = shadowOf(Anfitrion.app()).getNextStartedActivity();
        assertEquals(CategoriasFichasFiltroActivity_new.class.getName(), cercanas.getComponent().getClassName());
        assertTrue(cercanas.getBooleanExtra("promociones_cercanas", false));

        // Opened while the sync runs, it shows the sync banner
        SyncService.sincronizando = true;
        Activity otra = Anfitrion.abrir(new Intent(app(), CategoriasPadreActivity.class));
        assertEquals(View.VISIBLE, otra.findViewById(R.id.linear_sincronizando).getVisibility());
        SyncService.sincronizando = false;
    }

    @Test
    public void listaAnteriorFiltraPorEntidad() {
        sincronizar();
        Activity lista = Anfitrion.abrir(new Intent(app(), CategoriasFichasActivity.class).putExtra("categoria_padre", -11));
        ListView visor = lista.findViewById(R.id.scroll);
        // Parent category -11 gives three rows once filas has dropped the spacers.
        assertEquals(3, filas(visor).size());

        // buscar returns null if nothing in the filter strip reads Culture (in any case), and the
        // click would then throw NullPointerException. The extra esperar lets the list refilter
        // before filas reads it.
        buscar(lista.findViewById(R.id.filtro_fichas_categorias), TextView.class, "Culture").performClick();
        Anfitrion.esperar();
        List<String> cultura = filas(visor);
        assertEquals(cultura.toString(), 2, cultura.size());
        assertTrue(cultura.contains("Painting exhibition"));

        // Tapping the last adapter position after filtering must open DetallesFichaActivity.
        visor.performItemClick(null, visor.getAdapter().getCount() - 1, 0);
        Intent detalle = shadowOf(Anfitrion.app()).getNextStartedActivity();
        assertEquals(DetallesFichaActivity.class.getName(), detalle.getComponent().getClassName());

        // Choosing the all label in the same strip brings back the three unfiltered rows.
        buscar(lista.findViewById(R.id.filtro_fichas_categorias), TextView.class, app().getString(R.string.todos)).performClick();
        Anfitrion.esperar();
        assertEquals(3, filas(visor).size());
    }

    @Test
    public void listasAnterioresLlamanAlTelefonoPulsado() {
        sincronizar();
        // Both old list screens take the telefonos extra and must behave identically, so the same
        // taps and checks run on each.
        for (Class<? extends Activity> clase : new Class[]{CategoriasFichasActivity.class, CategoriasFichasFiltroActivity.class}) {
            Activity lista = Anfitrion.abrir(new Intent(app(), clase).putExtra("telefonos", true));
            ListView visor = lista.findViewById(R.id.scroll);
            // Row 0 is a spacer; the last row is the second telephone
            visor.performItemClick(null, 2, 0);
            AlertDialog llamar = ShadowAlertDialog.getLatestAlertDialog();
            // The message is the call string resource followed by the tapped entry's name and a
            // question mark.
            assertEquals(app().getString(R.string.mensaje_dialogo_llamada) + " Taxi ?", shadowOf(llamar).getMessage());
            llamar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Anfitrion.esperar();
            // Confirming the dialog must start an intent whose data is a tel: uri carrying that
            // entry's number.
            assertEquals(Uri.parse("tel:987616000"), shadowOf(Anfitrion.app()).getNextStartedActivity().getData());
        }
    }

    /** The bag without a parent category lists the purchases, in the two old lists and in the live one. */
    @Test
    public void laBolsaSinCategoriaMuestraLasCompras() {
        sincronizar();
        // A purchase as the sync stores it (the server sends empty dates as 1900-01-01)
        ContentValues compra = new ContentValues();
        // The row is inserted straight through the content resolver after sincronizar. Its text
        // and coordinate fields are empty, and both dates hold the server's empty-date value.
        compra.put("ficha_id", 811);
        compra.put("idioma", "en");
        compra.put("tipo", "miscompras");
        compra.put("nombre", "Maragato dinner voucher");
        compra.put("descripcion", "Dinner for two");
        compra.put("descripcioncorta", "");
        compra.put("version", "2016-05-10 10:00:00");
        compra.put("fechainicio", "1900-01-01");
        compra.put("fechafin", "1900-01-01");
        compra.put("latitud", "");
        compra.put("longitud", "");
        compra.put("entidades", "");
        app().getContentResolver().insert(AstorgaDeCercaContract.Fichas.CONTENT_URI, compra);
        // All three list screens get the same bag extra, and each must show exactly this one row.
        for (Class<? extends Activity> clase : new Class[]{CategoriasFichasActivity.class, CategoriasFichasFiltroActivity.class,
                CategoriasFichasFiltroActivity_new.class}) {
            Activity bolsa = Anfitrion.abrir(new Intent(app(), clase).putExtra(CategoriasFichasActivity.BOLSA_TAG, true));
            assertEquals("[Maragato dinner voucher]", filas(bolsa.findViewById(R.id.scroll)).toString());
        }
    }

    @Test
    public void listaConFiltrosAnteriorFiltraPorEntidad() {
        sincronizar();
        Activity lista = Anfitrion.abrir(new Intent(app(), CategoriasFichasFiltroActivity.class).putExtra("categoria_padre", -14));
        ListView visor = lista.findViewById(R.id.scroll);
        // Parent category -14 shows two rows before any filter is applied.
        assertEquals(2, filas(visor).size());

        // The entity filter is the Button reading the all label inside contenedor_ficha. Searching
        // with Button.class skips plain TextViews that carry the same text.
        TextView entidades = buscar(lista.findViewById(R.id.contenedor_ficha), Button.class, app().getString(R.string.todos));
        entidades.performClick();
        // The drop-down is taken as the third child of the button's grandparent, so this depends
        // on that layout order. It is read once and reused for both selections.
        ListView opciones = (ListView) ((ViewGroup) entidades.getParent().getParent()).getChildAt(2);
        elegir(opciones, "Food");
        // Food leaves only the mantecadas ficha. Choosing the all label afterwards restores both
        // rows.
        assertEquals("[Two-for-one mantecadas]", filas(visor).toString());
        entidades.performClick();
        elegir(opciones, app().getString(R.string.todos));
        assertEquals(2, filas(visor).size());
    }

    @Test
    public void galeriaAnteriorMuestraLasImagenesDeLaGaleria() {
        sincronizar();
        // Gallery 1 is opened with ficha 201 as the ficha to go back to. Both the pager and the
        // horizontal strip must hold three images.
        Activity galeria = Anfitrion.abrir(new Intent(app(), Galeria.class).putExtra(Galeria.ID_GALERIA_TAG, 1).putExtra(Galeria.ID_FICHA_ATRAS_TAG, 201));
        PagerGaleria paginas = galeria.findViewById(R.id.view_pager_galeria);
        assertEquals(3, paginas.getAdapter().getCount());
        assertEquals(3, ((ListViewHorizontal) galeria.findViewById(R.id.lista_horizontal_galeria)).getAdapter().getCount());
    }

    @Test
    public void arnesDeDatosAnadeUnaCategoria() {
        sincronizar();
        Activity arnes = Anfitrion.abrir(new Intent(app(), MainActivity.class));
        arnes.findViewById(R.id.buttonAdd).performClick();
        // The selection compares nombre with the SQLite concatenation of a fixed prefix and the
        // row's own categoria_id, so it matches only a category named after its own id. One tap
        // must leave exactly one such row, with categoriapadre_id -1.
        try (Cursor c = app().getContentResolver().query(AstorgaDeCercaContract.Categorias.CONTENT_URI,
                new String[] {"categoria_id", "categoriapadre_id"}, "nombre = 'Categoria Padre ' || categoria_id", null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(-1, c.getInt(1));
        }
    }

    @Test
    public void cajerosEnElMapa() {
        sincronizar();
        Activity cajeros = Anfitrion.abrir(new Intent(app(), ActivityCajeros.class));
        GoogleMap mapa = mapa(cajeros, R.id.map);
        // Markers can arrive after the map itself, so the test waits for the first marker before
        // checking the count of two. The camera must also have been moved, and the screen must not
        // be finishing.
        Anfitrion.esperar(() -> mapa.getMarkers().size() > 0);
        assertEquals(2, mapa.getMarkers().size());
        assertTrue(MapaTest.titulos(mapa).contains("Cajero Plaza Mayor"));
        assertNotNull(mapa.getLastCameraUpdate());
        assertFalse(cajeros.isFinishing());
    }

    @Test
    public void llevameTrazaElCaminoDesdeLaPrimeraPosicion() {
        sincronizar();
        // In llevame mode for ficha 201, the map first carries only that ficha's marker.
        Activity llevame = Anfitrion.abrir(new Intent(app(), MapaActivity.class).putExtra(MapaActivity.TIPO_TAG, MapaActivity.TIPO_LLEVAME).putExtra(MapaActivity.ID_TAG, 201));
        GoogleMap mapa = mapa(llevame, R.id.mapa_mapa);
        Anfitrion.esperar();
        assertEquals("[Cathedral of Saint Mary]", MapaTest.titulos(mapa).toString());

        // A GPS fix is pushed through the shadow LocationManager. After it, a polyline and a
        // my-position marker must be on the map.
        Location aqui = new Location(LocationManager.GPS_PROVIDER);
        aqui.setLatitude(42.4550);
        aqui.setLongitude(-6.0560);
        aqui.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(aqui);
        Anfitrion.esperar(() -> !mapa.getPolylines().isEmpty());
        assertTrue(MapaTest.titulos(mapa).contains(app().getString(R.string.mi_posicion)));
        assertFalse(mapa.getPolylines().isEmpty());
    }

    @Test
    public void audioSuenaAlPulsarPlay() {
        String url = "http://www.sync-server.example/media/31.mp3";
        // The media row is added before sincronizar so that media 31 is among the synced data when
        // the screen opens.
        Anfitrion.SERVIDOR.addRow("media", "{\"media_id\": 31, \"tipo\": \"audio\", \"idioma\": \"en\", \"url\": \"" + url + "\", \"version\": \"2016-05-10 10:00:00\"}");
        sincronizar();
        // ShadowMediaPlayer is told about this data source, with a 60000 ms duration and no
        // preparation delay, so the player can be prepared and started for the url the screen
        // uses.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Activity audio = Anfitrion.abrir(new Intent(app(), MediaPlayerActivity.class).putExtra(MediaPlayerActivity.TIPO_MEDIA, MediaPlayerActivity.AUDIO)
                .putExtra(MediaPlayerActivity.ID_MEDIA, 31).putExtra(MediaPlayerActivity.ID_FICHA_TAG, 201));
        // A tap on play must leave the pause control visible.
        audio.findViewById(R.id.play).performClick();
        assertEquals(View.VISIBLE, audio.findViewById(R.id.pause).getVisibility());
    }

    @Test
    public void fichasPropiasConSuBotonDeDescarga() {
        sincronizar();
        // id_ficha -1 with tipo_ficha_custom 0 must show the Oracar ficha. Its name is searched
        // for anywhere in the window.
        Activity oracar = Anfitrion.abrir(new Intent(app(), DetallesFichaActivity_new.class).putExtra("id_ficha", -1).putExtra("tipo_ficha_custom", 0));
        assertNotNull(buscar(oracar.getWindow().getDecorView(), TextView.class, "Oracar"));
        TextView descargar = buscar(oracar.findViewById(R.id.contenedor_fichas_fichas), TextView.class, app().getString(R.string.descargar));
        ((View) descargar.getParent()).performClick();
        Intent tienda = shadowOf(Anfitrion.app()).getNextStartedActivity();
        assertEquals("market://details?id=com.fennebex.oracarapp", tienda.getDataString());
    }

    @Test
    public void misComprasConSuPrecio() throws Exception {
        sincronizar();
        // A purchase paid on the server, set up by the test alone: a server whose data holds it for this device.
        File datos = File.createTempFile("compras", ".json");
        Files.write(datos.toPath(), ("{\"compras\":{\"" + Util.getDireccionMac(app()) + "\":{\"fichas\":[{\"ficha_id\":811,"
                + "\"idioma\":\"en\",\"tipo\":\"miscompras\",\"nombre\":\"Maragato dinner voucher\",\"descripcion\":\"Dinner for two\","
                + "\"version\":\"2016-05-10 10:00:00\"}],\"fichas_detalles\":[{\"ficha_detalle_id\":81,\"ficha_id\":811,\"idioma\":\"en\","
                + "\"nombre\":\"precio\",\"texto\":\"15\",\"version\":\"2016-05-10 10:00:00\"},{\"ficha_detalle_id\":82,\"ficha_id\":811,"
                + "\"idioma\":\"en\",\"nombre\":\"codigo\",\"texto\":\"AST-4711\",\"version\":\"2016-05-10 10:00:00\"}]}}}")
                .getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the stub server take a free port, which port() then reads back.
        StubServer conPago = StubServer.start(0, datos.getPath());
        // The proxy port is pointed at this server. Evicting the OkHttp pool then drops
        // connections still open to the shared server, so new requests go through the new port.
        System.setProperty("http.proxyPort", String.valueOf(conPago.port()));
        ConnectionPool.getDefault().evictAll();
        try {
            Activity compras = Anfitrion.abrir(new Intent(app(), ListaSimpleActivity.class).putExtra(ListaSimpleActivity.BOLSA_TAG, true));
            ListView lista = compras.findViewById(R.id.listSimple);
            // The test waits until the list has an adapter before counting its single row.
            assertTrue(Anfitrion.esperar(() -> lista.getAdapter() != null));
            assertEquals(1, lista.getAdapter().getCount());
            // Empty when first shown, filled by the sync: the empty-list message goes away
            assertEquals(View.GONE, compras.findViewById(R.id.txt_no_hay_elementos).getVisibility());
            // The row is a MiCompra whose price comes from the precio detail row. Tapping it must
            // open DetallesFichaActivity for ficha 811.
            MiCompra compra = (MiCompra) lista.getAdapter().getItem(0);
            assertEquals("Maragato dinner voucher", compra.getNombre());
            assertEquals("15", compra.getPrecio());
            lista.performItemClick(null, 0, 0);
            Intent detalle = shadowOf(Anfitrion.app()).getNextStartedActivity();
            assertEquals(DetallesFichaActivity.class.getName(), detalle.getComponent().getClassName());
            assertEquals(811, detalle.getIntExtra("ficha", -1));
        } finally {
            // The port is pointed back at the shared server and the pool emptied again, so later
            // tests reach it. Only then is this server stopped and its file deleted.
            System.setProperty("http.proxyPort", String.valueOf(Anfitrion.SERVIDOR.port()));
            ConnectionPool.getDefault().evictAll();
            conPago.stop();
            datos.delete();
        }
    }
}
