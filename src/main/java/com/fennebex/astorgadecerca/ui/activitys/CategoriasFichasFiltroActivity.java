/*
 * Shows one scrollable list of items under a header image, where the launching intent's extras
 * choose the content: a parent category, a text filter, favourites, contests, surveys, nearby
 * promotions, the promotions of one item, phone numbers of interest, or the "bolsa" list. onCreate
 * builds the views and reads the extras, and onResume calls setLocale. setLocale queries the
 * content provider through getCursor and turns the rows into listaItems or listaTelefonos in
 * procesarCursor. postProcesarCursor then installs the adapter through setScrollSource and shows
 * or hides the entity filter spinner. The spinner listeners re-filter and re-order the adapter's
 * list, and each scroll calls procesarOnScroll, which moves the header image and, for the events
 * parent, a sticky section title. The static Config.puedeClick flag is shared with other screens:
 * a tap clears it so a second tap is ignored, and onResume and the back handling set it again.
 */
package com.fennebex.astorgadecerca.ui.activitys;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennebex.astorgadecerca.Config;
import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.gcm.GMCUtils;
import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract;
import com.fennebex.astorgadecerca.services.SyncService;
import com.fennebex.astorgadecerca.ui.filtros_con_spinners.CustomSpinnerFiltro;
import com.fennebex.astorgadecerca.ui.filtros_con_spinners.onFilterOrderListener;
import com.fennebex.astorgadecerca.ui.lista_categorias_fichas.AdapterCategoriasFichas;
import com.fennebex.astorgadecerca.ui.lista_categorias_fichas.CategoriasYFichas;
import com.fennebex.astorgadecerca.ui.lista_simple.AdapterTelefonosInteres;
import com.fennebex.astorgadecerca.ui.lista_simple.TelefonoDeInteres;
import com.fennebex.astorgadecerca.ui.menu_base.MultipleSlidingPaneLayout;
import com.fennebex.astorgadecerca.ui.scroll_fichas.categorias_padre.CategoriaPadre;
import com.fennebex.astorgadecerca.util.BarraInicializer;
import com.fennebex.astorgadecerca.util.Ficha;
import com.fennebex.astorgadecerca.util.Lang;
import com.fennebex.astorgadecerca.util.MediaManager;
import com.fennebex.astorgadecerca.util.Medidas;
import com.fennebex.astorgadecerca.util.MenuInicializer;
import com.fennebex.astorgadecerca.util.PlayServicesUtils;
import com.fennebex.astorgadecerca.util.Typefaces;
import com.fennebex.astorgadecerca.util.Util;
import com.fennebex.astorgadecerca.util.WIFIInternetConnectionDetector;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

/**
 * Implements TieneIdioma so that setLocale serves as the hook that reloads the list and the
 * localized texts whenever the app language differs from the one last loaded here.
 */
