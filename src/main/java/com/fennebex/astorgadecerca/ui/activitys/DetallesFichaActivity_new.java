/*
 * Shows the detail screen of one ficha, read by id from the app's content provider or, for a few
 * custom entries, filled from fixed values. The ficha is drawn as a header, a pager with an image
 * page and an optional contact page, rows of action buttons and a list of related fichas. onCreate
 * runs init, setLocale (which loads the ficha through cargarDatos), obtenerGaleria and
 * prepararBotones in that order, and each later step reads the ficha and gallery id that earlier
 * ones leave in fields. Buttons come from aniadirBoton; each bottom-bar button gets a twin in a
 * fake bar, which the scroll listener swaps in as the header fades out. The reminder button
 * schedules or cancels an AlarmManager broadcast and mirrors that state in the shared preference
 * alarma_<id>. Route and share clicks hand a statistic to SyncService.
 */
package com.fennebex.astorgadecerca.ui.activitys;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fennebex.astorgadecerca.Config;
import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract;
import com.fennebex.astorgadecerca.recivers.ReciverAlarmEvento;
import com.fennebex.astorgadecerca.services.SyncService;
import com.fennebex.astorgadecerca.ui.fragment.FragmentGaleria;
import com.fennebex.astorgadecerca.ui.fragment.FragmentInfo;
import com.fennebex.astorgadecerca.ui.menu_base.MultipleSlidingPaneLayout;
import com.fennebex.astorgadecerca.util.BarraInicializer;
import com.fennebex.astorgadecerca.util.DateTime;
import com.fennebex.astorgadecerca.util.DatosFicha;
import com.fennebex.astorgadecerca.util.Estadistica;
import com.fennebex.astorgadecerca.util.Lang;
import com.fennebex.astorgadecerca.util.MediaManager;
import com.fennebex.astorgadecerca.util.MenuInicializer;
import com.fennebex.astorgadecerca.util.Typefaces;
import com.fennebex.astorgadecerca.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Actividad encargada de mostrar los detalles de una ficha para todos los dispositivos si se añade el valor tipo_ficha_custom
 * se convertira en ficha custom para las apps diferentes a AstorgaDeCerca
 */

public class DetallesFichaActivity_new extends AppCompatActivity implements TieneIdioma{

	/*
		 Datos de Ficha
	 */
	private DatosFicha ficha;
	/**
	 * Image URLs for this ficha: the ficha's own image always comes first, followed by the image
	 * URLs of its first gallery; rebuilt by obtenerGaleria, and its size sets the pager's
	 * offscreen limit.
	 */
	ArrayList<String> imagenesGaleriaTotal;
	/**
	 * Id of the ficha's first gallery as read in obtenerGaleria; it keeps the int default 0 when
	 * the ficha has none and is later passed to the gallery fragment and to the gallery activity.
	 */
	private int idGaleria;

	/*
		Views
	 */
	private MultipleSlidingPaneLayout menu;
	private LinearLayout barra;
	private ScrollView scrollView;
	/**
	 * The bottom button bar exists twice: the real one scrolls with the content, and the fake
	 * copy, filled in parallel by aniadirBoton, is shown instead once the header has scrolled
	 * away.
	 */
	private LinearLayout contenedorBotoneraSuperior, contenedorBotoneraInferior, contenedorBotoneraInferiorFalso;
	/**
	 * cabeceraFalsa fades in while cabecera fades out; both show the same title texts, set in
	 * setLocale.
	 */
	private View cabecera, cabeceraFalsa;
	private TextView nombreAux, subnombreAux;
	/**
	 * These arrows use their alpha as an enabled flag: 1 means clickable and 0.25 means disabled.
	 */
	private View botonAnterior, botonSiguiente;
	private ViewPager viewPager;
	private TextView nombre, subnombre, descripcion;
	/**
	 * Bell image of the reminder button; it stays null until aniadirBoton adds that button, and
	 * clickAvisame and prepararBotones swap its drawable to show whether an alarm is set.
	 */
	ImageView imageViewMoradoCampana = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// Media space is released with the largest possible limit before the layout is set; an
			// exception from either call leads to finish().
			MediaManager.liberarEspacio(Long.MAX_VALUE);

