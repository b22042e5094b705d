/*
 * Robolectric tests that follow the app's start from the Application through Splash to
 * ActivityPrincipal, and check what SyncService writes to the content provider tables. The shared
 * helpers work in this order: sincronizar runs the services Anfitrion has queued and blocks until
 * SyncService reports the end of a sync. consultar and rutaConFicha then read the stored rows back
 * through the Application's ContentResolver, and ultimoToken reads what the last full-sync request
 * sent to Anfitrion.SERVIDOR. A sync has to end before a test queries the tables or opens a screen
 * that shows their rows, so most tests start with sincronizar.
 */
package com.fennebex.astorgadecerca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract.Categorias;
import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract.Fichas;
import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract.FichasDetalles;
import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract.FichasRutas;
import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract.Media;
import com.fennebex.astorgadecerca.services.SyncService;
import com.fennebex.astorgadecerca.ui.activitys.ActivityPrincipal;
import com.fennebex.astorgadecerca.ui.activitys.CategoriasFichasFiltroActivity_new;
import com.fennebex.astorgadecerca.ui.activitys.Splash;
import com.fennebex.astorgadecerca.util.MediaManager;
import com.fennebex.astorgadecerca.util.MyVolley;
import com.fennebex.astorgadecerca.util.Typefaces;
import com.fennebex.astorgadecerca.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.Arrays;
import java.util.List;

/** The start chain: Application and Splash, the full sync, the image download, the home screen. */
@RunWith(RobolectricTestRunner.class)
public class ArranqueTest {

    /**
     * Application instance supplied by Anfitrion; consultar and rutaConFicha query the provider
     * through its ContentResolver.
     */
    private final Application app = Anfitrion.app();

    /** Runs the services the app asked for and waits until the sync they started has ended. */
    private static void sincronizar() {
        // A one-element array lets the lambda set the flag, since a local captured by a lambda
        // must be effectively final and so cannot be assigned.
        boolean[] fin = {false};
        // The listener is registered before the services run, so an end reported during
        // Anfitrion.servicios is still seen. It sets the flag whatever ok holds, so the wait ends
        // after a failed sync as well as after a good one.
        SyncService.setSyncEndListener(ok -> fin[0] = true);
        Anfitrion.servicios();
        // esperar polls the supplier, and assertTrue fails the test if the flag never turns true.
        assertTrue(Anfitrion.esperar(() -> fin[0]));
    }