public class CategoriasFichasFiltroActivity extends FragmentActivity implements
		TieneIdioma {
	/**
	 * The CATEGORIA_PADRE_* and ID_PADRE_PADRE keys describe the screen this one was opened from.
	 * setItemClickListener passes them on to child screens, and setLocale uses ID_PADRE_PADRE to
	 * look up a title and to choose which item's promotions to list.
	 */
	public static final String CATEGORIA_PADRE_FAVORITOS_TAG = "categoria_padre_favoritos";
	public static final String ID_PADRE_PADRE_TAG = "categoria_padre_padre";
	public static final String CATEGORIA_PADRE_FILTRO_TAG = "categoria_padre_filtro";
	/**
	 * Read with a default of -1, which means no parent category. The value -11 selects the events
	 * layout: a sticky section title, date options in the spinner, and section header rows in the
	 * list.
	 */
	public static final String ID_PADRE_TAG = "categoria_padre";
	public static final String FILTRO_TAG = "filtro";
	public static final String PROMOCIONES_CERCANAS_TAG = "promociones_cercanas";
	public static final String PROMOCIONES_TAG = "promociones";
	public static final String FAVORITOS_TAG = "favoritos";
	public static final String ENCUESTAS_TAG = "encuestas";
	public static final String CONCURSOS_TAG = "concursos";
	public static final String TELEFONOS_TAG = "telefonos";
	public static final String BOLSA_TAG = "opcionBolsa";

	ProgressDialog progressDialog;
	/**
	 * Public and static, so it outlives this instance. onCreate and every filter or order action
	 * set it to true, and only a finished distance ordering sets it to false.
	 */
	public static boolean descripcionNormal = true;
	private ImageView imagenCategoriaPadre;
	private ViewGroup contenedorImagen;
	private int idPadre;
	private int idPadreDelPadre;
	private String filtroDelPadre;
	private String filtro;
	private boolean promociones;
	private boolean promocionesCercanas;
	private boolean favoritos;
	private boolean encustas;
	private boolean concursos;
	private boolean telefonos;
	private boolean bolsa;
	private boolean favoritosDelPadre;
	/**
	 * Decides whether the nearby promotions progress dialog is shown while setLocale waits for a
	 * location fix.
	 */
	private boolean primera = true;
	/**
	 * Language that the list was last built for. setLocale reloads only when the current language
	 * differs from this value, and it stores the language at the end of a reload.
	 */
	private String idiomaActualActivity = "";
	private MultipleSlidingPaneLayout menu;
	private LinearLayout barra;
	private TextView textNoHayelementos;
	private CategoriaPadre categoriaPadre;
	private ArrayList<TelefonoDeInteres> listaTelefonos;
	private ArrayList<Ficha> listaCompras;
	private Cursor cursor;
	ArrayList<CategoriasYFichas> listaItems;
	Location ultimaLocalizacion;
	private LocationManager locationManagerCercanas;
	private LocationListener locationListenerCercanas;
	/**
	 * Set to false when inflating the layout fails. onCreate then goes back at once, and onResume
	 * leaves the screen instead of loading data.
	 */
	boolean seguir = true;
	CustomSpinnerFiltro filtroSpinner;
	/**
	 * fechaDesde and fechaHasta hold the dates picked in the date dialogs as dd/MM/yy text. The
	 * clear options and the any-date option reset both to empty.
	 */
	String fechaDesde = "";
	String fechaHasta = "";
	ListView visorCategoriasFichas;
	private int posicionPrimero = 0;
	/**
	 * Text of the entity filter that is selected. It starts as the "all" string and the spinner's
	 * filter listener replaces it.
	 */
	private String primerFiltro = "";
	/**
	 * Entities offered by the spinner. Entry 0 is the localized "all" string, and procesarCursor
	 * appends each non-empty entity once, in order of first appearance. postProcesarCursor shows
	 * the spinner only when the list holds more than that first entry.
	 */
	ArrayList<String> listaFiltros;
	LinearLayout relativeFicha;
	/**
	 * Height in pixels handed to the adapters. setScrollSource takes it from the header image
	 * container, clamps it at 0, and lowers it by the bar and filter row heights for the events
	 * parent.
	 */
	int altoFalso;
	TextView cabeceraNoTePierdas;
	private int colorFiltro;
	/**
	 * In events mode, indexes in listaItems of the two header rows: 0 for the "don't miss" header
	 * and 1 for the "events of interest" header. A value of -1 means that header is not in the
	 * list.
	 */
	int[] posicionesCabeceras;
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		seguir = true;
		Config.puedeClick = true;
		// If inflating the layout throws, seguir becomes false and the whole setup below is
		// skipped, because none of the views it looks up would exist.
		try {
			MediaManager.liberarEspacio(Long.MAX_VALUE);
			setContentView(R.layout.activity_fichas_categorias_filtro);
			descripcionNormal = true;
		} catch (Exception e) {
			seguir = false;
		}
		// Runs whether or not the layout inflated, so the field holds the localized "all" text
		// before any filter is chosen.
		primerFiltro = getString(R.string.todos);
		if (seguir) {
			context = this;
			// Comprobamos que el dispositivo pueda usar el playservice
			// necesario para las notificaciones GCM
			if (PlayServicesUtils.checkGooglePlaySevices(this)) {
				// Registers for push notifications only when the Google Play services check
				// passes.
				GMCUtils.Register(this);
			}
			Config.actividadActual = this;// Guardamos la actividad actual
			visorCategoriasFichas = (ListView) findViewById(R.id.scroll);
			// Must run after visorCategoriasFichas is found, because procesarIntent changes the
			// list's top margin for the filter, favourites and promotions modes.
			procesarIntent();
			imagenCategoriaPadre = (ImageView) findViewById(R.id.fondo_fichas_categorias);
			contenedorImagen = (ViewGroup) findViewById(R.id.contenedor_imagen);

			// With no parent category, and outside the contests, surveys and phones modes, there
			// is no header image, so the container's height is set to 0. setScrollSource later
			// reads that height and turns it into an altoFalso of 0.
			if (idPadre == -1 && !concursos && !encustas && !telefonos) {
				ViewGroup.LayoutParams layoutParams = contenedorImagen
						.getLayoutParams();
				layoutParams.height = 0;
				contenedorImagen.setLayoutParams(layoutParams);
			}
			menu = (MultipleSlidingPaneLayout) findViewById(R.id.sliding_panels);
			if (menu != null) {
				MenuInicializer.initMenu(menu, this);
			}
			barra = (LinearLayout) findViewById(R.id.action_bar);
			if (barra != null && menu != null) {
				BarraInicializer.initBarra(barra, menu, " ", this, null);
			}
			relativeFicha = (LinearLayout) findViewById(R.id.contenedor_ficha);
			colorFiltro = getResources().getColor(R.color.filtro);
			visorCategoriasFichas.requestDisallowInterceptTouchEvent(true);

			textNoHayelementos = (TextView) findViewById(R.id.txt_no_hay_elementos);

			filtroSpinner = new CustomSpinnerFiltro(this, null);
			// For the events parent, a sticky title is built in code. Its top margin is the bar
			// height plus the filter row height plus 1 pixel, so it sits just below the spinner
			// row. It starts hidden, and procesarOnScroll shows it and sets its text.
			if (idPadre == -11) {
				cabeceraNoTePierdas = new TextView(this);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						Math.round(getResources().getDimension(
								R.dimen.alto_cabecera_lista_mapa)));
				cabeceraNoTePierdas.setBackgroundColor(getResources().getColor(
						R.color.negro));
				cabeceraNoTePierdas
						.setTextColor(getResources().getColor(R.color.blanco));
				cabeceraNoTePierdas.setTypeface(
						Typefaces.getNormalTypeface(), Typeface.BOLD);
				cabeceraNoTePierdas.setGravity(Gravity.CENTER_VERTICAL);
				cabeceraNoTePierdas.setPadding(25, 0, 0, 0);
				cabeceraNoTePierdas.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						getResources().getDimension(
								R.dimen.tamano_letra_titulo_barra));
				cabeceraNoTePierdas.setText(getString(R.string.no_te_pierdas));
				lp.setMargins(
						0,
						((int) (getResources().getDimension(R.dimen.alto_barra) + getResources()
								.getDimension(
										R.dimen.alto_fila_lista_filtro)) + 1),
						0, 0);
				cabeceraNoTePierdas.setLayoutParams(lp);
				cabeceraNoTePierdas.setVisibility(View.GONE);
				relativeFicha.addView(cabeceraNoTePierdas);
			}
			// Assumes the spinner's view already has RelativeLayout parameters. The top margin of
			// one bar height puts the spinner right under the action bar, inside relativeFicha.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) filtroSpinner
					.getView().getLayoutParams();
			lp.topMargin = (int) getResources().getDimension(
					R.dimen.alto_barra);
			filtroSpinner.getView().setLayoutParams(lp);
			relativeFicha.addView(filtroSpinner.getView());
			// The second spinner button offers ordering options on ordinary lists and date choices
			// on the events list. setLocale sets the same text again after each reload.
			if (idPadre != -11)
				filtroSpinner.setTextoBoton2(context.getString(R.string.ordenar_filtro)); //Ponemos texto en boton 2 del spinner.
			else
				filtroSpinner.setTextoBoton2(context.getString(R.string.cualquier_fecha)); // Texto de fecha en el boton 2 del spinner.
			textNoHayelementos.setTypeface(Typefaces.getNormalTypeface());

			visorCategoriasFichas.setVerticalScrollBarEnabled(false);

			// Each scroll callback re-runs procesarOnScroll, so the header image and the sticky
			// title follow the list position frame by frame. The state-change callback is left
			// empty on purpose.
			visorCategoriasFichas
					.setOnScrollListener(new AbsListView.OnScrollListener() {
						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {

						}

						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
							procesarOnScroll();

						}
					});

			// Only the bolsa mode shows the colour and trend legend.
			if (bolsa) {
				crearLeyenda();
			}
		}else{
			// Reached when the layout failed to inflate. The back handling then either goes back
			// or opens the main screen with CLEAR_TOP, because categoriaPadre is still null.
			onBackPressed();
		}

	}

	private void procesarIntent() {
		// getExtras returns null when the intent carries no extras, so this screen must always be
		// started with a bundle. Each flag defaults to false and each id defaults to -1.
		Bundle b = getIntent().getExtras();
		idPadre = b.getInt(ID_PADRE_TAG, -1);
		promocionesCercanas = b.getBoolean(PROMOCIONES_CERCANAS_TAG, false);
		filtro = b.getString(FILTRO_TAG);
		promociones = b.getBoolean(PROMOCIONES_TAG, false);
		favoritos = b.getBoolean(FAVORITOS_TAG, false);
		// In these modes the spinner row sits between the action bar and the list, so the list's
		// top margin becomes the bar height plus the filter row height.
		if (promocionesCercanas || filtro != null || promociones || favoritos) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) visorCategoriasFichas
					.getLayoutParams();
			lp.topMargin = (int) (getResources()
					.getDimension(R.dimen.alto_barra) + getResources()
					.getDimension(R.dimen.alto_fila_lista_filtro));
			visorCategoriasFichas.setLayoutParams(lp);
		}
		concursos = b.getBoolean(CONCURSOS_TAG, false);
		encustas = b.getBoolean(ENCUESTAS_TAG, false);
		telefonos = b.getBoolean(TELEFONOS_TAG, false);
		bolsa = b.getBoolean(BOLSA_TAG, false);
		idPadreDelPadre = b.getInt(ID_PADRE_PADRE_TAG, -1);
		filtroDelPadre = b.getString(CATEGORIA_PADRE_FILTRO_TAG);
		favoritosDelPadre = b.getBoolean(CATEGORIA_PADRE_FAVORITOS_TAG, false);

		// Opening contests or surveys deletes the matching badge rows for both "es" and "en", so
		// the unread badge disappears whichever language is active.
		if (concursos) {
			getContentResolver().delete(
					AstorgaDeCercaContract.Badge.buildConcursosBadge("es"),
					null, null);
			getContentResolver().delete(
					AstorgaDeCercaContract.Badge.buildConcursosBadge("en"),
					null, null);
		}
		if (encustas) {
			getContentResolver()
					.delete(AstorgaDeCercaContract.Badge.buildEncuestasBadge("es"),
							null, null);
			getContentResolver()
					.delete(AstorgaDeCercaContract.Badge.buildEncuestasBadge("en"),
							null, null);
		}

	}

	private void descargarMedias(int idFicha) {

		WIFIInternetConnectionDetector wifiInternetConnectionDetector = new WIFIInternetConnectionDetector(
				getApplicationContext());
		if ((Util.getContenidoAdicionalSiempre(this))
				|| (!Util.getContenidoAdicionalSiempre(this) && wifiInternetConnectionDetector
						.checkMobileInternetConn())) {

			if (idPadre == -1) {
				Intent mServiceIntent = new Intent(this, SyncService.class);
				Bundle b = new Bundle();
				b.putInt("tipo", 0);
				b.putInt("tipo_media", 1);
				b.putInt("id", idFicha);
				final CategoriasFichasFiltroActivity ca = this;
				SyncService.setSyncEndListener(terminado -> ca.runOnUiThread(new Runnable() {
					public void run() {
						if (terminado)
							ca.recargarImagenes();
					}
				}));
				mServiceIntent.putExtras(b);
				startService(mServiceIntent);
			} else {

				Intent mServiceIntent = new Intent(this, SyncService.class);
				Bundle b = new Bundle();
				b.putInt("tipo", 0);
				b.putInt("tipo_media", 0);
				b.putInt("id", idPadre);
				final CategoriasFichasFiltroActivity ca = this;
				SyncService.setSyncEndListener(terminado -> ca.runOnUiThread(new Runnable() {
					public void run() {
						if (terminado)
							ca.recargarImagenes();
					}
				}));
				mServiceIntent.putExtras(b);
				startService(mServiceIntent);
			}
		}
	}

	/**
	 * Runs on the UI thread when SyncService reports a finished download. For phones it sets a
	 * fresh phone adapter, or shows the empty text when there are no numbers. It then asks the
	 * categories adapter to reload its images. The cast and the call sit in try blocks that
	 * swallow any exception, which covers a list that has no adapter or one of another type.
	 */
	private void recargarImagenes() {
		MediaManager.liberarEspacio(Long.MAX_VALUE);
		if (telefonos) {
			imagenCategoriaPadre.setImageResource(R.drawable.telefonos_interes);
			if (visorCategoriasFichas != null && listaTelefonos != null) {
				if (listaTelefonos.size() > 0) {
					visorCategoriasFichas
							.setAdapter(new AdapterTelefonosInteres(this, 0,altoFalso, listaTelefonos));
				} else {
					textNoHayelementos.setVisibility(View.VISIBLE);
				}
			}
		}
		if (!bolsa) {
			try {
				if (visorCategoriasFichas != null)
					((AdapterCategoriasFichas) visorCategoriasFichas
							.getAdapter()).recargar();
			} catch (Exception e) {
			}
		} else {
			if (visorCategoriasFichas != null)
				try {
					((AdapterCategoriasFichas) visorCategoriasFichas
							.getAdapter()).recargar();
				} catch (Exception e) {
				}
		}
	}

	/**
	 * Order matters here. The side menu is closed and clicks are allowed again before setLocale
	 * reloads the data, and setLocale may create categoriaPadre, which the background code below
	 * reads. When seguir is false, the screen leaves instead: it goes back if a parent category
	 * exists, otherwise it opens the main screen with CLEAR_TOP.
	 */
	@Override
	protected void onResume() {
		MenuInicializer.cerrarTodaLaConfiguracion(menu);
		Config.puedeClick = true;
		MediaManager.liberarEspacio(Long.MAX_VALUE);
		if (seguir) {
			setLocale();
		} else {
			if (categoriaPadre != null)
				super.onBackPressed();
			else {
				Intent i = new Intent(this, ActivityPrincipal.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		}
		if (categoriaPadre != null) {
			// Ids below zero are built-in pseudo categories, whose background comes from
			// MediaManager by path. Other categories load their cover with Picasso, resized to the
			// screen width and the activity image height.
			if (categoriaPadre.getId() < 0) {
				imagenCategoriaPadre.setImageBitmap(MediaManager.getImage(
						categoriaPadre.getImagenFondo(), this));
			} else {
				try {
					AssetManager assetManager = getAssets();
					if (categoriaPadre.getImagenFondo() != null) {
						// Checks for a bundled thumbnail named after the last path segment of the
						// cover path: for "fondos/x/foto.jpg" it opens "imagenes/mini/foto.jpg".
						// The stream is closed right away, because only the existence check
						// matters. A missing asset throws IOException and ends in the catch below.
						InputStream is = assetManager.open("imagenes/mini/"
								+ categoriaPadre.getImagenFondo().split("/")[categoriaPadre
										.getImagenFondo().split("/").length - 1]);
						is.close();

						Picasso.with(this)
								.load(categoriaPadre.getImagenFondo())
								.resize(Medidas.screenWidth(this), (int) Math.round(getResources().getDimension(R.dimen.alto_imagen_actividad_ficha))).noFade()
								.placeholder(R.drawable.no_image)
								.into(imagenCategoriaPadre, new Callback() {

									@Override
									public void onSuccess() {
									}

									@Override
									public void onError() {
										// On a failed load, Picasso's callback swaps in the
										// no_image drawable, so the header never keeps a
										// half-loaded image.
										imagenCategoriaPadre
												.setImageDrawable(context
														.getResources()
														.getDrawable(
																R.drawable.no_image));
									}
								});
					} else {
						// With no cover path there is nothing to fetch, so the placeholder
						// drawable is loaded at the same size to keep the header's layout.
						Picasso.with(this).load(R.drawable.no_image)
								.resize(Medidas.screenWidth(this), (int) Math.round(getResources().getDimension(R.dimen.alto_imagen_actividad_ficha))).noFade()
								.placeholder(R.drawable.no_image)
								.into(imagenCategoriaPadre);

					}
				} catch (IOException ex) {
					// Reached when the bundled thumbnail is missing. The cover is still loaded
					// from its path, with the same size, placeholder and error fallback as above.
					Picasso.with(this)
							.load(categoriaPadre.getImagenFondo())
							.resize(Medidas.screenWidth(this), (int) Math.round(getResources().getDimension(R.dimen.alto_imagen_actividad_ficha))).noFade()
							.placeholder(R.drawable.no_image)
							.into(imagenCategoriaPadre, new Callback() {

								@Override
								public void onSuccess() {
								}

								@Override
								public void onError() {
									imagenCategoriaPadre.setImageDrawable(context
											.getResources().getDrawable(
													R.drawable.no_image));
								}
							});
				}

			}
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Stops the location listener that setLocale registers for nearby promotions, so a late
		// fix cannot call procesarCursor on a destroyed activity.
		if (locationManagerCercanas != null && locationListenerCercanas != null)
			locationManagerCercanas.removeUpdates(locationListenerCercanas);
		super.onDestroy();
	}

	/**
	 * Reads the parent category row and builds categoriaPadre from the projection columns: id 0,
	 * name 1, icon 3, description 2 and cover 4, with black as the colour. It then sets the header
	 * image and reloads images. It returns the items under that category for the current date,
	 * highest prioridad first, then by name. categoriaPadre being set is what makes the back
	 * handling and the title treat this as a category screen.
	 */
	private Cursor getCursorIDPadre(int categoria_id) {
		String[] projection = { "categoria_id", "nombre",
				"descripcion", "imagenicono_url", "imagenportada_url" };
		Cursor res = getContentResolver().query(
				AstorgaDeCercaContract.Categorias.buildCategoriaIdIdiomaUri(Lang.getLanguage(this), categoria_id),
				projection, null, null, null);
		if (res.moveToFirst()) {
			categoriaPadre = new CategoriaPadre(res.getInt(0),
					res.getString(1), Color.BLACK, res.getString(3),
					res.getString(2), res.getString(4));
			// Phones and bolsa use fixed drawables. Any other category uses its cover through
			// MediaManager, and a failure there is ignored so the list still loads.
			if (telefonos)
				imagenCategoriaPadre.setImageResource(R.drawable.telefonos_interes);
			else if (bolsa)
				imagenCategoriaPadre.setImageResource(R.drawable.fondo_bolsa);
			else {
				try {
					imagenCategoriaPadre.setImageBitmap(MediaManager.getImage(
							categoriaPadre.getImagenFondo(), this));
				} catch (Exception ex) {
				}
			}

		}
		res.close();
		recargarImagenes();

		return getContentResolver().query(
				AstorgaDeCercaContract.Items.buildItemsConPadreUri(Lang.getLanguage(this),
						String.valueOf(categoria_id), Util.getFechaActualEnString()), null, null, null,
				"prioridad DESC,nombre ASC");
	}

	/**
	 * This helper and those below query the item list for the current language and the current
	 * date, highest prioridad first and then by name. Only the URI builder and its arguments
	 * change between them.
	 */
	private Cursor getCursorFiltro(String filtro) {
		return getContentResolver().query(
				AstorgaDeCercaContract.Items.buildItemsFiltroUri(Lang.getLanguage(this), filtro, Util.getFechaActualEnString()),
				null, null, null, "prioridad DESC,nombre ASC");
	}

	private Cursor getCursorFavoritos() {
		return getContentResolver().query(
				AstorgaDeCercaContract.Items.buildItemsFavoritosUri(Lang.getLanguage(this), Util.getFechaActualEnString()),
				null, null, null, "prioridad DESC,nombre ASC");
	}

	private Cursor getCursorConcursos() {
		return getContentResolver().query(
				AstorgaDeCercaContract.Items.buildItemsConcursosUri(Lang.getLanguage(this), Util.getFechaActualEnString()),
				null, null, null, "prioridad DESC,nombre ASC");
	}

	private Cursor getCursorEncuestas() {
		return getContentResolver().query(
				AstorgaDeCercaContract.Items.buildItemsEncuestasUri(Lang.getLanguage(this), Util.getFechaActualEnString()),
				null, null, null, "prioridad DESC,nombre ASC");
	}

	/**
	 * Returns every current promotion. The distance check against ultimaLocalizacion happens row
	 * by row in procesarCursor.
	 */
	private Cursor getCursorPromocionesCercanas() {
		return getContentResolver().query(
				AstorgaDeCercaContract.Items.buildItemsPromocionesUri(Lang.getLanguage(this), Util.getFechaActualEnString()),
				null, null, null, "prioridad DESC,nombre ASC");
	}

	/**
	 * Lists the promotions tied to the item whose id arrived as ID_PADRE_PADRE_TAG.
	 */
	private Cursor getCursorPromociones() {
		return getContentResolver().query(
				AstorgaDeCercaContract.Items.buildItemsPromocionesFichaUri(Lang.getLanguage(this),
						Util.getFechaActualEnString(), idPadreDelPadre), null, null, null,
				"prioridad DESC,nombre ASC");
	}

	/**
	 * Back is handled in steps. An open side panel is closed first. Then, on a category screen,
	 * open spinner filters are closed, and only when none is open does the normal back run. With
	 * no parent category, the main screen is opened with CLEAR_TOP instead. Clicks are blocked at
	 * the start and allowed again only in the cases that stay on this screen.
	 */
	@Override
	public void onBackPressed() {
		MediaManager.liberarEspacio(Long.MAX_VALUE);
		Config.puedeClick = false;
		// Si existe actionbar y está abierto el menu, cerramos el menu.
		if (menu != null) {
			if (menu.cerrarPanel()) {
				Config.puedeClick = true;
				return;
			}
			// Si el menu no estaba abierto y hay una categoria padre,
			// realizamos el comportamiento normal del boton atras.
			else {
				if (categoriaPadre != null) {
					if (!(filtroSpinner.isClickPrimero())
							&& !(filtroSpinner.isClickSegundo()))
						super.onBackPressed();
					else {
						filtroSpinner.cerrarFiltros();
						Config.puedeClick = true;
					}
					return;
				}
				// Si no teniamos categoria padre, volvemos a la principal.
				else {
					Intent i = new Intent(this, ActivityPrincipal.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					return;
				}
			}
		}
		// Si no hay menu y hay una categoria padre, realizamos el
		// comportamiento normal del boton atras.
		else {
			if (categoriaPadre != null) {
				if (!(filtroSpinner.isClickPrimero())
						&& !(filtroSpinner.isClickSegundo()))
					super.onBackPressed();
				else {
					filtroSpinner.cerrarFiltros();
					Config.puedeClick = true;
				}
				return;
			}
			// Si no teniamos ni menu ni categoria padre, volvemos a la
			// principal.
			else {
				Intent i = new Intent(this, ActivityPrincipal.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				return;
			}
		}
	}

	/**
	 * Builds or rebuilds the screen for the current language. It queries the cursor, resets
	 * listaFiltros to the "all" entry, processes the rows (right away, or after a location fix for
	 * nearby promotions), sets the bar title, wires the spinner listeners and lists the event
	 * days. The whole block is skipped when the language has not changed since the last run.
	 */
	@Override
	public void setLocale() {

		Config.actividadActual = this;

		if (idiomaActualActivity != Lang.getLanguage(this)) {
			if (filtroSpinner != null)
				filtroSpinner.setLocale();

			cursor = getCursor();

			listaFiltros = new ArrayList<String>();
			listaFiltros.add(getString(R.string.todos));
			if (cursor != null) {
				// Nearby promotions need a position before rows can be kept or dropped, so
				// processing waits for the first fix. The listener processes once and then removes
				// itself, so later fixes do not rebuild the list.
				if (promocionesCercanas && ultimaLocalizacion == null) {
					progressDialog = new ProgressDialog(this);
					progressDialog
							.setTitle(getString(R.string.promociones_cercanas));
					progressDialog.setMessage(getString(R.string.buscando_promociones_cercanas));
					progressDialog.setCanceledOnTouchOutside(false);
					if (primera) {
						progressDialog.show();
					}
					Criteria crit = new Criteria();
					final LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
					// An empty Criteria and enabledOnly false let the system pick a provider even
					// if it is switched off.
					String best = locationManager.getBestProvider(crit, false);
					final LocationListener location = new LocationListener() {

						@Override
						public void onLocationChanged(Location location) {
							ultimaLocalizacion = location;
							CategoriasFichasFiltroActivity.this
									.procesarCursor();
							CategoriasFichasFiltroActivity.this
									.postProcesarCursor();
							locationManager.removeUpdates(this);
						}

						@Override
						public void onStatusChanged(String provider,
								int status, Bundle extras) {
						}

						@Override
						public void onProviderEnabled(String provider) {
						}

						@Override
						public void onProviderDisabled(String provider) {
						}
					};

					locationManager.requestLocationUpdates(best, 0, 0,
							location);
					// Kept in fields so that onDestroy can unregister the listener if no fix has
					// arrived by then.
					locationManagerCercanas = locationManager;
					locationListenerCercanas = location;
					locationManager.getLastKnownLocation(best);

				} else {
					procesarCursor();
					this.postProcesarCursor();

				}
			}
			String tituloPadreFiltro = "";
			// Works out the name of the origin screen: the grandparent category's name, or the
			// favourites string, or the parent filter text, falling back to the "principal" string
			// when none is set.
			if (idPadreDelPadre != -1) {

				String[] projection = { "categoria_id",
						"nombre",
						"descripcion",
						"imagenicono_url",
						"colorcategoria_id", "imagenportada_url" };
				Cursor res = getContentResolver().query(
						AstorgaDeCercaContract.Categorias
								.buildCategoriaIdIdiomaUri(
										Lang.getLanguage(this), idPadreDelPadre),
						projection, null, null, null);

				if (res.moveToFirst()) {
					tituloPadreFiltro = res.getString(1);

				}
				res.close();
			} else if (favoritosDelPadre) {
				tituloPadreFiltro = getString(R.string.favoritos);
			} else {
				tituloPadreFiltro = filtroDelPadre;
			}
			if (tituloPadreFiltro == null)
				tituloPadreFiltro = getString(R.string.principal);
			// For a promotions screen, the title uses the name of the item whose promotions are
			// listed, looked up by idPadreDelPadre. If no row matches, it keeps the origin name
			// found above.
			String tituloPromociones = tituloPadreFiltro;
			if (promociones) {
				Cursor cursorFicha = getContentResolver().query(AstorgaDeCercaContract.Fichas.buildFichaUriIdiomaId(idPadreDelPadre + "", Lang.getLanguage(this)), new String[] { "nombre" }, null, null, null);
				if (cursorFicha.moveToFirst())
					tituloPromociones = cursorFicha.getString(0);
				cursorFicha.close();
			}
			if (true) {
				tituloPadreFiltro = getString(R.string.atras);
			}
			String titulo = null;
			if (idPadre != -1) {
				if (categoriaPadre != null) {
					titulo = categoriaPadre.getTitulo();
				}
			} else {
				// The first true flag sets the title. For example, with promociones true and the
				// others false, the title is the "promotions of" string followed by the item's
				// name. With no flag set, the text filter itself becomes the title.
				titulo = favoritos ? getString(R.string.favoritos)
						: promocionesCercanas ? getString(R.string.promociones_cercanas)
								: promociones ? (getString(R.string.promocionesDe) + tituloPromociones)
										: encustas ? getString(R.string.encuestas)
												: concursos ? getString(R.string.concursos)
														: filtro;
			}

			if (barra != null)
				BarraInicializer.setLocale(barra, tituloPadreFiltro, titulo);
			if (menu != null)
				MenuInicializer.setLocale(menu);

			// The phone list has no filtering or ordering, so its spinner gets no listeners.
			if (filtroSpinner != null && !telefonos) {
				final CategoriasFichasFiltroActivity activity = this;
				filtroSpinner
						.setFilterListener(primerFiltro -> {
								try{//Encerramos en un try para evitar que un fallo del filtro cierre la aplicación
								descripcionNormal = true;
								activity.primerFiltro = primerFiltro;
								// The localized "all" option, compared without case, is turned
								// into an empty filter, so the adapter's filter shows every item.
								// Errors are swallowed so a failing filter leaves the list as it
								// is.
								primerFiltro = primerFiltro
										.compareToIgnoreCase(activity.getString(R.string.todos)) == 0 ? ""
										: primerFiltro;
								((AdapterCategoriasFichas) (activity.visorCategoriasFichas.getAdapter())).getFilter().filter(primerFiltro);
								activity.visorCategoriasFichas.smoothScrollToPosition(0);
								}catch(Exception e){}
						});
				filtroSpinner
						.setFilterOrderListener(new onFilterOrderListener() 
						{

							@Override
							public void onFilter(String o) {
								descripcionNormal = true;
								final ArrayList<CategoriasYFichas> copia = new ArrayList<CategoriasYFichas>(
										((AdapterCategoriasFichas) activity.visorCategoriasFichas
												.getAdapter()).getListaItems());
								ArrayList<CategoriasYFichas> listaOrden = null;
								// Orders by prioridad ascending, so the lower value comes first,
								// then by title. This is the opposite direction from the queries'
								// "prioridad DESC".
								if (o.compareToIgnoreCase(getString(R.string.nombre_filtro)) == 0) {
									Collections.sort(copia,
											new Comparator<CategoriasYFichas>() {

												@Override
												public int compare(
														CategoriasYFichas e1,
														CategoriasYFichas e2) {
													int i = e1.getPrioridad()
															- e2.getPrioridad();
													if (i == 0) {
														i = e1.getTitulo()
																.compareTo(
																		e2.getTitulo());

													}

													return i;
												}
											});

								}

								else if (o
										.compareToIgnoreCase(getString(R.string.distancia_filtro)) == 0) {

									// Ordering by distance needs GPS. When the GPS provider is
									// off, a dialog offers to open the location settings, and the
									// list stays as it is.
									LocationManager ubicacionManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
									boolean enabled = ubicacionManager
											.isProviderEnabled(LocationManager.GPS_PROVIDER);

									if (!enabled) {
										AlertDialog.Builder alerDialogbuilder = new AlertDialog.Builder(
												Config.actividadActual);
										alerDialogbuilder
												.setMessage(Config.actividadActual
														.getString(R.string.gps_desactivado_ordenar));
										alerDialogbuilder
												.setPositiveButton(
														getString(R.string.activar),
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																dialog.dismiss();
																Intent intent = new Intent(
																		Settings.ACTION_LOCATION_SOURCE_SETTINGS);
																startActivity(intent);
															}
														});
										alerDialogbuilder
												.setNegativeButton(
														getString(R.string.cancelar),
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																dialog.dismiss();
															}
														});
										alerDialogbuilder.show();
									} else {
										// Shows a progress dialog and waits for one location fix.
										// The listener fills the one-element distancia array
										// through Location.distanceBetween for each item, sorts
										// the copy nearest first, hands it to the adapter, removes
										// itself and closes the dialog.
										final Criteria crit = new Criteria();
										final LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
										String best = locationManager
												.getBestProvider(crit, false);
										final float[] distancia = new float[1];
										progressDialog = new ProgressDialog(
												Config.actividadActual);
										progressDialog
												.setTitle(getString(R.string.localizacion));
										progressDialog.setMessage(getString(R.string.esperar_por_gps_ordenar));
										progressDialog
												.setCanceledOnTouchOutside(false);
										progressDialog.show();
										final LocationListener location = new LocationListener() {

											@Override
											public void onLocationChanged(
													Location location) {
												ultimaLocalizacion = location;
												for (int i = 0; i < copia
														.size(); i++) {
													// Items without both coordinates cannot be placed,
													// so they are dropped from the ordered list. The i--
													// keeps the loop from skipping the element that
													// moves into slot i.
													if (copia.get(i)
															.getLatitud() != null
															&& copia.get(i)
																	.getLongitud() != null) {
														Location
																.distanceBetween(
																		Double.parseDouble(copia
																				.get(i)
																				.getLatitud()),
																		Double.parseDouble(copia
																				.get(i)
																				.getLongitud()),
																		ultimaLocalizacion
																				.getLatitude(),
																		ultimaLocalizacion
																				.getLongitude(),
																		distancia);
														copia.get(i)
																.setDistancia(
																		distancia[0]);
													} else {
														copia.remove(i);
														i--;
													}
												}
												Collections
														.sort(copia,
																new Comparator<CategoriasYFichas>() {

																	@Override
																	public int compare(
																			CategoriasYFichas e1,
																			CategoriasYFichas e2) {
																		return Double.compare(e1.getDistancia(), e2.getDistancia());
																	}
																});
												locationManager
														.removeUpdates(this);
												((AdapterCategoriasFichas) activity.visorCategoriasFichas
														.getAdapter())
														.setListaItemsOrden(copia);
												((AdapterCategoriasFichas) activity.visorCategoriasFichas
														.getAdapter())
														.getFilterOrden()
														.filter("");
												activity.visorCategoriasFichas
														.smoothScrollToPosition(0);
												descripcionNormal = false;
												progressDialog.dismiss();
											}

											@Override
											public void onStatusChanged(
													String provider,
													int status, Bundle extras) {
											}

											@Override
											public void onProviderEnabled(
													String provider) {
											}

											@Override
											public void onProviderDisabled(
													String provider) {
											}
										};

										locationManager.requestLocationUpdates(
												best, 0, 0, location);
										locationManager
												.getLastKnownLocation(best);

									}

								}

								else if (o
										.contains(getString(R.string.fecha_desde))) {
									// Builds the "from" date as dd/MM/yy. DatePicker months start
									// at 0, so monthOfYear 2 becomes "03", day 5 becomes "05", and
									// a four-digit year keeps its last two digits.
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											DatePickerDialog fecha = new DatePickerDialog(
													Config.actividadActual,
													new DatePickerDialog.OnDateSetListener() {
														public void onDateSet(
																DatePicker view,
																int year,
																int monthOfYear,
																int dayOfMonth) {
															fechaDesde = "";
															if (dayOfMonth < 10)
																fechaDesde += "0"
																		+ dayOfMonth
																		+ "/";
															else
																fechaDesde += dayOfMonth
																		+ "/";
															// The test is < 9 rather than < 10 because the month
															// is printed as monthOfYear + 1: monthOfYear 8
															// prints "09" and monthOfYear 9 prints "10".
															if (monthOfYear < 9)
																fechaDesde += "0"
																		+ (monthOfYear + 1)
																		+ "/";
															else
																fechaDesde += (monthOfYear + 1)
																		+ "/";
															String anio = "" + year;
															fechaDesde += anio
																	.substring(2);

															// The button shows "from" plus the date, or the
															// range "from-to" when an end date was picked
															// earlier. Only the start date is handed to the
															// spinner through setFechaDesde.
															filtroSpinner
																	.setTextoBoton2(fechaDesde);
															if (!fechaHasta
																	.trim()
																	.equals(""))
																filtroSpinner
																		.setTextoBoton2(fechaDesde
																				+ "-"
																				+ fechaHasta);
															else {
																filtroSpinner
																		.setTextoBoton2(getString(R.string.desde)
																				+ fechaDesde);

															}
															filtroSpinner
																	.setFechaDesde(fechaDesde);

														}
													},
													Util.getAnioActual(),
													Util.getMesActual(),
													Util.getDiaActual());
											fecha.show();
										}
									});
								}

								else if (o
										.contains(getString(R.string.fecha_hasta))) {

									// Same formatting as the "from" date above. Here the button
									// text is the only place the end date goes besides fechaHasta.
									DatePickerDialog fecha = new DatePickerDialog(
											Config.actividadActual,
											new DatePickerDialog.OnDateSetListener() {
												public void onDateSet(
														DatePicker view,
														int year,
														int monthOfYear,
														int dayOfMonth) {
													fechaHasta = "";
													if (dayOfMonth < 10)
														fechaHasta += "0"
																+ dayOfMonth
																+ "/";
													else
														fechaHasta += dayOfMonth
																+ "/";
													if (monthOfYear < 9)
														fechaHasta += "0"
																+ (monthOfYear + 1)
																+ "/";
													else
														fechaHasta += (monthOfYear + 1)
																+ "/";
													String anio = ""
															+ year;
													fechaHasta += anio
															.substring(2);
													if (!fechaDesde.trim()
															.equals(""))
														filtroSpinner
																.setTextoBoton2(fechaDesde
																		+ "-"
																		+ fechaHasta);
													else
														filtroSpinner
																.setTextoBoton2(getString(R.string.hasta)
																		+ fechaHasta);
												}
											}, Util.getAnioActual(),
											Util.getMesActual(),
											Util.getDiaActual());
									fecha.show();
								}

								else if (o.contains(getString(R.string.limpiar_filtros))) {
									// Clearing restores the unfiltered copy, puts back the full
									// entity list and forgets both picked dates.
									listaOrden = new ArrayList<CategoriasYFichas>(
											copia);
									filtroSpinner.setItemsUnoSin(listaFiltros);
									fechaDesde = "";
									fechaHasta = "";
								}

								else if (o
										.contains(getString(R.string.cualquier_fecha))) {
									// setFecha(0) turns off the adapter's day filter. If the first
									// two rows are both headers, the "don't miss" section is
									// empty, so its header is dropped.
									filtroSpinner.setItemsUnoSin(listaFiltros);
									((AdapterCategoriasFichas) activity.visorCategoriasFichas
											.getAdapter()).setFecha(0);
									listaOrden = new ArrayList<CategoriasYFichas>(
											copia);
									if (listaOrden.size() > 1) {

										if (listaOrden.get(0).getId() == -1
												&& listaOrden.get(1).getId() == -1)
											listaOrden.remove(0);

									}
									fechaDesde = "";
									fechaHasta = "";

								}

								else if (o.contains("-")) {
									// The option is a day written "dd-mm-yyyy", as built for
									// setListaDiasDeEventos below. It is turned into the integer
									// yymmdd, so dd 05, mm 12 and yyyy 2030 give 301205. Integer
									// comparison then orders days correctly within a century.
									String dia = o.split("-")[0];
									String mes = o.split("-")[1];
									String anio = o.split("-")[2].substring(2);
									int fecha = Integer
											.parseInt(anio + mes + dia);
									((AdapterCategoriasFichas) activity.visorCategoriasFichas
											.getAdapter()).setFecha(fecha);
									final ArrayList<CategoriasYFichas> original = new ArrayList<CategoriasYFichas>(
											((AdapterCategoriasFichas) activity.visorCategoriasFichas
													.getAdapter())
													.getListaItems());
									String anioIni;
									String mesIni;
									String diaIni;
									String anioFin;
									String mesFin;
									String diaFin;
									final ArrayList<String> copiasEntidades = new ArrayList<String>();

									copiasEntidades.add(context
											.getString(R.string.todos));
									// Keeps the header rows (id -1) and each event whose start is
									// on or before the chosen day and whose end is on or after it.
									// fechaCompletaIni is yyyymmdd, so characters 4 to 6 are the
									// month, and it is combined with the two-digit year and the
									// day into yymmdd.
									for (int i = 0; i < original.size(); i++) {
										if (original.get(i).getId() != -1) {

											anioIni = original.get(i)
													.getAnioIni()
													.substring(2);
											mesIni = "";
											mesIni = ""
													+ original.get(i)
															.getFechaCompletaIni();
											mesIni = mesIni.substring(4, 6);
											diaIni = original.get(i)
													.getDiaIni();
											anioFin = original.get(i)
													.getAnioFin()
													.substring(2);
											mesFin = "";
											mesFin = ""
													+ original.get(i)
															.getFechaCompletaFin();
											mesFin = mesFin.substring(4, 6);
											diaFin = original.get(i).getDiaFin();
											int iniOrg = Integer.parseInt(anioIni
													+ mesIni + diaIni);
											int finOrg = Integer.parseInt(anioFin
													+ mesFin + diaFin);
											if (iniOrg > fecha
													|| finOrg < fecha) {
												original.remove(i);
												i--;
											}
										}

									}
									// Rebuilds the entity options from the adapter's items that
									// run strictly across the chosen day (start before it and end
									// after it), adding each non-empty entity once after the "all"
									// entry.
									for (int i = 0; i < ((AdapterCategoriasFichas) activity.visorCategoriasFichas
											.getAdapter()).getListaItems()
											.size(); i++) {

										if (((AdapterCategoriasFichas) activity.visorCategoriasFichas
												.getAdapter()).getListaItems()
												.get(i).getId() != -1) {
											anioIni = ((AdapterCategoriasFichas) activity.visorCategoriasFichas
													.getAdapter()).getListaItems()
													.get(i).getAnioIni()
													.substring(2);
											mesIni = "";
											mesIni = ""
													+ ((AdapterCategoriasFichas) activity.visorCategoriasFichas
															.getAdapter())
															.getListaItems()
															.get(i)
															.getFechaCompletaIni();
											mesIni = mesIni.substring(4, 6);
											diaIni = ((AdapterCategoriasFichas) activity.visorCategoriasFichas
													.getAdapter()).getListaItems()
													.get(i).getDiaIni();
											anioFin = ((AdapterCategoriasFichas) activity.visorCategoriasFichas
													.getAdapter()).getListaItems()
													.get(i).getAnioFin()
													.substring(2);
											mesFin = "";
											mesFin = ""
													+ ((AdapterCategoriasFichas) activity.visorCategoriasFichas
															.getAdapter())
															.getListaItems()
															.get(i)
															.getFechaCompletaFin();
											mesFin = mesFin.substring(4, 6);
											diaFin = ((AdapterCategoriasFichas) activity.visorCategoriasFichas
													.getAdapter()).getListaItems()
													.get(i).getDiaFin();

											int ini = Integer.parseInt(anioIni
													+ mesIni + diaIni);
											int fin = Integer.parseInt(anioFin
													+ mesFin + diaFin);
											if (!(ini >= fecha || fin <= fecha)) {
												for (String s : (((AdapterCategoriasFichas) activity.visorCategoriasFichas
														.getAdapter())
														.getListaItems().get(i).getEntidades())) {
													if (!s.equals("")
															&& !copiasEntidades
																	.contains(s))
														copiasEntidades.add(s);
												}

											}
										}
									}
									// After the filtering, an empty section leaves two headers in
									// a row. The first of the first such pair is removed, and
									// setting i to the size ends the loop after one removal.
									for (int i = 0; i < original.size() - 1; i++) {
										CategoriasYFichas c1 = original.get(i);
										CategoriasYFichas c2 = original
												.get(i + 1);
										if (c1.getId() == -1
												&& c2.getId() == -1) {
											original.remove(i);
											i = original.size();
										}
									}
									listaOrden = new ArrayList<CategoriasYFichas>(
											original);
									filtroSpinner
											.setItemsUnoSin(copiasEntidades);
								}

								else if (o.toLowerCase()
										.contains(
												context.getString(R.string.desde)
														.toLowerCase())) {
									// The option text carries a date after ":" as dd/mm/yy, which
									// is turned into yymmdd. Items whose start day comes before it
									// are removed from the copy, which then becomes the list's
									// order.
									String fecha = o.split(":")[1];
									int desde = Integer.parseInt(fecha
											.split("/")[2]
											+ fecha.split("/")[1]
											+ fecha.split("/")[0]);

									for (int i = 0; i < copia.size(); i++) {
										String anioIni = copia.get(i)
												.getAnioIni()
												.substring(2);
										String mesIni = "";
										mesIni = ""
												+ copia.get(i)
														.getFechaCompletaIni();
										mesIni = mesIni.substring(4, 6);
										String diaIni = copia.get(i).getDiaIni();
										int ini = Integer.parseInt(anioIni
												+ mesIni + diaIni);
										if (ini < desde) {
											copia.remove(i);
											i--;
										}

									}
								}

								else if (o.toLowerCase()
										.contains(
												context.getString(R.string.hasta)
														.toLowerCase())) {
									// Same parsing as the "from" case. Items are dropped when
									// their start day, read from the start fields, falls after the
									// "to" day.
									String fecha = o.split(":")[1];
									int hasta = Integer.parseInt(fecha
											.split("/")[2]
											+ fecha.split("/")[1]
											+ fecha.split("/")[0]);

									for (int i = 0; i < copia.size(); i++) {
										String anioIni = copia.get(i)
												.getAnioIni()
												.substring(2);
										String mesIni = "";
										mesIni = ""
												+ copia.get(i)
														.getFechaCompletaIni();
										mesIni = mesIni.substring(4, 6);
										String diaIni = copia.get(i).getDiaIni();
										int fin = Integer.parseInt(anioIni
												+ mesIni + diaIni);
										if (fin > hasta) {
											copia.remove(i);
											i--;
										}
									}
								} else {
									// Any other option resets the order to listaItems as built by
									// procesarCursor.
									listaOrden = new ArrayList<CategoriasYFichas>(
											listaItems);
								}

								if (listaOrden == null)
									listaOrden = new ArrayList<CategoriasYFichas>(
											copia);
								((AdapterCategoriasFichas) activity.visorCategoriasFichas
										.getAdapter()).setListaItemsOrden(listaOrden);
								((AdapterCategoriasFichas) activity.visorCategoriasFichas
										.getAdapter()).getFilterOrden().filter(
										"");
								activity.visorCategoriasFichas.smoothScrollToPosition(0);

								// Listener del setItem.
								activity.setItemClickListener();

							}
						});

			}
			// Places the header image for the new list before any scroll event arrives.
			procesarOnScroll();
			idiomaActualActivity = Lang.getLanguage(this);
			// Turns each item's localized month name back into a two-digit number and builds
			// "dd-mm-yyyy" for the spinner's list of event days. When a name matches no month, mes
			// keeps the value from the previous item.
			if (listaItems != null) {
				String[] fechas = new String[listaItems.size()];
				String mes = "";
				for (int i = 0; i < listaItems.size(); i++) {
					if (listaItems.get(i).getMesIni().toLowerCase()
							.equals(getString(R.string.enero).toLowerCase()))
						mes = "01";
					else if (listaItems.get(i).getMesIni().toLowerCase()
							.equals(getString(R.string.febrero).toLowerCase()))
						mes = "02";
					else if (listaItems.get(i).getMesIni().toLowerCase()
							.equals(getString(R.string.marzo).toLowerCase()))
						mes = "03";
					else if (listaItems.get(i).getMesIni().toLowerCase()
							.equals(getString(R.string.abril).toLowerCase()))
						mes = "04";
					else if (listaItems.get(i).getMesIni().toLowerCase()
							.equals(getString(R.string.mayo).toLowerCase()))
						mes = "05";
					else if (listaItems.get(i).getMesIni().toLowerCase()
							.equals(getString(R.string.junio).toLowerCase()))
						mes = "06";
					else if (listaItems.get(i).getMesIni().toLowerCase()
							.equals(getString(R.string.julio).toLowerCase()))
						mes = "07";
					else if (listaItems.get(i).getMesIni().toLowerCase()
							.equals(getString(R.string.agosto).toLowerCase()))
						mes = "08";
					else if (listaItems.get(i).getMesIni().toLowerCase()
							.equals(getString(R.string.septiembre).toLowerCase()))
						mes = "09";
					else if (listaItems.get(i).getMesIni().toLowerCase()
							.equals(getString(R.string.octubre).toLowerCase()))
						mes = "10";
					else if (listaItems.get(i).getMesIni().toLowerCase()
							.equals(getString(R.string.noviembre).toLowerCase()))
						mes = "11";
					else if (listaItems.get(i).getMesIni().toLowerCase()
							.equals(getString(R.string.diciembre).toLowerCase()))
						mes = "12";

					fechas[i] = listaItems.get(i).getDiaIni() + "-"
							+ mes + "-"
							+ listaItems.get(i).getAnioIni();
				}
				filtroSpinner.setListaDiasDeEventos(fechas);
			}
			// The reload can change the button's text, so it is set back to the ordering label, or
			// to the "any date" label for the events parent.
			if (filtroSpinner != null) //Ponemos texto en boton 2 del spinner.
				if (idPadre != -11)
					filtroSpinner.setTextoBoton2(context.getString(R.string.ordenar_filtro));
				else
					filtroSpinner.setTextoBoton2(context.getString(R.string.cualquier_fecha));

		}

	}

	/**
	 * Keeps the list's position across a reload. It saves the ListView state and the scroll
	 * offset, installs the new adapter through setScrollSource, then restores both. The spinner
	 * appears only when there are entities beyond "all". Any exception is swallowed, which leaves
	 * the list as it was.
	 */
	private void postProcesarCursor() {
		try {
			int inicioScroll = (visorCategoriasFichas != null) ? visorCategoriasFichas
					.getScrollY() : 0;
			Parcelable recyclerViewState = visorCategoriasFichas
					.onSaveInstanceState();
			setScrollSource();
			visorCategoriasFichas.onRestoreInstanceState(recyclerViewState);
			if (listaFiltros.size() > 1) {
				filtroSpinner.setItemsUno(listaFiltros);
				filtroSpinner.getView().setVisibility(View.VISIBLE);
			} else {
				filtroSpinner.getView().setVisibility(View.GONE);
			}

			visorCategoriasFichas.scrollTo(0, inicioScroll);

		} catch (Exception ex) {

		}
	}

	/**
	 * Turns the rows of the cursor into list items in one of three ways, for phones, bolsa or the
	 * rest. In each case it consumes and closes the cursor. Rows are read by column position, so
	 * the projection order must match.
	 */
	private void procesarCursor() {
		if (telefonos) {
			listaTelefonos = new ArrayList<TelefonoDeInteres>();
			// Phone rows are id, name, description and phone, in projection order.
			if (cursor.moveToFirst()) {
				do {
					listaTelefonos.add(new TelefonoDeInteres(cursor.getInt(0),
							cursor.getString(1), cursor.getString(2), cursor
									.getInt(3)));
				} while (cursor.moveToNext());
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close(); // Cerrar el cursor podría ser null, por lo que
								// hay que
								// ver si en null para evitar que lanze una
								// exception.
			}

			imagenCategoriaPadre.setImageResource(R.drawable.telefonos_interes);

		} else if (bolsa) {
			listaItems = new ArrayList<CategoriasYFichas>();
			if (cursor.moveToFirst()) {
				do {
					CategoriasYFichas categoriasYFichas = new CategoriasYFichas(
							cursor.getInt(0));
					categoriasYFichas.setDescripcion(cursor.getString(3));
					categoriasYFichas.setDescripcionCorta(cursor.getString(4));
					categoriasYFichas.setTitulo(cursor.getString(1));
					categoriasYFichas.setTipo(cursor.getString(2));
					categoriasYFichas.setIcono(cursor.getString(5));
					// The favourite column is compared as text with "0". Any value that sorts
					// after "0", such as "1", marks a favourite, and "0" itself does not.
					categoriasYFichas.setEsFavorito(cursor.getString(17)
							.compareTo("0") > 0 ? true : false);
					categoriasYFichas.setTelefono(cursor.getString(12));
					categoriasYFichas.setPrioridad(cursor.getInt(13));
					if (cursor.getString(10) != null
							&& cursor.getString(11) != null
							&& cursor.getString(10).length() > 0
							&& cursor.getString(11).length() > 0) {

						categoriasYFichas.setLatitud(cursor.getString(10));

						categoriasYFichas.setLongitud(cursor.getString(11));

					}
					if (idPadre == -11) {
						categoriasYFichas.setPadreEventos(true);

					}
					categoriasYFichas.setImagenPath(cursor.getString(16));
					// Entities come in one column separated by "⌂". Each non-empty one is added
					// once to the spinner options. Keywords may be null, which leaves an empty
					// array.
					String[] entidades = cursor.getString(14).split("⌂");
					for (String e : entidades) {
						if (!e.equals("") && !listaFiltros.contains(e))
							listaFiltros.add(e);
					}
					String[] keywords = new String[0];
					if (cursor.getString(15) != null)
						keywords = cursor.getString(15).split("⌂");

					for (int i = 0; i < entidades.length; i++) {
						entidades[i] = entidades[i];
					}

					categoriasYFichas.setEntidades(entidades);
					for (int i = 0; i < keywords.length; i++) {
						keywords[i] = keywords[i];
					}
					categoriasYFichas.setKeywords(keywords);

					// A start date of "1900-01-01" marks an item without a date, so the day, month
					// and year fields stay unset.
					if (cursor.getString(6).compareToIgnoreCase("1900-01-01") == 0) {

					} else {
						String[] inicio = cursor.getString(6).split("-");
						Calendar c = Calendar.getInstance();
						c.set(Calendar.YEAR, Integer.parseInt(inicio[0]));
						c.set(Calendar.MONTH, Integer.parseInt(inicio[1]) - 1);
						c.set(Calendar.DAY_OF_MONTH,
								Integer.parseInt(inicio[2]));
						categoriasYFichas.setAnioIni(String.valueOf(c
								.get(Calendar.YEAR)));
						String mes = "";
						// The month name is the localized string for month numbers 1 to 12. Any
						// other number leaves an empty name.
						switch (Integer.parseInt(inicio[1])) {
						case 1:
							mes = getString(R.string.enero);
							break;

						case 2:
							mes = getString(R.string.febrero);
							break;

						case 3:
							mes = getString(R.string.marzo);
							break;

						case 4:
							mes = getString(R.string.abril);
							break;

						case 5:
							mes = getString(R.string.mayo);
							break;
						case 6:
							mes = getString(R.string.junio);
							break;
						case 7:
							mes = getString(R.string.julio);
							break;

						case 8:
							mes = getString(R.string.agosto);
							break;

						case 9:
							mes = getString(R.string.septiembre);
							break;

						case 10:
							mes = getString(R.string.octubre);
							break;

						case 11:
							mes = getString(R.string.noviembre);
							break;

						case 12:
							mes = getString(R.string.diciembre);
							break;

						default:
							break;
						}
						categoriasYFichas.setMesIni(mes);
						String diaIni = String.valueOf(c
								.get(Calendar.DAY_OF_MONTH));
						// The day is padded to two digits, so day 7 becomes "07".
						if (Integer.parseInt(diaIni) < 10)
							diaIni = "0" + diaIni;
						categoriasYFichas.setDiaIni(diaIni);

					}

					// An item is kept only if at least one of its commerce locations lies within
					// Config.DISTANCIA_PROMOCIONES_CERCANAS of the fix. The loop stops at the
					// first match and takes that location's coordinates for the item.
					if (promocionesCercanas) {

						String[] projection = { "latitud",
								"longitud", "nombre" };
						Cursor res = getContentResolver()
								.query(AstorgaDeCercaContract.FichasFichas
										.buildPromocionesComercioUri(
												categoriasYFichas.getId(),
												Lang.getLanguage(this)),
										projection, null, null, null);
						if (res.moveToFirst()) {
							do {
								double latitud = res.getDouble(0);
								double longitud = res.getDouble(1);
								float[] distancia = new float[1];

								Location.distanceBetween(latitud, longitud,
										ultimaLocalizacion.getLatitude(),
										ultimaLocalizacion.getLongitude(),
										distancia);
								if (distancia[0] <= Config.DISTANCIA_PROMOCIONES_CERCANAS) {
									categoriasYFichas.setLatitud(latitud + "");
									categoriasYFichas
											.setLongitud(longitud + "");
									categoriasYFichas.setTipo("PROMOCION");
									// Skips a row only when it repeats the id of the item added
									// just before. Duplicates that are not next to each other
									// remain: ids 4, 4, 7, 4 give 4, 7, 4.
									if (listaItems.size() > 0) {
										if (listaItems
												.get(listaItems.size() - 1)
												.getId() != categoriasYFichas
												.getId())
											listaItems.add(categoriasYFichas);
									} else {
										listaItems.add(categoriasYFichas);
									}

									break;
								}
							} while (res.moveToNext());
						}
						res.close();
					} else {
						if (listaItems.size() > 0) {
							if (listaItems.get(listaItems.size() - 1).getId() != categoriasYFichas
									.getId())
								listaItems.add(categoriasYFichas);
						} else {
							listaItems.add(categoriasYFichas);
						}

					}
				} while (cursor.moveToNext());

			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close(); // Cerrar el cursor podría ser null, por lo que
								// hay que
								// ver si en null para evitar que lanze una
								// exception.
			}

			// Bolsa lists have no event sections, so the spinner is told not to show date options.
			imagenCategoriaPadre.setImageResource(R.drawable.fondo_bolsa);
			filtroSpinner.setEventos(false);
		} else {
			listaItems = new ArrayList<CategoriasYFichas>();

			String[] proyection = { "_id",
					"categoria_id",
					"FICHA_ID" };
		
			Cursor res = getContentResolver().query(
					AstorgaDeCercaContract.CategoriasFichas.buildIdUri("512",
							idPadre + ""), proyection, null, null, null);
		
			if (res.moveToNext())
				while (res.moveToNext()) {

				}
			res.close();
			// Item cursor columns are read by position. 0 is id, 1 is name, 2 is type, 3 is
			// description, 4 is short description, 5 is icon, 6 and 7 are start date and hour, 8
			// and 9 are end date and hour, 10 and 11 are latitude and longitude, 12 is phone, 13 is
			// priority, 14 is entities, 15 is keywords, 16 is image and 17 is the favourite flag.
			if (cursor.moveToFirst()) {
				do {
					// Rows of type "detalle" are not shown as list items.
					if (!cursor.getString(2).equals("detalle")) {
						CategoriasYFichas categoriasYFichas = new CategoriasYFichas(
								cursor.getInt(0));
						String[] projDetalles = { "ficha_detalle_id",
								"tipo", "nombre" };
						Cursor resDetalles = getContentResolver()
								.query(AstorgaDeCercaContract.FichasDetalles
										.buildFichasDetallesDeFichaIdioma(
												cursor.getInt(0),
												Lang.getLanguage(this)),
										projDetalles, null, null, null);
						if (resDetalles.moveToFirst()) {
							do {
								// An item is featured in this category when one of its details has
								// the type "destacada" and a name that parses to idPadre. The &&
								// stops the parse from running on details of other types.
								if (resDetalles.getString(1).toLowerCase()
										.trim().equals("destacada")
										&& idPadre == Integer.parseInt(resDetalles
												.getString(2))) {
									categoriasYFichas.setDestacado(true);
									break;
								}

							} while (resDetalles.moveToNext());
						}
						resDetalles.close();
						categoriasYFichas.setDescripcion(cursor.getString(3));
						categoriasYFichas.setDescripcionCorta(cursor.getString(4));
						categoriasYFichas.setTitulo(cursor.getString(1));
						categoriasYFichas.setTipo(cursor.getString(2));
						categoriasYFichas.setIcono(cursor.getString(5));
						categoriasYFichas.setPrioridad(cursor.getInt(13));
						categoriasYFichas.setEsFavorito(cursor.getString(17)
								.compareTo("0") > 0 ? true : false);
						categoriasYFichas.setTelefono(cursor.getString(12));
						categoriasYFichas.setHoraIni(cursor.getString(7));
						categoriasYFichas.setHoraFin(cursor.getString(9));
						if (cursor.getString(10) != null
								&& cursor.getString(11) != null
								&& cursor.getString(10).length() > 0
								&& cursor.getString(11).length() > 0) {

							categoriasYFichas.setLatitud(cursor.getString(10));

							categoriasYFichas.setLongitud(cursor.getString(11));

						}
						if (idPadre == -11) {
							categoriasYFichas.setPadreEventos(true);

						}
						categoriasYFichas.setImagenPath(cursor.getString(16));
						String[] entidades = cursor.getString(14).split("⌂");
						for (String e : entidades) {
							if (!e.equals("") && !listaFiltros.contains(e))
								listaFiltros.add(e);
						}
						String[] keywords = new String[0];
						if (cursor.getString(15) != null)
							keywords = cursor.getString(15).split("⌂");

						for (int i = 0; i < entidades.length; i++) {
							entidades[i] = entidades[i];
						}

						categoriasYFichas.setEntidades(entidades);
						for (int i = 0; i < keywords.length; i++) {
							keywords[i] = keywords[i];
						}
						categoriasYFichas.setKeywords(keywords);

						if (cursor.getString(6).compareToIgnoreCase("1900-01-01") == 0) {

						} else {
							String[] inicio = cursor.getString(6).split("-");
							Calendar c = Calendar.getInstance();
							c.set(Calendar.YEAR, Integer.parseInt(inicio[0]));
							c.set(Calendar.MONTH, Integer.parseInt(inicio[1]) - 1);
							c.set(Calendar.DAY_OF_MONTH,
									Integer.parseInt(inicio[2]));
							// The date parts "yyyy", "mm" and "dd" are joined into the integer
							// yyyymmdd, which the sorts compare directly and the date filters cut
							// into pieces.
							categoriasYFichas.setFechaCompletaIni(Integer
									.parseInt(""
											+ (inicio[0] + inicio[1] + inicio[2])));
							categoriasYFichas.setAnioIni(String.valueOf(c
									.get(Calendar.YEAR)));
							categoriasYFichas
									.setMesIni(Util.getMesEnTexto(this,
                                            Integer.parseInt(inicio[1])));
							String diaIni = String.valueOf(c
									.get(Calendar.DAY_OF_MONTH));
							if (Integer.parseInt(diaIni) < 10)
								diaIni = "0" + diaIni;
							categoriasYFichas.setDiaIni(diaIni);

						}
						if (cursor.getString(8).compareToIgnoreCase("1900-01-01") == 0) {

						} else {
							String[] fin = cursor.getString(8).split("-");
							Calendar c = Calendar.getInstance();
							c.set(Calendar.YEAR, Integer.parseInt(fin[0]));
							c.set(Calendar.MONTH, Integer.parseInt(fin[1]) - 1);
							c.set(Calendar.DAY_OF_MONTH,
									Integer.parseInt(fin[2]));
							categoriasYFichas.setFechaCompletaFin(Integer
									.parseInt(""
											+ (fin[0] + fin[1] + fin[2])));
							categoriasYFichas.setAnioFin(String.valueOf(c
									.get(Calendar.YEAR)));
							categoriasYFichas
									.setMesFin(Util.getMesEnTexto(this,
                                            Integer.parseInt(fin[1])));
							categoriasYFichas.setDiaFin(String.valueOf(c
									.get(Calendar.DAY_OF_MONTH)));

						}
						// Inside an events list, single-day events get rank 1 and events whose end
						// date differs from the start date get rank 3. With the header rows at 0
						// and 2, the sort below gives: "don't miss" header, single-day events,
						// "events of interest" header, multi-day events.
						if (categoriasYFichas.getTipo() != null
								&& categoriaPadre != null) {
							if (categoriasYFichas
									.getTipo()
									.toLowerCase()
									.equals(getString(R.string.evento)
											.toLowerCase())
									|| categoriaPadre.getId() == -11) {

								// 3: eventos de varios dias, 1: eventos de un
								// solo dia
								if (categoriasYFichas.getFechaCompletaFin() != categoriasYFichas
										.getFechaCompletaIni()) {
									categoriasYFichas
											.setOrdenacionEnLista(3);
								} else {
									categoriasYFichas
											.setOrdenacionEnLista(1);
								}

							}
						}

						// Same distance rule and duplicate check as in the bolsa branch above.
						if (promocionesCercanas) {

							String[] projection = { "latitud",
									"longitud", "nombre" };
							Cursor res2 = getContentResolver()
									.query(AstorgaDeCercaContract.FichasFichas
											.buildPromocionesComercioUri(
													categoriasYFichas.getId(),
													Lang.getLanguage(this)),
											projection, null, null, null);
							if (res2.moveToFirst()) {
								do {
									double latitud = res2.getDouble(0);
									double longitud = res2.getDouble(1);
									float[] distancia = new float[1];

									Location
											.distanceBetween(latitud, longitud,
													ultimaLocalizacion
															.getLatitude(),
													ultimaLocalizacion
															.getLongitude(),
													distancia);
									if (distancia[0] <= Config.DISTANCIA_PROMOCIONES_CERCANAS) {
										categoriasYFichas.setLatitud(latitud
												+ "");
										categoriasYFichas.setLongitud(longitud
												+ "");
										categoriasYFichas.setTipo("PROMOCION");
										if (listaItems.size() > 0) {
											if (listaItems.get(
													listaItems.size() - 1)
													.getId() != categoriasYFichas
													.getId())
												listaItems
														.add(categoriasYFichas);
										} else {
											listaItems.add(categoriasYFichas);
										}

										break;
									}
								} while (res2.moveToNext());
							}
							res2.close();
						} else {
							if (listaItems.size() > 0) {
								if (listaItems.get(listaItems.size() - 1)
										.getId() != categoriasYFichas.getId())
									listaItems.add(categoriasYFichas);
							} else {
								listaItems.add(categoriasYFichas);
							}

						}
					}
				} while (cursor.moveToNext());

			}
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			// Closes the nearby promotions progress dialog once the rows are processed.
			if (progressDialog != null)
				progressDialog.dismiss();
			if (categoriaPadre != null) {
				// True only if every item's type matches the localized "evento" string. An empty
				// list leaves it true, so a category with no items still gets the two header rows.
				Boolean every = true;
				for (int i = 0; i < listaItems.size(); i++) {
					if (!listaItems.get(i).getTipo().toLowerCase()
							.equals(getString(R.string.evento).toLowerCase()))
						every = false;
				}
				if (categoriaPadre.getId() == -11 || every) {
					// Cabeceras de la lista de eventos
					CategoriasYFichas c = new CategoriasYFichas(-1);
					c.setDescripcion(context.getString(R.string.no_te_pierdas));
					c.setOrdenacionEnLista(0);
					listaItems.add(c);
					CategoriasYFichas c2 = new CategoriasYFichas(-1);
					c2.setDescripcion(context.getString(R.string.eventos_de_interes));
					c2.setOrdenacionEnLista(2);
					listaItems.add(c2);
					filtroSpinner.setEventos(true);

					// Orders by section rank, then higher prioridad first, then earlier start
					// date, then earlier start time. The time "HH:mm" becomes an integer, so
					// "09:30" gives 930. Headers have distinct ranks, so they are never compared
					// by time.
					Collections.sort(listaItems, new Comparator<CategoriasYFichas>() {

						@Override
						public int compare(CategoriasYFichas arg0, CategoriasYFichas arg1) {
							int c = arg0.getOrdenacionEnLista()
									- arg1.getOrdenacionEnLista();
							if (c == 0) {
								c = arg1.getPrioridad() - arg0.getPrioridad();
							}
							if (c == 0) {
								int inicialA = arg0.getFechaCompletaIni();
								int inicialB = arg1.getFechaCompletaIni();
								c = inicialA - inicialB;
							}
							if (c == 0) {
								int horaA = Integer.parseInt(arg0.getHoraIni()
										.split(":")[0]
										+ arg0.getHoraIni().split(":")[1]);
								int horaB = Integer.parseInt(arg1.getHoraIni()
										.split(":")[0]
										+ arg1.getHoraIni().split(":")[1]);
								c = horaA - horaB;

							}
							return c;
						}
					});

					if (cursor != null && !cursor.isClosed()) {
						cursor.close(); // Cerrar el cursor podría ser null, por
										// lo que
										// hay que
										// ver si en null para evitar que lanze
										// una
										// exception.
					}

				} else {
					filtroSpinner.setEventos(false);

				}

			} else {
				filtroSpinner.setEventos(false);

			}
		}
	}

	/**
	 * The first case that matches wins, and a parent category id overrides every flag. When
	 * nothing matches, the bar is rebuilt and null is returned, and setLocale then skips all row
	 * processing.
	 */
	private Cursor getCursor() {
		Cursor c = null;
		if (idPadre != -1)
			c = getCursorIDPadre(idPadre);
		else if (filtro != null && filtro.length() > 0)
			c = getCursorFiltro(filtro);
		else if (favoritos)
			c = getCursorFavoritos();
		else if (concursos)
			c = getCursorConcursos();
		else if (encustas)
			c = getCursorEncuestas();
		else if (promocionesCercanas)
			c = getCursorPromocionesCercanas();
		else if (promociones)
			c = getCursorPromociones();
		else if (telefonos)
			c = getCursorTelefonos();
		else if (bolsa)
			c = getCursorMiBolsa();
		else
			BarraInicializer.initBarra(
					(LinearLayout) findViewById(R.id.action_bar), menu, null,
					this, null);
		return c;
	}

	/**
	 * Phone numbers are returned in ascending prioridad, with id, name, description and phone in
	 * that column order as procesarCursor expects.
	 */
	public Cursor getCursorTelefonos() {

		String[] projection = { "ficha_id",
				"nombre", "descripcion",
				"telefono" };

		return getContentResolver()
				.query(AstorgaDeCercaContract.Fichas.buildFichaTelefonosInteres(
						Lang.getLanguage(this)), projection, null,
						null, "prioridad");

	}

	/**
	 * Uses the shared item columns, so bolsa rows have the same positions as other item lists.
	 */
	public Cursor getCursorMiBolsa() {

		String[] projection = AstorgaDeCercaContract.Fichas.COLUMNAS_ITEMS;

		return getContentResolver()
				.query(AstorgaDeCercaContract.Fichas.buildFichaMiBolsa(Lang
						.getLanguage(this)), projection, null, null,
						"prioridad");

	}

	private void setScrollSource() {
		// The height read here is negative for MATCH_PARENT or WRAP_CONTENT, so it is clamped to
		// 0. A 0-height container, as set in onCreate for lists with no parent, also gives 0.
		altoFalso = contenedorImagen.getLayoutParams().height;

		altoFalso = altoFalso < 0 ? 0 : altoFalso;
		// For the events parent, the list starts below the bar and the filter row, and altoFalso
		// is lowered by the same amount so the adapter's padding does not count that space twice.
		if (idPadre == -11) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) visorCategoriasFichas.getLayoutParams();
            lp.topMargin = (int) (getResources().getDimension(R.dimen.alto_barra) + getResources().getDimension(R.dimen.alto_fila_lista_filtro));
            altoFalso -= (int) (getResources().getDimension(R.dimen.alto_barra) + getResources().getDimension(R.dimen.alto_fila_lista_filtro));
            visorCategoriasFichas.setLayoutParams(lp);
		}
		if (telefonos) {
			if (listaTelefonos.size() > 0) {
				visorCategoriasFichas.setAdapter(new AdapterTelefonosInteres(
						this, 0,altoFalso, listaTelefonos));

				setItemClickListener();// Ponemos el listener para cada item
										// cada vez que se renueve el adaptador
										// del listView
			} else {
				textNoHayelementos.setVisibility(View.VISIBLE);
			}

		} else {
			// An empty list shows the "no elements" text and keeps the old adapter.
			if (listaItems.size() > 0) {
				visorCategoriasFichas.setAdapter(new AdapterCategoriasFichas(
						this, altoFalso, favoritos, listaItems));
				final String[] medias = new String[listaItems.size()];

				if (idPadre == -11) {
					// Both header indexes start at -1 here. procesarOnScroll searches listaItems
					// again on each call and sets them to the actual positions.
					posicionesCabeceras = new int[2];
					posicionesCabeceras[0] = -1;
					posicionesCabeceras[1] = -1;
				}
				for (int i = 0; i < listaItems.size(); i++) {
					medias[i] = listaItems.get(i).getIcono();
					if (idPadre == -11 && listaItems.get(i).getId() == -1) {
						if (posicionesCabeceras[0] != -1)
							posicionesCabeceras[0] = i;
						else
							posicionesCabeceras[1] = i;
					}
				}

				// Asks SyncService to fetch every item's icon (tipo 4), one slot per list
				// position. The end listener is static on SyncService, so it reloads the images of
				// whichever screen set it last.
				Intent mServiceIntent = new Intent(this, SyncService.class);
				Bundle b = new Bundle();
				b.putInt("tipo", 4);
				b.putStringArray("array_medias", medias);
				final CategoriasFichasFiltroActivity ca = this;
				SyncService.setSyncEndListener(terminado -> ca.runOnUiThread(new Runnable() {
					public void run() {
						if (terminado)
							ca.recargarImagenes();
					}
				}));
				mServiceIntent.putExtras(b);
				startService(mServiceIntent);
				this.setScrollLlevameListener();

				this.setItemClickListener();// Ponemos el listener para cada
											// item cada vez que se renueve el
											// adaptador del listView

			} else {
				textNoHayelementos.setVisibility(View.VISIBLE);
			}
		}

	}

	private void setScrollLlevameListener() {

	}

	/**
	 * Moves the header image at half the scroll speed. The scroll offset is estimated as the first
	 * child's hidden part plus the first visible position times that child's height, which assumes
	 * rows of equal height. For example, with first position 0 and child top -40, the offset is 40
	 * and the top margin becomes -20.
	 */
	private void procesarOnScroll() {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contenedorImagen
				.getLayoutParams();
		float altura = contenedorImagen.getLayoutParams().height;
		float alturaMinimo = getResources().getDimension(R.dimen.alto_filtro);
		// The container height is raised to at least the filter height. Once the first row has
		// left the screen, the extra height above that minimum, less one row, is added to the
		// offset.
		altura = (altura >= alturaMinimo) ? altura
				: alturaMinimo;
		View c = visorCategoriasFichas.getChildAt(0);
		int factorDesplazamiento = 0;
		if (c != null) {// Si el hijo no apunto a ninguna vista(null) ,
						// provocaría error null pointer exception
			int scrolY = -c.getTop()
					+ visorCategoriasFichas.getFirstVisiblePosition()
					* c.getHeight();
			float porcentajeDesplazamiento;
			if (visorCategoriasFichas.getFirstVisiblePosition() > 0) {

				porcentajeDesplazamiento = Math.round(altura - alturaMinimo
						- c.getHeight());
			} else {
				porcentajeDesplazamiento = 0;
			}
			factorDesplazamiento = (int) porcentajeDesplazamiento + scrolY;
		}
		// For the events parent, the header rows are looked up by their localized descriptions, so
		// the indexes follow the list after sorting and filtering. A header that is not found is
		// set to -1.
		if (idPadre == -11) {
			if (visorCategoriasFichas.getAdapter() != null) {
				ArrayList<CategoriasYFichas> copia = new ArrayList<CategoriasYFichas>(
						listaItems);

				boolean encontrado = false;
				boolean encontrado2 = false;

				for (int i = 0; i < copia.size(); i++) {
					if (copia.get(i).getId() == -1
							&& copia.get(i).getDescripcion()
									.equals(getString(R.string.eventos_de_interes))) {
						encontrado2 = true;
						posicionesCabeceras[1] = i;
						if (encontrado != true) {
							encontrado2 = true;
							continue;
						}
					} else if (copia.get(i).getId() == -1
							&& copia.get(i).getDescripcion()
									.equals(getString(R.string.no_te_pierdas))) {
						encontrado = true;
						posicionesCabeceras[0] = i;
						if (encontrado2 != true) {
							encontrado = true;
							continue;
						}

					}
					if (encontrado && encontrado2)
						break;
				}

				if (!encontrado2)
					posicionesCabeceras[1] = -1;
				if (!encontrado)
					posicionesCabeceras[0] = -1;

				// Past the second row, the sticky title shows the "events of interest" header once
				// that header has scrolled away, and otherwise the text of the first row. In this
				// branch the image margin is not changed.
				if (visorCategoriasFichas.getFirstVisiblePosition() > 1) {
					cabeceraNoTePierdas.setVisibility(View.VISIBLE);

					if ((visorCategoriasFichas.getFirstVisiblePosition() - 1) >= posicionesCabeceras[1]) {
						if (posicionesCabeceras[1] != -1)
							cabeceraNoTePierdas.setText(copia.get(
									posicionesCabeceras[1]).getDescripcion());
					} else {
						cabeceraNoTePierdas.setText(copia.get(0)
								.getDescripcion());
					}
				} else if (visorCategoriasFichas.getFirstVisiblePosition() == 1) {
					if (visorCategoriasFichas.getFirstVisiblePosition() <= (int) (getResources()
							.getDimension(R.dimen.alto_barra) + getResources()
							.getDimension(R.dimen.alto_fila_lista_filtro))) {

						cabeceraNoTePierdas.setVisibility(View.VISIBLE);
						if ((visorCategoriasFichas.getFirstVisiblePosition() - 1) >= posicionesCabeceras[1]) {
							if (posicionesCabeceras[1] != -1)
								cabeceraNoTePierdas.setText(copia.get(
										posicionesCabeceras[1])
										.getDescripcion());

						} else
							cabeceraNoTePierdas.setText(copia.get(0)
									.getDescripcion());
					} else {
						cabeceraNoTePierdas.setVisibility(View.GONE);

						lp.topMargin = Math.round(-(float) factorDesplazamiento / 2);
					}
				} else {
					cabeceraNoTePierdas.setVisibility(View.GONE);

					lp.topMargin = Math
							.round(-(float) factorDesplazamiento / 2);
				}
			}

		} else {
			lp.topMargin = Math.round(-(float) factorDesplazamiento / 2);
		}
		contenedorImagen.setLayoutParams(lp);
	}

	/**
	 * Package-private and final. setScrollSource and the order listener call it again after each
	 * change of adapter. Each tap clears Config.puedeClick first, so repeated taps do nothing
	 * until onResume or the back handling allows clicks again.
	 */
	final void setItemClickListener() {

		if (telefonos) {
			final CategoriasFichasFiltroActivity c = this;
			visorCategoriasFichas
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						public void onItemClick(AdapterView<?> parent,
								View view, final int position, long id) {
							// The list has one row before the numbers: position p is index p - 1, and 0 is ignored.
							if (Config.puedeClick && position > 0) {
								Config.puedeClick = false;
								// Asks for confirmation with the entry's name, then opens the
								// dialer with a "tel:" URI. Nothing is called directly.
								AlertDialog.Builder builder = new AlertDialog.Builder(c.context);
								builder.setMessage(c.context.getString(R.string.mensaje_dialogo_llamada)	+ " " + c.listaTelefonos.get(position - 1).getNombre() + " ?");
								builder.setPositiveButton(c.getString(R.string.llamar),new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog,	int which) {
																dialog.dismiss();
																Intent intent = new Intent(
																		Intent.ACTION_DIAL);
																intent.setData(Uri
																		.parse("tel:"
																				+ ((TelefonoDeInteres) (c.visorCategoriasFichas.getAdapter().getItem(position - 1)))
																						.getTelefono()));
																c.startActivity(intent);
															}
														});
								builder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog,	int which) {
																dialog.dismiss();

															}
														});
								builder.show();
							}

						}
					});

		} else {
			final CategoriasFichasFiltroActivity activity = this;
			visorCategoriasFichas
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent,
								View view, final int position, long id) {
							// Uses the adapter's getItem, so the position matches the list as
							// filtered or reordered. Items whose type is "CATEGORIA", in any case,
							// open a new instance of this screen for that category. Anything else
							// opens the detail screen.
							if (Config.puedeClick) {
								Config.puedeClick = false;

								CategoriasYFichas c = ((AdapterCategoriasFichas) activity.visorCategoriasFichas
												.getAdapter()).getItem(position);
								if (c != null) {
									boolean esCategoria = false;
									if (c.getTipo().toUpperCase().compareTo("CATEGORIA") == 0)
										esCategoria = true;

									if (esCategoria) {

										Intent i = new Intent(activity,
												CategoriasFichasFiltroActivity.class);
										Bundle b = new Bundle();
										// The child category screen receives every origin key that
										// applies: this category, the favourites flag and the text
										// filter. These set its title and its promotions lookup.
										if (activity.idPadre != -1)
											b.putInt(ID_PADRE_PADRE_TAG,
													activity.idPadre);
										if (activity.favoritos)
											b.putBoolean(
													CATEGORIA_PADRE_FAVORITOS_TAG,
													favoritos);
										if (activity.filtro != null)
											b.putString(
													CATEGORIA_PADRE_FILTRO_TAG,
													filtro);
										b.putInt(ID_PADRE_TAG, c.getId());
										i.putExtras(b);
										activity.startActivity(i);
									} else {
										Intent i = new Intent(activity,
												DetallesFichaActivity.class);
										Bundle b = new Bundle();
										// The detail screen gets the item id and one origin extra.
										// The first match wins in this order: parent category,
										// favourites, contests, surveys, nearby promotions,
										// promotions (which carries the item id), and text filter.
										b.putInt("ficha",
												c.getId());
										if (activity.idPadre != -1)
											b.putInt(ID_PADRE_PADRE_TAG,
													activity.idPadre);
										else if (activity.favoritos)
											b.putBoolean(
													CATEGORIA_PADRE_FAVORITOS_TAG,
													favoritos);
										else if (activity.concursos)
											b.putBoolean(
													"categoria_padre_concursos",
													concursos);
										else if (activity.encustas)
											b.putBoolean(
													"categoria_padre_encuestas",
													encustas);
										else if (activity.promocionesCercanas)
											b.putBoolean(
													"categoria_padre_promociones_cercanas",
													promocionesCercanas);
										else if (activity.promociones)
											b.putInt(
													"categoria_padre_promociones",
													idPadreDelPadre);
										else if (activity.filtro != null)
											b.putString(
													CATEGORIA_PADRE_FILTRO_TAG,
													filtro);
										i.putExtras(b);
										activity.startActivity(i);

									}
								}
							}
						}
					});

		}
	}

	/**
	 * Makes the bolsa legend visible and gives its six labels the app's normal typeface and light
	 * grey text.
	 */
	private void crearLeyenda() {
		findViewById(R.id.linear_leyenda).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.txt_leyenda_alza))
				.setTypeface(Typefaces.getNormalTypeface());
		((TextView) findViewById(R.id.txt_leyenda_alza)).setTextColor(getResources()
						.getColor(R.color.gris_claro));
		((TextView) findViewById(R.id.txt_leyenda_estable))
				.setTypeface(Typefaces.getNormalTypeface());
		((TextView) findViewById(R.id.txt_leyenda_estable))
				.setTextColor(getResources().getColor(R.color.gris_claro));
		((TextView) findViewById(R.id.txt_leyenda_baja))
				.setTypeface(Typefaces.getNormalTypeface());
		((TextView) findViewById(R.id.txt_leyenda_baja)).setTextColor(getResources()
						.getColor(R.color.gris_claro));
		((TextView) findViewById(R.id.txt_leyenda_rojo))
				.setTypeface(Typefaces.getNormalTypeface());
		((TextView) findViewById(R.id.txt_leyenda_rojo)).setTextColor(getResources()
						.getColor(R.color.gris_claro));
		((TextView) findViewById(R.id.txt_leyenda_naranja))
				.setTypeface(Typefaces.getNormalTypeface());
		((TextView) findViewById(R.id.txt_leyenda_naranja))
				.setTextColor(getResources().getColor(R.color.gris_claro));
		((TextView) findViewById(R.id.txt_leyenda_verde))
				.setTypeface(Typefaces.getNormalTypeface());
		((TextView) findViewById(R.id.txt_leyenda_verde)).setTextColor(getResources()
						.getColor(R.color.gris_claro));
	}
}
