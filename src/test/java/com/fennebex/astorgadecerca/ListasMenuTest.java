/*
 * Drives the home screen's side menu under Robolectric. Each test gets the home screen from
 * inicio, taps an entry with tocar, takes the screen it opened from Anfitrion.siguiente and checks
 * its rows, links or page. Helpers read back what the app shows: titulos and textos read views,
 * badges counts badge rows through the content provider, and misCompras counts requests the server
 * received. tocar only peeks at the application's queue of started activities, so a test that taps
 * twice in a row must drain the first intent with getNextStartedActivity, as
 * taxiYRedesSocialesAbrenFuera does.
 */
package com.fennebex.astorgadecerca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract;
import com.fennebex.astorgadecerca.ui.activitys.ActivityPrincipal;
import com.fennebex.astorgadecerca.ui.activitys.CreditosActivity;
import com.fennebex.astorgadecerca.ui.activitys.DetallesFichaActivity;
import com.fennebex.astorgadecerca.ui.activitys.GaleriaJHS;
import com.fennebex.astorgadecerca.ui.activitys.ListaSimpleActivity;
import com.fennebex.astorgadecerca.ui.activitys.MosaicoActivity;
import com.fennebex.astorgadecerca.ui.activitys.WebViewActivity;
import com.fennebex.astorgadecerca.ui.lista_categorias_fichas.CategoriasYFichas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The side menu's lists and pages, each opened from the home screen's menu after the start-up sync. */
@RunWith(RobolectricTestRunner.class)
public class ListasMenuTest {

    /** The home screen once the start-up sync has filled the tables from the stub server. */
    static Activity inicio() {
        // The device's clock shows today (Robolectric's framework clock starts in 1970; the sync dates badges with it)
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Anfitrion.concederPermisos();
        Anfitrion.servicios();
        return Anfitrion.abrir(new Intent(Anfitrion.app(), ActivityPrincipal.class));
    }

    /** Taps a menu entry and returns the intent the app sent. */
    static Intent tocar(Activity a, int entrada) {
        // performClick runs the entry's click listener synchronously, so any intent it starts is
        // already queued when the next line reads it.
        a.findViewById(entrada).performClick();
        // peekNextStartedActivity returns the oldest unconsumed intent without removing it;
        // tapping again without draining returns the same earlier intent.
        return shadowOf(Anfitrion.app()).peekNextStartedActivity();
    }

    /** Taps a list row as a user does. */
    static void tocarFila(AdapterView<?> lista, int posicion) {
        // The row view comes from the adapter with no convertView, and the position doubles as the
        // id, so the list's OnItemClickListener receives the same arguments a real tap on row
        // posicion would give.
        lista.performItemClick(lista.getAdapter().getView(posicion, null, lista), posicion, posicion);
    }

    /** Titles of the list's items (CategoriasYFichas rows). */
    static List<String> titulos(Activity a) {
        ListView lista = a.findViewById(R.id.scroll);
        List<String> t = new ArrayList<>();
        // The adapter is checked on every pass, so a list that has no adapter yet yields an empty
        // list instead of a NullPointerException.
        for (int i = 0; lista.getAdapter() != null && i < lista.getAdapter().getCount(); i++) {
            t.add(((CategoriasYFichas) lista.getAdapter().getItem(i)).getTitulo());
        }
        return t;
    }