			setContentView(R.layout.activity_ficha_new);
		}catch (Exception e){
			finish();
		}

		// Kept globally so that code running later, such as the statistics intents and the
		// language check in the share button, can reach the current activity.
		Config.actividadActual = this;
		// Order matters: init finds the views that setLocale fills, setLocale loads ficha through
		// cargarDatos, obtenerGaleria needs ficha, and prepararBotones uses the idGaleria that
		// obtenerGaleria sets.
		init();

		setLocale();

		obtenerGaleria();

		// añadir botones de la botonera
		prepararBotones();
	}

	/**
	 * Obtiene las vistas de la actividad y configura sus listeners.
	 */
	private void init(){
		menu = (MultipleSlidingPaneLayout) findViewById(R.id.sliding_panels);
		MenuInicializer.initMenu(menu, DetallesFichaActivity_new.this);
		barra = (LinearLayout) findViewById(R.id.action_bar);
		// The bar starts with a blank title; setLocale replaces it with the passed title or the
		// subtitle.
		BarraInicializer.initBarra(barra, menu, " ", DetallesFichaActivity_new.this, null);

		scrollView = (ScrollView) findViewById(R.id.scroll_general);
		// The listener reads views that are assigned further down in init; it only runs on later
		// scroll events, after those fields are set.
		scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
			int y = scrollView.getScrollY();
			// alto is 130dp converted to pixels. Example with alto = 260 (density 2): at y = 65
			// the header alpha is 100 - 6500/130 = 50%, the pager gets 100 - 6500/65 = 0% and the
			// fake header stays at 0; at y = 195 the fake header gets (75 - 50) * 2 = 50%, and at
			// y = 260 it reaches 100%.
			int alto = (int) Util.dpToPixel(130.0F, DetallesFichaActivity_new.this);
			int opacidadCabecera = 100 - (y*100)/(alto/2);
			int opacidadViewPager = 100 - (y*100)/(alto/4);
			int opacidadCabeceraFalsa = y*100/alto;
			// The fake header stays hidden for the first half of alto, then the second half is
			// mapped linearly onto 0..100.
			if (opacidadCabeceraFalsa < 50){
				opacidadCabeceraFalsa = 0;
			}else{
				opacidadCabeceraFalsa = (opacidadCabeceraFalsa-50)*2;
			}

			cabecera.setAlpha((float)opacidadCabecera/(float)100);
			viewPager.setAlpha((float)opacidadViewPager/(float)100);
			contenedorBotoneraSuperior.setAlpha((float)opacidadViewPager/(float)100);
			cabeceraFalsa.setAlpha((float)opacidadCabeceraFalsa/(float)100);

			// Once the scroll reaches alto the real bottom bar is hidden and its fake twin shown,
			// so the same buttons stay on screen.
			if (y >= alto){
				contenedorBotoneraInferior.setVisibility(View.INVISIBLE);
				contenedorBotoneraInferiorFalso.setVisibility(View.VISIBLE);
			}else{
				contenedorBotoneraInferior.setVisibility(View.VISIBLE);
				contenedorBotoneraInferiorFalso.setVisibility(View.INVISIBLE);
			}

		});

		contenedorBotoneraSuperior = (LinearLayout) findViewById(R.id.contenedor_botonera_superior);
		contenedorBotoneraInferior = (LinearLayout) findViewById(R.id.contenedor_botonera_inferior);
		contenedorBotoneraInferiorFalso = (LinearLayout) findViewById(R.id.contenedor_botonera_inferior_falso);
		cabecera = findViewById(R.id.cabecera);
		cabeceraFalsa = findViewById(R.id.cabecera_falsa);
		nombreAux = (TextView) findViewById(R.id.nombre_aux);
		subnombreAux = (TextView) findViewById(R.id.subnombre_aux);
		botonAnterior = findViewById(R.id.boton_anterior);
		botonSiguiente = findViewById(R.id.boton_siguiente);

		viewPager = (ViewPager) findViewById(R.id.viewpager);

		nombre = (TextView) findViewById(R.id.nombre);
		subnombre = (TextView) findViewById(R.id.subnombre);
		descripcion = (TextView) findViewById(R.id.descripcion);

		nombreAux.setTypeface(Typefaces.getHelveticaCnThTypeface());
		subnombreAux.setTypeface(Typefaces.getHelveticaCnThTypeface());
		nombre.setTypeface(Typefaces.getHelveticaCnThTypeface());
		subnombre.setTypeface(Typefaces.getHelveticaCnThTypeface());
		descripcion.setTypeface(Typefaces.getHelveticaCnThTypeface());

		// Boton anterior y siguiente
		botonAnterior.setOnClickListener((v) -> {
			// A click only acts when the arrow is fully opaque; onPageSelected and prepararBotones
			// dim it to 0.25 to disable it.
			if (botonAnterior.getAlpha() == 1){
				viewPager.setCurrentItem(0,true);
			}
		});
		// Page 0 is shown first, so only the next arrow starts enabled.
		botonSiguiente.setAlpha(1);
		botonSiguiente.setOnClickListener((v) -> {
			if (botonSiguiente.getAlpha() == 1){
				viewPager.setCurrentItem(1,true);
			}
		});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Page 0 is the image page and page 1 the info page; the arrow that points at the
				// current page is dimmed.
				if (position == 0){
					botonAnterior.setAlpha(0.25f);
					botonSiguiente.setAlpha(1f);
				}else{
					botonAnterior.setAlpha(1f);
					botonSiguiente.setAlpha(0.25f);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Obtiene la galeria de la ficha.
	 */
	private void obtenerGaleria(){
		// The ficha's own image is always entry 0, so the list is never empty when the adapter
		// reads it.
		imagenesGaleriaTotal = new ArrayList<>();
		imagenesGaleriaTotal.add(ficha.getImagen());

		// Only the first gallery row is used; its id then drives the lookup of that gallery's
		// image URLs.
		Cursor cursor = getContentResolver().query(AstorgaDeCercaContract.Galerias
				.buildGaleriasDeFicha(ficha.getId(), Lang.getLanguage(this)),
				new String[] {"galerias.galeria_id"}, null, null, null);
		if (cursor != null && cursor.moveToFirst()){
			idGaleria = cursor.getInt(0);
			cursor.close();

			// obtener id media
			cursor = getContentResolver().query(AstorgaDeCercaContract.Media.buildMediaGaleriaImagenUri(String.valueOf(idGaleria)),
					new String[] {"url"}, null, null, null);
			if (cursor != null && cursor.moveToFirst()){
				do{
					// Gallery URLs are appended in cursor order after the ficha image.
					imagenesGaleriaTotal.add(cursor.getString(0));
				}while (cursor.moveToNext());
				cursor.close();
			}else if (cursor != null){
				cursor.close();
			}
		}else if (cursor != null){
			cursor.close();
		}

		GaleriaPageAdapter galeriaPageAdapter = new GaleriaPageAdapter(getSupportFragmentManager(), imagenesGaleriaTotal);
		// Keeps as many pages alive as there are images, while the adapter itself exposes only one
		// or two pages (see getCount).
		viewPager.setOffscreenPageLimit(imagenesGaleriaTotal.size());
		viewPager.setAdapter(galeriaPageAdapter);

	}

	/**
	 * Prepara los botones de la botonera
	 */
	private void prepararBotones(){

		// Same contact test as GaleriaPageAdapter.getCount: with a phone, address or email the
		// info page exists, and the info button toggles between pages 0 and 1.
		if (
			(ficha.getTelefono() != null && ficha.getTelefono().length() > 0) ||
			(ficha.getDireccion() != null && ficha.getDireccion().length() > 0) ||
			(ficha.geteMail() != null && ficha.geteMail().length() > 0)
			){
			// boton info -------
			aniadirBoton(contenedorBotoneraSuperior, getString(R.string.info),
					R.drawable.info_blanco, (v) -> {
						if (viewPager.getCurrentItem() == 0){
							viewPager.setCurrentItem(1,true);
						}else{
							viewPager.setCurrentItem(0,true);
						}
			});
		}else{
			// Without contact data there is only the image page, so both arrows are dimmed and
			// their click handlers do nothing.
			botonAnterior.setAlpha(0.25f);
			botonSiguiente.setAlpha(0.25f);
		}

		// Boton promociones
		Cursor c = this.getContentResolver().query(AstorgaDeCercaContract.Items.buildItemsPromocionesFichaUri(
				Lang.getLanguage(DetallesFichaActivity_new.this),
				Util.getFechaActualEnString(), ficha.getId()), null, null, null,
				"prioridad DESC,nombre ASC");
		// The promotions button is added as soon as at least one promotion for this ficha and
		// today's date is returned; the sort order does not affect that test.
		if ( c!= null && c.moveToFirst() ){
			aniadirBoton(contenedorBotoneraSuperior, getString(R.string.promociones),
					R.drawable.promociones_blanco, (v) -> {
						Intent intent = new Intent(DetallesFichaActivity_new.this, CategoriasFichasFiltroActivity_new.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("promociones", true);
						// The filter activity receives the promociones flag and this ficha's id
						// under categoria_padre_padre.
						bundle.putInt("categoria_padre_padre", ficha.getId());
						intent.putExtras(bundle);
						startActivity(intent);
			});
		}
		if (c != null) c.close();

		// Boton rutas
		// obtener ruta si existe, al pulsar en el botón abrir esa ruta
		final Cursor cursor = getContentResolver().query(AstorgaDeCercaContract.FichasRutas.buildFichaRutas(ficha.getId()+""),
				null, null, null, null);
		// Column 1 of the first row is read now and sent to the map as the route id when the
		// button is clicked.
		if (cursor != null && cursor.moveToFirst()){
			final int idRuta = cursor.getInt(1);
			aniadirBoton(contenedorBotoneraSuperior, getString(R.string.ver_ruta), R.drawable.ruta_blanco, (v) -> {
				Intent intent = new Intent(DetallesFichaActivity_new.this, MapaActivity.class);
				Bundle bundle = new Bundle();
				// tipo 2 goes with the route id, while tipo_atras 1 and id_atras carry this
				// ficha's id, as the nearby-shops button below also does.
				bundle.putInt("tipo", 2);
				// id
				bundle.putInt("id", idRuta);
				// atras
				bundle.putInt("tipo_atras", 1);
				bundle.putInt("id_atras", ficha.getId());

				intent.putExtras(bundle);

				//Lanzar estadistica
				Intent syncServiceIntent = new Intent(Config.actividadActual, SyncService.class);
				// The statistic is handed to SyncService through its static field before the
				// service is started with tipo 5; the end listener is left empty.
				Estadistica estadistica = new Estadistica();
				estadistica.setOrigenTipo(Config.ORIGEN_TIPO);
				estadistica.setIndicador(Config.ESTADISTICAS_RUTAS);
				estadistica.setEntidadId(ficha.getId());
				estadistica.setEntidadTipo(ficha.getTipo());

				SyncService.estadistica=estadistica;

				Calendar c1 = Calendar.getInstance(); // today
				// Local time of the click, in the yyyy-MM-dd HH:mm:ss pattern.
				SimpleDateFormat formatNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String soundCloudDate=formatNow.format(c1.getTime());
				estadistica.setFechaHora(soundCloudDate);

				Bundle bundleServ = new Bundle();
				bundleServ.putInt("tipo", 5);
				SyncService.setSyncEndListener((resultado) -> {
				});
				syncServiceIntent.putExtras(bundleServ);
				//Lanzar el servicio
				startService(syncServiceIntent);

				//iniciamos mapa
				startActivity(intent);
			});
		}
		if (cursor != null) cursor.close();

		// Boton comerios cercanos
		final Cursor cursorComerciosCercanos = getContentResolver().query(AstorgaDeCercaContract.Fichas.buildFichaComerciosCercanos(ficha.getId()+"", Lang.getLanguage(this)),
				null, null, null, null);
		// Only the presence of a first row is checked; the map gets tipo 1 and this ficha's id for
		// both id and id_atras.
		if (cursorComerciosCercanos != null && cursorComerciosCercanos.moveToFirst()) {

			aniadirBoton(contenedorBotoneraSuperior, getString(R.string.comercios_cercanos),
					R.drawable.comercio_blanco, (v) -> {
						// iniciar mapa con filtro de comercios cercanos
						Intent intent = new Intent(DetallesFichaActivity_new.this, MapaActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("tipo", 1);
						bundle.putInt("id", ficha.getId());
						bundle.putInt("tipo_atras", 1);
						bundle.putInt("id_atras", ficha.getId());
						intent.putExtras(bundle);

						startActivity(intent);
					});
		}
		if (cursorComerciosCercanos != null) cursorComerciosCercanos.close();

		// Boton avísame --------------------------------
		if (getIntent().getIntExtra("id_padre",-1) == -11){
			// The reminder button only appears when the activity was opened with id_padre equal to
			// -11.
			aniadirBoton(contenedorBotoneraInferior, getString(R.string.avisame),
					R.drawable.avisame_blanco, (v) -> {
						clickAvisame(ficha, null);
					});

			// poner icono relleno o sin rellenar en función de si esta lanzada la alarma o no
			if (getIntPreference(DetallesFichaActivity_new.this, "alarma_"+ficha.getId(),0) == 1){
				// alarma_<id> is set to 1 by lanzarAlarma and back to 0 by cancelarAlarma, so the
				// bell state survives leaving and reopening the screen.
				ficha.setAviso(true);
			}else {
				ficha.setAviso(false);
			}
			// This only works because aniadirBoton, called just above with the avisame drawable,
			// stored the bell view in imageViewMoradoCampana.
			imageViewMoradoCampana.setImageResource(ficha.isAviso()?R.drawable.campana_rellena:R.drawable.avisame_gris);
		}

		// Boton Multimedia ---------------------------
		// obtener galeria e imagenes de la galeria

		// hay que comprobar cuantas multimedias hay que sean galerias o vídeo,
		// si solo hay una está la opción y se abre directamente, si hay varias hay que mostrar un dialogo
		// en cada item se añadirá su intent en una colección list_intent y su nombre en la colección list_items
		final ArrayList<String> listItems = new ArrayList<>();
		// list_intent.get(i) must belong to listItems.get(i), so both lists are always appended
		// together.
		final ArrayList<Intent> list_intent = new ArrayList<>();

		// Obtener galeria
		Cursor cursor1 = getContentResolver().query(AstorgaDeCercaContract.Galerias
						.buildGaleriasDeFicha(ficha.getId(), Lang.getLanguage(this)),
				new String[] {"galerias.galeria_id"}, null, null, null);
		// The gallery entry uses idGaleria from obtenerGaleria rather than this cursor's value;
		// both come from the same query.
		if (cursor1 != null && cursor1.moveToFirst()){
			Intent intent = new Intent(this, GaleriaJHS.class);
			Bundle bundle = new Bundle();

			// The title is passed through a static field of GaleriaJHS, not through the bundle.
			GaleriaJHS.nombreGaleria = ficha.getTitulo();
			bundle.putInt("id_ficha_atras", ficha.getId());
			bundle.putInt("id_galeria", idGaleria);

			intent.putExtras(bundle);
			listItems.add(getString(R.string.galeria_mosaico_nombre));
			list_intent.add(intent);
		}
		if (cursor1 != null) cursor1.close();

		// Obtener video
		Cursor cursor2 = getContentResolver().query(AstorgaDeCercaContract.Media
						.buildMediaFichaVideoUri(ficha.getId()+"",Lang.getLanguage(this)),
				new String[] {"media.media_id"}, null, null, null);
		if (cursor2 != null && cursor2.moveToFirst()){
			Intent intent = new Intent(this, MediaPlayerActivity.class);
			Bundle bundle = new Bundle();

			// The video entry opens MediaPlayerActivity with tipo_media 1 and the first media id,
			// and it is listed under the audio string.
			bundle.putInt("tipo_media",1);
			bundle.putInt("id_media",cursor2.getInt(0));
			bundle.putInt("id_ficha",ficha.getId());

			intent.putExtras(bundle);
			listItems.add(getString(R.string.audio));
			list_intent.add(intent);
		}
		if (cursor2 != null) cursor2.close();

		// With no gallery and no video, the multimedia button is not added at all.
		if (listItems.size() > 0){
			aniadirBoton(contenedorBotoneraInferior, getString(R.string.multimedia),
					R.drawable.galeria_mosaico_blanco, (v) -> {
						// si una opcion iniciamos el intent
						if (listItems.size() == 1){
							// With one option it starts directly; with two, a dialog lists them
							// and the tapped index picks the matching intent.
							startActivity(list_intent.get(0));
						}else{
							// Si hay más de uno, mostramos dialogo para elegir
							AlertDialog.Builder builder = new AlertDialog.Builder(DetallesFichaActivity_new.this);
							builder.setTitle(getString(R.string.multimedia));
							String[] items = listItems.toArray(new String[listItems.size()]);
							builder.setItems(items, (dialogInterface, i) -> {
								startActivity(list_intent.get(i));
							});

							builder.show();
						}
					});
		}



		// Boton compartir ----------------------------
		aniadirBoton(contenedorBotoneraInferior, getString(R.string.compartir),
				R.drawable.compartir_blanco, (v) -> {
					// Fallback share text is the title, a newline and the description exactly as
					// loaded by cargarDatos.
					String texto = ficha.getTitulo() + "\n" + ficha.getTexto();

					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");

					String url = "";
					Cursor cursorDetalles = getContentResolver().query
							(AstorgaDeCercaContract.FichasDetalles
									.buildFichasDetallesDeFichaIdioma(ficha.getId(),
											Lang.getLanguage(getApplicationContext())),
									new String[]{
											"ficha_detalle_id",
											"nombre",
											"texto",
											"tipo",
											"idioma_detalle"}, null, null, null);

					// url stays empty unless there is a "urlandroid" detail in the current
					// language, and then the title and text are shared. When several rows match,
					// the last one wins.
					if (cursorDetalles != null && cursorDetalles.moveToFirst()){
						do{
							if(
								cursorDetalles.getString(1).equals("urlandroid") &&
								cursorDetalles.getString(4).equals(Lang.getLanguage(Config.actividadActual))
							){
								url = cursorDetalles.getString(2);
							}

						}while (cursorDetalles.moveToNext());
					}
					if (cursorDetalles != null) cursorDetalles.close();
					sendIntent.putExtra(Intent.EXTRA_TEXT, url.isEmpty() ? texto : url);

					// Lanzar estadistica de compartir ficha

					Intent syncServiceIntent = new Intent(Config.actividadActual, SyncService.class);
					// Same statistics flow as the route button, but with the share indicator.
					Estadistica estadistica = new Estadistica();
					estadistica.setOrigenTipo(Config.ORIGEN_TIPO);
					estadistica.setIndicador(Config.ESTADISTICAS_COMPARTIR);
					estadistica.setEntidadId(ficha.getId());
					estadistica.setEntidadTipo(ficha.getTipo());
					SyncService.estadistica=estadistica;
					Calendar c1 = Calendar.getInstance(); // today
					SimpleDateFormat formatNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String soundCloudDate=formatNow.format(c1.getTime());
					estadistica.setFechaHora(soundCloudDate);

					Bundle bundle = new Bundle();
					bundle.putInt("tipo", 5);
					SyncService.setSyncEndListener((resultado) -> {
					});
					syncServiceIntent.putExtras(bundle);
					//Lanzar el servicio
					startService(syncServiceIntent);

					startActivity(sendIntent);
		});


		// Boton favoritos  -----------------------------------------------------------------------------------------------------------------------------
		// if para comprobar que no es una ficha hard coded
		if (getIntent().getExtras().getInt("id_ficha",-1) != -1) {

			// añadimos el botón
			boolean favorito = false;
			// Custom fichas are opened without id_ficha, so they never reach this block and get no
			// favourites button.
			Cursor cursorFavoritos = getContentResolver().query
					(AstorgaDeCercaContract.Favoritos.buildFavoritoPorIdCategoriaFicha(-1,
							ficha.getId()), null, null, null, null);
			// Any returned row means the ficha is already a favourite; category -1 in the uri is
			// used both for this lookup and for the delete below.
			if (cursorFavoritos != null && cursorFavoritos.moveToFirst()) {
				favorito = true;
			}
			if (cursorFavoritos != null) cursorFavoritos.close();

			View botonLateral = findViewById(R.id.boton_favoritos);
			final ImageView imagenFavoritos = (ImageView) botonLateral.findViewById(R.id.imagen_favoritos);
			final TextView textoFavoritos = (TextView) botonLateral.findViewById(R.id.texto_favoritos);


			imagenFavoritos.setImageResource(favorito ? R.drawable.lista_favoritos_gris_on
					: R.drawable.lista_favoritos_gris);
			textoFavoritos.setText(R.string.favorito);
			textoFavoritos.setTypeface(Typefaces.getHelveticaCnThTypeface());

			botonLateral.setOnClickListener( (v) -> {
				// The state is queried again on every click instead of being kept in a field, so
				// the toggle always starts from what the provider reports.
				boolean favoritox = false;
				Cursor cursorFavoritosx = getContentResolver().query
						(AstorgaDeCercaContract.Favoritos.buildFavoritoPorIdCategoriaFicha(-1,
								ficha.getId()), null, null, null, null);
				if (cursorFavoritosx != null && cursorFavoritosx.moveToFirst()) {
					favoritox = true;
				}
				if (cursorFavoritosx != null) cursorFavoritosx.close();

				// The icon is set to the opposite of the state just read, since the insert or
				// delete below flips it.
				imagenFavoritos.setImageResource(favoritox ?
						R.drawable.lista_favoritos_gris : R.drawable.lista_favoritos_gris_on);

				textoFavoritos.setText(R.string.favorito);
				textoFavoritos.setTypeface(Typefaces.getHelveticaCnThTypeface());
				if (!favoritox){
					// aniadir favorito
					ContentValues f_values = new ContentValues();
					// New favourites are stored with categoria_id 0 and this ficha's id.
					f_values.put("categoria_id", 0);
					f_values.put("FICHA_ID", ficha.getId());
					getContentResolver().insert(AstorgaDeCercaContract.Favoritos.CONTENT_URI, f_values);
				}else{
					// quitar favorito
					Uri deleteFavoritoUri = AstorgaDeCercaContract.Favoritos
							.buildFavoritoPorIdCategoriaFicha(-1, ficha.getId());
					getContentResolver().delete(deleteFavoritoUri, null, null);
				}


			});
		}


		// clasificamos las fichas
		Cursor cursorFichasDetalles = getContentResolver().query(
				AstorgaDeCercaContract.Fichas.buildFichaDetalle(String.valueOf(ficha.getId()),
						Lang.getLanguage(this)),
				new String[] {
						"ficha_id",
						"nombre",
						"fichas.tipo"},
				null, null, null);
		// Each related ficha row becomes a full-width button in contenedor_fichas_fichas, sized
		// from dimension resources.
		if (cursorFichasDetalles != null && cursorFichasDetalles.moveToFirst()){
			do{
				// Crear botón
				LinearLayout nuevoBoton = new LinearLayout(this);
				nuevoBoton.setClickable(true);

				// Params.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
						(LinearLayout.LayoutParams.MATCH_PARENT,
								(int) this.getResources().getDimension(R.dimen.alto_boton_ficha));

				params.leftMargin = (int) this.getResources().getDimension(R.dimen.margen_boton_ficha);
				params.rightMargin = (int) this.getResources().getDimension(R.dimen.margen_boton_ficha);
				params.topMargin = (int) this.getResources().getDimension(R.dimen.margen_boton_superior_ficha);
				params.bottomMargin = (int) this.getResources().getDimension(R.dimen.margen_boton_superior_ficha);

				nuevoBoton.setLayoutParams(params);
				nuevoBoton.setBackgroundResource(R.drawable.selector_boton_detalle);
				nuevoBoton.setGravity(Gravity.CENTER);

				// TextView
				TextView tv = new TextView(this);

				LinearLayout.LayoutParams paramsTV = new LinearLayout.LayoutParams
						(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

				paramsTV.leftMargin = (int) this.getResources().getDimension(R.dimen.margen_titulo_ficha);
				tv.setLayoutParams(paramsTV);
				tv.setTextColor(this.getResources().getColor(R.color.blanco));
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						this.getResources().getDimension(R.dimen.alto_texto_boton_ficha));
				// Column 1 is the related ficha's name; column 0, its id, is captured below for
				// the click.
				tv.setText(cursorFichasDetalles.getString(1));
				tv.setTypeface(Typefaces.getNormalTypeface());
				tv.setGravity(Gravity.CENTER);

				// añadir al botón
				nuevoBoton.addView(tv);

				// añadir a la actividad
				((LinearLayout) findViewById(R.id.contenedor_fichas_fichas)).addView(nuevoBoton);

				// Listener
				final int idFicha = cursorFichasDetalles.getInt(0);
				nuevoBoton.setOnClickListener( (v) -> {
					// Related fichas open in DetallesFichaActivity with their id under "ficha" and
					// this ficha's title under "titulo".
					Intent i = new Intent(DetallesFichaActivity_new.this, DetallesFichaActivity.class);
					Bundle b = new Bundle();
					b.putInt("ficha",idFicha);
					b.putString("titulo", ficha.getTitulo());
					i.putExtras(b);
					startActivity(i);
				});
			}while (cursorFichasDetalles.moveToNext());
		}
		if (cursorFichasDetalles != null) cursorFichasDetalles.close();
	}

	/**
	 * Reads an int from the "shared_preferences" file (mode 0 equals MODE_PRIVATE) and returns
	 * defaultValue when the key is absent.
	 */
	public static int getIntPreference( Context context, String idPreference, int defaultValue) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("shared_preferences",0);
		int value = sharedPreferences.getInt(idPreference, defaultValue);
		return value;
	}

	/**
	 * Añade un botón a contenedor botonera, en función del tipo lo añadira arriba o abajo.
	 * Otorga un listener si es diferente de null.
	 */
	private void aniadirBoton(ViewGroup contenedorBotonera, String texto, int imagen,
							  View.OnClickListener listener){
		// A null container adds nothing.
		if (contenedorBotonera != null){
			// The view is inflated without a parent, so its XML root layout params are dropped and
			// the container's defaults apply on addView.
			View vistaBoton = LayoutInflater.from(this).inflate(R.layout.boton_lateral, null);
			ImageView img = (ImageView) vistaBoton.findViewById(R.id.img_boton_lateral);

			// imagen de fondo
			img.setImageResource(imagen);

			// texto
			TextView textView = (TextView) vistaBoton.findViewById(R.id.texto_boton_lateral);
			textView.setText(texto);
			textView.setTypeface(Typefaces.getHelveticaCnThTypeface());

			if (listener != null){
				vistaBoton.setOnClickListener(listener);
			}

			// Containers are told apart by view id; only the bottom bar gets the purple image, the
			// purple text and a fake twin.
			if(contenedorBotonera.getId() == contenedorBotoneraInferior.getId()){
				// Si es inferior tienen distinto comportamiento ---------------------

				// boton original
				if (imagen == R.drawable.avisame_blanco){

					// imagen campana morada
					imageViewMoradoCampana = (ImageView) vistaBoton.findViewById(R.id.img_boton_lateral_morado);
					// For the reminder button the purple image view is kept in
					// imageViewMoradoCampana so its icon can be swapped later; the twin's bell is
					// not tracked and keeps its first drawable.
					imageViewMoradoCampana.setImageResource(imagen);
					imageViewMoradoCampana.setVisibility(View.VISIBLE);

					// imagen campana sin relleno
					img.setVisibility(View.GONE);
				}else{
					// imagen morada
					ImageView imgMorada = (ImageView) vistaBoton.findViewById(R.id.img_boton_lateral_morado);
					imgMorada.setImageResource(imagen);
					imgMorada.setVisibility(View.VISIBLE);
					img.setVisibility(View.GONE);
				}

				// color morado
				textView.setTextColor(getResources().getColor(R.color.morado_claro));

				// boton de abajo falso -------------------------------
				View vistaBotonFalso = LayoutInflater.from(this).inflate(R.layout.boton_lateral, null);
				// The twin repeats the image, text and listener of the real button, so tapping
				// either copy does the same thing.
				ImageView imgFalso = (ImageView) vistaBotonFalso.findViewById(R.id.img_boton_lateral);
				ImageView imgFalso2 = (ImageView) vistaBotonFalso.findViewById(R.id.img_boton_lateral_morado);

				// imagen morada
				imgFalso2.setImageResource(imagen);
				imgFalso.setVisibility(View.GONE);
				imgFalso2.setVisibility(View.VISIBLE);

				// texto
				TextView textViewFalso = (TextView) vistaBotonFalso.findViewById(R.id.texto_boton_lateral);
				textViewFalso.setText(texto);
				textViewFalso.setTypeface(Typefaces.getHelveticaCnThTypeface());
				textViewFalso.setTextColor(getResources().getColor(R.color.morado_claro));

				if (listener != null){
					vistaBotonFalso.setOnClickListener(listener);
				}

				// añadir
				contenedorBotoneraInferiorFalso.addView(vistaBotonFalso);
			}

			// añadir
			contenedorBotonera.addView(vistaBoton);
		}
	}

	/**
	 * With no alarm set, a tap opens a date and time dialog; with one set, the tap cancels it at
	 * once.
	 */
	private void clickAvisame(final DatosFicha ficha, final ImageView imagenCampana){
		final DatePicker datePicker = new DatePicker(DetallesFichaActivity_new.this);
		// The date picker cannot go past the ficha's start. getHoraIni must be "HH:mm": for
		// example "20:30" gives hour 20 and minute 30. The year and day strings must be numeric,
		// or parseInt throws.
		datePicker.setMaxDate(new DateTime(
				Integer.parseInt(ficha.getAnioIni()),
				ficha.getMesIniNumero(DetallesFichaActivity_new.this),
				Integer.parseInt(ficha.getDiaIni()),
				Integer.parseInt(ficha.getHoraIni().split(":")[0]),
				Integer.parseInt(ficha.getHoraIni().split(":")[1]),1).inMiliseconds());

		final TimePicker timePicker = new TimePicker(DetallesFichaActivity_new.this);
		LinearLayout contenedorTimeDate = new LinearLayout(DetallesFichaActivity_new.this);
		contenedorTimeDate.setOrientation(LinearLayout.VERTICAL);
		contenedorTimeDate.addView(datePicker);
		contenedorTimeDate.addView(timePicker);

		// ficha.isAviso was synced from the alarma_<id> preference in prepararBotones.
		if (!ficha.isAviso()){
			// Lanzar dialogo con datepicker y timepicker
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(DetallesFichaActivity_new.this);

			builder.setTitle(getString(R.string.programar_alerta));
			ScrollView sv = new ScrollView(this);
			sv.addView(contenedorTimeDate);
			builder.setView(sv);

			builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
				// recogemos la fecha seleccionada
				Calendar fechaSeleccionada = Calendar.getInstance();
				// Seconds are set to 0, and the picker's month is already 0-based, as Calendar
				// expects.
				fechaSeleccionada.set(datePicker.getYear(), datePicker.getMonth(),
						datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
						timePicker.getCurrentMinute(), 0);
				// The bell only switches to filled after the alarm has been scheduled and the
				// preference saved.
				lanzarAlarma(ficha, fechaSeleccionada.getTimeInMillis());
				ficha.setAviso(true);
				imageViewMoradoCampana.setImageResource(R.drawable.campana_rellena);
			});
			// Cancelling the dialog only resets the flag and the icon, since nothing has been
			// scheduled yet.
			builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
				ficha.setAviso(false);
				imageViewMoradoCampana.setImageResource(R.drawable.avisame_gris);
			});
			android.app.AlertDialog dialogo = builder.create();
			dialogo.setCanceledOnTouchOutside(true);
			dialogo.show();
		}else{
			// cancelar alarma
			cancelarAlarma(ficha);
			ficha.setAviso(false);
			// isAviso is false at this point, so this always shows the grey bell.
			imageViewMoradoCampana.setImageResource(ficha.isAviso()?R.drawable.campana_rellena:R.drawable.avisame_gris);
		}
	}

	private void cancelarAlarma(DatosFicha ficha){
		// The preference is cleared first, so the next visit shows the grey bell.
		saveIntPreference(DetallesFichaActivity_new.this, "alarma_"+ficha.getId(), 0);

		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		PendingIntent pendingIntent = getAlarmIntent(ficha);

		// The notification id is the ficha id with a 1 appended, for example id 42 gives 421, the
		// same number getAlarmIntent uses as the request code.
		notificationManager.cancel(Integer.parseInt(ficha.getId() + "1"));
		// AlarmManager matches PendingIntents by request code and intent, ignoring extras, so this
		// freshly built one cancels the alarm set in lanzarAlarma.
		alarmManager.cancel(pendingIntent);
	}

	/**
	 * Builds the broadcast PendingIntent for ReciverAlarmEvento that both lanzarAlarma and
	 * cancelarAlarma use; both must build it the same way for cancel to find the scheduled alarm.
	 */
	private PendingIntent getAlarmIntent(DatosFicha ficha){
		Intent intent = new Intent(this, ReciverAlarmEvento.class);
		// Starts from this activity's extras, so the receiver gets everything the activity was
		// opened with plus the event name and id.
		Bundle b = getIntent().getExtras();
		b.putString("nombre_evento", ficha.getTitulo());
		b.putInt("id_evento", ficha.getId());
		// The notification opens CategoriasFichasFiltroActivity_new, which takes the parent as
		// categoria_padre.
		b.putInt("categoria_padre", b.getInt("id_padre"));
		intent.putExtras(b);

		// The request code is the ficha id with "1" appended; the id must be at most 214748364 so
		// that the result still fits in an int.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, Integer.parseInt(ficha.getId() + "1"), intent, 0);

		return pendingIntent;
	}

	private void lanzarAlarma(DatosFicha ficha, Long milis){
		// A negative time becomes 0, an instant in the past, which AlarmManager delivers right
		// away.
		if (milis < 0){
			milis = Long.valueOf(0);
		}

		// Saved before scheduling; prepararBotones reads it to choose the filled bell.
		saveIntPreference(DetallesFichaActivity_new.this, "alarma_"+ficha.getId(), 1);

		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

		PendingIntent pendingIntent = getAlarmIntent(ficha);

		// RTC uses wall-clock time and does not wake a sleeping device.
		alarmManager.set(AlarmManager.RTC, milis, pendingIntent);
	}

	/**
	 * Writes with apply, so getIntPreference sees the value at once while the disk write happens
	 * in the background.
	 */
	public static void saveIntPreference( Context context, String idPreference, int idValor) {

		SharedPreferences sharedPreferences = context.getSharedPreferences("shared_preferences",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(idPreference, idValor);
		editor.apply();
	}

	/**
	 * Carga los datos de la ficha (este método también servirá para las fichas hard coded)
	 */
	private void cargarDatos(){
		// obtenemos la ficha de la base de datos y los bundles de hererncia
		Bundle b = getIntent().getExtras();
		// -1 marks a ficha that is not in the database, which is built by the custom branch below.
		int id = b.getInt("id_ficha",-1);

		if(id != -1){
			// La ficha existe en la base de datos
			//--------

			String[] proyeccion = new String[] {
					"ficha_id",
					"nombre",
					"descripcion",
					"imagen_url",
					"latitud",
					"longitud",
					"direccion",
					"email",
					"telefono",
					"tipo",
					"fechainicio",
					"fechafin",
					"horainicio",
					"horafin",
					"lugar"};

			Cursor c = this.getContentResolver().query(
					AstorgaDeCercaContract.Fichas.buildFichaUriIdiomaId(String.valueOf(id),
							Lang.getLanguage(this)), proyeccion, null, null, null);

			if (c != null && c.moveToFirst()){
				ficha = new DatosFicha();

				ficha.setId(c.getInt(0));
				ficha.setTitulo(c.getString(1));
				ficha.setTexto(c.getString(2));
				ficha.setImagen(c.getString(3));
				ficha.setLatitud(c.getString(4));
				ficha.setLongitud(c.getString(5));
				ficha.setDireccion(c.getString(6));
				ficha.seteMail(c.getString(7));
				ficha.setTelefono(c.getString(8));
				ficha.setTipo(c.getString(9));

				// obtener fechas (Calendar.MONTH empieza en 0)
				String[] fechaIniciaString = c.getString(10).split("-");
				// fechainicio must be "yyyy-MM-dd". The Calendar normalises the year and day, and
				// the three parts are also joined into one int of the form yyyyMMdd, which orders
				// the same way as the dates.
				Calendar fIniCal = Calendar.getInstance();
				fIniCal.set(Calendar.YEAR,Integer.parseInt(fechaIniciaString[0]));
				fIniCal.set(Calendar.MONTH,Integer.parseInt(fechaIniciaString[1]) - 1);
				fIniCal.set(Calendar.DAY_OF_MONTH,Integer.parseInt(fechaIniciaString[2]));

				// fecha completa
				ficha.setFechaCompletaIni(Integer.parseInt(fechaIniciaString[0]+fechaIniciaString[1]+fechaIniciaString[2]));

				// fecha
				ficha.setAnioIni(String.valueOf(fIniCal.get(Calendar.YEAR)));
				// The month text comes from the 1-based month string, not from the Calendar.
				ficha.setMesIni(Util.getMesEnTexto(DetallesFichaActivity_new.this,
						Integer.parseInt(fechaIniciaString[1])));
				// The day goes through the Calendar, so "05" is stored as "5".
				ficha.setDiaIni(String.valueOf(fIniCal.get(Calendar.DAY_OF_MONTH)));

				// The end date follows the same steps and the same "yyyy-MM-dd" format.
				String[] fechaFinalString = c.getString(11).split("-");
				Calendar fFinCal = Calendar.getInstance();
				fFinCal.set(Calendar.YEAR,Integer.parseInt(fechaFinalString[0]));
				fFinCal.set(Calendar.MONTH,Integer.parseInt(fechaFinalString[1]) - 1);
				fFinCal.set(Calendar.DAY_OF_MONTH,Integer.parseInt(fechaFinalString[2]));

				// fecha completa
				ficha.setFechaCompletaFin(Integer.parseInt(fechaFinalString[0]+fechaFinalString[1]+fechaFinalString[2]));

				// fecha
				ficha.setAnioFin(String.valueOf(fFinCal.get(Calendar.YEAR)));
				ficha.setMesFin(Util.getMesEnTexto(DetallesFichaActivity_new.this,
						Integer.parseInt(fechaFinalString[1])));
				ficha.setDiaFin(String.valueOf(fFinCal.get(Calendar.DAY_OF_MONTH)));

				// Start and end hours stay raw strings; clickAvisame expects the start hour as
				// "HH:mm".
				ficha.setHoraIni(c.getString(12));
				ficha.setHoraFin(c.getString(13));

				ficha.setLugar(c.getString(14));
			}
			if (c != null) c.close();
		}else{
			// Ficha creada manualmente (hard coded)
			//---------------
			String nombre = "";
			String descripcion = "";
			String googlePlay = "";
			String imagen = "";
			String categoria = "";
			// Any value other than 0, 1 or 2, including a missing extra, finishes the activity and
			// returns with ficha left unset.
			switch (b.getInt("tipo_ficha_custom", -1)){
				case 0: // oracar
					nombre = "Oracar";
					descripcion = "<html><header><title></title></header><body>" +
							"La app ORACAR te permite gestionar los pagos de la O.R.A. desde tu Smartphone, en tan solo unos pasos, sin necesidad de monedas, y pudiendo incrementar el tiempo de estacionamiento a distancia, según tus necesidades y sin complicaciones. En definitiva, con Oracar, convertirás tu smartphone en un parquímetro personal." +
							"\n\n" +
							"Paga el estacionamiento de tu vehículo con tu smartphone y gana saldo O.R.A. con tus compras.\n" +
							"No pierdas el tiempo buscando un parquímetro por la ciudad. Con Oracar, apenas te llevará unos segundos pagar el estacionamiento.\n" +
							"\n" +
							"Evita sanciones gracias al sistema de avisos de Oracar y amplía el tiempo de estacionamiento sin necesidad de desplazamientos a tu vehículo.\n" +
							"\n" +
							"Consigue saldo para pagar el estacionamiento de tu coche o moto con cada compra que realices en los establecimientos asociados.\n" +
							"\n" +
							"Gestiona y realiza pagos a varios vehículos y consulta posibles sanciones y abónalas desde la app.";
					googlePlay = "com.fennebex.oracarapp";
					imagen = "https://pbs.twimg.com/media/Cuewh8EXEAA9qoM.jpg";
					categoria = "Aplicación";
					break;
				case 1: // Bancos
					nombre = "Bancos";
					descripcion = "";
					googlePlay = "";
					imagen = "http://www.arriagaasociados.com/wp-content/uploads/2014/01/fusion-Unicaja-Caja-Espana-y-Caja-Duero-FUENTE-La-opinon-de-Almeria-1.jpg";
					categoria = "Bancos";
					break;
				case 2: // Buskbus
					nombre = "Buskbus";
					descripcion = "<html><header><title></title></header><body>" +
							"BusKbus es un servicio gratuito de información para los usuarios del transporte urbano, desarrollado por Empresa Ejemplo. Una APP que surge de la necesidad de facilitar información sobre todas las paradas a los usuarios, especialmente en aquellas donde no existe un panel informativo en funcionamiento.\n" +
							"El servicio busKbus ofrece información en tiempo real directamente a tu Smartphone, permitiendo conocer el tiempo de llegada de los autobuses a cada parada y sus correspondencias, consultar el trayecto de una línea, localizar en el mapa la parada más próxima a tu ubicación y buscar paradas por nombre o línea.";
					googlePlay = "com.pci.buskbus";
					imagen = "http://www.autobuses.example/img/htc.png";
					categoria = "Aplicación";
					break;
				default:
					DetallesFichaActivity_new.this.finish();
					return;
			}

			// Custom fichas get id 0 and fixed coordinates and contact data, so the info page and
			// info button are always present for them.
			ficha = new DatosFicha();
			ficha.setId(0);
			ficha.setTitulo(nombre);
			ficha.setTexto(descripcion);
			ficha.setImagen(imagen);
			ficha.setLatitud("42.578204");
			ficha.setLongitud("-5.596553");
			ficha.setDireccion("C/ Ejemplo, 1 00000. Ciudad");
			ficha.seteMail("info@empresa.example");
			ficha.setTelefono("900000000");
			ficha.setTipo(categoria);

			// Obtener el boton de google play si tuviera
			if (googlePlay.length() > 0){

				// Crear botón
				LinearLayout nuevoBoton = new LinearLayout(this);
				// Only custom entries with a package name get this download button, so case 1 has
				// none.
				nuevoBoton.setClickable(true);

				// Params.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
						(LinearLayout.LayoutParams.MATCH_PARENT,
								(int) this.getResources().getDimension(R.dimen.alto_boton_ficha));

				params.leftMargin = (int) this.getResources().getDimension(R.dimen.margen_boton_ficha);
				params.rightMargin = (int) this.getResources().getDimension(R.dimen.margen_boton_ficha);
				params.topMargin = (int) this.getResources().getDimension(R.dimen.margen_boton_superior_ficha);
				params.bottomMargin = (int) this.getResources().getDimension(R.dimen.margen_boton_superior_ficha);

				nuevoBoton.setLayoutParams(params);
				nuevoBoton.setBackgroundResource(R.drawable.selector_boton_detalle);
				nuevoBoton.setGravity(Gravity.CENTER);

				// TextView
				TextView tv = new TextView(this);

				LinearLayout.LayoutParams paramsTV = new LinearLayout.LayoutParams
						(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

				paramsTV.leftMargin = (int) this.getResources().getDimension(R.dimen.margen_titulo_ficha);
				tv.setLayoutParams(paramsTV);
				tv.setTextColor(this.getResources().getColor(R.color.blanco));
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						this.getResources().getDimension(R.dimen.alto_texto_boton_ficha));
				tv.setText(R.string.descargar);
				tv.setTypeface(Typefaces.getNormalTypeface());
				tv.setGravity(Gravity.CENTER);

				// añadir al botón
				nuevoBoton.addView(tv);

				// añadir a la actividad
				((LinearLayout) findViewById(R.id.contenedor_fichas_fichas)).addView(nuevoBoton);

				// Listener
				final String paquete = googlePlay;
				nuevoBoton.setOnClickListener( (v) -> {
					DetallesFichaActivity_new.this.startActivity(
							new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=" + paquete)));
				});

			}
		}
	}

	/**
	 * Carga los datos en los botones de la ficha y cabecera que vienen de tipo String en la base de datos
	 * Esto se debe, a que hay información que si tiene URLs, las cuales se deben mostrar como una
	 *  etiqueta <a></a>
	 * @param textView El textVew donde se cargarán los datos en HTML
	 * @param info La información en HTML
	 */
	private void setTextViewHTML(TextView textView, String info){
		// Html.fromHtml turns tags into spans, and LinkMovementMethod makes the resulting links
		// tappable.
		textView.setText(Html.fromHtml(info));

		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Pone el contenidos de la actividad en función del idioma.
	 */
	@Override
	public void setLocale(){

		// obtener infoirmación de la ficha
		cargarDatos();

		// obtener id del padre
		Bundle b = this.getIntent().getExtras();
		// id_padre is the parent category id, or -1 when the extra is missing.
		int idPadre = b.getInt("id_padre",-1);


		String[] proyeccion = new String[] {
				"nombre"};

		// Obtener nombre del id del padre cogido anteriormente
		Cursor categoriasPadre  = this.getContentResolver().query(
				AstorgaDeCercaContract.Categorias.buildCategoriaIdIdiomaUri(Lang.getLanguage(this), idPadre),
				proyeccion, null, null, null);


		// Title passed by the caller; when present it is used for the bar.
		String titulo = b.getString("titulo", null); // el título que se pasa
		// Subtitle priority: the parent category name in the current language, then the ficha
		// type, then the favourites string when both are empty.
		String subtitulo = ficha.getTipo();           // el título que te da la app

		if (categoriasPadre != null && categoriasPadre.moveToFirst()){
			subtitulo = categoriasPadre.getString(0);
		}
		if (categoriasPadre != null) categoriasPadre.close();

		if (subtitulo == null || subtitulo.length() == 0){
			subtitulo = getString(R.string.favorito);
		}

		nombreAux.setText(ficha.getTitulo());
		subnombreAux.setText(subtitulo);

		// The real header copies the fake header's texts, so both read the same.
		nombre.setText(nombreAux.getText());
		subnombre.setText(subnombreAux.getText());

		setTextViewHTML(descripcion, ficha.getTexto());

		MenuInicializer.setLocale(menu);
		// The bar shows the passed titulo when there is one, otherwise the subtitle chosen above.
		BarraInicializer.setLocale(barra,
				getString(R.string.atras),
				titulo == null ? subtitulo : titulo);
	}

	/**
	 * Cierra el menú si está abierto y si no, llama a la implementación base del evento.
	 */
	@Override
	public void onBackPressed() {

		// The default back behaviour only runs when cerrarPanel returns false.
		if (!menu.cerrarPanel()){
			super.onBackPressed();
		}
	}

	/**
	 * Pager adapter over the ficha: position 0 is a FragmentGaleria with the first image, and any
	 * other position is a FragmentInfo with the whole ficha; FragmentStatePagerAdapter calls
	 * getItem again whenever a page's fragment has to be rebuilt.
	 */
	private class GaleriaPageAdapter extends FragmentStatePagerAdapter {
		private ArrayList<String> imagenesGaleria;

		public GaleriaPageAdapter(FragmentManager fm, ArrayList<String> imagenesGaleria){
			super(fm);
			this.imagenesGaleria = imagenesGaleria;
		}

		@Override
		public Fragment getItem(int position) {
			if (position == 0){
				FragmentGaleria fragmentGaleria = new FragmentGaleria();
				Bundle bundle = new Bundle();
				bundle.putString("imagen", imagenesGaleria.get(position));
				// The list always holds the ficha image, so the gallery id, ficha id and position
				// are always passed along.
				if (imagenesGaleria.size() > 0){

					bundle.putInt("id_galeria",idGaleria);
					bundle.putInt("id_ficha",ficha.getId());
					bundle.putInt("position",position);
				}
				fragmentGaleria.setArguments(bundle);
				return fragmentGaleria;
			}else {
				FragmentInfo fragmentInfo = new FragmentInfo();
				Bundle bundle = new Bundle();
				// FragmentInfo gets the whole ficha as a Serializable argument.
				bundle.putSerializable("ficha", ficha);
				fragmentInfo.setArguments(bundle);
				return fragmentInfo;
			}

		}

		@Override
		public int getCount() {
			// The info page exists only when the ficha has a phone, address or email, mirroring
			// the info button test in prepararBotones.
			if ((ficha.getTelefono() != null && ficha.getTelefono().length() > 0) ||
					(ficha.getDireccion() != null && ficha.getDireccion().length() > 0) ||
					(ficha.geteMail() != null && ficha.geteMail().length() > 0)
					){
				return 2;
			}else{
				return 1;
			}
		}

	}
}
