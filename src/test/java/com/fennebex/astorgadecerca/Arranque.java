/*
 * Drives a full run rather than checking anything. It sets the clock, grants permissions and runs
 * services already requested, then builds the first intent from system properties. It then loops
 * over at most five screens: wait for the app to go quiet, capture the screen if it is still
 * alive, wait for the next activity and open it.
 */
package com.fennebex.astorgadecerca;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennebex.astorgadecerca.ui.activitys.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start (./start.sh), not a test: launches the app under Robolectric as Android would, from the launcher
 * (Splash) or from -Darranque.actividad with -Darranque.extras, follows the screens it opens, saves a PNG of each under
 * target/screens/ and prints its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

    @Test
    public void arrancar() throws Exception {
        // Code that reads SystemClock sees the host's current time instead of the test clock's
        // starting value.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Anfitrion.concederPermisos();
        // Runs any service requested before the first activity opens, such as one started at
        // application start.
        Anfitrion.servicios();
        String clase = System.getProperty("arranque.actividad", Splash.class.getName());
        Intent intent = new Intent().setComponent(new ComponentName(Anfitrion.app(), clase));
        // Extras come as comma-separated key=value pairs. "id=7,aviso=true" gives int 7 and
        // boolean true. An empty property yields one empty item, which has no '=' and is skipped.
        for (String extra : System.getProperty("arranque.extras", "").split(",")) {
            // The limit 2 keeps later '=' in the value: "q=a=b" gives key q and value "a=b".
            String[] kv = extra.split("=", 2);
            if (kv.length == 2) {
                ponerExtra(intent, kv[0].trim(), kv[1].trim());
            }
        }
        Activity pantalla = Anfitrion.abrir(intent);
        // Stops after five screens, or earlier when siguiente finds no further activity and
        // returns null.
        for (int n = 1; pantalla != null && n <= 5; n++) {
            Anfitrion.esperar();
            // abrir destroys an activity that finished in onCreate, so there is nothing to draw.
            if (!pantalla.isDestroyed()) {
                mostrar(n, pantalla);
            }
            // The result is ignored. After 15 s with no new activity, siguiente returns null and
            // the loop ends.
            Anfitrion.esperar(Arranque::hayOtraPantalla);
            pantalla = Anfitrion.siguiente();
        }
    }

    private static boolean hayOtraPantalla() {
        return org.robolectric.Shadows.shadowOf(Anfitrion.app()).peekNextStartedActivity() != null;
    }

    /** An extra: a number is an int, true/false a boolean, anything else a string. */
    private static void ponerExtra(Intent intent, String clave, String valor) {
        // An optional minus followed by digits counts as an int, so "-12" is an int and "1.5" a
        // string. Digits beyond int range, such as "3000000000", make parseInt throw.
        if (valor.matches("-?\\d+")) {
            intent.putExtra(clave, Integer.parseInt(valor));
        } else if (valor.equals("true") || valor.equals("false")) {
            intent.putExtra(clave, Boolean.parseBoolean(valor));
        } else {
            intent.putExtra(clave, valor);
        }
    }

    private static void mostrar(int n, Activity pantalla) throws IOException {
        View raiz = pantalla.getWindow().getDecorView();
        // Measuring and laying out at a fixed 480×800 gives the view tree bounds and makes every
        // PNG the same size.
        raiz.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        raiz.layout(0, 0, 480, 800);
        Bitmap imagen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(imagen));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Named by screen number and class, such as "1-Splash.png"; a later run overwrites files
        // with the same name.
        File png = new File(dir, n + "-" + pantalla.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + pantalla.getClass().getSimpleName() + " -> " + png);
        textos(raiz);
    }

    private static void textos(View v) {
        // A view that is not VISIBLE is skipped along with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            // Newlines become spaces so each text prints on a single line.
            System.out.println("   " + ((TextView) v).getText().toString().replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                textos(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
