package com.fennebex.astorgadecerca;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.fennebex.astorgadecerca.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a run, for the start and the tests: the stub server behind the JVM's proxy setting, the permissions
 * a user grants, the services the app starts, the activities it opens, and time for the work it leaves running.
 */
public final class Anfitrion {

    /** The stub server, with the data file of -Darranque.datos or the shipped one. */
    public static final StubServer SERVIDOR = servidor();

    private static int inicios;

    private static StubServer servidor() {
        try {
            StubServer s = StubServer.start(0, System.getProperty("arranque.datos", StubServer.DATOS_POR_DEFECTO));
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(s.port()));
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The permissions that Splash asks for, granted as a user grants them. */
    public static void concederPermisos() {
        shadowOf(app()).grantPermissions(android.Manifest.permission.VIBRATE, android.Manifest.permission.INTERNET,
                android.Manifest.permission.WAKE_LOCK, android.Manifest.permission.GET_ACCOUNTS,
                android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.ACCESS_NETWORK_STATE,
                android.Manifest.permission.ACCESS_WIFI_STATE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Starts each service the app has asked for, as Android does, and gives their work time to end. */
    @SuppressWarnings("unchecked")
    public static void servicios() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> clase = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                Robolectric.buildService(clase, intent).create().startCommand(0, ++inicios);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            esperar();
        }
    }

    /**
     * Runs the main looper until the app's background work (AsyncTasks, Volley, threads) has been quiet a while; a running
     * AsyncTask (the sync's download) counts as work, however long it leaves the looper idle.
     */
    public static void esperar() {
        ThreadPoolExecutor tareas = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long quieto = System.currentTimeMillis() + 400, fin = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < Math.min(quieto, fin)) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quieto = System.currentTimeMillis() + 400;
            } else {
                if (tareas.getActiveCount() > 0 || !tareas.getQueue().isEmpty()) {
                    quieto = System.currentTimeMillis() + 400;
                }
                dormir(20);
            }
        }
    }

    /** Runs the main looper until the condition holds (at most 15 s). */
    public static boolean esperar(BooleanSupplier condicion) {
        long fin = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < fin) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean()) {
                return true;
            }
            dormir(20);
        }
        return false;
    }

    /** Opens the activity of the intent as Android does: created, started, resumed and shown (destroyed at once if it finished in onCreate). */
    @SuppressWarnings("unchecked")
    public static Activity abrir(Intent intent) {
        try {
            Class<? extends Activity> clase = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(clase, intent).create();
            Activity a = (c.get().isFinishing() ? c.destroy() : c.start().postCreate(null).resume().visible()).get();
            servicios();
            return a;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the next activity that the app asked for (from any of its activities), or null when there is none. */
    public static Activity siguiente() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        return intent == null ? null : abrir(intent);
    }

    private static void dormir(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
