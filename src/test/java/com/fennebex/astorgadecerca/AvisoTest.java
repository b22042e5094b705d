/*
 * Robolectric tests, in the Spanish locale set by @Config, of event reminders. A bell or the
 * "Avísame" button opens a dialog, and programar fills its date and time pickers and confirms.
 * alarma then finds the resulting AlarmManager entry by its PendingIntent request code, and sonar
 * fires it and follows the notification to the event list. A reminder's alarm and its notification
 * use the same number (4011 or 4021), so one code looks up both. The Spanish locale is what makes
 * the "Avísame" text match.
 */
package com.fennebex.astorgadecerca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fennebex.astorgadecerca.recivers.ReciverAlarmEvento;
import com.fennebex.astorgadecerca.ui.activitys.CategoriasFichasFiltroActivity_new;
import com.fennebex.astorgadecerca.ui.activitys.DetallesFichaActivity_new;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/** The event reminder: a date and time asked for, the alarm, its notification that opens the event list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es")
public class AvisoTest {

    /** In the reminder dialog: picks the day today+dias at hh:mm, then OK. Returns that time. */
    static long programar(int dias, int hh, int mm) {
        // Takes the most recent dialog Robolectric has seen, so it must be called right after the
        // click that opens the reminder dialog.
        AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        View contenido = dialogo.getWindow().getDecorView();
        // EventosTest.dia gives a Calendar for today plus the given days. The pickers are found by
        // walking the dialog's view tree, and the first of each kind is used.
        Calendar cuando = EventosTest.dia(dias);
        EventosTest.vistas(contenido, DatePicker.class, new ArrayList<>()).get(0)
                .updateDate(cuando.get(Calendar.YEAR), cuando.get(Calendar.MONTH), cuando.get(Calendar.DAY_OF_MONTH));
        TimePicker hora = EventosTest.vistas(contenido, TimePicker.class, new ArrayList<>()).get(0);
        hora.setHour(hh);
        hora.setMinute(mm);
        // OK schedules the alarm; esperar lets posted work run before the alarms are read.
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Anfitrion.esperar();
        // Rebuilds the picked moment with seconds set to 0 and returns it in seconds, matching
        // triggerAtTime / 1000. Milliseconds are not cleared, but the integer division by 1000
        // drops them; today at 19:30 gives that instant's epoch seconds.
        cuando.set(Calendar.HOUR_OF_DAY, hh);
        cuando.set(Calendar.MINUTE, mm);
        cuando.set(Calendar.SECOND, 0);
        return cuando.getTimeInMillis() / 1000;
    }

    static ScheduledAlarm alarma(AlarmManager alarmas, int codigo) {
        // Matches the alarm's PendingIntent request code. Returns null when none is scheduled,
        // which the tests use to show an alarm was cancelled.
        for (ScheduledAlarm a : shadowOf(alarmas).getScheduledAlarms()) {
            if (shadowOf(a.operation).getRequestCode() == codigo) {
                return a;
            }
        }
        return null;
    }

    /** The alarm goes off: ReciverAlarmEvento posts its notification, and a tap on it opens what it holds. */
    static Activity sonar(ScheduledAlarm alarma, NotificationManager avisos, int id, String titulo) throws Exception {
        // Sending the alarm's PendingIntent delivers its broadcast directly, as if AlarmManager
        // had fired it.
        alarma.operation.send();
        Anfitrion.esperar();
        // The notification is looked up with the same number as the alarm's request code.
        Notification aviso = shadowOf(avisos).getNotification(id);
        assertEquals(titulo, shadowOf(aviso).getContentTitle());
        // Sending contentIntent is the tap on the notification; the activity it starts must be the
        // filtered list.
        aviso.contentIntent.send();
        Activity lista = Anfitrion.siguiente();
        assertTrue(lista instanceof CategoriasFichasFiltroActivity_new);
        Anfitrion.esperar();
        return lista;
    }

    @Test
    public void laCampanaDeLaAgendaProgramaElAvisoQueAbreLaListaDeEventos() throws Exception {
        Activity eventos = EventosTest.agenda();
        ListView lista = eventos.findViewById(R.id.lista_eventos);
        // The first child after the header views is the concert's row, and its bell opens the
        // reminder dialog.
        View campana = lista.getChildAt(lista.getHeaderViewsCount()).findViewById(R.id.contenedor_campana);
        campana.performClick();
        long segundos = programar(0, 19, 30);

        AlarmManager alarmas = (AlarmManager) eventos.getSystemService(Context.ALARM_SERVICE);
        NotificationManager avisos = (NotificationManager) eventos.getSystemService(Context.NOTIFICATION_SERVICE);
        ScheduledAlarm alarma = alarma(alarmas, 4011);
        // The alarm's trigger time must equal the picked day and time, to the second.
        assertEquals(segundos, alarma.triggerAtTime / 1000);
        Activity listaEventos = sonar(alarma, avisos, 4011, "Concierto en la Plaza Mayor");
        // The reminded concert appears in the first section of the list, ahead of the other
        // events.
        assertEquals(Arrays.asList("# No te pierdas", "Concierto en la Plaza Mayor", "# Eventos de interés", "Exposición de pintura",
                "Fiesta de Astures y Romanos"), EventosTest.filasLista(listaEventos.findViewById(R.id.scroll)));

        // The bell again cancels the alarm and takes the notification away
        campana.performClick();
        // A second click on the same bell removes both the alarm and the notification.
        assertNull(alarma(alarmas, 4011));
        assertNull(shadowOf(avisos).getNotification(4011));
    }

    @Test
    public void avisameEnLaFichaYLaCampanaDeLaListaDeEventos() throws Exception {
        Activity eventos = EventosTest.agenda();
        ListView agenda = eventos.findViewById(R.id.lista_eventos);
        // The header count is the index of the first real row; the same number is passed as
        // position and id.
        int concierto = agenda.getHeaderViewsCount();
        agenda.performItemClick(agenda.getChildAt(concierto), concierto, concierto);
        // Two activities start in turn: the first hands on to the detail screen, which the second
        // siguiente returns.
        Anfitrion.siguiente();
        Activity ficha = Anfitrion.siguiente();
        assertTrue(ficha instanceof DetallesFichaActivity_new);

        // The detail's "Avísame"
        for (TextView t : EventosTest.vistas(ficha.getWindow().getDecorView(), TextView.class, new ArrayList<>())) {
            // The click listener sits on the text's parent container, so the parent is clicked,
            // and the loop stops at the first match.
            if (t.getText().toString().equals("Avísame") && ((View) t.getParent()).hasOnClickListeners()) {
                ((View) t.getParent()).performClick();
                break;
            }
        }
        long segundos = programar(0, 18, 0);
        AlarmManager alarmas = (AlarmManager) ficha.getSystemService(Context.ALARM_SERVICE);
        NotificationManager avisos = (NotificationManager) ficha.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(segundos, alarma(alarmas, 4011).triggerAtTime / 1000);
        Activity listaEventos = sonar(alarma(alarmas, 4011), avisos, 4011, "Concierto en la Plaza Mayor");
        ListView lista = listaEventos.findViewById(R.id.scroll);
        // Five rows, the two section headings included.
        assertEquals(5, EventosTest.filasLista(lista).size());

        // The bell of the event list's row (the festival, the last row)
        View fila = lista.getAdapter().getView(5, null, lista);
        fila.findViewById(R.id.campana_item_lista).performClick();
        // Tomorrow at 18:00, scheduled under code 4021.
        segundos = programar(1, 18, 0);
        assertEquals(segundos, alarma(alarmas, 4021).triggerAtTime / 1000);
        // After the reminder is set, that row's bell is hidden.
        assertEquals(View.GONE, fila.findViewById(R.id.campana_item_lista).getVisibility());
        sonar(alarma(alarmas, 4021), avisos, 4021, "Fiesta de Astures y Romanos");
    }

    /** Two reminders that go off before either is tapped: the first notification still opens its own event. */
    @Test
    public void dosAvisosSeguidosGuardanCadaUnoSuEvento() throws Exception {
        Activity eventos = EventosTest.agenda();
        ListView lista = eventos.findViewById(R.id.lista_eventos);
        lista.getChildAt(lista.getHeaderViewsCount()).findViewById(R.id.contenedor_campana).performClick();
        programar(0, 19, 30);
        // the festival's row, the last one
        lista.getAdapter().getView(lista.getHeaderViewsCount() + 2, null, lista).findViewById(R.id.contenedor_campana).performClick();
        programar(1, 18, 0);

        AlarmManager alarmas = (AlarmManager) eventos.getSystemService(Context.ALARM_SERVICE);
        NotificationManager avisos = (NotificationManager) eventos.getSystemService(Context.NOTIFICATION_SERVICE);
        alarma(alarmas, 4011).operation.send();
        alarma(alarmas, 4021).operation.send();
        Anfitrion.esperar();
        // getSavedIntent reads the intent inside the PendingIntent without sending it. Extra 401
        // under ID_EVENTO_TAG shows the second alarm did not overwrite the first notification's
        // intent; -1 would mean the extra is missing.
        Intent alPulsar = shadowOf(shadowOf(avisos).getNotification(4011).contentIntent).getSavedIntent();
        assertEquals(401, alPulsar.getIntExtra(ReciverAlarmEvento.ID_EVENTO_TAG, -1));
    }
}
