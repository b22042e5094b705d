package com.fennebex.astorgadecerca.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

/**
 * Clase que contiene métodos generales útiles para obtener medidas de la pantalla.
 */
public class Medidas {

    /**
     * Método para obtener el ancho de la pantalla del dispositivo.
     * @param context Contexto de la aplicación.
     * @return Ancho de la pantalla en píxeles.
     */
    public static int screenWidth(Context context) {
        // Pixels of the current display metrics, not dp.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    /**
     * Método para obtener el alto de la pantalla del dispositivo.
     * @param context Contexto de la aplicación.
     * @return Alto de la pantalla en píxeles.
     */
    public static int screenHeigtht(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /**
     * Método para obtener la altura de la barra del sistema.
     * @param activity actividad.
     * @return Altura en píxeles de la barra de estado del sistema.
     */
    public static int statusBarHeigtht(Activity activity) {
        // Height of the status bar taken from the system dimension resource.
        int y = 0;
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            y = activity.getResources().getDimensionPixelSize(resourceId);
        }
        Log.i("Medidas", "Altura de la barra de estado: " + y);
        return y;
    }
}
