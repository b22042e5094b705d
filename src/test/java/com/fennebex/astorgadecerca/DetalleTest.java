/*
 * Robolectric tests of the ficha detail screen: the texts, link and pages shown for ficha 201, the
 * share intent with and without a link, and opening a related ficha. The static helpers work
 * together: deLaLista builds the intent a category row sends, and detalle opens it and returns the
 * screen DetallesFichaActivity hands on to. boton then finds a button in a bar by its label, and
 * textos lists the visible texts under a view, parent before children.
 */
package com.fennebex.astorgadecerca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennebex.astorgadecerca.ui.activitys.DetallesFichaActivity;
import com.fennebex.astorgadecerca.ui.activitys.DetallesFichaActivity_new;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The ficha detail, sharing it and its related fichas. */
@RunWith(RobolectricTestRunner.class)
public class DetalleTest {

    /** The intent a row of a category list sends for one of its fichas. */
    static Intent deLaLista(int ficha, int categoria) {
        // Uses the same extras, ficha and categoria_padre_padre, that a category list row sends.
        return new Intent(Anfitrion.app(), DetallesFichaActivity.class).putExtra("ficha", ficha)
                .putExtra("categoria_padre_padre", categoria);
    }

    /** Opens DetallesFichaActivity, which hands on to the detail screen, and returns that screen. */
    static Activity detalle(Intent intent) {
        // abrir starts DetallesFichaActivity, and siguiente returns the activity it starts next,
        // which is the detail screen.
        Anfitrion.abrir(intent);
        return Anfitrion.siguiente();
    }

    /** The button of the bar with the given text. */
    static View boton(Activity a, int barra, int texto) {
        // Only the bar's direct children are candidates, but each one's whole subtree is searched,
        // so a label nested inside a button container still matches.
        ViewGroup botones = a.findViewById(barra);
        for (int i = 0; i < botones.getChildCount(); i++) {
            if (textos(botones.getChildAt(i)).contains(a.getString(texto))) {
                return botones.getChildAt(i);
            }
        }
        throw new AssertionError("no button " + a.getString(texto));
    }

    /** The visible texts under the view, in order. */
    static List<String> textos(View v) {
        List<String> lista = new ArrayList<>();
        // A view's text counts only if the view is visible and the text is non-empty. Its children
        // are visited even when it is hidden, so a hidden group's visible children are still
        // listed.
        if (v.getVisibility() == View.VISIBLE && v instanceof TextView && ((TextView) v).getText().length() > 0) {
            lista.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            lista.addAll(textos(((ViewGroup) v).getChildAt(i)));
        }
        return lista;
    }

    static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void elDetalleMuestraLaFichaSusPaginasYLosBotonesDeSusDatos() {
        Anfitrion.servicios();
        Activity d = detalle(deLaLista(201, 3));

        assertEquals(DetallesFichaActivity_new.class, d.getClass());
        assertEquals("Cathedral of Saint Mary", texto(d, R.id.nombre));
        assertEquals("Monuments", texto(d, R.id.subnombre));
        assertEquals("Monuments", texto(d, R.id.titulo_barra));
        TextView descripcion = d.findViewById(R.id.descripcion);
        assertEquals("Gothic, Renaissance and Baroque. See the plan", descripcion.getText().toString().trim());
        // The description text is Spanned; its first URLSpan holds the plan's link, and
        // LinkMovementMethod makes that link clickable.
        URLSpan[] enlaces = ((Spanned) descripcion.getText()).getSpans(0, descripcion.length(), URLSpan.class);
        assertEquals("http://www.sync-server.example/media/21.png", enlaces[0].getURL());
        assertTrue(descripcion.getMovementMethod() instanceof LinkMovementMethod);

        // the cover, then the contact page (the ficha has a phone, an address and an e-mail)
        ViewPager paginas = d.findViewById(R.id.viewpager);
        // Two pages: the cover image, then the contact page.
        assertEquals(2, paginas.getAdapter().getCount());
        assertTrue(paginas.getChildAt(0) instanceof ImageView);
        assertEquals(Arrays.asList("Cathedral of Saint Mary", "987615820", "Plaza de la Catedral, Astorga",
                "catedral@astorga.example"), textos(paginas.getChildAt(1)));
        // The Info button moves the pager to the contact page, index 1.
        boton(d, R.id.contenedor_botonera_superior, R.string.info).performClick();
        assertEquals(1, paginas.getCurrentItem());

        // its route, nearby shops, gallery and video, and two related fichas
        assertEquals(Arrays.asList(d.getString(R.string.info), d.getString(R.string.ver_ruta),
                d.getString(R.string.comercios_cercanos)), textos(d.findViewById(R.id.contenedor_botonera_superior)));
        assertEquals(Arrays.asList(d.getString(R.string.multimedia), d.getString(R.string.compartir)),
                textos(d.findViewById(R.id.contenedor_botonera_inferior)));
        assertEquals(Arrays.asList("Gaudí Palace", "Opening hours"), textos(d.findViewById(R.id.contenedor_fichas_fichas)));
    }

    @Test
    public void compartirEnviaElEnlaceDeLaFicha() {
        Anfitrion.servicios();
        Activity d = MapaTest.detalleDesdeElMapa("Cathedral of Saint Mary");

        boton(d, R.id.contenedor_botonera_inferior, R.string.compartir).performClick();

        // Sharing starts ACTION_SEND with plain text, whose EXTRA_TEXT is the ficha's share link.
        Intent enviado = shadowOf(Anfitrion.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, enviado.getAction());
        assertEquals("text/plain", enviado.getType());
        assertEquals("http://www.sync-server.example/compartir/201", enviado.getStringExtra(Intent.EXTRA_TEXT));

        // Gaudí Palace has no link to share: its title and text go instead
        Activity sinEnlace = detalle(deLaLista(202, 3));
        boton(sinEnlace, R.id.contenedor_botonera_inferior, R.string.compartir).performClick();
        // Without a link, the text is the title, a newline and the raw text with its HTML tags.
        assertEquals("Gaudí Palace\n<p>Bishop's palace by Antoni Gaudí.</p>",
                shadowOf(Anfitrion.app()).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void unaFichaRelacionadaAbreSuDetalle() {
        Anfitrion.servicios();
        Activity d = detalle(deLaLista(201, 3));

        ((ViewGroup) d.findViewById(R.id.contenedor_fichas_fichas)).getChildAt(1).performClick();
        Activity relacionada = detalle(shadowOf(Anfitrion.app()).getNextStartedActivity());

        assertEquals("Opening hours", texto(relacionada, R.id.nombre));
        // The bar title shows the related ficha's parent, the cathedral.
        assertEquals("Cathedral of Saint Mary", texto(relacionada, R.id.titulo_barra));
        // no phone, address or e-mail: the cover alone, no Info button, both arrows off
        assertEquals(1, ((ViewPager) relacionada.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals(Collections.emptyList(), textos(relacionada.findViewById(R.id.contenedor_botonera_superior)));
        // An alpha of 0.25 shows the next arrow as off; the delta of 0 requires an exact match.
        assertEquals(0.25f, relacionada.findViewById(R.id.boton_siguiente).getAlpha(), 0f);
    }
}
