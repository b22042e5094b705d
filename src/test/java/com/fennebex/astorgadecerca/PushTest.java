/*
 * Tests push notices end to end against the app's fake server and a Robolectric process: opening
 * Splash registers the device, and a language change registers it again with the same token. A
 * broadcast shaped like a GCM message must post notification 1, and a tap on it must reopen
 * Splash, which then forwards the ficha or promotions request to the home screen. Every test reads
 * and changes static state held by Anfitrion (its SERVIDOR's device list, started activities) and
 * by Config, so each step waits on that state rather than assuming timing.
 */
package com.fennebex.astorgadecerca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fennebex.astorgadecerca.gcm.GCMIntentService;
import com.fennebex.astorgadecerca.gcm.GMCUtils;
import com.fennebex.astorgadecerca.ui.activitys.ActivityPrincipal;
import com.fennebex.astorgadecerca.ui.activitys.Splash;
import com.fennebex.astorgadecerca.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

/** Push notices: the device's registration and a push becoming a notification that opens the app. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** Splash, with the permissions granted, until it opens the home screen. */
    static Activity desdeSplash(Intent splash) {
        Anfitrion.concederPermisos();
        Anfitrion.servicios();
        Anfitrion.abrir(splash);
        // Waits until the splash has started its next activity, and only then has siguiente open
        // it, so the caller gets the home screen itself.
        Anfitrion.esperar(() -> shadowOf(Anfitrion.app()).peekNextStartedActivity() != null);
        return Anfitrion.siguiente();
    }

    private static Map<String, String> ultimoRegistro() {
        // With an empty device list, get(-1) throws IndexOutOfBoundsException rather than
        // returning null.
        List<Map<String, String>> registros = Anfitrion.SERVIDOR.devices();
        return registros.get(registros.size() - 1);
    }

    @Test
    public void splashRegistraElDispositivoYCadaCambioDeIdiomaLoVuelveAEnviar() {
        Anfitrion.concederPermisos();
        Anfitrion.servicios();
        // Earlier tests may already have registered devices, so the new record is expected at
        // index antes, not at 0.
        int antes = Anfitrion.SERVIDOR.devices().size();
        Anfitrion.abrir(new Intent(Anfitrion.app(), Splash.class));
        Anfitrion.esperar(() -> shadowOf(Anfitrion.app()).peekNextStartedActivity() != null);
        // Runs the services started while the splash was open, so the registration can reach the
        // server.
        Anfitrion.servicios();
        assertTrue(Anfitrion.esperar(() -> Anfitrion.SERVIDOR.devices().size() > antes));

        String token = Anfitrion.app().getSharedPreferences(GMCUtils.class.getSimpleName(), Context.MODE_PRIVATE)
                .getString(GMCUtils.PROPERTY_REG_ID, "");
        // The GoogleCloudMessaging stub returns the sender ids joined, then ":" and a random UUID,
        // so only this prefix is fixed.
        assertTrue(token, token.startsWith("YOUR_GCM_SENDER_ID:"));
        Map<String, String> registro = Anfitrion.SERVIDOR.devices().get(antes);
        assertEquals(token, registro.get("token"));
        assertEquals("Android", registro.get("plataforma"));
        assertEquals("10", registro.get("aplicacion"));
        assertEquals("en", registro.get("idioma"));
        assertEquals(Util.getDireccionMac(Anfitrion.app()), registro.get("dispositivo"));

        Activity principal = Anfitrion.siguiente();
        // Choosing Spanish must send a new record whose idioma is es; the token must stay the
        // stored one, not a new registration id.
        principal.findViewById(R.id.espanol_configuracion).performClick();
        Anfitrion.servicios();
        assertTrue(Anfitrion.esperar(() -> "es".equals(ultimoRegistro().get("idioma"))));
        assertEquals(token, ultimoRegistro().get("token"));
    }

    /** A push delivered through the receiver (without infoAdicional when null); returns the intent that a tap on its notification sends. */
    private static Intent avisoDe(String alerta, String infoAdicional) {
        // The "gcm" message_type is read back by GoogleCloudMessaging.getMessageType as a regular
        // message.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(Anfitrion.app().getPackageName()).setPackage(Anfitrion.app().getPackageName())
                .putExtra("message_type", "gcm").putExtra("alert", alerta);
        if (infoAdicional != null) {
            push.putExtra("infoAdicional", infoAdicional);
        }
        Anfitrion.app().sendBroadcast(push);
        // The receiver's work runs first, then the services it starts, which post the
        // notification.
        Anfitrion.esperar();
        Anfitrion.servicios();
        NotificationManager avisos = (NotificationManager) Anfitrion.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1 is polled until its text equals the alert, so a notification left by
        // an earlier push is not taken for this one.
        assertTrue(Anfitrion.esperar(() -> shadowOf(avisos).getNotification(1) != null
                && alerta.equals(shadowOf(avisos).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString())));
        Intent alPulsar = shadowOf(shadowOf(avisos).getNotification(1).contentIntent).getSavedIntent();
        assertEquals(Splash.class.getName(), alPulsar.getComponent().getClassName());
        return alPulsar;
    }

    @Test
    public void unPushPublicaSuNotificacionQueAbreLaFichaOLasPromocionesAlPulsarla() {
        Config.actividadActual = null; // a push may start the app's process: no screen has been opened
        Activity principal = desdeSplash(avisoDe("fichaid:701", "fichaid:701"));
        assertEquals(ActivityPrincipal.class, principal.getClass());
        // The "fichaid:701" push reaches the home screen as the int extra 701.
        assertEquals(701, principal.getIntent().getIntExtra("notificacionesFichas", -1));
        // the home syncs, then opens the pushed ficha once
        assertTrue(Anfitrion.esperar(() -> shadowOf(Anfitrion.app()).peekNextStartedActivity() != null));
        Activity detalle = DetalleTest.detalle(shadowOf(Anfitrion.app()).getNextStartedActivity());
        assertEquals("Photo contest", DetalleTest.texto(detalle, R.id.nombre));
        // Reading -1 here shows the pending ficha was cleared once opened, so it does not open
        // again.
        assertEquals(-1, Util.getComprobarFichaId(principal));

        principal = desdeSplash(avisoDe("promociones", "promociones"));
        AlertDialog pregunta = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(principal.getString(R.string.mensaje_dialogo_promociones), shadowOf(pregunta).getMessage().toString());
        // The positive button must open a list flagged for nearby promotions.
        Activity lista = Anfitrion.abrir(HomeMenuTest.pulsar(pregunta.getButton(AlertDialog.BUTTON_POSITIVE)));
        assertTrue(lista.getIntent().getBooleanExtra("promociones_cercanas", false));
        assertEquals(2, ListasMenuTest.titulos(lista).size());
    }

    /** A push with its alert only (no infoAdicional) is still posted, and opens the app with no ficha nor promotions. */
    @Test
    public void unPushSinInfoAdicionalTambienPublicaSuNotificacion() {
        Intent alPulsar = avisoDe("Fiestas de Astorga", null);
        // With default true, a false result proves the promotions extra is set, and set to false.
        assertFalse(alPulsar.getBooleanExtra(GCMIntentService.TAG_NOTIFICACIONES_PROMOS, true));
        // Here -1 means either no ficha extra or an extra of -1.
        assertEquals(-1, alPulsar.getIntExtra(GCMIntentService.TAG_NOTIFICACIONES_FICHA, -1));
    }
}
