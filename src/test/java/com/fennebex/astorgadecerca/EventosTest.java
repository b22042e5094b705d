package com.fennebex.astorgadecerca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.astorgadecerca.ui.activitys.ActivityEventos;
import com.fennebex.astorgadecerca.ui.activitys.CategoriasFichasFiltroActivity_new;
import com.fennebex.astorgadecerca.ui.activitys.DetallesFichaActivity;
import com.fennebex.astorgadecerca.ui.activitys.Splash;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.DateGridFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import hirondelle.date4j.DateTime;

/**
 * The events: the agenda and the event list of CategoriasFichasFiltroActivity_new, with their filters, the
 * entity list and the calendar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es")
public class EventosTest {

    /** From the launcher to the home screen, as the user starts the app. */
    static Activity inicio() {
        Anfitrion.concederPermisos();
        Anfitrion.servicios();
        Anfitrion.abrir(new Intent(Anfitrion.app(), Splash.class));
        Anfitrion.esperar(() -> shadowOf(Anfitrion.app()).peekNextStartedActivity() != null);
        return Anfitrion.siguiente();
    }

    /** The day today+dias as the calendar and the filters write it. */
    static Calendar dia(int dias) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, dias);
        return c;
    }

    static <T extends View> List<T> vistas(View v, Class<T> tipo, List<T> lista) {
        if (tipo.isInstance(v)) {
            lista.add(tipo.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                vistas(((ViewGroup) v).getChildAt(i), tipo, lista);
            }
        }
        return lista;
    }

    /** Button 1 of the filter bar, then the entity's row of its list. */
    static void elegirEntidad(View filtro, String entidad) {
        vistas(filtro, Button.class, new ArrayList<>()).get(0).performClick();
        ListView opciones = vistas(filtro, ListView.class, new ArrayList<>()).get(0);
        for (int i = 0; i < opciones.getAdapter().getCount(); i++) {
            if (entidad.equals(opciones.getAdapter().getItem(i))) {
                opciones.performItemClick(null, i, i);
                Anfitrion.esperar();
                return;
            }
        }
        throw new AssertionError("no entity " + entidad);
    }

    /** A day as the calendar keeps it. */
    static DateTime celda(Calendar dia) {
        return new DateTime(dia.get(Calendar.YEAR), dia.get(Calendar.MONTH) + 1, dia.get(Calendar.DAY_OF_MONTH), 0, 0, 0, 0);
    }

    /** The calendar's current month page (after button 2 opened it). */
    static DateGridFragment mes(com.roomorama.caldroid.CaldroidFragment calendario) {
        for (DateGridFragment f : calendario.getFragments()) {
            CaldroidGridAdapter a = f.getGridAdapter();
            if (a != null && f.getGridView() != null && a.getDatetimeList().get(15).getMonth() == calendario.getMonth()) {
                return f;
            }
        }
        throw new AssertionError("no month page");
    }

    /** Button 2 of the filter bar opens the calendar; a tap on the day's cell picks it (the arrows change the month). */
    static void elegirDia(Activity pantalla, View filtro, Calendar dia) {
        vistas(filtro, Button.class, new ArrayList<>()).get(1).performClick();
        Anfitrion.esperar();
        com.roomorama.caldroid.CaldroidFragment calendario = calendario(pantalla);
        while (true) {
            DateGridFragment mes = mes(calendario);
            int i = mes.getGridAdapter().getDatetimeList().indexOf(celda(dia));
            if (i >= 0) {
                mes.getGridView().performItemClick(mes.getGridView().getChildAt(i), i, i);
                Anfitrion.esperar();
                return;
            }
            (dia.after(Calendar.getInstance()) ? calendario.getRightArrowButton() : calendario.getLeftArrowButton()).performClick();
            Anfitrion.esperar();
        }
    }

    static com.roomorama.caldroid.CaldroidFragment calendario(Activity pantalla) {
        return (com.roomorama.caldroid.CaldroidFragment) ((android.support.v4.app.FragmentActivity) pantalla)
                .getSupportFragmentManager().findFragmentById(R.id.framelayout);
    }

    /** The titles of the agenda's rows, each after its header when it has one. */
    static List<String> filas(ListView lista) {
        ListAdapter adaptador = lista.getAdapter();
        List<String> filas = new ArrayList<>();
        for (int i = lista.getHeaderViewsCount(); i < adaptador.getCount(); i++) {
            View fila = adaptador.getView(i, null, lista);
            TextView cabecera = fila.findViewById(R.id.cabecera);
            if (cabecera.getVisibility() == View.VISIBLE) {
                filas.add("# " + cabecera.getText());
            }
            filas.add(((TextView) fila.findViewById(R.id.titulo)).getText().toString());
        }
        return filas;
    }

    /** The texts the filter bar's list offers, opened with button 1 and closed again. */
    static List<String> entidades(View filtro) {
        Button boton = vistas(filtro, Button.class, new ArrayList<>()).get(0);
        boton.performClick();
        ListAdapter opciones = vistas(filtro, ListView.class, new ArrayList<>()).get(0).getAdapter();
        List<String> lista = new ArrayList<>();
        for (int i = 0; i < opciones.getCount(); i++) {
            lista.add((String) opciones.getItem(i));
        }
        boton.performClick();
        return lista;
    }

    static String fecha(Calendar dia) {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(dia.getTime());
    }

    /** Opens the agenda (ActivityEventos) from the home's events tile. */
    static Activity agenda() {
        inicio().findViewById(R.id.contenedor_categoria_3).performClick();
        Activity eventos = Anfitrion.siguiente();
        Anfitrion.esperar();
        return eventos;
    }

    @Test
    public void laAgendaMuestraLosEventosYLosFiltraPorEntidadYDia() {
        Activity eventos = agenda();
        assertTrue(eventos instanceof ActivityEventos);
        ListView lista = eventos.findViewById(R.id.lista_eventos);
        View filtro = (View) eventos.findViewById(R.id.framelayout).getParent();
        assertEquals(Arrays.asList("# No te pierdas", "Concierto en la Plaza Mayor", "# Eventos de interés", "Exposición de pintura",
                "Fiesta de Astures y Romanos"), filas(lista));
        // The days the events start are marked in the calendar
        for (int d : new int[]{-3, 0, 2}) {
            assertEquals(Integer.valueOf(R.color.fondo_categoria3_pressed), calendario(eventos).getTextColorForDateTimeMap().get(celda(dia(d))));
        }

        elegirEntidad(filtro, "Cultura");
        assertEquals(Arrays.asList("# Eventos de interés", "Exposición de pintura", "Fiesta de Astures y Romanos"), filas(lista));
        // The calendar's day reaches the filter bar (its button shows it) and the agenda, which keeps the entity
        elegirDia(eventos, filtro, dia(2));
        assertEquals(fecha(dia(2)), vistas(filtro, Button.class, new ArrayList<>()).get(1).getText().toString());
        assertEquals(Arrays.asList("# Eventos de interés", "Fiesta de Astures y Romanos"), filas(lista));
    }

    @Test
    public void losFiltrosDeLaAgendaSinEventosYCualquierFecha() {
        Activity eventos = agenda();
        ListView lista = eventos.findViewById(R.id.lista_eventos);
        View filtro = (View) eventos.findViewById(R.id.framelayout).getParent();
        View sinDatos = eventos.findViewById(R.id.text_no_data);

        // A day no event starts on: the no-data text instead of the list
        elegirDia(eventos, filtro, dia(1));
        assertEquals(View.VISIBLE, sinDatos.getVisibility());
        assertEquals(View.GONE, lista.getVisibility());
        // Today: the concert starts today; the exhibition, running since three days ago, does not
        elegirDia(eventos, filtro, dia(0));
        assertEquals(Arrays.asList("# No te pierdas", "Concierto en la Plaza Mayor"), filas(lista));
        // "Cualquier fecha", under the calendar, drops the day
        vistas(filtro, Button.class, new ArrayList<>()).get(1).performClick();
        for (TextView t : vistas(filtro, TextView.class, new ArrayList<>())) {
            if (!(t instanceof Button) && t.getText().toString().equals("Cualquier fecha")) {
                t.performClick();
            }
        }
        assertEquals(5, filas(lista).size());
        assertEquals(View.VISIBLE, lista.getVisibility());
        // An entity with no event starting that day
        elegirDia(eventos, filtro, dia(0));
        elegirEntidad(filtro, "Cultura");
        assertEquals(View.VISIBLE, sinDatos.getVisibility());
    }

    @Test
    public void laAgendaVuelveATodasLasEntidadesSinPerderElDia() {
        Activity eventos = agenda();
        ListView lista = eventos.findViewById(R.id.lista_eventos);
        View filtro = (View) eventos.findViewById(R.id.framelayout).getParent();
        elegirDia(eventos, filtro, dia(2));
        elegirEntidad(filtro, "Cultura");
        // Back to every entity: the day picked in the calendar still holds
        elegirEntidad(filtro, "TODOS");
        assertEquals(Arrays.asList("# Eventos de interés", "Fiesta de Astures y Romanos"), filas(lista));
    }

    /** The rows of the event list of CategoriasFichasFiltroActivity_new as shown: "# header" or the title. */
    static List<String> filasLista(ListView lista) {
        List<String> filas = new ArrayList<>();
        for (int i = 1; i < lista.getAdapter().getCount(); i++) {
            View fila = lista.getAdapter().getView(i, null, lista);
            TextView cabecera = fila.findViewById(R.id.texto_cabecera_item);
            if (cabecera.getVisibility() == View.VISIBLE) {
                filas.add("# " + cabecera.getText());
            } else if (fila.findViewById(R.id.linear_general_item_lista).getVisibility() == View.VISIBLE) {
                filas.add(((TextView) fila.findViewById(R.id.texto_titulo_item_lista)).getText().toString());
            }
        }
        return filas;
    }

    /** The event list of CategoriasFichasFiltroActivity_new, opened as the reminder's notification opens it. */
    static Activity listaDeEventos() {
        Anfitrion.servicios();
        Activity pantalla = Anfitrion.abrir(new Intent(Anfitrion.app(), CategoriasFichasFiltroActivity_new.class)
                .putExtra("categoria_padre", -11).putExtra("color_fondo_categoria_padre", 0));
        Anfitrion.esperar();
        return pantalla;
    }

    @Test
    public void laListaDeEventosFiltraPorEntidadYDia() {
        Activity pantalla = listaDeEventos();
        ListView lista = pantalla.findViewById(R.id.scroll);
        View filtro = (View) pantalla.findViewById(R.id.framelayout).getParent();
        assertEquals(Arrays.asList("# No te pierdas", "Concierto en la Plaza Mayor", "# Eventos de interés", "Exposición de pintura",
                "Fiesta de Astures y Romanos"), filasLista(lista));
        assertEquals(Arrays.asList("Todos", "Ayuntamiento", "Cultura"), entidades(filtro));

        elegirEntidad(filtro, "Ayuntamiento");
        assertEquals(Arrays.asList("# No te pierdas", "Concierto en la Plaza Mayor", "# Eventos de interés",
                "Fiesta de Astures y Romanos"), filasLista(lista));
        elegirEntidad(filtro, "Todos");
        // A day keeps the events on that day (the exhibition runs until today+10) and the entities they have
        elegirDia(pantalla, filtro, dia(6));
        assertEquals(Arrays.asList("# Eventos de interés", "Exposición de pintura"), filasLista(lista));
        assertEquals(Arrays.asList("Todos", "Cultura"), entidades(filtro));
        // A day without events: no rows, only "Todos"
        elegirDia(pantalla, filtro, dia(11));
        assertEquals(Arrays.asList(), filasLista(lista));
        assertEquals(Arrays.asList("Todos"), entidades(filtro));
    }

    @Test
    public void trasCancelarElRecordatorioLaListaDeEventosSigueAbriendoFichas() {
        Activity pantalla = listaDeEventos();
        ListView lista = pantalla.findViewById(R.id.scroll);
        View concierto = lista.getAdapter().getView(2, null, lista);
        // The concert's bell opens the reminder dialog; back (a cancel) closes it without a reminder
        concierto.findViewById(R.id.campana_item_lista).performClick();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        Anfitrion.esperar();
        // The row still opens the event's ficha
        concierto.findViewById(R.id.linear_general_item_lista).performClick();
        Intent ficha = shadowOf(Anfitrion.app()).peekNextStartedActivity();
        assertEquals(DetallesFichaActivity.class.getName(), ficha.getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "en")
    public void enInglesLaListaDeEventosMantieneSusCabeceras() {
        // The list sorts its rows by start date and time within the groups of the two headers
        Activity pantalla = listaDeEventos();
        assertEquals(Arrays.asList("# Don't miss", "Concert in the Plaza Mayor", "# Events of interest", "Painting exhibition",
                "Festival of Asturians and Romans"), filasLista(pantalla.findViewById(R.id.scroll)));
    }
}
