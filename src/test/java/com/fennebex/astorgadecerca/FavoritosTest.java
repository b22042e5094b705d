/*
 * Checks the favourite button of a detail screen against the Favoritos table, the confirm dialog
 * of the menu's empty-favourites entry, and the Favoritos list screen. favoritos counts the rows
 * in the table. listaDeFavoritos opens the list by tapping the menu through HomeMenuTest.pulsar.
 * The single test steps through add, cancel, confirm, add again and remove, and each expected
 * count builds on the step before it.
 */
package com.fennebex.astorgadecerca;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;

/** The detail's favourite button, the Favoritos list of the menu, and "Vaciar favoritos" after confirming. */
@RunWith(RobolectricTestRunner.class)
public class FavoritosTest {

    /**
     * Queries every column and row, reads only the count, and closes the cursor on return.
     */
    private static int favoritos() {
        try (Cursor c = Anfitrion.app().getContentResolver().query(AstorgaDeCercaContract.Favoritos.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    /**
     * Starts the Intent captured from the menu tap, so the list can be reached from the detail
     * screen as well as from the home.
     */
    private static Activity listaDeFavoritos(Activity desde) {
        return Anfitrion.abrir(HomeMenuTest.pulsar(desde.findViewById(R.id.favoritos_menu)));
    }

    @Test
    public void elBotonDeLaFichaAnadeYQuitaYVaciarLosBorraTrasConfirmar() {
        // A new process: no screen has set Config.actividadActual yet.
        Config.actividadActual = null;
        Activity inicio = HomeMenuTest.inicio();
        // Tile 5 of the home leads to the detail screen. siguiente picks it up after the tile's
        // Intent is opened.
        Anfitrion.abrir(HomeMenuTest.pulsar(inicio.findViewById(R.id.contenedor_categoria_5)));
        Activity detalle = Anfitrion.siguiente();
        View boton = detalle.findViewById(R.id.boton_favoritos);
        ImageView estrella = detalle.findViewById(R.id.imagen_favoritos);

        boton.performClick();
        assertEquals(1, favoritos());
        // The star is checked by the resource id its drawable was created from: the _on variant
        // after adding, the plain one after removing.
        assertEquals(R.drawable.lista_favoritos_gris_on, shadowOf(estrella.getDrawable()).getCreatedFromResId());

        // Vaciar favoritos from the home screen's menu: nothing is deleted until the user accepts.
        inicio.findViewById(R.id.borrar_favoritos_menu).performClick();
        AlertDialog confirmar = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(inicio.getString(R.string.mensaje_dialogo_borrar_favoritos), shadowOf(confirmar).getMessage().toString());
        // Declining must leave the row in place. idle() runs the main looper first, so a posted
        // delete would already have run before the count.
        confirmar.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, favoritos());
        inicio.findViewById(R.id.borrar_favoritos_menu).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, favoritos());

        // After the table is emptied, the same button adds the ficha again, so the list shows
        // exactly that one title.
        boton.performClick();
        assertEquals(Arrays.asList("Astor Pass"), ListasMenuTest.titulos(listaDeFavoritos(detalle)));
        boton.performClick();
        assertEquals(0, favoritos());
        assertEquals(R.drawable.lista_favoritos_gris, shadowOf(estrella.getDrawable()).getCreatedFromResId());
        Activity vacia = listaDeFavoritos(detalle);
        assertEquals(Collections.emptyList(), ListasMenuTest.titulos(vacia));
        assertEquals(View.VISIBLE, vacia.findViewById(R.id.txt_no_hay_elementos).getVisibility());
    }
}
