/*
 * Drives the detail screen of ficha 201 through its side buttons and checks the rows they leave in
 * the Estadisticas table of the content provider. It then opens the home screen, waits for that
 * table to empty and checks the new entries on Anfitrion.SERVIDOR. pulsar taps a button found by
 * its label, and guardadas reads the stored rows as indicator/entity pairs. HomeMenuTest reuses
 * both helpers.
 */
package com.fennebex.astorgadecerca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract;
import com.fennebex.astorgadecerca.ui.activitys.ActivityPrincipal;
import com.fennebex.astorgadecerca.ui.activitys.CategoriasFichasFiltroActivity_new;
import com.fennebex.astorgadecerca.ui.lista_categorias_fichas.CategoriasYFichas;
import com.fennebex.astorgadecerca.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The detail's share and route buttons record usage statistics, and the home sends them at its start and then deletes them. */
@RunWith(RobolectricTestRunner.class)
public class EstadisticasTest {

    /**
     * Scans only the direct children of the botonera container and compares each child's
     * texto_boton_lateral text exactly with texto. The first match is clicked and the method
     * returns, so a later button with the same label is not pressed. Anfitrion.servicios() is
     * called after the click and before the caller reads the table.
     */
    static void pulsar(Activity detalle, int botonera, String texto) {
        ViewGroup botones = detalle.findViewById(botonera);
        for (int i = 0; i < botones.getChildCount(); i++) {
            View boton = botones.getChildAt(i);
            if (((TextView) boton.findViewById(R.id.texto_boton_lateral)).getText().toString().equals(texto)) {
                boton.performClick();
                Anfitrion.servicios();
                return;
            }
        }
        // Reached only when no child carries the label, which fails the test with the missing
        // label named.
        throw new AssertionError("no button " + texto);
    }

    static List<String> guardadas() {
        List<String> filas = new ArrayList<>();
        // Each row becomes "indicador/entidad" in cursor order, so indicator 4 for entity 201
        // gives "4/201". The try-with-resources closes the cursor even if reading throws.
        try (Cursor c = Anfitrion.app().getContentResolver().query(AstorgaDeCercaContract.Estadisticas.CONTENT_URI,
                new String[] {"indicador_id", "entidad_id"}, null, null, null)) {
            while (c.moveToNext()) {
                filas.add(c.getString(0) + "/" + c.getString(1));
            }
        }
        return filas;
    }

    @Test
    public void compartirYVerRutaSeGuardanYLaSubidaLasEnviaYLasBorra() {
        Anfitrion.concederPermisos();
        Anfitrion.servicios();
        // Opens the list of category 3 directly. The loop clicks each adapter row that is a
        // CategoriasYFichas with id 201, and skips headers and other item types.
        Activity lista = Anfitrion.abrir(new Intent(Anfitrion.app(), CategoriasFichasFiltroActivity_new.class)
                .putExtra("categoria_padre", 3));
        ListView filas = lista.findViewById(R.id.scroll);
        for (int i = 0; i < filas.getAdapter().getCount(); i++) {
            Object fila = filas.getAdapter().getItem(i);
            if (fila instanceof CategoriasYFichas && ((CategoriasYFichas) fila).getId() == 201) {
                filas.performItemClick(null, i, 0);
            }
        }
        // The first activity started after the row click is skipped, and the second one is taken
        // as the detail screen.
        Anfitrion.siguiente();
        Activity detalle = Anfitrion.siguiente();

        pulsar(detalle, R.id.contenedor_botonera_superior, detalle.getString(R.string.ver_ruta));
        pulsar(detalle, R.id.contenedor_botonera_inferior, detalle.getString(R.string.compartir));
        // The route tap is stored before the share tap, so the list reads indicator 4, then
        // indicator 3, both for entity 201.
        assertEquals("[4/201, 3/201]", guardadas().toString());

        // Counting the server's entries first makes the check relative, so entries sent earlier in
        // the run do not matter. Two more are expected, one per stored row.
        int antes = Anfitrion.SERVIDOR.statistics().size();
        Anfitrion.abrir(new Intent(Anfitrion.app(), ActivityPrincipal.class)); // the next start's home sends them
        assertTrue(Anfitrion.esperar(() -> guardadas().isEmpty()));
        List<Map<String, Object>> enviadas = Anfitrion.SERVIDOR.statistics();
        assertEquals(antes + 2, enviadas.size());
        // The share row is the later of the two stored rows, so it sits at antes + 1. Its values
        // compare as strings, for example "3" and "201".
        Map<String, Object> compartir = enviadas.get(antes + 1);
        assertEquals("3", compartir.get("idIndicador"));
        assertEquals("201", compartir.get("entidad_id"));
        assertEquals("basico", compartir.get("entidad_tipo"));
        assertEquals("1", compartir.get("origen_tipo"));
        assertEquals(Util.getDireccionMac(detalle), compartir.get("dispositivo"));
    }
}
