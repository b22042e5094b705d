package com.fennebex.astorgadecerca.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.fennebex.astorgadecerca.services.SyncService;

import java.util.Locale;

/**
 * Esta clase se encarga de gestionar el lenguaje en el que se muestra la aplicación.
 * A través de esta clase se puede obtener el idioma seleccionado y establecer un nuevo idioma
 * para toda la aplicación.
 * 
 *
 */
@SuppressWarnings("deprecation")
public class Lang {
	/**
	 * Constante identificadora del idioma español
	 */
	public static final String ESPANOL = "es";
	/**
	 * Constante identificadora del idioma inglés
	 */
	public static final String INGLES = "en";	

	/**
	 * Obtiene el idioma en el que se muestra la aplicación.
	 * 
	 * @param context Contexto del dispositivo móvil
	 * @return El idioma guardado en las preferencias o, si no hay ninguno, el idioma del sistema
	 */
	public static String getLanguage(Context context){
		// The application context's preferences file "language" is the same storage that
		// setLanguage writes to.
		Resources resources = context.getResources();
		String preferenceLang = "";
		preferenceLang = context.getApplicationContext().getSharedPreferences("language",
				Context.MODE_PRIVATE).getString("LanguageToLoad", "");

		// When no language has been stored, the system locale's language is returned.
		if(preferenceLang == ""){
			return resources.getConfiguration().locale.getLanguage();
		}else
			return preferenceLang;

	}

	/**
	 * Establece un nuevo idioma para la aplicación. Para ello se actualiza la configuración de los
	 * recursos y se guarda la preferencia en los SharedPreferences. También se lanza el servicio
	 * de sincronización con el nuevo idioma.
	 * 
	 * @param context Contexto del dispositivo móvil
	 * @param lang Nuevo idioma
	 */
	public static void setLanguage(Context context, String lang){
		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		Configuration conf = resources.getConfiguration();
		// The locale is built from the lowercased code, but the preference at 294 keeps the code
		// exactly as passed.
		conf.locale = new Locale(lang.toLowerCase());

		resources.updateConfiguration(conf, dm);

		//Crear el shared preference para indicar que lenguaje es el que
		//se quiere cargar
		SharedPreferences sharedPrefs = context.getSharedPreferences("language", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
		prefsEditor.putString("LanguageToLoad", lang);
		// commit writes synchronously, so the stored language is in place before the sync service
		// starts below.
		prefsEditor.commit();
				
		//Lanzar el servicio de sincronización en segundo plano para el
		//nuevo idioma
		Intent actualizacionIdioma = new Intent(context, SyncService.class);
        // The service is started only after the preference is saved, and it receives the value 7
        // under "tipo" and the registration id under "token".
        Bundle extras = new Bundle();
        extras.putInt("tipo", 7);
        extras.putString("token", Util.getRegistrationId(context));
		actualizacionIdioma.putExtras(extras);
        context.startService(actualizacionIdioma);
	}
}