    private String consultar(Uri uri, String columna) {
        // The projection holds one column, so getString(0) reads that column. The try block closes
        // the cursor once the value has been read.
        try (Cursor c = app.getContentResolver().query(uri, new String[]{columna}, null, null, null)) {
            // Returns null when the URI matches no row; the tests use this to show a row is
            // absent, such as category -17 or the deleted ficha 990.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private int rutaConFicha(int ruta, int ficha) {
        // The two selection arguments fill the ? marks in order, origin then destination. A count
        // of 1 means the route links to that ficha, and 0 means the link is gone.
        try (Cursor c = app.getContentResolver().query(FichasRutas.CONTENT_URI, null, "fichaorigen_id = ? AND fichadestino_id = ?",
                new String[]{String.valueOf(ruta), String.valueOf(ficha)}, null)) {
            return c.getCount();
        }
    }

    private String ultimoToken() {
        String ultima = null;
        // Walks every recorded request and keeps the last one that contains /sync/all/, so after
        // several syncs it reflects the most recent full sync.
        for (String p : Anfitrion.SERVIDOR.requests()) {
            if (p.contains("/sync/all/")) {
                ultima = p;
            }
        }
        // Needs at least one full-sync request to have been recorded. It takes the text between
        // "/sync/all/" (10 characters, hence the +10) and the last slash: a path ending
        // "/sync/all/a$b/en" gives "a$b".
        return ultima.substring(ultima.indexOf("/sync/all/") + 10, ultima.lastIndexOf('/'));
    }

    /**
     * Before any screen opens, the Volley queue and typeface must already exist and a SyncService
     * start with tipo 1 must be queued. The test then runs that service, opens Splash with two
     * notification extras and checks that both reach ActivityPrincipal unchanged.
     */
    @Test
    public void elArranqueLlegaALaPantallaPrincipalConLosAvisos() {
        assertNotNull(MyVolley.getRequestQueue());
        assertNotNull(Typefaces.getHelveticaCnThTypeface());
        Intent sincronizacion = shadowOf(app).peekNextStartedService();
        assertEquals(SyncService.class.getName(), sincronizacion.getComponent().getClassName());
        // The default of 0 makes a missing tipo extra fail the comparison with 1.
        assertEquals(1, sincronizacion.getIntExtra("tipo", 0));

        // Permissions are granted before Splash opens; the next test covers the path where Splash
        // asks for them.
        Anfitrion.concederPermisos();
        Anfitrion.servicios();
        Activity splash = Anfitrion.abrir(new Intent(app, Splash.class)
                .putExtra("notificacionesPromociones", true).putExtra("notificacionesFichas", 602));
        // The home screen is started later than Splash opens, so the test polls with peek, which
        // leaves the intent queued, and only then takes it with getNextStartedActivity.
        assertTrue(Anfitrion.esperar(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent principal = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityPrincipal.class.getName(), principal.getComponent().getClassName());
        assertTrue(principal.getBooleanExtra("notificacionesPromociones", false));
        assertEquals(602, principal.getIntExtra("notificacionesFichas", -1));
        assertTrue(Anfitrion.esperar(splash::isFinishing));

        // The parent categories' images are cached (here the Businesses icon, which no other test here shows)
        assertNotNull(MediaManager.getImage(new File(app.getExternalFilesDir(null), "Media/imagenes/imagen_-3.png").getAbsolutePath()));
        // The asset images are copied, and the GCM id (stand-in) is registered through SyncService tipo 7
        assertTrue(new File(app.getExternalFilesDir(null), "Media/imagenes/ayuda_1.png").isFile());
        // The registration id can appear after the screens have opened. Each poll first runs any
        // newly queued services (the tipo 7 registration), then requires a non-empty id that
        // appears under "token" in the server's device list.
        assertTrue(Anfitrion.esperar(() -> {
            Anfitrion.servicios();
            String token = Util.getRegistrationId(app);
            return !token.isEmpty() && Anfitrion.SERVIDOR.devices().stream().anyMatch(d -> token.equals(d.get("token")));
        }));
    }

    /** The user grants the permissions Splash asks for: the answer resumes Splash again, and the home screen opens once. */
    @Test
    public void alConcederLosPermisosSplashAbreLaPantallaPrincipalUnaVez() {
        Anfitrion.servicios();
        // setup() takes Splash through create, start and resume; with permissions not yet granted,
        // it records a permission request, which is read back on the next line.
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
        String[] pedidos = shadowOf(splash.get()).getLastRequestedPermission().requestedPermissions;
        Anfitrion.concederPermisos();
        // Pausing, answering and then resuming follows the platform order when a permission dialog
        // closes: the activity is paused while the dialog shows and resumed after the answer.
        splash.pause();
        // The request code is the one Splash used, so its handler treats this call as the answer
        // to its own request.
        splash.get().onRequestPermissionsResult(shadowOf(splash.get()).getLastRequestedPermission().requestCode,
                pedidos, new int[pedidos.length]); // all PERMISSION_GRANTED
        splash.resume();
        int[] principales = {0};
        // Takes every queued started-activity intent and counts only those for ActivityPrincipal.
        // The total lives in a one-element array, so a later call adds to it instead of starting
        // again.
        BooleanSupplier contar = () -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && ActivityPrincipal.class.getName().equals(i.getComponent().getClassName())) principales[0]++;
            }
            return principales[0] > 0;
        };
        // First wait: at least one home screen has started.
        assertTrue(Anfitrion.esperar(contar));
        // A second init would have set its timer at the same moment, so it fires within the quiet time
        Anfitrion.esperar();
        // A second drain after the quiet time; a second start of the home screen would raise the
        // count to 2.
        contar.getAsBoolean();
        assertEquals(1, principales[0]);
    }

    /**
     * Runs a full sync from the seeded server. It then adds rows and starts further tipo 1 syncs,
     * checking that the request carries the stored fichas version and that rows with the delete
     * flag remove records.
     */
    @Test
    public void laSincronizacionLlenaLasTablasYDespuesTraeSoloLosCambios() {
        // The extra row is a parent category that the local database lacks; a null name further
        // down shows the sync did not store it.
        Anfitrion.SERVIDOR.addRow("categorias", "{\"categoria_id\": -17, \"categoriapadre_id\": 0, \"idioma\": \"en\", \"nombre\": \"Parking\", \"version\": \"2016-05-10 10:00:00\"}");
        sincronizar();
        assertEquals("Catedral de Santa María", consultar(Fichas.buildFichaUriIdiomaId("201", "es"), "nombre"));
        // Reading categoria_id as text gives "20" only if the English row for category 20 was
        // stored.
        assertEquals("20", consultar(Categorias.buildCategoriaIdIdiomaUri("en", 20), "categoria_id"));
        // A parent category (id <= -10) is updated when it exists, keeping its images, and never created
        assertEquals("Tourism", consultar(Categorias.buildCategoriaIdIdiomaUri("en", -12), "nombre"));
        assertEquals("imagen_-7.png", consultar(Categorias.buildCategoriaIdIdiomaUri("en", -12), "imagenicono_url"));
        assertEquals(null, consultar(Categorias.buildCategoriaIdIdiomaUri("en", -17), "nombre"));

        // A new row on the server arrives with the next sync, which sends the stored versions
        String fichas = consultar(Fichas.CONTENT_URI, "max(version)");
        // Its version is later than every seeded row, so the incremental sync picks it up.
        Anfitrion.SERVIDOR.addRow("fichas", "{\"ficha_id\": 990, \"idioma\": \"en\", \"nombre\": \"Tourist office\", \"version\": \"2030-01-01 00:00:01\"}");
        // sincronizar only runs what is queued, so a new tipo 1 start is queued explicitly first.
        app.startService(new Intent(app, SyncService.class).putExtra("tipo", 1));
        sincronizar();
        // The token's parts are split on $. Part [1] must equal the fichas maximum version
        // captured above, so the client asks only for rows changed after it.
        assertEquals(fichas, ultimoToken().split("\\$")[1]);
        assertEquals("Tourist office", consultar(Fichas.buildFichaUriIdiomaId("990", "en"), "nombre"));

        // A row with the delete flag removes it: a ficha by id and language, a route's ficha by both ids, a detail by its id
        assertEquals(1, rutaConFicha(1, 203));
        assertEquals("urlandroid", consultar(FichasDetalles.buildFichasDetallesDeFichaIdioma(201, "es"), "nombre"));
        // The delete rows are versioned one second after ficha 990's row, so the next incremental
        // sync picks them up.
        Anfitrion.SERVIDOR.addRow("fichas", "{\"ficha_id\": 990, \"idioma\": \"en\", \"delete\": 1, \"version\": \"2030-01-01 00:00:02\"}");
        Anfitrion.SERVIDOR.addRow("fichas_rutas", "{\"ruta_id\": 1, \"ficha_id\": 203, \"delete\": 1, \"version\": \"2030-01-01 00:00:02\"}");
        Anfitrion.SERVIDOR.addRow("fichas_detalles", "{\"ficha_detalle_id\": 3, \"ficha_id\": 201, \"idioma\": \"es\", \"delete\": 1, \"version\": \"2030-01-01 00:00:02\"}");
        app.startService(new Intent(app, SyncService.class).putExtra("tipo", 1));
        sincronizar();
        assertEquals(null, consultar(Fichas.buildFichaUriIdiomaId("990", "en"), "nombre"));
        assertEquals(0, rutaConFicha(1, 203));
        assertEquals(null, consultar(FichasDetalles.buildFichasDetallesDeFichaIdioma(201, "es"), "nombre"));
    }

    /** A ficha served without a publication start date is stored with the rest of the sync. */
    @Test
    public void unaFichaSinFechaDePublicacionSeGuardaConLasDemas() {
        // The publication start date field is present in this row but holds no date.
        Anfitrion.SERVIDOR.addRow("fichas", "{\"ficha_id\": 991, \"idioma\": \"en\", \"nombre\": \"Bus station\", \"fechadesdepublicacion\": \"\", \"version\": \"2016-05-10 10:00:00\"}");
        sincronizar();
        assertEquals("Bus station", consultar(Fichas.buildFichaUriIdiomaId("991", "en"), "nombre"));
        // Ficha 201 from the same sync is also stored, so the dateless row did not stop the rest
        // of the batch.
        assertEquals("Catedral de Santa María", consultar(Fichas.buildFichaUriIdiomaId("201", "es"), "nombre"));
    }

    @Test
    public void elSiguienteArranqueConservaLasCategoriasPadreSincronizadas() {
        sincronizar();
        // Calling onCreate again runs the application's start-up work a second time, as at the
        // next start, before a second sync.
        app.onCreate();
        sincronizar();
        // The parent category -12 must still hold the name the first sync gave it.
        assertEquals("Tourism", consultar(Categorias.buildCategoriaIdIdiomaUri("en", -12), "nombre"));
    }

    @Test
    public void laListaDescargaLasImagenesDeSusElementos() {
        sincronizar();
        // Opens the list of parent category -12.
        Intent lista = new Intent(app, CategoriasFichasFiltroActivity_new.class).putExtra("categoria_padre", -12);
        Anfitrion.abrir(lista);
        // The English image row of media 12 gives the file name the list should download into
        // Media/imagenes.
        String url = consultar(Media.buildMediaIdIdiomaUri("12", "en", "image"), "url");
        File imagen = new File(app.getExternalFilesDir(null), "Media/imagenes/" + url);
        // The download runs in the background, so the test polls until the file exists.
        assertTrue(Anfitrion.esperar(imagen::isFile));
        // A request ending in /sync/contenido_media/12/0 shows the list asked the server for media
        // 12's content.
        assertTrue(Anfitrion.SERVIDOR.requests().stream().anyMatch(p -> p.endsWith("/sync/contenido_media/12/0")));
        // version_interna is polled on its own because it can be written after the file appears.
        assertTrue(Anfitrion.esperar(() -> "2016-05-10 10:00:00".equals(
                consultar(Media.buildMediaIdIdiomaUri("12", "en", "image"), "version_interna"))));
    }

    @Test
    public void laPantallaPrincipalMuestraLasCategoriasYElSlider() {
        sincronizar();
        Activity principal = Anfitrion.abrir(new Intent(app, ActivityPrincipal.class));
        // Without a supplier, esperar lets pending work settle before the category texts are read.
        Anfitrion.esperar();
        assertEquals("FOOD AND DRINK", texto(principal, R.id.titulo_categoria_1));
        assertEquals("Monuments and museums.", texto(principal, R.id.subtitulo_categoria_2));
        assertEquals("EVENTS", texto(principal, R.id.titulo_categoria_3));
        assertEquals("Shops and crafts in town.", texto(principal, R.id.subtitulo_categoria_7));

        ViewPager slider = principal.findViewById(R.id.viewpager);
        // Five slider pages, whose titles ListasMenuTest.textos gathers in view order.
        assertEquals(5, slider.getAdapter().getCount());
        List<String> titulos = new ArrayList<>();
        ListasMenuTest.textos(slider, titulos);
        assertEquals(Arrays.asList("WAY OF SAINT JAMES", "TAPAS", "OFFERS", "MY BAG", "HOSPITALITY"), titulos);
        // The first page's first child is its background ImageView. Its drawable is set only once
        // the image loads, so it is polled.
        ImageView fondo = (ImageView) ((ViewGroup) slider.getChildAt(0)).getChildAt(0);
        assertTrue(Anfitrion.esperar(() -> fondo.getDrawable() != null));
    }

    /**
     * The id must name a TextView on the screen; otherwise the cast or getText throws and the test
     * fails.
     */
    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
