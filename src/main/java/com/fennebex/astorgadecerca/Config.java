/*
 * Holds the app's shared configuration: the server endpoints used for syncing, statistics and
 * notifications, the image size and version numbers, and a set of public mutable statics that
 * other code reads and writes as global state. The endpoint URLs are built once, when the class is
 * first loaded, from the base host suffix below, so all of them share the same domain ending.
 */
package com.fennebex.astorgadecerca;

import android.app.Activity;

public class Config {

	/**
	 * Not final, so the URLs below are computed when the class is initialised rather than inlined
	 * as compile-time constants. Static initialisers run top to bottom, so this field must stay
	 * declared above them. Assigning it later would not change URLs already built.
	 */
	private static String tipoConexion = ".example";
	
	/**
	 * Ends with an open idioma query parameter, so callers must append a language value.
	 */
	public static final String URL_TIEMPO = "http://weather.example/weather?idioma=";
	
	/**
	 * Each table endpoint ends with a slash, so callers can append a further path segment after
	 * it.
	 */
	public static final String SYNC_CATEGORIAS = "http://www.sync-server" + tipoConexion + "/comunicaciones/comunicaciones.php/sync/table/categorias/";
	public static final String SYNC_FICHAS = "http://www.sync-server" + tipoConexion + "/comunicaciones/comunicaciones.php/sync/table/fichas/";
	public static final String SYNC_CATEGORIAS_FICHAS = "http://www.sync-server" + tipoConexion + "/comunicaciones/comunicaciones.php/sync/table/categorias_fichas/";
	public static final String SYNC_COMPLETA = "http://www.sync-server" + tipoConexion + "/comunicaciones/comunicaciones.php/sync/all/";
	public static final String SYNC_MEDIA = "http://www.sync-server" + tipoConexion + "/comunicaciones/comunicaciones.php/sync/table/media/";
	public static final String SYNC_RUTAS = "http://www.sync-server" + tipoConexion + "/comunicaciones/comunicaciones.php/sync/table/rutas/";
	public static final String SYNC_GALERIAS = "http://www.sync-server" + tipoConexion + "/comunicaciones/comunicaciones.php/sync/table/galerias/";
	public static final String SYNC_RUTAS_PUNTOS = "http://www.sync-server" + tipoConexion + "/comunicaciones/comunicaciones.php/sync/table/rutas_puntos/";
	public static final String SYNC_FICHAS_MEDIA = "http://www.sync-server" + tipoConexion + "/comunicaciones/comunicaciones.php/sync/table/fichas_media/";
	public static final String SYNC_GALERIAS_MEDIA = "http://www.sync-server" + tipoConexion + "/comunicaciones/comunicaciones.php/sync/table/galerias_media/";
	public static final String SYNC_FICHAS_FICHAS = "http://www.sync-server" + tipoConexion + "/comunicaciones/comunicaciones.php/sync/table/fichas_fichas/";
	public static final String SYNC_FICHAS_GALERIAS = "http://www.sync-server" + tipoConexion + "/comunicaciones/comunicaciones.php/sync/table/fichas_galerias/";
	public static final String SYNC_FICHAS_RUTAS = "http://www.sync-server" + tipoConexion + "/comunicaciones/comunicaciones.php/sync/table/fichas_rutas/";
	public static final String SYNC_RUTAS_FICHAS = "http://www.sync-server" + tipoConexion + "/comunicaciones/comunicaciones.php/sync/table/rutas_fichas/";
	public static final String SYNC_IMAGENES_GALERIA = "http://www.sync-server" + tipoConexion + "/comunicaciones/comunicaciones.php/sync/imagenes_galeria/";
	public static final String SYNC_CONTENIDO_MEDIA = "http://www.sync-server" + tipoConexion + "/comunicaciones/comunicaciones.php/sync/contenido_media/";
	public static final String SYNC_CONTENIDO_MIS_COMPRAS = "http://www.sync-server" + tipoConexion + "/comunicaciones/comunicaciones.php/sync/mis_compras/";
	public static final String SYNC_CONTENIDO_COMPRAR = "http://www.sync-server" + tipoConexion + "/comunicaciones/comunicaciones.php/sync/comprar_producto/";
	/**
	 * Unlike most endpoints it has no trailing slash, so anything appended joins the last segment
	 * directly.
	 */
	public static final String SYNC_ESTADISTICAS = "http://www.sync-server" + tipoConexion + "/comunicaciones/comunicaciones.php/sync/estadisticas";
	public static final String SYNC_POSICION_PROMOCIONES_CERCANAS = "http://www.sync-server" + tipoConexion + "/comunicaciones/comunicaciones.php/sync/posiciones/";
	/**
	 * Uses notificaciones.php instead of comunicaciones.php, unlike the other sync endpoints.
	 */
	public static final String SYNC_NOTIFICACIONES_PUSH = "http://www.sync-server" + tipoConexion + "/comunicaciones/notificaciones.php/sync/dispositivos/";
	/**
	 * Ends with an open idterminal query parameter, so callers must append a terminal identifier.
	 */
	public static final String URL_NOTIFICACIONES = "http://www.notices-server" + tipoConexion + "/notificaciones/index.php?idterminal=";
	public static final int ID_APLICACION = 10;

	/**
	 * Together with anchoImagen this gives 640 by 360, which is a 16:9 ratio.
	 */
	public static final int altoImagen = 360;
	public static final int anchoImagen = 640;
	public static final int versionImagenes = 7;
	public static final int versionBD = 7;

	/**
	 * A public mutable static shared by all code in the process, so it holds whichever Activity
	 * was assigned last.
	 */
	public static Activity actividadActual;
	public static int ORIGEN_TIPO = 1;
	
	/**
	 * The four statistics kinds are string codes "1" to "4", not ints, so they can be sent as
	 * text.
	 */
	public static String ESTADISTICAS_VISITAS = "1";
	public static String ESTADISTICAS_FAVORITOS = "2";
	public static String ESTADISTICAS_COMPARTIR = "3";
	public static String ESTADISTICAS_RUTAS = "4";
	
	/**
	 * Both start at -1 and are public and non-final, so their working values come from assignments
	 * made elsewhere.
	 */
	public static int DISTANCIA_GRABACION = -1;
	public static int TIEMPO_GRABACION = -1;
	
	public static int DISTANCIA_PROMOCIONES_CERCANAS = 0;

	/**
	 * Mutable global flags, so every screen reading them sees the last value written.
	 */
	public static boolean lector_qr_activo = false;
	
	public static boolean puedeClick = true;

	public static final String GCM_SERVER_URL = "https://YOUR_GCM_APP_ID_HERE.appspot.com";
	/**
	 * Google API Project Number registered to use GCM.
	 */
	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID_HERE";

	/**
	 * Google API browser key registered to use GCM.
	 */
	public static final String GCM_API_KEY = "YOUR_GCM_API_KEY_HERE";
}
