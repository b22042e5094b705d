/*
 * Robolectric tests of category browsing: from the home screen into a parent category, a
 * subcategory and a ficha detail, checking the extras each intent carries. Further tests cover
 * Back with the side menu open, a ficha's promotions and the Bolsa page of the home slider.
 * ListasMenuTest and HomeMenuTest supply the home screen and read list titles, and
 * Anfitrion.siguiente takes the next started activity. Intents are peeked first, so their extras
 * can be checked while they stay queued for siguiente.
 */
package com.fennebex.astorgadecerca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.astorgadecerca.ui.activitys.CategoriasFichasFiltroActivity_new;
import com.fennebex.astorgadecerca.ui.activitys.DetallesFichaActivity;
import com.fennebex.astorgadecerca.ui.activitys.DetallesFichaActivity_new;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/** Category browsing down to a ficha, a ficha's promotions and the Bolsa view. */
@RunWith(RobolectricTestRunner.class)
public class CategoriasTest {

    /** Taps the detail's side button that shows the text. */
    private static void boton(View v, String texto) {
        // Looks for a touchable view whose subtree texts contain the label and which has a click
        // listener. The first match is clicked and the method returns; if none matches,
        // AssertionError names the missing label.
        for (View b : v.getTouchables()) {
            if (ListasMenuTest.textos(b, new java.util.ArrayList<>()).contains(texto) && b.hasOnClickListeners()) {
                b.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + texto);
    }

    @Test
    public void deLaCategoriaALaSubcategoriaYALaFicha() {
        Activity inicio = ListasMenuTest.inicio();
        // Opens the home category whose list shows the Monuments and Museums subcategories.
        inicio.findViewById(R.id.contenedor_categoria_2).performClick();
        Activity turismo = Anfitrion.siguiente();
        assertEquals(Arrays.asList("Monuments", "Museums"), ListasMenuTest.titulos(turismo));

        ListasMenuTest.tocarFila(turismo.findViewById(R.id.scroll), 0);
        Intent sub = shadowOf(Anfitrion.app()).peekNextStartedActivity();
        assertEquals(CategoriasFichasFiltroActivity_new.class.getName(), sub.getComponent().getClassName());
        // The subcategory intent carries its own parent, 3, and the grandparent category -12.
        assertEquals(3, sub.getIntExtra("categoria_padre", 0));
        assertEquals(-12, sub.getIntExtra("categoria_padre_padre", 0));
        Activity monumentos = Anfitrion.siguiente();
        assertEquals(Arrays.asList("Cathedral of Saint Mary", "Gaudí Palace"), ListasMenuTest.titulos(monumentos));

        ListasMenuTest.tocarFila(monumentos.findViewById(R.id.scroll), 0);
        Intent ficha = shadowOf(Anfitrion.app()).peekNextStartedActivity();
        assertEquals(DetallesFichaActivity.class.getName(), ficha.getComponent().getClassName());
        assertEquals(201, ficha.getIntExtra("ficha", 0));
        // The first siguiente takes DetallesFichaActivity and the second the
        // DetallesFichaActivity_new it starts, whose extras are named id_ficha and id_padre.
        Anfitrion.siguiente();
        Activity detalle = Anfitrion.siguiente();
        assertEquals(DetallesFichaActivity_new.class, detalle.getClass());
        assertEquals(201, detalle.getIntent().getIntExtra("id_ficha", 0));
        assertEquals(3, detalle.getIntent().getIntExtra("id_padre", 0));
    }

    /** Back with the side menu open closes only the menu; the list's rows still open their category. */
    @Test
    public void trasCerrarElMenuConAtrasLaListaSigueAbriendoSusFilas() {
        ListasMenuTest.inicio().findViewById(R.id.contenedor_categoria_2).performClick();
        Activity turismo = Anfitrion.siguiente();
        turismo.findViewById(R.id.menu_barra).performClick();
        // Each idleFor of 500 ms advances the main looper by that time, so the work the menu click
        // and Back post has run before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        turismo.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Back closed the menu but left the activity running.
        assertFalse(turismo.isFinishing());
        ListasMenuTest.tocarFila(turismo.findViewById(R.id.scroll), 0);
        Intent sub = shadowOf(Anfitrion.app()).peekNextStartedActivity();
        assertEquals(CategoriasFichasFiltroActivity_new.class.getName(), sub.getComponent().getClassName());
    }

    @Test
    public void lasPromocionesDeUnaFicha() {
        ListasMenuTest.inicio();
        Anfitrion.abrir(new Intent(Anfitrion.app(), DetallesFichaActivity.class).putExtra("ficha", 101).putExtra("categoria_padre_padre", 1));
        Activity detalle = Anfitrion.siguiente();
        boton(detalle.getWindow().getDecorView(), detalle.getString(R.string.promociones));
        Intent intent = shadowOf(Anfitrion.app()).peekNextStartedActivity();
        assertTrue(intent.getBooleanExtra("promociones", false));
        // The promotions intent carries the ficha id, 101, under categoria_padre_padre, not the 1
        // passed to the detail.
        assertEquals(101, intent.getIntExtra("categoria_padre_padre", 0));
        Activity promociones = Anfitrion.siguiente();
        assertEquals(Collections.singletonList("10% off at La Muralla"), ListasMenuTest.titulos(promociones));
        // The shop's name appears among the action bar texts.
        assertTrue(ListasMenuTest.textos(promociones.findViewById(R.id.action_bar), new java.util.ArrayList<>()).contains("La Muralla shop"));
    }

    /** Category -15 comes from the bundled database; its page in the home slider opens the Bolsa list. */
    @Test
    public void laBolsaMuestraSuLeyenda() {
        Activity inicio = HomeMenuTest.inicio();
        // The fragment at index 3 is the slider page whose id_padre is -15.
        Fragment pagina = ((FragmentActivity) inicio).getSupportFragmentManager().getFragments().get(3);
        assertEquals(-15, pagina.getArguments().getInt("id_padre"));
        // HomeMenuTest.pulsar gives the intent the page's click sends, and abrir opens it.
        Activity bolsa = Anfitrion.abrir(HomeMenuTest.pulsar(pagina.getView()));
        assertEquals(View.VISIBLE, bolsa.findViewById(R.id.linear_leyenda).getVisibility());
        assertEquals("+", ((TextView) bolsa.findViewById(R.id.txt_leyenda_alza)).getText().toString());
        assertEquals(Arrays.asList("Box of mantecadas", "La Muralla gift voucher", "Maragato dinner voucher"), ListasMenuTest.titulos(bolsa));
        ListasMenuTest.tocarFila(bolsa.findViewById(R.id.scroll), 2);
        // The third row, index 2, opens ficha 801.
        assertEquals(801, shadowOf(bolsa).getNextStartedActivity().getIntExtra("ficha", 0));
    }
}
