/*
 * Drives the home screen and its side menu over data loaded by the start-up sync. Every test
 * starts from inicio, which registers a SyncService end listener before calling
 * Anfitrion.servicios, waits for a successful end, then opens ActivityPrincipal. pulsar taps a
 * view and returns the Intent the app started without starting it, so a test can either check its
 * extras or pass it to Anfitrion.abrir to open the real screen. Other test classes reuse inicio,
 * pulsar and textos.
 */
package com.fennebex.astorgadecerca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.fennebex.astorgadecerca.services.SyncService;
import com.fennebex.astorgadecerca.ui.activitys.ActivityEventos;
import com.fennebex.astorgadecerca.ui.activitys.ActivityPrincipal;
import com.fennebex.astorgadecerca.ui.activitys.CategoriasFichasFiltroActivity_new;
import com.fennebex.astorgadecerca.ui.activitys.DetallesFichaActivity;
import com.fennebex.astorgadecerca.ui.menu_base.MultipleSlidingPaneLayout;
import com.fennebex.astorgadecerca.util.BarraInicializer;
import com.fennebex.astorgadecerca.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home screen and the side menu: tiles, slider, first-run dialog, menu and badges, language, search. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

    /** The start-up sync against the stub server (waiting for its end), then the home screen as Splash opens it. */
    static Activity inicio() {
        Anfitrion.concederPermisos();
        // The device's clock shows today (Robolectric's framework clock starts in 1970; the sync dates the badges with it).
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // A one-element array lets the lambda write the flag. It holds the ok value of the sync
        // end, so a failed sync leaves it false and the assertTrue below fails.
        boolean[] fin = {false};
        // The listener is set before servicios so that the end of the sync it starts is not
        // missed.
        SyncService.setSyncEndListener(ok -> fin[0] = ok);
        Anfitrion.servicios();
        assertTrue(Anfitrion.esperar(() -> fin[0]));
        return Anfitrion.abrir(new Intent(Anfitrion.app(), ActivityPrincipal.class));
    }

    /** A tap on the view; returns the activity the app asked for, if any. */
    static Intent pulsar(View v) {
        v.performClick();
        // Running the main looper lets clicks that post work or send broadcasts reach their
        // startActivity. getNextStartedActivity consumes the Intent and returns null when nothing
        // started, which the search test relies on.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(Anfitrion.app()).getNextStartedActivity();
    }

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void animar() {
        // Half a second of main-looper time lets the panel animations finish before the next tap
        // or check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void losAzulejosYElSliderAbrenLaListaDeSuCategoria() {
        Activity inicio = inicio();

        // Tiles lead to different screens: tile 3 opens the agenda with -11, while tiles 1 and 7
        // open the filtered list with -13 and -10.
        Intent gastronomia = pulsar(inicio.findViewById(R.id.contenedor_categoria_1));
        assertEquals(CategoriasFichasFiltroActivity_new.class.getName(), gastronomia.getComponent().getClassName());
        assertEquals(-13, gastronomia.getIntExtra("categoria_padre", 0));
        assertEquals(inicio.getResources().getColor(R.color.barra_gastronomia), gastronomia.getIntExtra("color_fondo_categoria_padre", 0));
        assertEquals(-10, pulsar(inicio.findViewById(R.id.contenedor_categoria_7)).getIntExtra("categoria_padre", 0));
        Intent eventos = pulsar(inicio.findViewById(R.id.contenedor_categoria_3));
        assertEquals(ActivityEventos.class.getName(), eventos.getComponent().getClassName());
        assertEquals(-11, eventos.getIntExtra("categoria_padre", 0));

        // A slider page tells the home screen through the local broadcast; its receiver opens the list.
        List<Integer> paginas = new ArrayList<>();
        // Each fragment in the support manager is treated as a slider page. Tapping its root view
        // must open the list with the page's id_padre and the colour from BarraInicializer.
        // opcionBolsa must be true only for page -15.
        for (Fragment pagina : ((FragmentActivity) inicio).getSupportFragmentManager().getFragments()) {
            Intent lista = pulsar(pagina.getView());
            assertEquals(CategoriasFichasFiltroActivity_new.class.getName(), lista.getComponent().getClassName());
            assertEquals(pagina.getArguments().getInt("id_padre"), lista.getIntExtra("categoria_padre", 0));
            assertEquals(BarraInicializer.color, lista.getIntExtra("color_fondo_categoria_padre", 0));
            assertEquals(pagina.getArguments().getInt("id_padre") == -15, lista.getBooleanExtra("opcionBolsa", false));
            paginas.add(lista.getIntExtra("categoria_padre", 0));
        }
        // -14, -15 and -16 come from the bundled database, the others from the data
        assertEquals(Arrays.asList(20, 21, -14, -15, -16), paginas);

        // Opening the captured Intent lets the titles come from the real list screen.
        Activity turismo = Anfitrion.abrir(pulsar(inicio.findViewById(R.id.contenedor_categoria_2)));
        assertEquals(Arrays.asList("Monuments", "Museums"), ListasMenuTest.titulos(turismo));
        assertEquals("TOURISM", texto(turismo, R.id.texto_titulo));
    }

    @Test
    public void losAzulejosDestacadosAbrenLaFichaDeSuCategoria() {
        Activity inicio = inicio();
        assertEquals(Arrays.asList("Astorga Town Hall", "Astor Pass", "Featured event"), Arrays.asList(texto(inicio,
                R.id.titulo_categoria_4), texto(inicio, R.id.titulo_categoria_5), texto(inicio, R.id.titulo_categoria_6)));
        // Each row pairs a tile with the categoria_padre_padre and ficha extras it must carry. For
        // example, tile 5 gives -97 and ficha 601.
        int[][] azulejos = {{R.id.contenedor_categoria_5, -97, 601}, {R.id.contenedor_categoria_6, -98, 402},
                {R.id.contenedor_categoria_4, -99, 602}};
        for (int[] azulejo : azulejos) {
            Intent ficha = pulsar(inicio.findViewById(azulejo[0]));
            assertEquals(DetallesFichaActivity.class.getName(), ficha.getComponent().getClassName());
            assertEquals(azulejo[1], ficha.getIntExtra("categoria_padre_padre", 0));
            assertEquals(azulejo[2], ficha.getIntExtra("ficha", 0));
        }
        // The tile's Intent is opened, and siguiente then returns the detail screen started from
        // it.
        Anfitrion.abrir(pulsar(inicio.findViewById(R.id.contenedor_categoria_5)));
        Activity detalle = Anfitrion.siguiente();
        Anfitrion.esperar();
        assertEquals("Astor Pass", texto(detalle, R.id.titulo_barra));
        // textos keeps only shown TextViews, so the description must be visible to match.
        assertTrue(textos(detalle).contains("Entry to museums and monuments with a single card.\n\n"));
        // Its share button records the statistic and offers the share Intent
        EstadisticasTest.pulsar(detalle, R.id.contenedor_botonera_inferior, detalle.getString(R.string.compartir));
        // Sharing ficha 601 stores indicator 3, the same indicator EstadisticasTest sees for
        // entity 201.
        assertEquals("[3/601]", EstadisticasTest.guardadas().toString());
        // The ACTION_SEND Intent is the next started activity because EstadisticasTest.pulsar does
        // not consume it.
        assertEquals(Intent.ACTION_SEND, shadowOf(Anfitrion.app()).getNextStartedActivity().getAction());
    }

    @Test
    public void elPrimerArranqueGuardaLaEleccionDeContenidoAdicional() {
        Activity inicio = inicio();
        // The first start shows the additional-content dialog. Its negative button stores false
        // for both global flags, leaves switch1 off and sets check_wifi to check_on.
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(inicio.getString(R.string.descripcion_contenido_adicional), shadowOf(dialogo).getMessage().toString());
        dialogo.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.content.SharedPreferences global = inicio.getSharedPreferences("global", Context.MODE_PRIVATE);
        assertFalse(global.getBoolean("contenidoSiempre", true));
        assertFalse(global.getBoolean("comprobar_promos", true));
        assertFalse(((Switch) inicio.findViewById(R.id.switch1)).isChecked());
        assertEquals(R.drawable.check_on, shadowOf(((ImageView) inicio.findViewById(R.id.check_wifi)).getDrawable()).getCreatedFromResId());

        // reset clears the recorded dialogs, so the null below shows that a second home start
        // opens no dialog.
        ShadowAlertDialog.reset();
        Anfitrion.abrir(new Intent(Anfitrion.app(), ActivityPrincipal.class));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** With a ficha pending, the home waits for the sync; a push that clears the pending ficha meanwhile still frees the screen. */
    @Test
    public void laEsperaPorUnaFichaPendienteSeCierraAlAcabarLaSincronizacion() {
        Anfitrion.concederPermisos();
        // A pending ficha id makes the new home show a ProgressDialog before any sync has run.
        Util.setComprobarFichaId(Anfitrion.app(), 201);
        Robolectric.buildActivity(ActivityPrincipal.class).setup();
        // Picks the first ProgressDialog among all shown dialogs; get() throws if none was shown.
        Dialog espera = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).findFirst().get();
        assertTrue(espera.isShowing());
        // The pending id is set to -1 before servicios runs, and the dialog must still close once
        // the sync ends.
        Util.setComprobarFichaId(Anfitrion.app(), -1);
        Anfitrion.servicios();
        assertTrue(Anfitrion.esperar(() -> !espera.isShowing()));
    }

    @Test
    public void elMenuSeAbreDesdeLaBarraConLosBadgesDeConcursosYEncuestas() {
        Activity inicio = inicio();
        MultipleSlidingPaneLayout menu = inicio.findViewById(R.id.sliding_panels);
        // cerrarPanel returns false while no panel is open and true when it closes one. The menu
        // and the encuestas panel were opened, so two closes return true and the third returns
        // false.
        assertFalse(menu.cerrarPanel());
        inicio.findViewById(R.id.boton_abrir_menu).performClick();
        animar();
        inicio.findViewById(R.id.encuestas_concursos_menu).performClick();
        animar();
        assertEquals(View.VISIBLE, inicio.findViewById(R.id.linear_encuestas_concursos).getVisibility());
        assertEquals("1", texto(inicio, R.id.badge_concursos));
        assertEquals("1", texto(inicio, R.id.badge_encuestas));
        // The combined badge is the sum of the two badges above: 1 + 1 = 2.
        assertEquals("2", texto(inicio, R.id.badge_encuestas_concursos));
        assertTrue(menu.cerrarPanel());
        animar();
        assertTrue(menu.cerrarPanel());
        animar();
        assertFalse(menu.cerrarPanel());

        // The list screen has its own menu, opened from menu_barra inside its action bar.
        Activity lista = Anfitrion.abrir(pulsar(inicio.findViewById(R.id.contenedor_categoria_1)));
        MultipleSlidingPaneLayout menuLista = lista.findViewById(R.id.sliding_panels);
        LinearLayout barra = lista.findViewById(R.id.action_bar);
        barra.findViewById(R.id.menu_barra).performClick();
        animar();
        assertTrue(menuLista.cerrarPanel());
    }

    @Test
    public void elCambioDeIdiomaRecargaTextosYDatos() {
        Activity inicio = inicio();
        assertEquals("FOOD AND DRINK", texto(inicio, R.id.titulo_categoria_1));
        // The Spanish button stores es under LanguageToLoad and reloads the same activity's texts
        // in place, both resource strings and titles from the data.
        inicio.findViewById(R.id.espanol_configuracion).performClick();
        assertEquals("es", Anfitrion.app().getSharedPreferences("language", Context.MODE_PRIVATE).getString("LanguageToLoad", ""));
        assertEquals("GASTRONOMÍA", texto(inicio, R.id.titulo_categoria_1));
        assertEquals("Dónde comer y qué probar.", texto(inicio, R.id.subtitulo_categoria_1));
        assertEquals("ESTABLECIMIENTOS", texto(inicio, R.id.titulo_categoria_7));
        assertEquals("Favoritos", texto(inicio, R.id.texto_favoritos_menu));
        inicio.findViewById(R.id.ingles_configuracion).performClick();
        assertEquals("FOOD AND DRINK", texto(inicio, R.id.titulo_categoria_1));
        assertEquals("Favourites", texto(inicio, R.id.texto_favoritos_menu));
    }

    @Test
    public void laBusquedaListaLasCategoriasYFichasQueCoinciden() {
        Activity inicio = inicio();
        EditText buscar = inicio.findViewById(R.id.texto_busqueda_menu);
        // With empty text, neither the search button nor the editor action starts an activity.
        assertNull(pulsar(inicio.findViewById(R.id.boton_busqueda_menu)));
        buscar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(shadowOf(Anfitrion.app()).getNextStartedActivity());

        buscar.setText("muse");
        buscar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The filtro extra carries the query. The results screen lists matching categories before
        // fichas and repeats the query in its subtitle.
        Intent busqueda = shadowOf(Anfitrion.app()).getNextStartedActivity();
        assertEquals("muse", busqueda.getStringExtra("filtro"));
        Activity resultados = Anfitrion.abrir(busqueda);
        assertEquals(Arrays.asList("Museums", "Astor Pass", "Chocolate Museum"), ListasMenuTest.titulos(resultados));
        assertEquals("Buscando por: 'muse'", texto(resultados, R.id.texto_subtitulo));
    }

    /**
     * Starts from the window's decor view so the bar and the menu are included.
     */
    static List<String> textos(Activity a) {
        List<String> t = new ArrayList<>();
        textos(a.getWindow().getDecorView(), t);
        return t;
    }

    private static void textos(View v, List<String> t) {
        // Every TextView subclass counts, Buttons and EditTexts included, but only while isShown()
        // is true, which needs the view and all its ancestors to be visible.
        if (v instanceof TextView && v.isShown()) t.add(((TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) textos(((android.view.ViewGroup) v).getChildAt(i), t);
        }
    }
}
