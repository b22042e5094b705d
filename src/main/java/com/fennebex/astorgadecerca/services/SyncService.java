/*
 * Pulls content from a remote server into the app's content provider and downloads the image files
 * that media rows point to. onStartCommand hands each Intent to handleIntent, which reads the
 * "tipo" extra and chooses a full sync, a purchases download, one or more media downloads, a local
 * statistics insert, a statistics upload or a push registration. A full sync builds a token from
 * the newest stored version of each table, fetches one JSON object, and turns each named array
 * into insert or delete operations applied as a single batch. A static counter of pending work,
 * raised by sumarCola and lowered by endQueue, decides when the partial wake lock is released and
 * the static SyncEndListener is told that everything has finished.
 */
package com.fennebex.astorgadecerca.services;

import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.format.Time;
import android.util.Base64;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.fennebex.astorgadecerca.Config;
import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract;
import com.fennebex.astorgadecerca.util.ComunicacionesWS;
import com.fennebex.astorgadecerca.util.Estadistica;
import com.fennebex.astorgadecerca.util.Lang;
import com.fennebex.astorgadecerca.util.LogUtils;
import com.fennebex.astorgadecerca.util.MediaManager;
import com.fennebex.astorgadecerca.util.MyVolley;
import com.fennebex.astorgadecerca.util.Util;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncService extends Service {

	/**
	 * Values of the TAG_TIPO extra that handleIntent dispatches on; when the extra is absent it
	 * reads as TOTAL (1), and any value without its own branch falls through to the full sync.
	 */
	public static final int BOLSA = 2;
	public static final int COMPRAR = 3;
	public static final int ESTADISTICAS = 5;
	public static final int SINCRONIZAR_ESTADISTICAS = 6;
	public static final int PUSH = 7;
	public static final String TAG_TOKEN = "token";


	/**
	 * CATEGORIA and FICHA are read from TAG_TIPO_MEDIA, while TOTAL, MEDIA and MEDIAS are read
	 * from TAG_TIPO, so CATEGORIA sharing 0 with MEDIA and FICHA sharing 1 with TOTAL do not
	 * collide.
	 */
	public final static int TOTAL = 1;
	public final static int MEDIAS = 4;
	public final static int CATEGORIA = 0;
	public final static int FICHA = 1;
	public final static int MEDIA = 0;

	/**
	 * Intent extra keys: TAG_TIPO picks the operation, ARRAY_MEDIAS holds media ids as strings for
	 * MEDIAS, TAG_TIPO_MEDIA picks category or ficha for MEDIA, and TAG_ID holds that category or
	 * ficha id.
	 */
	public final static String TAG_TIPO = "tipo";
	public final static String ARRAY_MEDIAS ="array_medias";
	public final static String TAG_TIPO_MEDIA ="tipo_media";
	public final static String TAG_ID = "id";

	/**
	 * Set true when an intent with a queue is handled and set false only inside endQueue's
	 * main-thread post, once the pending count reaches zero.
	 */
	public static boolean sincronizando=false;
	/**
	 * Set by the Procesa methods and by a finished image download; endQueue passes it to the end
	 * listener and then clears it.
	 */
	boolean hayCambios;
	/**
	 * Static input for the ESTADISTICAS operation and read by insertarEstadistica, so it has to be
	 * assigned before that intent is sent; if it is null, the resulting exception is swallowed by
	 * the empty catch in handleIntent.
	 */
	public static Estadistica estadistica;

    /**
     * Static, so it is shared by every instance of the service; it is called from onPostExecute of
     * both AsyncTasks, from endQueue and from insertarEstadistica.
     */
    private static SyncEndListener syncEndListener;
    public static void setSyncEndListener(SyncEndListener syncEndListener) {
        SyncService.syncEndListener=syncEndListener;
    }
    /**
     * Notified on the main thread after each image download that reached the success path, whether
     * or not its JSON parsed.
     */
    static SyncImageEndListener syncImageEndListener;
    public static void setSyncImageEndListener(SyncImageEndListener syncImageEndListener){
        SyncService.syncImageEndListener=syncImageEndListener;
    }
    /**
     * Pending units of work. sumarCola is static synchronized and endQueue locks
     * SyncService.class, so both use the same monitor and their updates do not interleave.
     */
    private static int startedQueues = 0;

    private final static String TAG = LogUtils.makeLogTag(SyncService.class);
    /**
     * Created lazily in handleIntent and kept for the life of this instance.
     */
    private PowerManager.WakeLock mWakeLock;
	/**
	 * Switches the console() logging on and off.
	 */
	private boolean mostrarConsole=true;

    public static int ID_Compra=0;

    //Creamos un método que prepara la sincronización
	private void handleIntent(Intent intent) {
		//Creamos un Wakelock parcial para que la CPU siga activa durante la sincronización
		if (mWakeLock == null) {
			// Built once per service instance; later intents reuse the same lock.
			mWakeLock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, SyncService.TAG);
			// Without reference counting, several acquire calls from several intents are undone by
			// the single release in endQueue or onDestroy.
			mWakeLock.setReferenceCounted(false);
		}
		// A partial wake lock keeps the CPU running with the screen off. It is released when the
		// pending work reaches zero, or in onDestroy.
		mWakeLock.acquire(); 
		
		//Miramos si se pide la descarga de medias.
		boolean conexion = getTipoDescarga(intent);
		// With a null queue nothing is dispatched and no endQueue runs, so the lock acquired above
		// stays held until a later count reaches zero or onDestroy runs.
		RequestQueue queue = MyVolley.getRequestQueue();
		if (queue != null) {	
			if (intent != null) {

				// Set for every operation, including PUSH and SINCRONIZAR_ESTADISTICAS, which
				// never touch the counter.
				sincronizando=true;
				//Si el intent me pide descargar medias.
				if (conexion) { 

					//Lo primero que miro es el tipo de descarga de medias.
					//Este dato lo obtengo del bundle
					Bundle extras = intent.getExtras();

					//Si es una media
					if (extras.getInt(TAG_TIPO, TOTAL) == MEDIA) {
						//Descargo la foto de su categoría o ficha.
						descargaMedia(intent, queue);
					} else if (extras.getInt(TAG_TIPO, TOTAL) == MEDIAS) {
						//Descargo las medias indicadas.
						descargarMediaArray(intent, queue);
					}

				} else { //Si no lo que me pide es la sincronización total u otra operación.
					Bundle extras = intent.getExtras();
					// Each branch reads TAG_TIPO with TOTAL as the default, so an intent without
					// that extra reaches the final else.
					if (extras.getInt(TAG_TIPO, TOTAL) == BOLSA ) {
                        // Runs on an AsyncTask; the listener hears the result from onPostExecute
                        // and also from the endQueue that runs after its batch.
                        descargarMiBolsa_new();
                    } else if (extras.getInt(TAG_TIPO, TOTAL) ==ESTADISTICAS) {
                        try{
                            // Runs on the main thread, since onStartCommand does; any exception,
                            // such as a null estadistica, is dropped here.
                            insertarEstadistica(queue);
                        }
                        catch (Exception e) {}
                    } else if (extras.getInt(TAG_TIPO, TOTAL) == SINCRONIZAR_ESTADISTICAS) {
                        // Fire-and-forget: it neither changes the pending count nor calls the end
                        // listener.
                        sincronizarEstadisticas();
                    } else if (extras.getInt(TAG_TIPO, TOTAL) == PUSH) {
                        // The token comes from the TAG_TOKEN extra; a missing token is
                        // concatenated into the URL as the text "null".
                        registroPush(extras.getString(TAG_TOKEN), this);
                    } else{
                        // Reached for TOTAL, for an absent tipo and for any other value; for
                        // example, tipo 3 (COMPRAR) also runs the full sync.
                        descargaTotal_new();
                    }
				}				
			}
		}
	}
	
	/**
	 * Uploads statistics through ComunicacionesWS on a new thread, because onStartCommand runs on
	 * the main thread, where network calls are not allowed.
	 */
	private void sincronizarEstadisticas(){

        Thread thread = new Thread(() -> {
			ComunicacionesWS.enviarEstadisticas();
		});
		thread.start();


	}

    /**
     * Adds one row built from the static estadistica to the Estadisticas table, using the device
     * address from Util.getDireccionMac as the device id.
     */
    private void insertarEstadistica(RequestQueue queue) {

        ArrayList<ContentProviderOperation> operaciones = new ArrayList<ContentProviderOperation>();
        ContentValues valores = new ContentValues();
        valores.put("indicador_id", estadistica.getIndicador());
        valores.put("fecha_hora", estadistica.getFechaHora());
        valores.put("origen_tipo", Integer.valueOf(estadistica.getOrigenTipo()));
        valores.put("entidad_tipo", estadistica.getEntidadTipo());
        valores.put("entidad_id", Integer.valueOf(estadistica.getEntidadId()));
        valores.put("dispositivo", Util.getDireccionMac(Config.actividadActual));
        valores.put("version", Integer.valueOf(estadistica.getVersion()));
        operaciones.add(ContentProviderOperation.newInsert(AstorgaDeCercaContract.Estadisticas.CONTENT_URI).withValues(valores).build());

        try {
            // Failures are only printed; the listener below is still told true.
            this.getContentResolver().applyBatch("com.fennebex.astorgadecerca", operaciones);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

        // Reports success directly instead of going through endQueue, so the pending count and the
        // wake lock are not affected.
        syncEndListener.onSyncEnd(true);
    }

	/**
	 * Each non-null entry has to parse as an int; for example, ["12", null, "40"] requests media
	 * 12 and 40 and skips the null.
	 */
	private void descargarMediaArray(Intent intent, RequestQueue queue) {
		String array[]=intent.getStringArrayExtra(ARRAY_MEDIAS);
		for(int i=0;i<array.length;i++){
			if(array[i]!=null){
				descargaMedia(Integer.parseInt(array[i]),queue);
			}
		}
	}

	/**
	 * The sumarCola/endQueue pair around the lookups means that, when no image needs downloading,
	 * the count returns to zero here and the end listener still fires.
	 */
	private void descargaMedia(Intent intent,RequestQueue queue){
		sumarCola();
		// True only when TAG_TIPO_MEDIA is CATEGORIA; an absent extra means ficha.
		if (getTipoDescargaMedia(intent)) { // Si es una categoría
			descargaMediaCategoria(intent, queue);
		} else { // Si es una ficha
			descargaMediaFicha(intent, queue);
		}
        endQueue();
	}

	/**
	 * For one ficha id (0 when TAG_ID is missing), requests its gallery images, the covers of
	 * nearby shops, the covers of every ficha on routes that include it, and finally its own
	 * cover.
	 */
	private void descargaMediaFicha(Intent intent, RequestQueue queue) {

		//Obtengo el id de la ficha que desso descargar.
		int id = getFichaId(intent);

		descargarGaleriaFicha(id,queue);
		descargarPortadaComercios(id,queue);
		descargarPortadasRutasFichas(id,queue);
		descargarPortadaFicha(id,queue);
	}

	/**
	 * Downloads this device's purchased content (fichas and their details) on an AsyncTask; the
	 * URL is the purchases prefix from Config followed by the device address.
	 */
	private void descargarMiBolsa_new() {
		console("---------------------------");
		console("Inicio descarga mi bolsa...");

		AsyncTask<Void,Void,Boolean> descarga=new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... voids) {

				// The request blocks the background thread; an IOException ends the task with
				// false.
				Myhttpclient httpClient = new Myhttpclient();
				String url =Config.SYNC_CONTENIDO_MIS_COMPRAS+ Util.getDireccionMac(Config.actividadActual);


				try {
					console("---------------------------");
					console(url);
					String resultado = httpClient.run(url);
					console(resultado);
					// If the whole body is not a JSON object, the task returns false and nothing
					// is written.
					JSONObject objeto = new JSONObject(resultado);
					console("Respuesta");
					try {
						// The increment here is matched by the endQueue in the finally below, so
						// the listener is also called with hayCambios once this batch has been
						// handled.
						sumarCola();
						ArrayList<ContentProviderOperation> operaciones=new ArrayList<>();
						// A missing "fichas" or "fichas_detalles" key is caught by the inner
						// catch: no batch is applied, yet the task still returns true.
						JSONArray jsonFichasArray= objeto.getJSONArray("fichas");
						ProcesaFichas(jsonFichasArray,operaciones);
						JSONArray jsonFichasDetalleArray= objeto.getJSONArray("fichas_detalles");
						ProcesaFichasDetalle(jsonFichasDetalleArray,operaciones);

						try {
							// Both arrays go into one batch, so fichas and their details are
							// written together.
							getContentResolver().applyBatch("com.fennebex.astorgadecerca", operaciones);
						} catch (RemoteException e) {
							e.printStackTrace();
						} catch (OperationApplicationException e) {
							e.printStackTrace();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					finally {
						// Runs even after a JSON error, so the count is always brought back down.
						endQueue();
					}

				} catch (IOException e) {
					e.printStackTrace();
					return false;
				} catch (JSONException e) {
					e.printStackTrace();
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean aBoolean) {
				// Runs on the main thread; false comes only from a network error or an unparseable
				// body.
				if (syncEndListener!=null){
					syncEndListener.onSyncEnd(aBoolean);
				}
				console("FINAL. \u00a1\u00a1\u00a1EXITO!!!");
			}
		};

		descarga.execute();
	}

	/**
	 * Queries the ficha rows for this id and requests the cover image named in each returned row;
	 * any exception, including a failed query, is silently ignored.
	 */
	private void descargarPortadaFicha(int id, RequestQueue queue) {
		//Obtengo el id de su portada
		int portada = 0;
		try{
			Cursor cursor = this.getContentResolver().query(AstorgaDeCercaContract.Fichas.buildFichaUriId(""+id), new String[] {
					"imagenportada_id"
			}, null, null, null);

			if (cursor.moveToFirst()){
				do{
					portada = cursor.getInt(0);
					descargaMedia(portada,queue);
				}
				while (cursor.moveToNext());
			}
			cursor.close();
		}
		catch (Exception e){

		}
	}

	/**
	 * Two levels deep: for each route that includes this ficha, lists the fichas on that route in
	 * the current language and requests each one's cover.
	 */
	private void descargarPortadasRutasFichas(int id, RequestQueue queue) {
		Cursor cursor = this.getContentResolver().query(AstorgaDeCercaContract.FichasRutas.buildFichaRutas(""+id), new String[]{
				"RUTA_ID"
		}, null, null, null);

		if (cursor.moveToFirst()) {
			do{
				int rutaId = 0;
				rutaId = cursor.getInt(0);

				//Buscamos las portadas de las fichas de la ruta.
				Cursor cursorRutas = this.getContentResolver().query(AstorgaDeCercaContract.RutasFichas.buildFichasEnRutaUri(rutaId, Lang.getLanguage(getBaseContext())),
						new String[] {
								"imagenportada_id"
						}, null, null, null);

				if (cursorRutas.moveToFirst()){
					do{
						descargaMedia(cursorRutas.getInt(0),queue);
					}
					while (cursorRutas.moveToNext());
				}
				cursorRutas.close();
			}
			while (cursor.moveToNext());
		}
		cursor.close();
	}

	/**
	 * Requests the cover of every nearby shop ficha that the provider returns for this ficha in
	 * the current language.
	 */
	private void descargarPortadaComercios(int id, RequestQueue queue) {

		Cursor cursor = this.getContentResolver().query(AstorgaDeCercaContract.Fichas.buildFichaComerciosCercanos(""+id,Lang.getLanguage(getBaseContext())), new String[]{
				"imagenportada_id"
		}, null, null, null);
		
		if (cursor.moveToFirst()) {
			do{
				descargaMedia(cursor.getInt(0),queue);
			}while (cursor.moveToNext());
		}	
		cursor.close();
	}

	/**
	 * Only the first gallery row is used, so a ficha linked to several galleries has its images
	 * fetched from just that one.
	 */
	private void descargarGaleriaFicha(int id, RequestQueue queue) {

		//Primero buscamos el id de su galería.
		Cursor cursor = this.getContentResolver().query(AstorgaDeCercaContract.Galerias.buildGaleriasDeFicha(id,Lang.getLanguage(getBaseContext())),
				new String[] {
						"galerias.galeria_id"
				}, null, null, null);
		
		if (cursor.moveToFirst()){ 
			// Read before the nested query, because that query's cursor replaces nothing here but
			// the gallery id is needed to build its URI.
			int galeria_id=cursor.getInt(0);
			//Tengo la galería, ahora sus media.
			Cursor cursorMedias = this.getContentResolver().query(AstorgaDeCercaContract.Media.buildMediaGaleriaImagenUri(""+galeria_id),
					new String[] {
							"media.media_id"
					}, null, null, null);
			
			if (cursorMedias.moveToFirst()){
				do{
					descargaMedia(cursorMedias.getInt(0),queue);
				}
				while (cursorMedias.moveToNext());
			}
			cursorMedias.close();
		}
		cursor.close();
	}

	/**
	 * Returns 0 when TAG_ID is absent; unlike the category path, the ficha path still queries with
	 * that 0.
	 */
	private int getFichaId(Intent intent) {
		Bundle extras = intent.getExtras();
		/// Obtengo el id que es 0 por defecto.
		int id = extras.getInt(TAG_ID, 0);
		return id;
	}

	/**
	 * Requests the image for every item whose parent is this category, in the current language and
	 * filtered by today's date; an id of 0 means no request at all.
	 */
	private void descargaMediaCategoria(Intent intent, RequestQueue queue) {

		//Obtengo el id de la categoría que desso descargar.
		int id = getCategoriaId(intent);

		//Si he obtenido el id.
		if (id != 0) {

			//Consulto los ítems de la categoría.
			Cursor cursor = this.getContentResolver().query(AstorgaDeCercaContract.Items.buildItemsConPadreUri(Lang.getLanguage(getBaseContext()),id+"", Util.getFechaActualEnString()),
					null, null, null, null);
			// On a fresh cursor moveToNext lands on the first row, exactly as moveToFirst would.
			if (cursor.moveToNext())  {
				do{
					// Column 4 of the provider's default projection is read as the media id.
					descargaMedia(cursor.getInt(4),queue);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
	}

	/**
	 * Looks up one image media row in the current language and fetches its bytes only when version
	 * and version_interna differ, ignoring case; for example, version "5" with version_interna "4"
	 * downloads, while "5" and "5" does nothing.
	 */
	private void descargaMedia(int id, RequestQueue queue) {
		final String [] CUERPO = {
				"version",
				"version_interna",
				"url",
				"extension",
				"media_id",
				"tipo",
				"idioma"
		};
		// The indexes used below follow CUERPO: 0 version, 1 version_interna, 2 url, 3 extension,
		// 5 tipo, 6 idioma.
		Cursor cursor = getContentResolver().query(AstorgaDeCercaContract.Media.buildMediaIdIdiomaUri(""+id, Lang.getLanguage(getBaseContext()),"image"), CUERPO, null, null, null);

		//Solo se descarga si la versión interna no coincide con la versión.
		if (cursor.moveToFirst())
		if (cursor.getString(0).compareToIgnoreCase(cursor.getString(1)) != 0) {

			//LLAMADA PARA RECUPERAR LOS DATOS DE LAS MEDIAS.
			int input=0;
			// The row's language picks the last URL segment: "es" gives 0, "en" gives 1, and any
			// other value keeps 0, so "fr" also asks for /0.
			String idioma=cursor.getString(6);
			if ("es".equals(idioma)){
				input=0;
			}
			else if ("en".equals(idioma)){
				input=1;
			}
			String url= Config.SYNC_CONTENIDO_MEDIA+id+"/"+input;
			// The same path is used as the file destination and written back into the row.
			final String mediaPath  = cursor.getString(2);		//path
			final String extension  = cursor.getString(3); 		//extension
			final String tipo       = cursor.getString(5);
			final String version    = cursor.getString(0);



			// Volley delivers this response on the main thread, so decoding and saving are moved
			// to a new thread.
			JsonArrayRequest myReq = new JsonArrayRequest(
					url,
					new Response.Listener<JSONArray>() {
						@Override
						public void onResponse(final JSONArray jArray) {
							Thread thread=new Thread() {
								public void run() {
									try {
										ProcesaMedia(jArray, mediaPath);

										// Writes the row back with version_interna equal to
										// version; the comparison above skips a row whose two
										// values match.
										ContentValues values = new ContentValues();
										values.put("url", mediaPath);
										values.put("extension", extension);
										values.put("media_id", Integer.valueOf(id));
										values.put("tipo", tipo);
										values.put("idioma", idioma);
										values.put("version", version);
										values.put("version_interna", version);
										hayCambios = true;

										getContentResolver().insert(AstorgaDeCercaContract.Media.CONTENT_URI, values);
									} catch (JSONException e) {
										e.printStackTrace();
									}  finally{
                                        // The finally runs on success and on a JSON error, so
                                        // every request that reaches this listener lowers the
                                        // count exactly once.
                                        endQueue();
                                        if (syncImageEndListener!=null){
                                            new Handler(getMainLooper()).post(() -> syncImageEndListener.onSyncImageEnd());
                                        }
									}
								}
							};
							thread.start();
						}
					},new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// The error path also lowers the count, but it does not notify the
							// image listener.
							if(error.getMessage()!=null && error.getMessage().length()>0){
								LogUtils.LOGE("Error: ", error.getMessage());
							}
                            endQueue();
						}
					});

            // Added just before the request is queued; each request adds one here and removes one
            // in either the success finally or the error listener. A media row whose versions
            // match adds nothing.
            sumarCola();
			queue.add(myReq);
		}
		// Closed whether or not a row was found or a request was made.
		cursor.close();
	}

	/**
	 * Decodes each element's contenido_imagen from Base64 and saves it through MediaManager; every
	 * element is saved to the same path.
	 */
	final void ProcesaMedia(JSONArray jsonArray,String path) throws JSONException{
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonDimensiones = jsonArray.getJSONObject(i);
			String resultado=jsonDimensiones.getString("contenido_imagen");
			// Flag 0 is Base64.DEFAULT; malformed input throws IllegalArgumentException rather
			// than JSONException, which skips the row update but still reaches the caller's
			// finally.
			byte[] imageAsBytes = Base64.decode(resultado, 0);						
			MediaManager.guardarImagen(imageAsBytes, path,getBaseContext()) ;
		}		
	}

	/**
	 * Returns 0 when TAG_ID is absent, and descargaMediaCategoria treats 0 as "nothing to
	 * download".
	 */
	private int getCategoriaId(Intent intent) {
		Bundle extras = intent.getExtras();
		/// Obtengo el id que es 0 por defecto.
		int id = extras.getInt(TAG_ID, 0);
		return id;
	}
	
	/**
	 * True only for CATEGORIA (0); an absent extra reads as 1, which is FICHA, and returns false.
	 */
	private boolean getTipoDescargaMedia(Intent intent) {
		Bundle extras = intent.getExtras();
		// Si no viene el tipo de descarga de media será FICHA.
		int tipo = extras.getInt(TAG_TIPO_MEDIA, 1);
		// Si viene CATEGORIA retorno verdadero para que descargue las medias de la categoría.
		if (tipo == CATEGORIA) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Indica si se pide la descarga de medias (MEDIA o MEDIAS).
	 */
	private boolean getTipoDescarga(Intent intent) {
		Bundle extras = intent.getExtras();
		// Si no viene el tipo de sincronización será TOTAL.
		int tipo = extras.getInt(TAG_TIPO, 1);

		if (tipo==BOLSA){
			return false;
		}
		else{
			// Pero si viene MEDIA o MEDIAS
			/// retrorno verdadero para que descargue la media.
			if (tipo == MEDIA || tipo==MEDIAS) {
				return true;
			} else {
				return false;
			}
		}
	}

	//Método que realiza la sincronización completa.
	private void descargaTotal_new() {
		console("---------------------------");
		console("Inicio descarga...");
		AsyncTask<Void,Void,Boolean> descarga=new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... voids) {

				Myhttpclient httpClient = new Myhttpclient();
				// The provider queries behind getVersiones run on this background thread; spaces
				// in the stored versions become %20 so the token fits in the URL path.
				String token = SyncService.this.getVersiones().replace(" ","%20");
				String url = Config.SYNC_COMPLETA+token+"/10";
				try {
					console("---------------------------");
					console(url);
					String resultado = httpClient.run(url);
					console(resultado);
					JSONObject objeto = new JSONObject(resultado);
                    // A missing top-level array makes ProcesaTablas throw JSONException, and the
                    // task then ends with false before any batch is applied.
                    ProcesaTablas(objeto);
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				} catch (JSONException e) {
					e.printStackTrace();
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean aBoolean) {
				// Runs alongside the endQueue notification from ProcesaTablas, so the listener can
				// be called twice for one full sync.
				if (syncEndListener!=null){
                    syncEndListener.onSyncEnd(aBoolean);
				}
				console("FINAL.\u00a1\u00a1\u00a1EXITO!!!");
			}
		};
		descarga.execute();
	}

	/**
	 * Lowers the pending count and, when it reaches zero or below, releases the wake lock and
	 * posts the end notification; for example, with two image requests the count goes 2, 1, 0 and
	 * only the second completion notifies.
	 */
	final void endQueue() {
		synchronized (SyncService.class) {
			startedQueues--;
			// Comparing with <= 0 lets a count that went below zero still release the lock and
			// notify.
			if (startedQueues <= 0 && mWakeLock != null && mWakeLock.isHeld()) {
				mWakeLock.release();
			}
			if (startedQueues <= 0 && syncEndListener != null) {
	            //Todas las colas han acabado
	            Handler mainHandler = new Handler(getMainLooper());
	            // hayCambios is read when the post runs on the main thread, not when it is queued,
	            // and it is cleared right after the listener is told.
	            mainHandler.post(() -> {
	                sincronizando=false;
	                syncEndListener.onSyncEnd(hayCambios);
	                hayCambios=false;              });
			}
		}
	}

	/**
	 * Static synchronized, so it locks SyncService.class, the same monitor endQueue takes.
	 */
	private static synchronized void sumarCola() {
		startedQueues++;
	}

	/**
	 * Turns each named array into operations on one shared list in a fixed order: categories,
	 * fichas, their links, media, routes and points, galleries and their links, then details.
	 * Configuration is applied directly instead of batched. Each Procesa method swallows JSON
	 * errors inside its own array, but a missing key here throws before any batch is applied.
	 */
	private void ProcesaTablas(JSONObject jsonObject) throws JSONException {
        ArrayList<ContentProviderOperation> mOperations = new ArrayList<>();
        //Tratamos las Categorías.
        console("------CATEGORIAS------");
        JSONArray jsonCategoriaArray= jsonObject.getJSONArray("categorias");
        ProcesaCategorias(jsonCategoriaArray,mOperations);

		//Tratamos las Fichas.
        console("------FICHAS------");
		JSONArray jsonFichasArray= jsonObject.getJSONArray("fichas");
        ProcesaFichas(jsonFichasArray,mOperations);

		//Tratamos las Categorías-Fichas.
        console("------CATEGORIAS-FICHAS------");
		JSONArray jsonCategoriasFichasArray= jsonObject.getJSONArray("categorias_fichas");
        ProcesaCategoriasFichas(jsonCategoriasFichasArray,mOperations);

		//Tratamos las Media.
        console("------MEDIAS------");
		JSONArray jsonMediasArray= jsonObject.getJSONArray("media");
        ProcesaMedias(jsonMediasArray,mOperations);

		//Tratamos las Rutas.
        console("------RUTAS------");
		JSONArray jsonRutasArray= jsonObject.getJSONArray("rutas");
        ProcesaRutas(jsonRutasArray,mOperations);

		//Tratamos las Rutas_puntos.
        console("------RUTAS-PUNTOS------");
		JSONArray jsonRutasPuntosArray= jsonObject.getJSONArray("rutas_puntos");
        ProcesaRutasPuntos(jsonRutasPuntosArray,mOperations);


		//Tratamos las Galerías.
        console("------GALERIAS------");
		JSONArray jsonGaleriasArray= jsonObject.getJSONArray("galerias");
        ProcesaGalerias(jsonGaleriasArray,mOperations);

		//Tratamos las Galerías_Media.
        console("------GALERIAS-MEDIA------");
		JSONArray jsonGaleriasMediaArray= jsonObject.getJSONArray("galerias_media");
        ProcesaGaleriasMedias(jsonGaleriasMediaArray,mOperations);

		//Tratamos las Fichas_Galerías.
        console("------FICHAS-GALERIAS------");
		JSONArray jsonFichasGaleriasArray= jsonObject.getJSONArray("fichas_galerias");
        ProcesaFichasGalerias(jsonFichasGaleriasArray,mOperations);

		//Tratamos las Fichas_Fichas.
        console("------FICHAS-FICHAS------");
		JSONArray jsonFichasFichasArray= jsonObject.getJSONArray("fichas_fichas");
        ProcesaFichasFichas(jsonFichasFichasArray,mOperations);

		//Tratamos las Rutas_Fichas.
        console("------RUTAS-FICHAS------");
		JSONArray jsonRutasFichasArray= jsonObject.getJSONArray("rutas_fichas");
        ProcesaRutasFichas(jsonRutasFichasArray,mOperations);

		//Tratamos las Fichas_Rutas.
        console("------FICHAS-RUTAS------");
		JSONArray jsonFichasRutasArray= jsonObject.getJSONArray("fichas_rutas");
        ProcesaFichasRutas(jsonFichasRutasArray,mOperations);

		//Tratamos las Fichas_Media.
        console("------FICHAS-MEDIA------");
		JSONArray jsonFichasMediaArray= jsonObject.getJSONArray("fichas_media");
        ProcesaFichasMedias(jsonFichasMediaArray,mOperations);

		//Tratamos las Fichas Detalles.
        console("------FICHAS-DETALLE------");
		JSONArray jsonFichasDetallesArray= jsonObject.getJSONArray("fichas_detalles");
        ProcesaFichasDetalle(jsonFichasDetallesArray,mOperations);

		//Tratamos la Configuración.
        console("------CONFIGURACION------");
		JSONArray jsonConfiguracionArray= jsonObject.getJSONArray("configuracion");
        // Writes straight into static Config fields, so these values change even when the batch
        // below fails.
        ProcesaConfiguracion(jsonConfiguracionArray);

        // The increment here is matched by the endQueue below, so the listener hears hayCambios
        // once the batch has been applied.
        sumarCola();
        try {
            // Operations are applied in list order, so within each table deletes and inserts keep
            // the order the server sent; failures are only printed.
            getContentResolver().applyBatch("com.fennebex.astorgadecerca", mOperations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

        endQueue();
	}

	/**
	 * Logs at error level with the tag "console", but only while mostrarConsole is true.
	 */
	private void console(String metodo){
		if(mostrarConsole){
			Log.e("console",metodo);
		}
	}

    /**
     * Builds the registration URL from the Config prefix, the platform name, the token, the
     * language, the device address and the manufacturer and device names joined by "_", then sends
     * it on a new thread because network calls are not allowed on the main thread.
     */
    public void registroPush(final String registrationId, final Context context) {
        final String url = Config.SYNC_NOTIFICACIONES_PUSH + "Android/" + registrationId + "/10/" + Lang.getLanguage(context)
                + "/" + Util.getDireccionMac(context) + "/" + Build.MANUFACTURER + "_" + Build.DEVICE + "/G";
        Thread thread = new Thread(() -> ComunicacionesWS.registroPush(url) );
        thread.start();
    }


	
	/**
	 * Joins the newest version of 14 tables with '$' in this fixed order; when every table is
	 * empty the result is fourteen "0" values separated by thirteen '$'.
	 */
	private String getVersiones() {
		String versiones = "";
		
		//Obtenemos la versión de cada tabla.
		versiones += getVersionTabla(AstorgaDeCercaContract.Categorias.CONTENT_URI);
		
		versiones += "$"+getVersionTabla(AstorgaDeCercaContract.Fichas.CONTENT_URI);
		
		versiones += "$"+getVersionTabla(AstorgaDeCercaContract.CategoriasFichas.CONTENT_URI);
		
		versiones += "$"+getVersionTabla(AstorgaDeCercaContract.Media.CONTENT_URI);
		
		versiones += "$"+getVersionTabla(AstorgaDeCercaContract.Rutas.CONTENT_URI);
		
		versiones += "$"+getVersionTabla(AstorgaDeCercaContract.RutasPuntos.CONTENT_URI);
		
		versiones += "$"+getVersionTabla(AstorgaDeCercaContract.Galerias.CONTENT_URI);
		
		versiones += "$"+getVersionTabla(AstorgaDeCercaContract.GaleriasMedia.CONTENT_URI);
		
		versiones += "$"+getVersionTabla(AstorgaDeCercaContract.FichasGalerias.CONTENT_URI);
		
		versiones += "$"+getVersionTabla(AstorgaDeCercaContract.FichasFichas.CONTENT_URI);
		
		versiones += "$"+getVersionTabla(AstorgaDeCercaContract.RutasFichas.CONTENT_URI);
		
		versiones += "$"+getVersionTabla(AstorgaDeCercaContract.FichasRutas.CONTENT_URI);
		
		versiones += "$"+getVersionTabla(AstorgaDeCercaContract.FichasMedia.CONTENT_URI);
		
		versiones += "$"+getVersionTabla(AstorgaDeCercaContract.FichasDetalles.CONTENT_URI);
		
		return versiones;
	}

	
	/**
	 * Returns the version in the first row under the sort order "version DESC", or "0" when the
	 * table has no rows.
	 */
	private String getVersionTabla(Uri uri) {
		
		String version = null;
		Cursor cursor = getContentResolver().query(uri,new String[] {
				"version"
		}, null, null, "version DESC");
		if (cursor.moveToFirst()) {
			// The concatenation turns a null column value into the text "null", which then goes
			// into the token as is.
			version = "" + cursor.getString(0);
		}
		cursor.close();
		
		//0 indica que no hay version porque nunca se ha descargado
		if(version==null){
			version="0"; 
		}
		return version;
	}

    /**
     * Ids above -10 are handled as child categories and all others as parents; for example, 5 and
     * -9 are children, while -10 and -11 are parents.
     */
    private void ProcesaCategorias(JSONArray jsonArray,ArrayList<ContentProviderOperation> mOperations){
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                // Set for every element, even a parent category that is then skipped because it is
                // not stored locally.
                hayCambios = true;
                JSONObject jsonCategoria = jsonArray.getJSONObject(i);
                if (jsonCategoria.getInt("categoria_id") > -10) {
                    procesaCategoriaHija(jsonCategoria, mOperations);
                } else {
                    procesaCategoriaPadre(jsonCategoria, mOperations);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	private void procesaCategoriaPadre(JSONObject jsonCategoria,ArrayList<ContentProviderOperation> mOperations) throws JSONException {
		//Las categorías padre son la misma en diferente idioma. Y la versión es la misma.
		//Solo se actualizan si ya existen en la bd para ese idioma, conservando su portada, icono y prioridad.
		
		//Obtengo el id
		int id = jsonCategoria.getInt("categoria_id");
		String idioma=jsonCategoria.getString("idioma");
		
		//Obtengo el cursor.
		Cursor cursor = getContentResolver().query(AstorgaDeCercaContract.Categorias.buildCategoriaIdIdiomaUri(idioma,id), null, null, null, null);

		//Si existe la categoría padre la actualizo. Si no existe la ignoro.
		if(cursor.moveToFirst()){

			ContentValues valores = new ContentValues();
			valores.put("categoria_id", Long.valueOf(jsonCategoria.optLong("categoria_id")));
			valores.put("categoriapadre_id", Integer.valueOf(jsonCategoria.getInt("categoriapadre_id")));
			valores.put("nombre", jsonCategoria.getString("nombre"));
			valores.put("descripcion", jsonCategoria.getString("descripcion"));
			valores.put("idioma", jsonCategoria.getString("idioma"));
			
			// Indexes 6, 13 and 18 refer to the provider's full projection (the query passes
			// null), so they shift if that column order changes.
			valores.put("imagenportada_id", Integer.valueOf(cursor.getInt(6)));
			valores.put("imagenicono_id", Integer.valueOf(cursor.getInt(13)));
			// The color is always cleared for parent categories, whatever the server sends.
			valores.put("colorcategoria_id", "");
			valores.put("prioridad", Integer.valueOf(cursor.getInt(18)));
			valores.put("version", jsonCategoria.getString("version"));

			mOperations.add(ContentProviderOperation.newInsert(AstorgaDeCercaContract.Categorias.CONTENT_URI).withValues(valores).build());

		}		
		cursor.close();
	}
	
	/**
	 * A "delete" value of 0 inserts the full row; any other value deletes the category for its id
	 * and language.
	 */
	private void procesaCategoriaHija(JSONObject jsonCategoria,ArrayList<ContentProviderOperation> mOperations) throws JSONException {
		//Si no hay que realizar el borrado.
		if(jsonCategoria.getInt("delete")==0){
			
			ContentValues valores = new ContentValues();
			valores.put("categoria_id", Long.valueOf(jsonCategoria.optLong("categoria_id")));
			valores.put("categoriapadre_id", Integer.valueOf(jsonCategoria.getInt("categoriapadre_id")));
			valores.put("nombre", jsonCategoria.getString("nombre"));
			valores.put("descripcion", jsonCategoria.getString("descripcion"));
			valores.put("idioma", jsonCategoria.getString("idioma"));
			valores.put("fechadesdepublicacion", jsonCategoria.getString("fechadesdepublicacion"));
			valores.put("fechahastapublicacion", jsonCategoria.getString("fechahastapublicacion"));
			valores.put("fechainicio", jsonCategoria.getString("fechainicio"));
			valores.put("horainicio", jsonCategoria.getString("horainicio"));
			valores.put("fechafin", jsonCategoria.getString("fechafin"));
			valores.put("horafin", jsonCategoria.getString("horafin"));
			valores.put("imagenportada_id", jsonCategoria.getString("imagenportada_id"));
			valores.put("imagenicono_id", jsonCategoria.getString("imagenicono_id"));
			valores.put("colorcategoria_id", jsonCategoria.getString("colorcategoria_id"));
			valores.put("entidades", jsonCategoria.getString("entidades"));
			// The server's "importancia" is stored as prioridad.
			valores.put("prioridad", jsonCategoria.getString("importancia"));
			valores.put("version", jsonCategoria.getString("version"));

            mOperations.add(ContentProviderOperation.newInsert(AstorgaDeCercaContract.Categorias.CONTENT_URI).withValues(valores).build());

		}
		//Si hay que borrarlo.
		else{
			int categoria_id = jsonCategoria.getInt("categoria_id");
            mOperations.add(ContentProviderOperation.newDelete(AstorgaDeCercaContract.Categorias.buildCategoriaIdIdiomaUri(jsonCategoria.getString("idioma"), categoria_id)).build());

		}
	}

	/**
	 * Inserts or deletes each ficha and adds a badge for contests and surveys that are currently
	 * published; the try wraps the whole loop, so one bad element stops all the fichas after it.
	 */
	private void ProcesaFichas(JSONArray jsonArray,ArrayList<ContentProviderOperation> mOperations){
		try {
			for (int i = 0; i < jsonArray.length(); i++) {


				JSONObject jsonFicha = jsonArray.getJSONObject(i);
				//Si no hay que realizar el borrado.
				//Para el caso de la ficha se introduce o se actualiza.
				if(jsonFicha.getInt("delete")==0){

					ContentValues valores = new ContentValues();
					valores.put("ficha_id", Long.valueOf(jsonFicha.optLong("ficha_id")));
					valores.put("latitud", jsonFicha.getString("latitud"));
					valores.put("longitud", jsonFicha.getString("longitud"));
					valores.put("email", jsonFicha.getString("email"));
					valores.put("descripcion", jsonFicha.getString("descripcion"));
					valores.put("descripcioncorta", jsonFicha.getString("descripcioncorta"));
					valores.put("direccion", jsonFicha.getString("direccion"));
					valores.put("entidades", jsonFicha.getString("entidades"));
					valores.put("fechadesdepublicacion", jsonFicha.getString("fechadesdepublicacion"));
					valores.put("fechafin", jsonFicha.getString("fechafin"));
					valores.put("fechahastapublicacion", jsonFicha.getString("fechahastapublicacion"));
					valores.put("fechainicio", jsonFicha.getString("fechainicio"));
					valores.put("horainicio", jsonFicha.getString("horainicio"));
					valores.put("horafin", jsonFicha.getString("horafin"));
					valores.put("idioma", jsonFicha.getString("idioma"));
					valores.put("imagenportada_id", Integer.valueOf(jsonFicha.getInt("imagenportada_id")));
					valores.put("keywords", jsonFicha.getString("keywords"));
					valores.put("direccion", jsonFicha.getString("direccion"));
					valores.put("nombre", jsonFicha.getString("nombre"));
					valores.put("prioridad", jsonFicha.getString("importancia"));
					valores.put("telefono", jsonFicha.getString("telefono"));
					valores.put("tipo", jsonFicha.getString("tipo"));
					// Only "lugar" is optional here; it defaults to the empty string, while a
					// missing field read with getString stops the loop.
					valores.put("lugar", jsonFicha.optString("lugar", ""));
					valores.put("informaciondestacada", jsonFicha.getString("informaciondestacada"));
					valores.put("version", jsonFicha.getString("version"));

					if(jsonFicha.getString("tipo").equals("promocion")) {
						Log.e("Fichas","Anado promocion: ID: "+jsonFicha.getString("ficha_id"));
					}
					//Si es un concurso o encuesta el que meto en fichas

					int FSDP;
					int FHPUB;
					try {
						// Splits a date of the form AAAA-MM-DD on '-', drops dots from the first
						// part and joins the parts, giving the integer AAAAMMDD so dates compare
						// numerically.
						FSDP = Integer.parseInt(jsonFicha.getString("fechadesdepublicacion").split("-")[0].replace(".","")+jsonFicha.getString("fechadesdepublicacion").split("-")[1]+jsonFicha.getString("fechadesdepublicacion").split("-")[2]);
						FHPUB = Integer.parseInt(jsonFicha.getString("fechahastapublicacion").split("-")[0].replace(".","")+jsonFicha.getString("fechahastapublicacion").split("-")[1]+jsonFicha.getString("fechahastapublicacion").split("-")[2]);
					} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
						// Without valid dates the window is empty, so no badge is added.
						FSDP = Integer.MAX_VALUE;
						FHPUB = Integer.MIN_VALUE;
					}
					// Today is built the same way; Time.month is 0-based, hence the +1, and month
					// and day are padded to two digits so the number has eight digits like the
					// published dates.
					Time now = new Time(Time.getCurrentTimezone());
					now.setToNow();
					String pDia=now.monthDay+"";
					if(now.monthDay<10){
						pDia="0"+now.monthDay;
					}
					String pMes=(now.month+1)+"";
					if(now.month+1<10){
						pMes="0"+(now.month+1);
					}
					String pAnio=now.year+"";
					int FHAC = Integer.parseInt(pAnio+pMes+pDia);
					// A badge is added only for "concurso" or "encuesta" (any case) when today
					// lies inside the inclusive window FSDP..FHPUB.
					if (((jsonFicha.getString("tipo").compareToIgnoreCase("concurso")==0) || (jsonFicha.getString("tipo").compareToIgnoreCase("encuesta")==0)) && ((FHAC <= FHPUB)&&(FHAC  >= FSDP))){
						ContentValues valoresBadge = new ContentValues();
						valoresBadge.put("FICHA_ID", Integer.valueOf(jsonFicha.getInt("ficha_id")));
						valoresBadge.put("tipo", jsonFicha.getString("tipo"));
						valoresBadge.put("idioma", jsonFicha.getString("idioma"));
                        mOperations.add(ContentProviderOperation.newInsert(AstorgaDeCercaContract.Badge.CONTENT_URI).withValues(valoresBadge).build());
					}
					//Si es un telefono
					if (jsonFicha.getString("tipo").compareToIgnoreCase("telefono")==0){
					}

                    // The ficha insert is queued after its badge, in the same batch.
                    mOperations.add(ContentProviderOperation.newInsert(AstorgaDeCercaContract.Fichas.CONTENT_URI).withValues(valores).build());
				}
				//Si hay que borrarlo.
				else{
					int ficha_id = jsonFicha.getInt("ficha_id");
					String idioma=jsonFicha.getString("idioma");
					// Deletion is scoped to one language, so the same ficha in other languages
					// stays.
					mOperations.add(ContentProviderOperation.newDelete(AstorgaDeCercaContract.Fichas.buildFichaUriIdiomaId(""+ficha_id,idioma)).build());

					if(jsonFicha.getString("tipo").equals("promocion")) {
						Log.e("Fichas","Borro promocion: ID: "+jsonFicha.optLong("ficha_id"));
					}
				}
			}
		} catch (JSONException e) {
			console("Peta Fichas");
			e.printStackTrace();
		}
	}

	/**
	 * Links categories to fichas; deletion uses the ficha id and category id, with no language.
	 */
	private void ProcesaCategoriasFichas(JSONArray jsonArray,ArrayList<ContentProviderOperation> mOperations) {
		try {
			for (int i= 0; i < jsonArray.length(); i++) {
				hayCambios = true;
				JSONObject jsonRuta = jsonArray.getJSONObject(i);

				//Si no hay que realizar el borrado.
				if(jsonRuta.getInt("delete")==0){

					ContentValues valores = new ContentValues();
					valores.put("categoria_id", Long.valueOf(jsonRuta.optLong("categoria_id")));
					valores.put("FICHA_ID", Integer.valueOf(jsonRuta.getInt("ficha_id")));
					valores.put("version", jsonRuta.getString("version"));
					
					mOperations.add(ContentProviderOperation.newInsert(AstorgaDeCercaContract.CategoriasFichas.CONTENT_URI).withValues(valores).build());
				}
				//Si hay que borrarlo.
				else{
					
					//Obtengo el id
					int categoria_id = jsonRuta.getInt("categoria_id");

					mOperations.add(ContentProviderOperation.newDelete(AstorgaDeCercaContract.CategoriasFichas.buildIdUri(""+jsonRuta.getInt("ficha_id"),""+categoria_id)).build());


				}
			}
		} catch (JSONException e) {
			console("Peta Categorias Fichas");
			e.printStackTrace();
		}
	}

	/**
	 * Inserts carry no version_interna value, so whether an image file is fetched is decided later
	 * by descargaMedia's comparison.
	 */
	private void ProcesaMedias(JSONArray jsonArray,ArrayList<ContentProviderOperation> mOperations) {
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				hayCambios = true;
				JSONObject jsonMedia = jsonArray.getJSONObject(i);

				//Si no hay que realizar el borrado.
				if(jsonMedia.getInt("delete")==0){

					ContentValues valores = new ContentValues();
					valores.put("url", jsonMedia.getString("url"));
					valores.put("media_id", Long.valueOf(jsonMedia.optLong("media_id")));
					valores.put("tipo", jsonMedia.getString("tipo"));
					valores.put("idioma", jsonMedia.getString("idioma"));
					valores.put("version", jsonMedia.getString("version"));

                    mOperations.add(ContentProviderOperation.newInsert(AstorgaDeCercaContract.Media.CONTENT_URI).withValues(valores).build());
				}
				//Si hay que borrarlo.
				else{
					// Deletion keys on media id, language and tipo together.
					mOperations.add(ContentProviderOperation.newDelete(
							AstorgaDeCercaContract.Media.buildMediaIdIdiomaUri(""+jsonMedia.getInt("media_id"),jsonMedia.getString("idioma"),jsonMedia.getString("tipo"))).build());

				}
			}
		} catch (JSONException e) {
			console("Peta Medias");
			e.printStackTrace();
		}
	}
	
	/**
	 * Route rows use the column name RUTA_ID; deletion uses language and route id.
	 */
	private void ProcesaRutas(JSONArray jsonArray,ArrayList<ContentProviderOperation> mOperations) {
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				hayCambios = true;
				JSONObject jsonRuta = jsonArray.getJSONObject(i);

				//Si no hay que realizar el borrado.
				if(jsonRuta.getInt("delete")==0){

					ContentValues valores = new ContentValues();
					valores.put("RUTA_ID", Long.valueOf(jsonRuta.optLong("ruta_id")));
					valores.put("nombre", jsonRuta.getString("nombre"));
					valores.put("descripcion", jsonRuta.getString("descripcion"));
					valores.put("idioma", jsonRuta.getString("idioma"));
					valores.put("version", jsonRuta.getString("version"));

                    mOperations.add(ContentProviderOperation.newInsert(AstorgaDeCercaContract.Rutas.CONTENT_URI).withValues(valores).build());
				}
				//Si hay que borrarlo.
				else{
					int ruta_id = jsonRuta.getInt("ruta_id");
					mOperations.add(ContentProviderOperation.newDelete(AstorgaDeCercaContract.Rutas.buildRutasIdiomaUri(jsonRuta.getString("idioma"),ruta_id)).build());
				}
			}
		} catch (JSONException e) {
			console("Peta Rutas");
			e.printStackTrace();
		}
	}

	
	/**
	 * Applies each element straight to static Config fields, so when there are several elements
	 * the last one wins.
	 */
	private void ProcesaConfiguracion(JSONArray jsonArray) {
		try {
			for (int i= 0; i < jsonArray.length(); i++) {
				hayCambios = true;
				JSONObject jsonConfiguracion= jsonArray.getJSONObject(i);

				//Proceso aquí la configuración.
				Config.DISTANCIA_GRABACION = Integer.parseInt(jsonConfiguracion.getString("distancia_aviso_promociones"));
				// Converts minutes to milliseconds; for example, 5 becomes 5*60*1000 = 300000.
				Config.TIEMPO_GRABACION = Integer.parseInt(jsonConfiguracion.getString("tiempo_avisos"))*60*1000;
				Config.DISTANCIA_PROMOCIONES_CERCANAS = Integer.parseInt(jsonConfiguracion.getString("distancia_aviso_promociones"));

			}
		}
		catch (JSONException e) {
			console("Peta Configuracion");
			e.printStackTrace();
		}
	}

	private void ProcesaRutasPuntos(JSONArray jsonArray,ArrayList<ContentProviderOperation> mOperations) {
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				hayCambios = true;
				JSONObject jsonRutaPunto = jsonArray.getJSONObject(i);

				//Si no hay que realizar el borrado.
				if(jsonRutaPunto.getInt("delete")==0){

					ContentValues valores = new ContentValues();
					valores.put("RUTA_ID", Long.valueOf(jsonRutaPunto.optLong("ruta_id")));
					// An empty coordinate is stored as Double.MAX_VALUE instead of being left out.
					if (jsonRutaPunto.getString("latitud").length()>0){
						valores.put("latitud", Double.valueOf(jsonRutaPunto.getDouble("latitud")));
					}
					else{
						valores.put("latitud",Double.valueOf(Double.MAX_VALUE));
					}
					if (jsonRutaPunto.getString("longitud").length()>0){
						valores.put("longitud", Double.valueOf(jsonRutaPunto.getDouble("longitud")));
					}
					else{
						valores.put("longitud",Double.valueOf(Double.MAX_VALUE));
					}
					valores.put("orden", Integer.valueOf(jsonRutaPunto.getInt("orden")));
					valores.put("version", jsonRutaPunto.getString("version"));

                    mOperations.add(ContentProviderOperation.newInsert(AstorgaDeCercaContract.RutasPuntos.CONTENT_URI).withValues(valores).build());
				}
				//Si hay que borrarlo.
				else{
					int ruta_id = jsonRutaPunto.getInt("ruta_id");
					int orden = jsonRutaPunto.getInt("orden");
                    // A route point is identified by its route id and its order, not by a point
                    // id.
                    mOperations.add(ContentProviderOperation.newDelete(AstorgaDeCercaContract.RutasPuntos.buildRutaIdOrden(ruta_id,orden)).build());
				}
			}
		} catch (JSONException e) {
			console("Peta Rutas Puntos");
			e.printStackTrace();
		}
	}
	
	private void ProcesaGalerias(JSONArray jsonArray,ArrayList<ContentProviderOperation> mOperations) {
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				hayCambios = true;
				JSONObject jsonGaleria = jsonArray.getJSONObject(i);

				//Si no hay que realizar el borrado.
				if(jsonGaleria.getInt("delete")==0){

					ContentValues valores = new ContentValues();
					valores.put("galeria_id", Long.valueOf(jsonGaleria.optLong("galeria_id")));
					// Galleries are always inserted with the fixed name "nombre", whatever the
					// server sends; the idioma is the server's, as deletion uses it.
					valores.put("nombre", "nombre");
					valores.put("idioma", jsonGaleria.getString("idioma"));
					valores.put("version", jsonGaleria.getString("version"));

                    mOperations.add(ContentProviderOperation.newInsert(AstorgaDeCercaContract.Galerias.CONTENT_URI).withValues(valores).build());
				}
				//Si hay que borrarlo.
				else{
					//Obtengo el id.
					int galeria_id = jsonGaleria.getInt("galeria_id");
					// Deletion is scoped to the gallery id and language.
					String idioma=jsonGaleria.getString("idioma");
					//Lo borro
                    mOperations.add(ContentProviderOperation.newDelete(AstorgaDeCercaContract.Galerias.buildGaleriaPorIdIdioma(galeria_id,idioma)).build());

				}
			}
		} catch (JSONException e) {
			console("Peta Galerias");
			e.printStackTrace();
		}
	}
	
	private void ProcesaGaleriasMedias(JSONArray jsonArray,ArrayList<ContentProviderOperation> mOperations) {
		try {
			for (int i= 0; i < jsonArray.length(); i++) {
				hayCambios = true;
				JSONObject jsonFichaMedia = jsonArray.getJSONObject(i);

				//Si no hay que realizar el borrado.
				if(jsonFichaMedia.getInt("delete")==0){

					ContentValues valores = new ContentValues();
					valores.put("galeria_id", Long.valueOf(jsonFichaMedia.optLong("galeria_id")));
					valores.put("media_id", Long.valueOf(jsonFichaMedia.optLong("media_id")));
					valores.put("orden", Integer.valueOf(jsonFichaMedia.getInt("orden")));
					valores.put("version", jsonFichaMedia.getString("version"));
					
					mOperations.add(ContentProviderOperation.newInsert(AstorgaDeCercaContract.GaleriasMedia.CONTENT_URI).withValues(valores).build());
				}
				//Si hay que borrarlo.
				else{
					mOperations.add(ContentProviderOperation.newDelete(
							AstorgaDeCercaContract.GaleriasMedia.buildGaleriasMediaIdUri(jsonFichaMedia.getInt("galeria_id"),jsonFichaMedia.getInt("media_id"))).build());

				}
			}
		} catch (JSONException e) {
			console("Peta Galerias Media");
			e.printStackTrace();
		}
	}
	
	private void ProcesaFichasGalerias(JSONArray jsonArray,ArrayList<ContentProviderOperation> mOperations) {
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				hayCambios = true;
				JSONObject jsonGaleria = jsonArray.getJSONObject(i);

				//Si no hay que realizar el borrado.
				if(jsonGaleria.getInt("delete")==0){

					ContentValues valores = new ContentValues();
					valores.put("galeria_id", Long.valueOf(jsonGaleria.optLong("galeria_id")));
					valores.put("FICHA_ID", Long.valueOf(jsonGaleria.optLong("ficha_id")));
					valores.put("version", jsonGaleria.getString("version"));

					mOperations.add(ContentProviderOperation.newInsert(AstorgaDeCercaContract.FichasGalerias.CONTENT_URI).withValues(valores).build());
				}
				//Si hay que borrarlo.
				else{
					int galeria_id = jsonGaleria.getInt("galeria_id");
					// Deletion keys on the pair of ficha id and gallery id.
					mOperations.add(ContentProviderOperation.newDelete(
							AstorgaDeCercaContract.FichasGalerias.buildFichasGaleriasIdUri(jsonGaleria.getInt("ficha_id"),galeria_id)).build());

				}
			}
		} catch (JSONException e) {
			console("Peta Fichas Galeria");
			e.printStackTrace();
		}
	}
	
	private void ProcesaFichasFichas(JSONArray jsonArray,ArrayList<ContentProviderOperation> mOperations) {
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				hayCambios = true;
				JSONObject jsonFicha = jsonArray.getJSONObject(i);

				//Si no hay que realizar el borrado.
				if(jsonFicha.getInt("delete")==0){

					ContentValues valores = new ContentValues();
					valores.put("fichaorigen_id", Long.valueOf(jsonFicha.optLong("fichaorigen_id")));
					valores.put("fichadestino_id", Long.valueOf(jsonFicha.optLong("fichadestino_id")));
					valores.put("tipo", jsonFicha.getString("tipo"));
					valores.put("version", jsonFicha.getString("version"));

					mOperations.add(ContentProviderOperation.newInsert(AstorgaDeCercaContract.FichasFichas.CONTENT_URI).withValues(valores).build());
				}
				//Si hay que borrarlo.
				else{
					// Deletion keys on the pair of origin and destination ficha ids.
					mOperations.add(ContentProviderOperation.newDelete(
							AstorgaDeCercaContract.FichasFichas.buildFichasFichasIdUri(jsonFicha.getInt("fichaorigen_id"),jsonFicha.getInt("fichadestino_id"))).build());

				}
			}
		} catch (JSONException e) {
			console("Peta Fichas Fichas");
			e.printStackTrace();
		}
	}
	
	private void ProcesaRutasFichas(JSONArray jsonArray,ArrayList<ContentProviderOperation> mOperations) {
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				hayCambios = true;
				JSONObject jsonFicha = jsonArray.getJSONObject(i);

				//Si no hay que realizar el borrado.
				if(jsonFicha.getInt("delete")==0){

					ContentValues valores = new ContentValues();
					// ruta_id goes into the fichaorigen_id column and ficha_id into
					// fichadestino_id.
					valores.put("fichaorigen_id", Long.valueOf(jsonFicha.optLong("ruta_id")));
					valores.put("fichadestino_id", Long.valueOf(jsonFicha.optLong("ficha_id")));
					valores.put("version", jsonFicha.getString("version"));

					mOperations.add(ContentProviderOperation.newInsert(AstorgaDeCercaContract.RutasFichas.CONTENT_URI).withValues(valores).build());
				}
				//Si hay que borrarlo.
				else{
					//Lo borro
					mOperations.add(ContentProviderOperation.newDelete(
							AstorgaDeCercaContract.RutasFichas.buildFichasRutasIdUri(jsonFicha.getInt("ruta_id"),jsonFicha.getInt("ficha_id"))).build());

				}
			}
		} catch (JSONException e) {
			console("Peta Rutas Fichas");
			e.printStackTrace();
		}
	}
	
	private void ProcesaFichasRutas(JSONArray jsonArray,ArrayList<ContentProviderOperation> mOperations) {
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				hayCambios = true;
				JSONObject jsonFicha = jsonArray.getJSONObject(i);

				//Si no hay que realizar el borrado.
				if(jsonFicha.getInt("delete")==0){

					ContentValues valores = new ContentValues();
					// Uses the same column mapping as ProcesaRutasFichas but writes to
					// FichasRutas; its delete passes ficha id first and route id second.
					valores.put("fichaorigen_id", Long.valueOf(jsonFicha.optLong("ruta_id")));
					valores.put("fichadestino_id", Long.valueOf(jsonFicha.optLong("ficha_id")));
					valores.put("version", jsonFicha.getString("version"));

					mOperations.add(ContentProviderOperation.newInsert(AstorgaDeCercaContract.FichasRutas.CONTENT_URI).withValues(valores).build());
				}
				//Si hay que borrarlo.
				else{
					mOperations.add(ContentProviderOperation.newDelete(
							AstorgaDeCercaContract.FichasRutas.buildFichasRutasIdUri(jsonFicha.getInt("ficha_id"),jsonFicha.getInt("ruta_id"))).build());

				}
			}
		} catch (JSONException e) {
			console("Peta Fichas Rutas");
			e.printStackTrace();
		}
	}
	
	private void ProcesaFichasMedias(JSONArray jsonArray,ArrayList<ContentProviderOperation> mOperations) {
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				hayCambios = true;
				JSONObject jsonFichaMedia = jsonArray.getJSONObject(i);

				//Si no hay que realizar el borrado.
				if(jsonFichaMedia.getInt("delete")==0){

					ContentValues valores = new ContentValues();
					valores.put("media_id", Long.valueOf(jsonFichaMedia.optLong("media_id")));
					valores.put("FICHA_ID", Long.valueOf(jsonFichaMedia.optLong("ficha_id")));
					valores.put("version", jsonFichaMedia.getString("version"));

					mOperations.add(ContentProviderOperation.newInsert(AstorgaDeCercaContract.FichasMedia.CONTENT_URI).withValues(valores).build());
				}
				//Si hay que borrarlo.
				else{
					int media_id = jsonFichaMedia.getInt("media_id");
					// Deletion keys on the pair of ficha id and media id.
					mOperations.add(ContentProviderOperation.newDelete(
							AstorgaDeCercaContract.FichasMedia.buildFichasMediasIdUri(jsonFichaMedia.getInt("ficha_id"),media_id)).build());

				}
			}
		} catch (JSONException e) {
			console("Peta Fichas Media");
			e.printStackTrace();
		}
	}
	
	private void ProcesaFichasDetalle(JSONArray jsonArray,ArrayList<ContentProviderOperation> mOperations) {
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				hayCambios = true;
				JSONObject jsonFichaDetalle = jsonArray.getJSONObject(i);

				//Si no hay que realizar el borrado.
				if(jsonFichaDetalle.getInt("delete")==0){

					ContentValues valores = new ContentValues();
					valores.put("ficha_detalle_id", Long.valueOf(jsonFichaDetalle.optLong("ficha_detalle_id")));
					valores.put("ficha_id", Long.valueOf(jsonFichaDetalle.optLong("ficha_id")));
					valores.put("tipo", jsonFichaDetalle.getString("tipo"));
					valores.put("nombre", jsonFichaDetalle.getString("nombre"));
					valores.put("texto", jsonFichaDetalle.getString("texto"));
					// The server's language is stored under idioma_detalle.
					valores.put("idioma_detalle", jsonFichaDetalle.getString("idioma"));
					
					valores.put("version", jsonFichaDetalle.getString("version"));

					mOperations.add(ContentProviderOperation.newInsert(AstorgaDeCercaContract.FichasDetalles.CONTENT_URI).withValues(valores).build());
				}
				//Si hay que borrarlo.
				else{
					// Deletion removes the detail by ficha_detalle_id, in every language. Reading "idioma"
					// only checks that the field is present. Any exception here skips this element
					// without stopping the loop.
					try {
						jsonFichaDetalle.getString("idioma");
						int ficha_detalle_id = jsonFichaDetalle.getInt("ficha_detalle_id");
						mOperations.add(ContentProviderOperation.newDelete(
								AstorgaDeCercaContract.FichasDetalles.buildFichasDetallesIdIdioma(ficha_detalle_id)).build());
					}
					catch (Exception e){

					}

				}
			}
		} catch (JSONException e) {
			console("Peta Fichas Detalle");
			e.printStackTrace();
		}
	}

	/**
	 * Reads id and name from each element only to check that they exist: a missing key skips
	 * starting NotificationService. The service always stops itself in the finally.
	 */
	private Response.Listener<JSONArray> JSONArraySucessListener() {

		return  new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray jArray) {
				try {
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject jObject = jArray.getJSONObject(i);
						jObject.getInt("id");
						jObject.getString("name");
					}
					startService(new Intent(SyncService.this, NotificationService.class));
				} catch (JSONException e) {
					LogUtils.LOGE(TAG, e.getMessage());
				}finally{
					stopSelf();
				}
			}
		};
	}

	/**
	 * Logs the Volley error message and stops the service.
	 */
	private Response.ErrorListener JSONArrayErrorListener(){
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtils.LOGE(TAG, error.getMessage());
				stopSelf();
			}
		};
	}

	/**
	 * Starts NotificationService before reading "e", so a missing "e" still leaves it started;
	 * stopSelf runs in every case.
	 */
	private Response.Listener<JSONObject> createMyReqSuccessListener() {

		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jObject) {
				try {
					startService(new Intent(SyncService.this, NotificationService.class));
					LogUtils.LOGE(TAG, jObject.getString("e"));
				} catch (JSONException e) {
					LogUtils.LOGE(TAG, e.getMessage());
				} finally{
					stopSelf();
				}
			}
		};
	}
	
	/**
	 * Logs the error and stops the service, as JSONArrayErrorListener does.
	 */
	private Response.ErrorListener createMyReqErrorListener(){
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtils.LOGE(TAG, error.getMessage());
				stopSelf();
			}
		};
	}

	/**
	 * Called on the main thread for each start; START_NOT_STICKY means the system does not
	 * recreate the service after killing it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleIntent(intent);
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the wake lock even when work is still pending; since the lock is not reference
		// counted, one release is enough.
		mWakeLock.release();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, never bound.
		return null;
	}

	
	
}
