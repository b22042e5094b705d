/*
 * Robolectric test of the home screen's nearby-promotions switch. It reaches ActivityPrincipal
 * from the splash through PushTest.desdeSplash, forces the switch on, pushes GPS fixes, and counts
 * the positions the stub server has received. While the switch is on, each fix must add one
 * position carrying latitude, longitude and the device's MAC address; while it is off, fixes add
 * none. The home is then reopened twice with the setting stored on, one fix must add exactly one
 * position, and that screen's switch must stop the reports.
 */
package com.fennebex.astorgadecerca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Switch;

import com.fennebex.astorgadecerca.ui.activitys.ActivityPrincipal;
import com.fennebex.astorgadecerca.ui.activitys.Splash;
import com.fennebex.astorgadecerca.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The side menu's nearby-promotions switch starts and stops sending the device's position to the server; a later start resumes it. */
@RunWith(RobolectricTestRunner.class)
public class PosicionesTest {

    /**
     * Builds a GPS-provider fix at the given place, stamped with the current time.
     */
    private static Location fix(double latitud, double longitud) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitud);
        l.setLongitude(longitud);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    @Test
    public void elInterruptorEnviaCadaPosicionAlServidorHastaQueSeApaga() {
        Activity principal = PushTest.desdeSplash(new Intent(Anfitrion.app(), Splash.class));
        LocationManager gps = (LocationManager) Anfitrion.app().getSystemService(Context.LOCATION_SERVICE);
        Switch promociones = principal.findViewById(R.id.switch1);
        // The switch is forced off first, so the next click always turns it on whatever earlier
        // state was left.
        if (promociones.isChecked()) {
            promociones.performClick();
        }
        // Positions are counted from this baseline, because the shared server may already hold
        // some.
        int antes = Anfitrion.SERVIDOR.positions().size();

        promociones.performClick();
        assertTrue(Util.getComprobarPromocionesCercanas(principal));
        shadowOf(gps).simulateLocation(fix(42.4583, -6.0556));
        assertTrue(Anfitrion.esperar(() -> Anfitrion.SERVIDOR.positions().size() > antes));
        // The new report is the one at index antes, the first after the baseline.
        Map<String, String> posicion = Anfitrion.SERVIDOR.positions().get(antes);
        assertEquals("42.4583", posicion.get("latitud"));
        assertEquals("-6.0556", posicion.get("longitud"));
        assertEquals(Util.getDireccionMac(principal), posicion.get("dispositivo"));

        promociones.performClick();
        assertFalse(Util.getComprobarPromocionesCercanas(principal));
        shadowOf(gps).simulateLocation(fix(42.5, -6.1));
        Anfitrion.esperar();
        assertEquals(antes + 1, Anfitrion.SERVIDOR.positions().size());

        // a later start with the setting on reports again, and its switch shows it; the home made
        // once more in the same process leaves one listener, which its switch stops
        Util.setComprobarPromocionesCercanas(principal, true);
        Activity despues = Anfitrion.abrir(new Intent(Anfitrion.app(), ActivityPrincipal.class));
        assertTrue(((Switch) despues.findViewById(R.id.switch1)).isChecked());
        // Opening the home a second time must still give one report per fix. The extra esperar
        // leaves room for any duplicate before the count is checked at exactly two.
        despues = Anfitrion.abrir(new Intent(Anfitrion.app(), ActivityPrincipal.class));
        shadowOf(gps).simulateLocation(fix(42.46, -6.06));
        assertTrue(Anfitrion.esperar(() -> Anfitrion.SERVIDOR.positions().size() > antes + 1));
        Anfitrion.esperar();
        assertEquals(antes + 2, Anfitrion.SERVIDOR.positions().size());

        ((Switch) despues.findViewById(R.id.switch1)).performClick();
        shadowOf(gps).simulateLocation(fix(42.47, -6.07));
        Anfitrion.esperar();
        assertEquals(antes + 2, Anfitrion.SERVIDOR.positions().size());
    }
}