    /**
     * Depth-first walk that appends the text of every TextView, subclasses such as Button
     * included, to t and returns t, so a caller can pass a new list and use the result directly.
     */
    static List<String> textos(View v, List<String> t) {
        if (v instanceof TextView) {
            t.add(((TextView) v).getText().toString());
        }
        // The instanceof test in the loop condition makes a leaf view skip the loop, so the cast
        // is never tried on a non-ViewGroup.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            textos(((ViewGroup) v).getChildAt(i), t);
        }
        return t;
    }

    /**
     * Counts the rows behind the badge URI for one type and language; any tipo other than
     * "concursos" queries the surveys badge. The cursor is closed once counted.
     */
    private static int badges(String tipo, String idioma) {
        Cursor c = Anfitrion.app().getContentResolver().query(tipo.equals("concursos")
                ? AstorgaDeCercaContract.Badge.buildConcursosBadge(idioma)
                : AstorgaDeCercaContract.Badge.buildEncuestasBadge(idioma), null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void concursosYEncuestasListanSusFichasYBorranSuBadge() {
        Activity inicio = inicio();
        assertEquals("1", ((TextView) inicio.findViewById(R.id.badge_concursos)).getText().toString());
        assertEquals("2", ((TextView) inicio.findViewById(R.id.badge_encuestas_concursos)).getText().toString());
        assertEquals(1, badges("concursos", "es"));

        // The group entry is tapped first so its submenu, with the contests and survey entries,
        // becomes visible.
        inicio.findViewById(R.id.encuestas_concursos_menu).performClick();
        assertEquals(View.VISIBLE, inicio.findViewById(R.id.linear_encuestas_concursos).getVisibility());
        assertTrue(tocar(inicio, R.id.concursos_menu).getBooleanExtra("concursos", false));
        Activity concursos = Anfitrion.siguiente();
        assertEquals(Collections.singletonList("Photo contest"), titulos(concursos));
        // Both languages are summed: opening the contests list leaves 0 contest badge rows in es
        // and en, while the 2 survey rows are untouched, so each list clears only its own badges.
        assertEquals(0, badges("concursos", "es") + badges("concursos", "en"));
        assertEquals(2, badges("encuestas", "es") + badges("encuestas", "en"));
        tocarFila(concursos.findViewById(R.id.scroll), 0);
        Intent detalle = shadowOf(concursos).getNextStartedActivity();
        assertEquals(DetallesFichaActivity.class.getName(), detalle.getComponent().getClassName());
        // The detail intent names the tapped row's ficha, 701, under the "ficha" extra.
        assertEquals(701, detalle.getIntExtra("ficha", 0));

        tocar(inicio, R.id.encuesta_menu);
        assertEquals(Collections.singletonList("Tourism survey"), titulos(Anfitrion.siguiente()));
        assertEquals(0, badges("encuestas", "es") + badges("encuestas", "en"));
    }

    @Test
    public void promocionesCercanasFiltranPorLaPosicion() {
        Activity inicio = inicio();
        tocar(inicio, R.id.promociones_cercanas_menu);
        Activity lista = Anfitrion.siguiente();
        // With no position known yet, both promotions are listed.
        assertEquals(2, titulos(lista).size());

        // 900 m east of the confectioner's (ficha 103, promotion 302), over 1000 m from La Muralla (101, promotion 301)
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        // This point lies 900 m from one promoted place and more than 1000 m from the other, so
        // after the update only one row should remain.
        fix.setLatitude(42.4562);
        fix.setLongitude(-6.0448);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) lista.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The list is read only after Anfitrion.esperar, so the position update has had its turn
        // on the looper.
        Anfitrion.esperar();

        assertEquals(Collections.singletonList("Two-for-one mantecadas"), titulos(lista));
        assertEquals("PROMOCION", ((CategoriasYFichas) ((ListView) lista.findViewById(R.id.scroll)).getAdapter().getItem(0)).getTipo());
    }

    @Test
    public void telefonosPreguntanYLlaman() {
        Activity inicio = inicio();
        tocar(inicio, R.id.telefonos_interes_menu);
        Activity lista = Anfitrion.siguiente();
        ListView filas = lista.findViewById(R.id.scroll);
        assertEquals(3, filas.getAdapter().getCount());

        // Row 1 is the local police; the tap must only ask, as the null check below shows no
        // activity has started before the positive button is pressed.
        tocarFila(filas, 1);
        AlertDialog pregunta = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(pregunta).getMessage().toString().contains("Local police"));
        assertEquals(null, shadowOf(lista).peekNextStartedActivity());
        pregunta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Anfitrion.esperar();
        Intent llamada = shadowOf(lista).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, llamada.getAction());
        // ACTION_DIAL opens the dialer with the number, spaces kept as stored, rather than calling
        // it.
        assertEquals("tel:987 61 68 38", llamada.getDataString());
    }

    @Test
    public void aplicacionesAbrenSuEnlaceYLasComprasNoTraenNada() {
        Activity inicio = inicio();
        // Requests are counted before the tap, so the +1 below measures only the request made by
        // opening the apps list, whatever the start-up made.
        int pedidas = misCompras();
        tocar(inicio, R.id.aplicaciones_menu);
        Activity lista = Anfitrion.siguiente();
        assertEquals(ListaSimpleActivity.class, lista.getClass());
        assertEquals(pedidas + 1, misCompras());
        Cursor compras = lista.getContentResolver().query(AstorgaDeCercaContract.Fichas.buildFichaMiBolsa("en"), null, null, null, null);
        // The bag query for "en" returns no rows even after that request.
        assertEquals(0, compras.getCount());
        compras.close();

        ListView apps = lista.findViewById(R.id.listSimple);
        assertEquals(2, apps.getAdapter().getCount());
        tocarFila(apps, 0);
        Intent enlace = shadowOf(lista).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, enlace.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.aparcamiento", enlace.getDataString());
    }

    private static int misCompras() {
        int n = 0;
        for (String r : Anfitrion.SERVIDOR.requests()) {
            // A substring match, so the path counts wherever it appears in the recorded request
            // line.
            n += r.contains("/sync/mis_compras/") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void mosaicoAbreLaGaleriaEnLaImagenTocada() {
        Activity inicio = inicio();
        tocar(inicio, R.id.mosaico_menu);
        Activity mosaico = Anfitrion.siguiente();
        assertEquals(MosaicoActivity.class, mosaico.getClass());
        AdapterView<?> rejilla = mosaico.findViewById(R.id.grid_galeria);
        // The last cell is tapped so its index, not a fixed 0, is checked against the extra; with
        // four cells, for example, ultima is 3 and id_imagen_inicio must be 3.
        int ultima = rejilla.getAdapter().getCount() - 1;
        // Guards against an empty grid, where ultima would be -1.
        assertTrue(ultima >= 0);

        tocarFila(rejilla, ultima);
        Intent galeria = shadowOf(mosaico).getNextStartedActivity();
        assertEquals(GaleriaJHS.class.getName(), galeria.getComponent().getClassName());
        assertEquals(1, galeria.getIntExtra("origen_galeria", 0));
        assertEquals(ultima, galeria.getIntExtra("id_imagen_inicio", -1));
    }

    @Test
    public void tiempoYNotificacionesCarganSuPagina() {
        Activity inicio = inicio();
        tocar(inicio, R.id.meteo_menu);
        WebViewActivity tiempo = (WebViewActivity) Anfitrion.siguiente();
        // The weather page is loaded with the app's language and the city id in its query.
        assertEquals("http://weather.example/weather?idioma=en&idciudad=10",
                shadowOf((WebView) tiempo.findViewById(R.id.web_view)).getLastLoadedUrl());

        tocar(inicio, R.id.notificaciones_menu);
        WebViewActivity avisos = (WebViewActivity) Anfitrion.siguiente();
        String url = shadowOf((WebView) avisos.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The URL is passed as the message so a failure shows it; it must start with the
        // configured notifications address and carry something after it.
        assertTrue(url, url.startsWith(Config.URL_NOTIFICACIONES) && url.length() > Config.URL_NOTIFICACIONES.length());
    }

    @Test
    public void creditosMuestranSusTextos() {
        Activity inicio = inicio();
        tocar(inicio, R.id.creditos_menu_secun);
        Activity creditos = Anfitrion.siguiente();
        assertEquals(CreditosActivity.class, creditos.getClass());
        // Collects every text under the activity's content root, whatever its nesting.
        List<String> t = textos(creditos.findViewById(android.R.id.content), new ArrayList<>());
        assertTrue(t.contains(creditos.getString(R.string.financiado_por)));
        assertTrue(t.contains(creditos.getString(R.string.Disenado_y_programado_por)));
    }

    @Test
    public void taxiYRedesSocialesAbrenFuera() {
        Activity inicio = inicio();
        assertEquals("market://details?id=QT.Droid", tocar(inicio, R.id.pedir_taxi_menu).getDataString());
        // Drains the taxi intent so the next tocar peeks at the one that follows.
        shadowOf(Anfitrion.app()).getNextStartedActivity();
        // As with the contests group, the social networks entry is tapped before its Facebook and
        // Twitter entries.
        inicio.findViewById(R.id.redes_sociales_menu).performClick();
        assertEquals("https://www.facebook.com/exampleapp", tocar(inicio, R.id.facebook_menu).getDataString());
        shadowOf(Anfitrion.app()).getNextStartedActivity();
        Intent twitter = tocar(inicio, R.id.twitter_menu);
        assertEquals(Intent.ACTION_VIEW, twitter.getAction());
        assertEquals("https://twitter.com/exampleapp", twitter.getDataString());
    }
}
