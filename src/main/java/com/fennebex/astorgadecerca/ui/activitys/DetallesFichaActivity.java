/*
 * Shows the detail screen of one ficha (an item read from the app's content provider) and then
 * runs its type-specific actions. onCreate reads the incoming extras, forwards them to
 * DetallesFichaActivity_new and finishes this activity straight away. The rest of the class
 * follows an onResume-driven path. onResume records the activity in Config.actividadActual and
 * calls setLocale. setLocale reads the extras, loads the ficha row into a DatosFicha, sends a
 * visit statistic through SyncService, fills the title, address and schedule, and wires each
 * bottom-bar button through the insertarBoton* methods. After that, anadirFichasDetalle adds the
 * buttons that depend on the ficha type, and Picasso loads the header image. The methods share the
 * ficha, idFicha, several flags (encontrado, tieneComerciosCercanos, mostrandoLLamame/LLevame) and
 * static state on Config and SyncService, so their call order matters.
 */
package com.fennebex.astorgadecerca.ui.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennebex.astorgadecerca.Config;
import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract;
import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract.Favoritos;
import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract.Fichas;
import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract.FichasDetalles;
import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract.FichasRutas;
import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract.Galerias;
import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract.Media;
import com.fennebex.astorgadecerca.services.SyncService;
import com.fennebex.astorgadecerca.ui.botonera_pantalla_ficha.BotoneraPantallaFicha;
import com.fennebex.astorgadecerca.ui.menu_base.MultipleSlidingPaneLayout;
import com.fennebex.astorgadecerca.util.BarraInicializer;
import com.fennebex.astorgadecerca.util.ComunicacionesWS;
import com.fennebex.astorgadecerca.util.DatosFicha;
import com.fennebex.astorgadecerca.util.Estadistica;
import com.fennebex.astorgadecerca.util.Lang;
import com.fennebex.astorgadecerca.util.Medidas;
import com.fennebex.astorgadecerca.util.MenuInicializer;
import com.fennebex.astorgadecerca.util.ScrollWithListener;
import com.fennebex.astorgadecerca.util.Typefaces;
import com.fennebex.astorgadecerca.util.Util;
import com.fennebex.astorgadecerca.util.WIFIInternetConnectionDetector;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Implements TieneIdioma through setLocale, which reloads the ficha and rebuilds the text and
 * buttons when the app language differs from the one last loaded.
 */
public class DetallesFichaActivity extends Activity implements TieneIdioma {
	/**
	 * Extra keys that cargarBundle reads into the *Atras fields. CATEGORIA_PADRE_PADRE_TAG has the
	 * same text as the literal key onCreate reads, and the promotions button also writes it,
	 * carrying the ficha id.
	 */
	public static final String CATEGORIA_PADRE_FILTRO_TAG = "categoria_padre_filtro";
	public static final String CATEGORIA_PADRE_FAVORITOS_TAG = "categoria_padre_favoritos";
	public static final String CATEGORIA_PADRE_CONCURSOS_TAG = "categoria_padre_concursos";
	public static final String CATEGORIA_PADRE_ENCUESTAS_TAG = "categoria_padre_encuestas";
	public static final String CATEGORIA_PADRE_PROMOCIONES_CERCANAS_TAG = "categoria_padre_promociones_cercanas";
	public static final String CATEGORIA_PADRE_PROMOCIONES_TAG = "categoria_padre_promociones";
	public static final String CATEGORIA_PADRE_PADRE_TAG = "categoria_padre_padre";
	public static final String MAPA_TAG = "mapa";

	/**
	 * Each title button exists twice: once in the fixed header (contenedorTitulo) and once in the
	 * header that scrolls with the content. onScroll shows only one header at a time, so every
	 * listener and visibility change is applied to both copies.
	 */
	private ImageView botonLLevameTitulo;
	private ImageView botonLLevameTituloScroll;
	private ImageView botonLlamarTitulo;
	private ImageView botonLlamarTituloScroll;
	private LinearLayout contenedorTitulo;
	private LinearLayout contenedorTituloScroll;
	private TextView titulo;
	private TextView tituloScroll;
	private View separadorBotonesTitulo;
	private View separadorBotonesTituloScroll;

	/**
	 * The vote and QR buttons stay hidden unless initViews finds the ficha tipo is "encuesta" or
	 * "concurso". Their labels are set in setLocale's button block.
	 */
	private LinearLayout botonVotacion;
	private TextView botonVotacionTexto;
	private LinearLayout botonQr;
	private TextView botonQrTexto;

	/**
	 * Clickable text views that step tamanoLetraActual up or down and resize descripcion. Their
	 * listeners are set in initViews.
	 */
	private TextView cmdAumentarTamanoLetra;
	private TextView cmdDisminuirTamanoLetra;

	private LinearLayout bloqueDireccion;
	private TextView textoDireccionFicha;
	private TextView tituloDireccionFicha;

	private LinearLayout bloqueHorario;
	private TextView textoHorarioFicha;
	private TextView tituloHorarioFicha;

	/**
	 * The sync layout and its label are looked up only inside descargarMedias. Other code reaches
	 * R.id.linear_sincronizando directly through findViewById.
	 */
	private LinearLayout linearSinc;
	private LinearLayout linearBotonesAuxiliares;
	private TextView txtSinc;
	private ScrollWithListener scroll;
	private MultipleSlidingPaneLayout menu;
	private LinearLayout barra;
	private BotoneraPantallaFicha botonera;
	private ImageView imagenFondo;
	private LinearLayout contenedorImagenFondo;

	private TextView descripcion;
	/**
	 * Text, interpreted as HTML, that anadirFichasDetalle shows in descripcion. Each type branch
	 * resets it before use.
	 */
	private String textoBolsa = "";

	/**
	 * Ficha id taken from the "ficha" extra; it is -1 when the extra is absent. Every provider
	 * query in this class is keyed on it.
	 */
	private int idFicha;

	/**
	 * Filled by cargarBundle from the *_TAG extras. Each one defaults to -1, null or false when
	 * its extra is missing.
	 */
	private int idCategoriaPadreAtras;
	private String filtroAtras;
	private boolean favoritosAtras;
	private boolean concursosAtras;
	private boolean encuestasAtras;
	private boolean promocionesCercanasaAtras;
	private int idPromocionesAtras;
	private boolean mapaAtras;

	/**
	 * Null until setLocale finds the row. anadirFichasDetalle and every button listener read it,
	 * which is why onResume only builds the extra buttons when encontrado is true.
	 */
	private DatosFicha ficha;

	/**
	 * The title separator becomes visible only once both flags are true. Whichever of
	 * insertarBotonLlamame and insertarBotonLlevame runs second is the one that shows it.
	 */
	private boolean mostrandoLLamame;
	private boolean mostrandoLLevame;
	/**
	 * Set to true by insertarBotonComerciosCercanos, which setLocale calls before onResume reaches
	 * anadirFichasDetalle, where the flag adds the extra button. Nothing here sets it back to
	 * false.
	 */
	private boolean tieneComerciosCercanos;
	/**
	 * Mirrors whether a Favoritos row exists for this ficha. It is read at setup and flipped on
	 * every tap of the favorite button.
	 */
	private boolean favoritoActivo;


	/**
	 * The two header colors that onScroll blends according to how far the content has scrolled.
	 */
	private int colorAbajoCab;
	private int colorArribaCab;

	/**
	 * Scroll offset, in pixels, at which the scrolling header is swapped for the fixed one. It
	 * equals the header image height, width * 360 / 640.
	 */
	private int ofsetMaxCab;

	/**
	 * Font size step for descripcion, kept in the range -3..3. Step 0 maps to
	 * R.dimen.tamano_texto_ficha, and every new instance starts at 0.
	 */
	private int tamanoLetraActual = 0;

	/**
	 * Language of the last successful load. It is updated only when a ficha is found, so setLocale
	 * queries again on each resume until a ficha is found, and again after a language change.
	 */
	private String idiomaActualActivity = "";

	/**
	 * True only after setLocale found the ficha row in the current language. It guards the work in
	 * onResume.
	 */
	boolean encontrado;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only the ficha id, the parent category and the title are taken from the extras. The
		// other *_TAG extras are not forwarded.
		Bundle bundle = getIntent().getExtras();
		idFicha = bundle.getInt("ficha", -1);
		idCategoriaPadreAtras = bundle.getInt("categoria_padre_padre", -1);
		String titulo = bundle.getString("titulo", null);

		// The extras are renamed for the target activity: "ficha" becomes "id_ficha" and
		// "categoria_padre_padre" becomes "id_padre".
		Intent intent = new Intent(this, DetallesFichaActivity_new.class);
		intent.putExtra("id_ficha", idFicha);
		intent.putExtra("id_padre", idCategoriaPadreAtras);
		intent.putExtra("titulo", titulo);
		startActivity(intent);
		// finish() removes this activity from the back stack, so pressing back from the forwarded
		// screen skips it.
		finish();

	}

	/**
	 * Rebuilds linearBotonesAuxiliares from the ficha's detail rows. The branch depends on
	 * ficha.getTipo(): "promocionbolsa" adds a buy button and a price chart, "miscompras" shows a
	 * purchase code, the event type (R.string.evento) and every other type add buttons for related
	 * fichas and reservations. A "Me interesa" button is added afterwards when nearby shops exist.
	 * It requires ficha to be loaded, and it runs again after each purchase sync.
	 */
	private void anadirFichasDetalle() {
		// Clearing first keeps repeated calls (each onResume, each post-purchase sync) from
		// stacking duplicate buttons.
		linearBotonesAuxiliares.removeAllViews();
		if (ficha.getTipo().equalsIgnoreCase("promocionbolsa")) {
			textoBolsa = ficha.getTexto() + "\n\n";
			String precioPVP = "";
			String precioActual = "";
			String unidadesLimite = "";
			String unidadesRestantes = "";
			// Detail rows in the current language. Column 1 is the row name and column 2 its text,
			// and the loop below branches on the name.
			Cursor c = getContentResolver().query(
					FichasDetalles.buildFichasDetallesDeFichaIdioma(idFicha,
							Lang.getLanguage(this)), new String[] { "ficha_detalle_id",
							"nombre", "texto",
							"tipo"  }, null, null, null);
			if (c.moveToFirst()) {
				do {
					String nombre;
					String valor;

					nombre = c.getString(1);
					valor = c.getString(2);
					// Each detail name fills one field, and a later row with the same name
					// overwrites an earlier one. The limit, minimum and maximum also add a labeled
					// line to textoBolsa.
					if (c.getString(1).equals("preciomaximo")) {
						textoBolsa += getResources().getString(R.string.precio_maximo) + ": " + c.getString(2) + "\n";

					} else if (c.getString(1).equals("preciominimo")) {
						textoBolsa += getResources().getString(R.string.precio_minimo) + ": " + c.getString(2) + "\n";

					} else if (c.getString(1).equals("actual")) {
						precioActual = getResources().getString(R.string.actual) + ": " + c.getString(2);
					} else if (c.getString(1).equals("unidadeslimite")) {
						textoBolsa += getResources().getString(R.string.unidades_limite) + ": " + c.getString(2) + "\n";
						unidadesLimite = getResources().getString(R.string.unidades_limite) + ": " + c.getString(2);
					} else if (c.getString(1).equals("unidadesrestantes")) {
						// This line uses the units-limit label too, but the label is stripped
						// again further down, so only the value after the colon is used.
						unidadesRestantes = getResources().getString(R.string.unidades_limite) + ": " + c.getString(2);
					} else if (c.getString(1).equals("pvp")) {
						precioPVP = getResources().getString(R.string.pvp) + ": " + c.getString(2);
					}

				} while (c.moveToNext());

				// From this point the description is the ficha text alone; the labeled lines
				// appended in the loop are not shown.
				textoBolsa =  ficha.getTexto();
				// The buy button and its two text views are built only once and kept in fields.
				// Later calls go to the else branch, which only refreshes the price text and color
				// on the existing txtPrecio.
				if (linearComprar == null) {
					linearComprar = new LinearLayout(this);
					linearComprar.setClickable(true);
					LinearLayout.LayoutParams paramsCategoria = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							(int) getResources().getDimension(R.dimen.alto_boton_ficha));
					paramsCategoria.leftMargin = (int) getResources()
							.getDimension(R.dimen.margen_boton_ficha);
					paramsCategoria.rightMargin = (int) getResources()
							.getDimension(R.dimen.margen_boton_ficha);
					paramsCategoria.topMargin = (int) getResources()
							.getDimension(R.dimen.margen_boton_superior_ficha);
					paramsCategoria.bottomMargin = (int) getResources()
							.getDimension(R.dimen.margen_boton_superior_ficha);

					linearComprar.setLayoutParams(paramsCategoria);
					// Build.VERSION.SDK is the API level as a string. setBackground is used from
					// API 16, and setBackgroundDrawable on older levels.
					if (Integer.valueOf(android.os.Build.VERSION.SDK) >= 16) {
						linearComprar
								.setBackground(getResources().getDrawable(
										R.drawable.selector_boton_detalle));
					} else {
						linearComprar.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.selector_boton_detalle));
					}
					linearComprar.setGravity(Gravity.CENTER);
					linearComprar
							.setOrientation(LinearLayout.HORIZONTAL);

					// With width 0 and weight 1, the "comprar" label fills whatever space
					// txtPrecio leaves. txtPrecio wraps its own content, with a minimum width.
					textView = new TextView(this);
					LinearLayout.LayoutParams paramsTextoComprar = new LinearLayout.LayoutParams(0,
							LinearLayout.LayoutParams.MATCH_PARENT,1.0f);
					paramsTextoComprar.leftMargin = (int) getResources()
							.getDimension(R.dimen.margen_titulo_ficha);
					textView.setLayoutParams(paramsTextoComprar);
					textView.setTextColor(getResources()
							.getColor(R.color.blanco));
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							getResources().getDimension(
									R.dimen.alto_texto_boton_ficha));

					textView.setText(getString(R.string.comprar));
					textView.setTypeface(Typefaces.getNormalTypeface());
					textView.setGravity(Gravity.CENTER);

					txtPrecio = new TextView(this);

					LinearLayout.LayoutParams paramsTextoPrecio = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							(int) getResources().getDimension(R.dimen.alto_boton_ficha));

					txtPrecio.setLayoutParams(paramsTextoPrecio);
					txtPrecio.setMinimumWidth((int) getResources().getDimension(R.dimen.alto_text_preciobolsa));
					txtPrecio.setPadding(10,0,10,0);
					txtPrecio.setGravity(Gravity.CENTER);

					txtPrecio.setTextColor(getResources().getColor(
									R.color.blanco));

					// Strips the resource label by splitting on ':' and keeping the trimmed second
					// part. For example, "Label: 12.50" becomes "12.50". A value that itself
					// contains ':' keeps only the text up to that colon, and an empty string is
					// left as it is.
					if (!precioActual.trim().equals("")) {
						precioActual = precioActual.split(":")[1].trim();
					}

					if (!unidadesLimite.trim().equals("")) {
						unidadesLimite = unidadesLimite.split(":")[1].trim();
					}

					if (!unidadesRestantes.trim().equals("")) {
						unidadesRestantes = unidadesRestantes.split(":")[1].trim();
					}

					// Remaining stock as a percentage of the limit picks the price color. With 10
					// of 40, 25% is below 34 and gives red. With 20 of 40, 50% is below 67 and
					// gives orange. With 30 of 40, 75% gives green. Empty or non-numeric values
					// throw and leave the background unchanged. A limit of 0 gives Infinity or
					// NaN, which falls through to green.
					try {
						double porcentaje = Double.parseDouble(unidadesRestantes)*100/Double.parseDouble(unidadesLimite);
						if (porcentaje < 34) {
							txtPrecio.setBackgroundColor(getResources().getColor(R.color.rojo_precio));
						} else if (porcentaje < 67) {
							txtPrecio.setBackgroundColor(getResources().getColor(R.color.naranje_precio));
						} else {
							txtPrecio.setBackgroundColor(getResources().getColor(R.color.verde_precio));
						}
					} catch (Exception e) {

					}



					// Only the numeric part of the current price is shown, followed by a euro
					// sign. If no "actual" row exists this shows the euro sign alone.
					txtPrecio.setText(precioActual + "\u20ac");
					txtPrecio.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							getResources().getDimension(
									R.dimen.tamano_letra_precio_bolsa));


					linearComprar.addView(textView);
					linearComprar.addView(txtPrecio);

				} else {
					// Same stripping and coloring as in the first build, applied to the kept
					// txtPrecio, so the button shows the figures from the latest sync.
					if (!precioActual.trim().equals("")) {
						precioActual = precioActual.split(":")[1].trim();
					}

					if (!unidadesLimite.trim().equals("")) {
						unidadesLimite = unidadesLimite.split(":")[1].trim();
					}

					if (!unidadesRestantes.trim().equals("")) {
						unidadesRestantes = unidadesRestantes.split(":")[1].trim();
					}

					try {
						double porcentaje = Double.parseDouble(unidadesRestantes)*100/Double.parseDouble(unidadesLimite);
						if (porcentaje < 34) {
							txtPrecio.setBackgroundColor(getResources().getColor(R.color.rojo_precio));
						} else if (porcentaje < 67) {
							txtPrecio.setBackgroundColor(getResources().getColor(R.color.naranje_precio));
						} else {
							txtPrecio.setBackgroundColor(getResources().getColor(R.color.verde_precio));
						}
					} catch (Exception e) {

					}

					txtPrecio.setText(precioActual + "\u20ac");

				}

				// Language flag for the chart request: 0 when the language is "es", 1 otherwise.
				int valor = !Lang.getLanguage(this).equals("es")? 1:0;
				((WebView) findViewById(R.id.web_grafica)).setWebViewClient(new WebViewClient());
				((WebView) findViewById(R.id.web_grafica)).getSettings().setJavaScriptEnabled(true);
				// The chart container is revealed, and a WebView with JavaScript enabled loads the
				// chart for this ficha with the language flag and the device MAC from
				// Util.getDireccionMac. Setting a WebViewClient keeps navigation inside the view.
				findViewById(R.id.linear_web_view).setVisibility(View.VISIBLE);
				((WebView) findViewById(R.id.web_grafica)).loadUrl(
						"http://www.bolsa-ejemplo.example/bolsagrafica/index.php?idficha="+ficha.getId()+"&idioma="+valor+"&idterminal="+Util.getDireccionMac(this));

				// Added again on every call because removeAllViews detached it. The stored view is
				// reused, not rebuilt.
				linearBotonesAuxiliares.addView(linearComprar);
				final DetallesFichaActivity activity = this;

				// The tap asks for confirmation first. Dialogs are built on
				// Config.actividadActual, which onResume sets to this activity.
				linearComprar.setOnClickListener(v -> {

					AlertDialog.Builder alert = new AlertDialog.Builder(
							Config.actividadActual);
					alert.setMessage(Config.actividadActual
							.getString(R.string.desea_comprar));

					alert.setPositiveButton(activity.getString(R.string.aceptar),
							(dialog, whichButton) -> {
								dialog.dismiss();

								// The id to buy is placed in a static on SyncService before the
								// request starts on the worker thread.
								SyncService.ID_Compra = ficha.getId();


								// The progress dialog cannot be cancelled or dismissed by touching
								// outside, so the user waits until the response arrives. Both
								// result paths dismiss it on the UI thread.
								final ProgressDialog progress = new ProgressDialog(
										Config.actividadActual);

								progress.setMessage(activity.getString(R.string.comprando));
								progress.setTitle(null);
								progress.setCancelable(false);
								progress.setCanceledOnTouchOutside(false);
								progress.show();

								// ComunicacionesWS.comprar runs on a plain thread so the network
								// call stays off the UI thread. Every dialog change goes back
								// through runOnUiThread.
								Thread hilo = new Thread(() -> {

									String respuesta = ComunicacionesWS
											.comprar(Config.actividadActual);

									// Any response containing "OK" counts as success. Anything
									// else is read as "code;message" with quotes stripped, or shown
									// whole when it has no ';'. For example, ERR;"Agotado" shows Agotado.
									if (respuesta.trim().contains("OK")) {

										activity.runOnUiThread(() -> {

											progress.dismiss();
											AlertDialog.Builder alert1 = new AlertDialog.Builder(
													Config.actividadActual);
											alert1.setMessage(Config.actividadActual
													.getString(R.string.compra_con_exito));

											alert1.setPositiveButton(activity.getString(R.string.aceptar),
													(dialog1, whichButton1) -> {
														dialog1.dismiss();
														final ProgressDialog progressAct = new ProgressDialog(
																Config.actividadActual);


														progressAct.setMessage(activity.getString(R.string.actualizando));
														progressAct.setTitle(null);
														progressAct.setCancelable(false);
														progressAct.setCanceledOnTouchOutside(false);
														progressAct.show();
														// After a successful purchase, SyncService is
														// started with tipo 1 to refresh the promotions. The
														// end listener is registered before startService.
														// When the sync finishes, the listener closes the
														// progress dialog and calls anadirFichasDetalle,
														// which redraws the buttons and reuses linearComprar
														// with the new price and stock.
														Intent servicioSyncPromociones = new Intent(
																Config.actividadActual,
																SyncService.class);
														Bundle b = new Bundle();
														b.putInt("tipo", 1);
														SyncService.setSyncEndListener(resultado -> {
															progressAct.dismiss();
															activity.anadirFichasDetalle();
														});
														servicioSyncPromociones.putExtras(b);
														activity.startService(servicioSyncPromociones);
													});
											alert1.show();
										});
									} else {
										String[] partes = respuesta.split(";");
										String mensaje = partes.length > 1 ? partes[1] : respuesta;
										mensaje = mensaje.replace("\"", "");
										final String finalMensaje = mensaje;
										activity.runOnUiThread(() -> {
											progress.dismiss();
											AlertDialog.Builder alert2 = new AlertDialog.Builder(
													Config.actividadActual);
											alert2.setMessage(finalMensaje);

											alert2.setPositiveButton(activity.getString(R.string.aceptar),
													(dialog2, whichButton12) -> dialog2.dismiss());
											alert2.show();
										});
									}
								});
								hilo.start();
							});

					alert.setNegativeButton(activity.getString(R.string.cancelar),
							(dialog, whichButton) -> dialog.dismiss());
					alert.show();
				});
			}
			// The cursor is closed on both paths, including when there are no detail rows and no
			// buy button was added.
			c.close();
			// When there were no detail rows, textoBolsa still holds the ficha text plus two
			// newlines. Html.fromHtml treats those newlines as whitespace.
			descripcion
					.setText(Html.fromHtml(textoBolsa));

		} else if (ficha.getTipo().equalsIgnoreCase("miscompras")) {
			// Purchase record: the code, price and purchase date come from detail rows with those
			// names. The last row with each name wins.
			textoBolsa = ficha.getTexto() + "\n\n";
			String codigo = "";
			String precio = "";
			String fechaCompra = "";
			Cursor c = getContentResolver().query(
					FichasDetalles.buildFichasDetallesDeFichaIdioma(idFicha,
							Lang.getLanguage(this)), new String[] { "ficha_detalle_id",
							"nombre", "texto",
							"tipo"  }, null, null, null);
			if (c.moveToFirst()) {
				do {
					if (c.getString(1).equals("codigo")) {
						codigo = c.getString(2);

					} else if (c.getString(1).equals("precio")) {
						precio = c.getString(2);

					} else if (c.getString(1).equals("fechacompra")) {
						fechaCompra = c.getString(2);
					}
				} while (c.moveToNext());

				textoBolsa = ficha.getTexto()+"\n\n";

				// The code box has three layers. There is a gray border frame (1 px padding), a
				// white inner RelativeLayout (1 px padding), and two stacked TextViews in a
				// monospaced typeface.
				LinearLayout linearCodigo = new LinearLayout(this);
				linearCodigo.setClickable(true);
				LinearLayout.LayoutParams paramsCategoria = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						(int) getResources().getDimension(R.dimen.alto_base_botonera_ficha));
				paramsCategoria.leftMargin = (int) getResources()
						.getDimension(R.dimen.margen_boton_ficha);
				paramsCategoria.rightMargin = (int) getResources()
						.getDimension(R.dimen.margen_boton_ficha);
				paramsCategoria.topMargin = (int) getResources()
						.getDimension(R.dimen.margen_boton_superior_ficha);
				paramsCategoria.bottomMargin = (int) getResources()
						.getDimension(R.dimen.margen_boton_superior_ficha);
				linearCodigo.setPadding(1, 1, 1, 1);
				linearCodigo.setLayoutParams(paramsCategoria);
				linearCodigo
						.setBackgroundColor(getResources().getColor(
								R.color.gris_borde_codigo));
				linearCodigo.setGravity(Gravity.CENTER);
				linearCodigo
						.setOrientation(LinearLayout.HORIZONTAL);




				RelativeLayout contenidoCodigo = new RelativeLayout(this);
				contenidoCodigo.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
				contenidoCodigo.setClickable(true);
				contenidoCodigo.setBackgroundColor(getResources().getColor(
						R.color.blanco));

				contenidoCodigo.setPadding( 1, 1, 1, 1);

				contenidoCodigo.setGravity(Gravity.CENTER);

				linearCodigo.addView(contenidoCodigo);

				// The lower copy of the code is white text on a gray background, pushed down by 3
				// px of top padding.
				TextView textoCodigo = new TextView(this);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
				textoCodigo.setLayoutParams(params);
				textoCodigo.setTextColor(getResources()
						.getColor(R.color.blanco));
				textoCodigo.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						getResources().getDimension(
								R.dimen.tamano_titulo_ficha_mapa));
				textoCodigo.setText(codigo);
				textoCodigo.setPadding( 0, 3, 0, 0);
				textoCodigo
						.setBackgroundColor(getResources().getColor(
								R.color.gris_onpressed_lista));
				textoCodigo.setTypeface(Typefaces.getCourierTypeface());

				textoCodigo.setGravity(Gravity.CENTER);
				contenidoCodigo.addView(textoCodigo);

				// The second copy is added after the first, so it draws on top. It has black text
				// on a transparent background and no top padding, which leaves the two copies 3 px
				// apart vertically.
				TextView textoCodigoSombra = new TextView(this);

				RelativeLayout.LayoutParams paramsSombra = new RelativeLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				textoCodigoSombra.setLayoutParams(paramsSombra);
				textoCodigoSombra.setTextColor(getResources()
						.getColor(R.color.negro));
				textoCodigoSombra.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						getResources().getDimension(
								R.dimen.tamano_titulo_ficha_mapa));
				textoCodigoSombra.setText(codigo);
				textoCodigoSombra.setBackgroundColor(getResources().getColor(
						R.color.transparente));
				textoCodigoSombra.setTypeface(Typefaces.getCourierTypeface());
				textoCodigoSombra.setGravity(Gravity.CENTER);
				contenidoCodigo.addView(textoCodigoSombra);

				TextView textoPrecio = new TextView(this);

				LinearLayout.LayoutParams paramsTextoPrecio = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				paramsTextoPrecio.leftMargin = (int) getResources()
						.getDimension(R.dimen.margen_boton_ficha);
				paramsTextoPrecio.rightMargin = (int) getResources()
						.getDimension(R.dimen.margen_boton_ficha);
				paramsTextoPrecio.topMargin = (int) getResources()
						.getDimension(R.dimen.margen_boton_superior_ficha);
				paramsTextoPrecio.bottomMargin = (int) getResources()
						.getDimension(R.dimen.margen_boton_superior_ficha);

				textoPrecio.setLayoutParams(paramsTextoPrecio);
				textoPrecio.setTextColor(getResources().getColor(
								R.color.morado_claro));

				textoPrecio.setText(getString(R.string.precio) + ": " + precio + " \u20ac");
				textoPrecio.setTypeface(Typefaces.getNormalTypeface());
				// The one-argument setTextSize reads the value as sp, so the dimension's pixel
				// value is used as an sp size.
				textoPrecio.setTextSize(getResources().getDimension(
						R.dimen.precio_fecha));
				// The rows are added in order: price, then date, then the code box.
				linearBotonesAuxiliares.addView(textoPrecio);

				TextView textoFecha = new TextView(this);



				LinearLayout.LayoutParams paramsTextoFecha = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				paramsTextoFecha.leftMargin = (int) getResources()
						.getDimension(R.dimen.margen_boton_ficha);
				paramsTextoFecha.rightMargin = (int) getResources()
						.getDimension(R.dimen.margen_boton_ficha);
				paramsTextoFecha.topMargin = (int) getResources()
						.getDimension(R.dimen.margen_boton_superior_ficha);
				paramsTextoFecha.bottomMargin = (int) getResources()
						.getDimension(R.dimen.margen_boton_superior_ficha);

				textoFecha.setLayoutParams(paramsTextoFecha);
				textoFecha.setTextColor(getResources().getColor(
						R.color.morado_claro));

				textoFecha.setText(getString(R.string.fecha) + ": "+ fechaCompra);
				textoFecha.setTypeface(Typefaces.getNormalTypeface());
				textoFecha.setTextSize(getResources().getDimension(
						R.dimen.precio_fecha));
				linearBotonesAuxiliares.addView(textoFecha);

				linearBotonesAuxiliares.addView(linearCodigo);
			}
			// The bottom button bar is hidden for purchase records, whether or not detail rows
			// were found.
			botonera.setVisibility(View.GONE);

			descripcion.setText(Html.fromHtml(textoBolsa));
		} else if (ficha.getTipo().toLowerCase()
				.equalsIgnoreCase(getString(R.string.evento).toLowerCase())) {
			// Si es de tipo basico, ocultar botonera
			if (ficha.getTipo().toLowerCase().equals("basico")) {
				// The "basico" check sits inside the event branch, so it can only hide the bar
				// when the event type's string resource itself lowercases to "basico".
				botonera.setVisibility(View.GONE);
			}

			// Anadimos un boton por cada ficha relacionada
			Cursor c = getContentResolver().query(
					Fichas.buildFichaDetalle("" + idFicha,
							Lang.getLanguage(this)), new String[] {"ficha_id","nombre", "fichas.tipo"},null, null, null);

			// Each related ficha from Fichas.buildFichaDetalle becomes a full-width button labeled
			// with its nombre. Tapping it opens another DetallesFichaActivity with that ficha_id
			// in the "ficha" extra.
			if (c.moveToFirst()) {
				do {

					final LinearLayout linearCategoria = new LinearLayout(this);
					linearCategoria.setClickable(true);
					LinearLayout.LayoutParams paramsCategoria = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							(int) getResources().getDimension(
									R.dimen.alto_boton_ficha));
					paramsCategoria.leftMargin = (int) getResources()
							.getDimension(R.dimen.margen_boton_ficha);
					paramsCategoria.rightMargin = (int) getResources()
							.getDimension(R.dimen.margen_boton_ficha);
					paramsCategoria.topMargin = (int) getResources()
							.getDimension(R.dimen.margen_boton_superior_ficha);
					paramsCategoria.bottomMargin = (int) getResources()
							.getDimension(R.dimen.margen_boton_superior_ficha);

					linearCategoria.setLayoutParams(paramsCategoria);

					if (Integer.valueOf(android.os.Build.VERSION.SDK) >= 16) {
						linearCategoria
								.setBackground(getResources().getDrawable(
										R.drawable.selector_boton_detalle));
					} else {
						linearCategoria.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.selector_boton_detalle));
					}

					linearCategoria.setGravity(Gravity.CENTER);

					TextView textoCategoria = new TextView(this);

					LinearLayout.LayoutParams paramsTextoCategoria = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					paramsTextoCategoria.leftMargin = (int) getResources()
							.getDimension(R.dimen.margen_titulo_ficha);
					textoCategoria.setLayoutParams(paramsTextoCategoria);
					textoCategoria.setTextColor(getResources()
							.getColor(R.color.blanco));
					textoCategoria.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							getResources().getDimension(
									R.dimen.alto_texto_boton_ficha));

					textoCategoria.setText(c.getString(1));
					textoCategoria.setTypeface(Typefaces.getNormalTypeface());

					textoCategoria.setGravity(Gravity.CENTER);
					linearCategoria.addView(textoCategoria);

					linearBotonesAuxiliares.addView(linearCategoria);
					// The id is copied into a final local while the cursor is on this row, so
					// every listener keeps its own id after the cursor moves on.
					final int fichaIdFinal = c.getInt(0);
					final DetallesFichaActivity activity = this;
					linearCategoria.setOnClickListener(v -> {
						Intent intent = new Intent(activity, DetallesFichaActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("ficha", fichaIdFinal);
						intent.putExtras(bundle);
						activity.startActivity(intent);
					});
				} while (c.moveToNext());
			}

            // In this projection, column 2 is the detail tipo, and only rows whose tipo is
            // "reserva" produce a button.
            Cursor cur = getContentResolver()
                    .query(FichasDetalles.buildFichasDetallesDeFichaIdioma(idFicha,Lang.getLanguage(this)), new String[] {
                            "ficha_detalle_id",
                            "nombre", "tipo",
                            "texto" }, null, null, null);

            if (cur.moveToFirst()) {
                do {
                    // A reservation button offers to phone the ficha's number. It confirms first
                    // and then opens the dialer through ACTION_DIAL, which fills in the number
                    // without placing the call.
                    if (cur.getString(2).equalsIgnoreCase("reserva")) {
                        LinearLayout productoAuxiliar = new LinearLayout(this);

                        productoAuxiliar.setClickable(true);
                        LinearLayout.LayoutParams splparamsProducto = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                (int) getResources().getDimension(
                                        R.dimen.alto_boton_ficha));
                        splparamsProducto.leftMargin = (int) getResources()
                                .getDimension(R.dimen.margen_boton_ficha);
                        splparamsProducto.rightMargin = (int) getResources()
                                .getDimension(R.dimen.margen_boton_ficha);
                        splparamsProducto.topMargin = (int) getResources()
                                .getDimension(R.dimen.margen_boton_superior_ficha);
                        splparamsProducto.bottomMargin = (int) getResources()
                                .getDimension(R.dimen.margen_boton_superior_ficha);

                        productoAuxiliar.setLayoutParams(splparamsProducto);
                        if (Integer.valueOf(android.os.Build.VERSION.SDK) >= 16) {
                            productoAuxiliar
                                    .setBackground(getResources().getDrawable(
                                            R.drawable.selector_boton_detalle));
                        } else {
                            productoAuxiliar.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.selector_boton_detalle));
                        }

                        productoAuxiliar.setGravity(Gravity.CENTER);

                        TextView textoProducto = new TextView(this);
                        LinearLayout.LayoutParams splparamsTextoProducto = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT);
                        splparamsTextoProducto.leftMargin = (int) getResources()
                                .getDimension(R.dimen.margen_titulo_ficha);
                        textoProducto.setLayoutParams(splparamsTextoProducto);
                        textoProducto.setTextColor(getResources().getColor(
                                R.color.blanco));
                        textoProducto.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                getResources().getDimension(
										R.dimen.alto_texto_boton_ficha));

                        textoProducto.setText(getString(R.string.reservar));
                        textoProducto.setTypeface(Typefaces.getNormalTypeface());

                        textoProducto.setGravity(Gravity.CENTER);

                        productoAuxiliar.addView(textoProducto);

                        linearBotonesAuxiliares.addView(productoAuxiliar);

                        int idFichaReserva = cur.getInt(0);
                        final DetallesFichaActivity activity = this;
						productoAuxiliar
                                .setOnClickListener(v -> {
									AlertDialog.Builder alert = new AlertDialog.Builder(
											Config.actividadActual);
									alert.setMessage(Config.actividadActual.getString(
											R.string.mensaje_dialogo_llamada)
													+ " " + ficha.getTelefono() + " ?");

									alert.setPositiveButton(activity.getString(R.string.llamar),
											(dialog, whichButton) -> {
												dialog.dismiss();
												Intent callIntent = new Intent(
														Intent.ACTION_DIAL);
												callIntent.setData(Uri
														.parse("tel:"
																+ ficha
																.getTelefono()));
												activity.startActivity(callIntent);
											});

									alert.setNegativeButton(R.string.cancelar,
											(dialog, whichButton) -> {
												dialog.dismiss();
											});
									alert.show();
								});

                    }
                } while (cur.moveToNext());
            }
		} else {
			// Every other type starts with an empty textoBolsa. The description itself is set
			// later by setLocale from the ficha text.
			textoBolsa = "";

			// Si es de tipo basico, ocultar botonera
			if (ficha.getTipo().toLowerCase().equals("basico")) {
				botonera.setVisibility(View.GONE);
			}

			// Anadimos un boton por cada ficha relacionada
			Cursor c = getContentResolver().query(
					Fichas.buildFichaDetalle("" + idFicha,
							Lang.getLanguage(this)), new String[] {"ficha_id","nombre", "fichas.tipo"},null, null, null);

			// Same related-ficha buttons as in the event branch: one per row, each opening this
			// activity for the related ficha_id.
			if (c.moveToFirst()) {
				do {

					final LinearLayout linearCategoria = new LinearLayout(this);
					linearCategoria.setClickable(true);
					LinearLayout.LayoutParams paramsCategoria = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							(int) getResources().getDimension(
									R.dimen.alto_boton_ficha));
					paramsCategoria.leftMargin = (int) getResources()
							.getDimension(R.dimen.margen_boton_ficha);
					paramsCategoria.rightMargin = (int) getResources()
							.getDimension(R.dimen.margen_boton_ficha);
					paramsCategoria.topMargin = (int) getResources()
							.getDimension(R.dimen.margen_boton_superior_ficha);
					paramsCategoria.bottomMargin = (int) getResources()
							.getDimension(R.dimen.margen_boton_superior_ficha);

					linearCategoria.setLayoutParams(paramsCategoria);

					if (Integer.valueOf(android.os.Build.VERSION.SDK) >= 16) {
						linearCategoria
								.setBackground(getResources().getDrawable(
										R.drawable.selector_boton_detalle));
					} else {
						linearCategoria.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.selector_boton_detalle));
					}

					linearCategoria.setGravity(Gravity.CENTER);

					TextView textoCategoria = new TextView(this);

					LinearLayout.LayoutParams paramsTextoCategoria = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					paramsTextoCategoria.leftMargin = (int) getResources()
							.getDimension(R.dimen.margen_titulo_ficha);
					textoCategoria.setLayoutParams(paramsTextoCategoria);
					textoCategoria.setTextColor(getResources()
							.getColor(R.color.blanco));
					textoCategoria.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							getResources().getDimension(
									R.dimen.alto_texto_boton_ficha));

					textoCategoria.setText(c.getString(1));
					textoCategoria.setTypeface(Typefaces.getNormalTypeface());

					textoCategoria.setGravity(Gravity.CENTER);
					linearCategoria.addView(textoCategoria);

					linearBotonesAuxiliares.addView(linearCategoria);
					final int fichaIdFinal = c.getInt(0);
					final DetallesFichaActivity activity = this;
					linearCategoria.setOnClickListener(v -> {
						Intent intent = new Intent(activity, DetallesFichaActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("ficha", fichaIdFinal);
						intent.putExtras(bundle);
						activity.startActivity(intent);
					});

				} while (c.moveToNext());
			}

            // This projection also asks for idioma_detalle, but the tipo column keeps index 2, so
            // the reservation check below reads the same column as in the event branch.
            Cursor cur = getContentResolver().query(
                    FichasDetalles.buildFichasDetallesDeFichaIdioma(idFicha,Lang.getLanguage(this)),
                    new String[] {"ficha_detalle_id",
                            "nombre", "tipo",
							"texto", "idioma_detalle" }, null, null,
                    null);

            if (cur.moveToFirst()) {
                do {
                    if (cur.getString(2).equalsIgnoreCase("reserva")) {
                        LinearLayout productoAuxiliar = new LinearLayout(this);

                        productoAuxiliar.setClickable(true);
                        LinearLayout.LayoutParams splparamsProducto = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                (int) getResources().getDimension(
                                        R.dimen.alto_boton_ficha));
                        splparamsProducto.leftMargin = (int) getResources()
                                .getDimension(R.dimen.margen_boton_ficha);
                        splparamsProducto.rightMargin = (int) getResources()
                                .getDimension(R.dimen.margen_boton_ficha);
                        splparamsProducto.topMargin = (int) getResources()
                                .getDimension(R.dimen.margen_boton_superior_ficha);
                        splparamsProducto.bottomMargin = (int) getResources()
                                .getDimension(R.dimen.margen_boton_superior_ficha);

                        productoAuxiliar.setLayoutParams(splparamsProducto);
                        if (Integer.valueOf(android.os.Build.VERSION.SDK) >= 16) {
                            productoAuxiliar
                                    .setBackground(getResources().getDrawable(
                                            R.drawable.selector_boton_detalle));
                        } else {
                            productoAuxiliar.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.selector_boton_detalle));
                        }

                        productoAuxiliar.setGravity(Gravity.CENTER);

                        TextView textoProducto = new TextView(this);
                        LinearLayout.LayoutParams splparamsTextoProducto = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT);
                        splparamsTextoProducto.leftMargin = (int) getResources()
                                .getDimension(R.dimen.margen_titulo_ficha);
                        textoProducto.setLayoutParams(splparamsTextoProducto);
                        textoProducto.setTextColor(getResources().getColor(
                                R.color.blanco));
                        textoProducto.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                getResources().getDimension(
                                        R.dimen.alto_texto_boton_ficha));

						textoProducto
								.setText(getString(R.string.reservar));
                        textoProducto.setTypeface(Typefaces.getNormalTypeface());

                        textoProducto.setGravity(Gravity.CENTER);

                        productoAuxiliar.addView(textoProducto);

                        linearBotonesAuxiliares.addView(productoAuxiliar);

                        int idFichaReserva = cur.getInt(0);
                        final DetallesFichaActivity activity = this;
						productoAuxiliar
                                .setOnClickListener(v -> {
									AlertDialog.Builder alert = new AlertDialog.Builder(
											Config.actividadActual);
									alert.setMessage(Config.actividadActual.getString(
											R.string.mensaje_dialogo_llamada)
													+ " " + ficha.getTelefono() + " ?");

									alert.setPositiveButton(activity.getString(R.string.llamar),
											(dialog, whichButton) -> {
												dialog.dismiss();
												Intent callIntent = new Intent(
														Intent.ACTION_DIAL);
												callIntent.setData(Uri
														.parse("tel:"
																+ ficha
																.getTelefono()));
												activity.startActivity(callIntent);
											});

									alert.setNegativeButton(R.string.cancelar,
											(dialog, whichButton) -> {
												dialog.dismiss();
											});
									alert.show();
								});

                    }
                } while (cur.moveToNext());
            }
		}

		// Shown only when insertarBotonComerciosCercanos found nearby shops during setLocale. It
		// opens MapaActivity with tipo 1 for this ficha, the same target as bottom-bar slot 5.
		if (tieneComerciosCercanos) {
			LinearLayout linearMeInteresa = new LinearLayout(this);

			linearMeInteresa.setClickable(true);
			LinearLayout.LayoutParams splparamsMeInteresa = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					(int) getResources().getDimension(R.dimen.alto_boton_ficha));
			splparamsMeInteresa.leftMargin = (int) getResources()
					.getDimension(R.dimen.margen_boton_ficha);
			splparamsMeInteresa.rightMargin = (int) getResources()
					.getDimension(R.dimen.margen_boton_ficha);
			splparamsMeInteresa.topMargin = (int) getResources().getDimension(
					R.dimen.margen_boton_superior_ficha);
			splparamsMeInteresa.bottomMargin = (int) getResources()
					.getDimension(R.dimen.margen_boton_superior_ficha);

			linearMeInteresa.setLayoutParams(splparamsMeInteresa);
			if (Integer.valueOf(android.os.Build.VERSION.SDK) >= 16) {
				linearMeInteresa.setBackground(getResources().getDrawable(
						R.drawable.selector_boton_detalle));
			} else {
				linearMeInteresa.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.selector_boton_detalle));
			}

			linearMeInteresa.setGravity(Gravity.CENTER);

			TextView textoMeInteresa = new TextView(this);
			LinearLayout.LayoutParams splparamsTextoMeInteresa = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			splparamsTextoMeInteresa.leftMargin = (int) getResources()
					.getDimension(R.dimen.margen_titulo_ficha);
			textoMeInteresa.setLayoutParams(splparamsTextoMeInteresa);
			textoMeInteresa
					.setTextColor(getResources().getColor(R.color.blanco));
			textoMeInteresa.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimension(R.dimen.alto_texto_boton_ficha));

			textoMeInteresa.setText(getString(R.string.me_interesa));
			textoMeInteresa.setTypeface(Typefaces.getNormalTypeface());

			textoMeInteresa.setGravity(Gravity.CENTER);

			linearMeInteresa.addView(textoMeInteresa);

			linearBotonesAuxiliares.addView(linearMeInteresa);

			final DetallesFichaActivity activity = this;
			linearMeInteresa.setOnClickListener(v -> {
				Intent intent = new Intent(activity, MapaActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("tipo", 1);
				bundle.putInt("id", ficha.getId());
				bundle.putInt("tipo_atras", 1);
				bundle.putInt("id_atras", ficha.getId());
				intent.putExtras(bundle);
				activity.startActivity(intent);
			});
		}

	}

	/**
	 * Wires the scroll listener, side menu and action bar. It then reads the ficha tipo to reveal
	 * the QR or vote button, caches the header colors and scroll limit, and attaches the font size
	 * buttons. It relies on the views that cargarViews looked up.
	 */
	private void initViews() {
		final DetallesFichaActivity activity = this;
		// Listener para el ScrollWithListener
		scroll.setOnScrollListener(activity::onScroll);

		// Menu
        MenuInicializer.initMenu(menu, this);

		// Barra
	    BarraInicializer.initBarra(barra, menu, " ", this, null);


		// Logica para el tipo de ficha
		Cursor c = getContentResolver().query(
				AstorgaDeCercaContract.Fichas.buildFichaUriIdiomaId(idFicha + "", Lang.getLanguage(this)),
				new String[] { "tipo" }, null,
				null, null);

		// The tipo is compared case-insensitively. Any value other than "concurso" or "encuesta"
		// leaves both buttons hidden.
		if (c.moveToFirst()) {
			String tipo = c.getString(0);

			// A contest ficha opens the QR reader with this ficha id, tipo 0 and tipo_atras 1.
			if (tipo.compareToIgnoreCase("concurso") == 0) {
				botonQr.setVisibility(View.VISIBLE);
				botonQr.setOnClickListener(v -> {
					Intent intent = new Intent(activity,
							QrZxingActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("id", idFicha);
					bundle.putInt("tipo", 0);
					bundle.putInt("tipo_atras", 1);
					intent.putExtras(bundle);
					activity.startActivity(intent);
				});
			} else if (tipo.compareToIgnoreCase("encuesta") == 0) {
				// A survey ficha opens WebViewActivity with tipo 1 for this ficha.
				botonVotacion.setVisibility(View.VISIBLE);

				botonVotacion.setOnClickListener(v -> {
					// Ir a activity WebView Encuesta
					Intent intent = new Intent(activity, WebViewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("id", idFicha);
					bundle.putInt("tipo", 1);
					bundle.putInt("tipo_atras", 1);
					intent.putExtras(bundle);
					activity.startActivity(intent);
				});
			}
		}

		colorAbajoCab = getResources().getColor(R.color.cabecera_ficha_abajo);
		colorArribaCab = getResources().getColor(R.color.cabecera_ficha_arriba);
		// The header image height, rounded. A 1080 px wide screen gives 1080 * 360 / 640 = 607.5,
		// rounded to 608. Integer arithmetic in cargarViews gives 607 for the same width.
		ofsetMaxCab = Math.round(Medidas.screenWidth(this) * 360 / 640.0F);

		cmdAumentarTamanoLetra.setTypeface(Typefaces.getNormalTypeface());
		// Increments only while the step is below 3, then applies the size for the current step.
		// At 3 a tap reapplies the largest size and changes nothing.
		cmdAumentarTamanoLetra.setOnClickListener(v -> {
			if (tamanoLetraActual < 3)
				tamanoLetraActual++;
			// Each step maps to its own dimension resource. The pixel value is converted with
			// Util.pixelToSp and applied in sp units. The default case cannot be reached because
			// the step is kept within -3..3.
			switch (tamanoLetraActual) {
				case -3:
					descripcion
							.setTextSize(
									TypedValue.COMPLEX_UNIT_SP,
									Util.pixelToSp(
											getResources()
													.getDimension(
                                                            R.dimen.tamano_texto_ficha_m3),
											activity));
					break;
				case -2:
					descripcion
							.setTextSize(
									TypedValue.COMPLEX_UNIT_SP,
									Util.pixelToSp(
											getResources()
													.getDimension(
                                                            R.dimen.tamano_texto_ficha_m2),
											activity));
					break;
				case -1:
					descripcion
							.setTextSize(
									TypedValue.COMPLEX_UNIT_SP,
									Util.pixelToSp(
											getResources()
													.getDimension(
                                                            R.dimen.tamano_texto_ficha_m1),
											activity));
					break;
				case 0:
					descripcion
							.setTextSize(
									TypedValue.COMPLEX_UNIT_SP,
									Util.pixelToSp(
											getResources().getDimension(
                                                    R.dimen.tamano_texto_ficha),
											activity));
					break;
				case 1:
					descripcion
							.setTextSize(
									TypedValue.COMPLEX_UNIT_SP,
									Util.pixelToSp(
											getResources()
													.getDimension(
                                                            R.dimen.tamano_texto_ficha_1),
											activity));
					break;
				case 2:
					descripcion
							.setTextSize(
									TypedValue.COMPLEX_UNIT_SP,
									Util.pixelToSp(
											getResources()
													.getDimension(
                                                            R.dimen.tamano_texto_ficha_2),
											activity));
					break;
				case 3:
					descripcion
							.setTextSize(
									TypedValue.COMPLEX_UNIT_SP,
									Util.pixelToSp(
											getResources()
													.getDimension(
                                                            R.dimen.tamano_texto_ficha_3),
											activity));
					break;
				default:
					break;
			}

		});

		cmdDisminuirTamanoLetra.setTypeface(Typefaces.getNormalTypeface());
		// Mirror of the increase button: the step goes down only while above -3, and the same
		// table of sizes is applied.
		cmdDisminuirTamanoLetra.setOnClickListener(v -> {
			if (tamanoLetraActual > -3)
				tamanoLetraActual--;

			switch (tamanoLetraActual) {
				case -3:
					descripcion
							.setTextSize(
									TypedValue.COMPLEX_UNIT_SP,
									Util.pixelToSp(
											getResources()
													.getDimension(
                                                            R.dimen.tamano_texto_ficha_m3),
											activity));
					break;
				case -2:
					descripcion
							.setTextSize(
									TypedValue.COMPLEX_UNIT_SP,
									Util.pixelToSp(
											getResources()
													.getDimension(
                                                            R.dimen.tamano_texto_ficha_m2),
											activity));
					break;
				case -1:
					descripcion
							.setTextSize(
									TypedValue.COMPLEX_UNIT_SP,
									Util.pixelToSp(
											getResources()
													.getDimension(
                                                            R.dimen.tamano_texto_ficha_m1),
											activity));
					break;
				case 0:
					descripcion
							.setTextSize(
									TypedValue.COMPLEX_UNIT_SP,
									Util.pixelToSp(
											getResources().getDimension(
                                                    R.dimen.tamano_texto_ficha),
											activity));
					break;
				case 1:
					descripcion
							.setTextSize(
									TypedValue.COMPLEX_UNIT_SP,
									Util.pixelToSp(
											getResources()
													.getDimension(
                                                            R.dimen.tamano_texto_ficha_1),
											activity));
					break;
				case 2:
					descripcion
							.setTextSize(
									TypedValue.COMPLEX_UNIT_SP,
									Util.pixelToSp(
											getResources()
													.getDimension(
                                                            R.dimen.tamano_texto_ficha_2),
											activity));
					break;
				case 3:
					descripcion
							.setTextSize(
									TypedValue.COMPLEX_UNIT_SP,
									Util.pixelToSp(
											getResources()
													.getDimension(
                                                            R.dimen.tamano_texto_ficha_3),
											activity));
					break;
				default:
					break;
			}

		});
	}

	/**
	 * Looks up every view this class uses, sets the normal typeface on the text views, and sizes
	 * the header image from the screen width.
	 */
	private void cargarViews() {
		linearBotonesAuxiliares = (LinearLayout) findViewById(R.id.linear_botones_auxiliares);
		contenedorTitulo = (LinearLayout) findViewById(R.id.contenedor_titulo);
		contenedorTituloScroll = (LinearLayout) findViewById(R.id.contenedor_titulo_scroll);
		botonLlamarTitulo = (ImageView) findViewById(R.id.boton_telefono_titulo);
		botonLLevameTitulo = (ImageView) findViewById(R.id.boton_llevame_titulo);
		botonLlamarTituloScroll = (ImageView) findViewById(R.id.boton_telefono_titulo_scroll);
		botonLLevameTituloScroll = (ImageView) findViewById(R.id.boton_llevame_titulo_scroll);
		titulo = (TextView) findViewById(R.id.titulo_ficha);
		titulo.setTypeface(Typefaces.getNormalTypeface());
		tituloScroll = (TextView) findViewById(R.id.titulo_ficha_scroll);
		tituloScroll.setTypeface(Typefaces.getNormalTypeface());
		separadorBotonesTitulo = findViewById(R.id.separador_botones_titulo);
		separadorBotonesTituloScroll = findViewById(R.id.separador_botones_titulo_scroll);
		botonQr = (LinearLayout) findViewById(R.id.boton_qr_ficha);
		botonQrTexto = (TextView) findViewById(R.id.texto_boton_qr_ficha);
		botonQrTexto.setTypeface(Typefaces.getNormalTypeface());
		botonVotacion = (LinearLayout) findViewById(R.id.boton_votacion_ficha);
		botonVotacionTexto = (TextView) findViewById(R.id.texto_boton_votacion_ficha);
		botonVotacionTexto.setTypeface(Typefaces.getNormalTypeface());

		botonera = (BotoneraPantallaFicha) findViewById(R.id.botonera_pantalla_ficha);

		LinearLayout linearDelScroll = (LinearLayout) findViewById(R.id.linear_del_scroll);
		imagenFondo = (ImageView) findViewById(R.id.fondo_ficha);
		// The header image is sized to the full screen width and a height of width * 360 / 640.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imagenFondo
				.getLayoutParams();
		params.height = Medidas.screenWidth(this) * 360 / 640;
		params.width = Medidas.screenWidth(this);
		imagenFondo.setLayoutParams(params);
		// The scrolling content starts below the image, overlapping it by
		// R.dimen.alto_letras_tamano. For a 1080 px width the top padding is 607 px minus that
		// dimension.
		linearDelScroll.setPadding(0, (int) ((Medidas.screenWidth(this) * 360 / 640) - getResources()
				.getDimension(R.dimen.alto_letras_tamano)), 0, 0);
		contenedorImagenFondo = (LinearLayout) findViewById(R.id.contenedor_imagen);
		descripcion = (TextView) findViewById(R.id.texto_pantalla_ficha);
		descripcion.setTypeface(Typefaces.getNormalTypeface());
		menu = (MultipleSlidingPaneLayout) findViewById(R.id.sliding_panels);
		barra = (LinearLayout) findViewById(R.id.action_bar);
		scroll = (ScrollWithListener) findViewById(R.id.scroll);
		cmdAumentarTamanoLetra = (TextView) findViewById(R.id.cmd_aumentar_tamano_letra);
		cmdDisminuirTamanoLetra = (TextView) findViewById(R.id.cmd_disminuir_tamano_letra);
		bloqueDireccion = (LinearLayout) findViewById(R.id.bloque_direccion);
		textoDireccionFicha = (TextView) findViewById(R.id.texto_direccion_ficha);
		textoDireccionFicha .setTypeface(Typefaces.getNormalTypeface());
		tituloDireccionFicha = (TextView) findViewById(R.id.titulo_direccion_ficha);
		tituloDireccionFicha.setTypeface(Typefaces.getNormalTypeface());
		bloqueHorario = (LinearLayout) findViewById(R.id.bloque_horario);
		textoHorarioFicha = (TextView) findViewById(R.id.texto_horario_ficha);
		textoHorarioFicha.setTypeface(Typefaces.getNormalTypeface());
		tituloHorarioFicha= (TextView) findViewById(R.id.titulo_horario_ficha);
		tituloHorarioFicha.setTypeface(Typefaces.getNormalTypeface());
	}

	/**
	 * Starts a SyncService media download for this ficha (tipo 0, tipo_media 1). Download
	 * conditions are the "always download extra content" setting or a mobile internet connection.
	 */
	private void descargarMedias() {
		WIFIInternetConnectionDetector detectorInternetWifi = new WIFIInternetConnectionDetector(
				getApplicationContext());

	    // The expression reduces to "setting on, or mobile connection available", because the
	    // second operand only adds the case where the setting is off.
	    if (Util.getContenidoAdicionalSiempre(this) || !Util.getContenidoAdicionalSiempre(this) && detectorInternetWifi.checkMobileInternetConn()) {
			// Layout de cargando datos y texto de cargando
			linearSinc = (LinearLayout) findViewById(R.id.linear_sincronizando);
			txtSinc = (TextView) findViewById(R.id.txt_sincronizando);
			txtSinc.setTypeface(Typefaces.getNormalTypeface());

			Intent servicioSync = new Intent(this, SyncService.class);
			Bundle b = new Bundle();
			b.putInt("tipo", 0);
			b.putInt("tipo_media", 1);

			b.putInt("id", idFicha);
			final DetallesFichaActivity activity = this;
			// The end listener is registered before the service starts, so it is in place when the
			// sync finishes. It hides the loading layout.
			SyncService.setSyncEndListener(resultado -> {
				// Indicar que ha finalizado la sincronizacion
                activity.findViewById(R.id.linear_sincronizando).setVisibility(View.GONE);
            });
			servicioSync.putExtras(b);
			this.startService(servicioSync);

			// Ocultar el layout de cargando si no se esta sincronizando
			if (!SyncService.sincronizando) {
				// If no sync is running right after startService, the loading layout is hidden at
				// once instead of waiting for the listener.
				findViewById(R.id.linear_sincronizando).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Any promotion row for this ficha enables bottom-bar slot 9. The slot opens the filtered
	 * category list with promociones=true and this ficha as parent.
	 */
	private void insertarBotonPromociones() {
		// Si tiene promociones
		Cursor cur = getContentResolver().query(
				Fichas.buildFichaPromociones(ficha.getId() + "", Lang.getLanguage(this)), null,
				null, null, null);

		if (cur.moveToFirst()) {
			final DetallesFichaActivity activity = this;
			botonera.setButton(9, v -> {
				Intent intent = new Intent(activity, CategoriasFichasFiltroActivity_new.class);
				Bundle bundle = new Bundle();

				bundle.putBoolean("promociones", true);
				bundle.putInt(CATEGORIA_PADRE_PADRE_TAG,
						ficha.getId());
				intent.putExtras(bundle);
				activity.startActivity(intent);
			});
		}
		cur.close();
	}

	private void insertarBotonVerRuta() {
		Cursor cur = getContentResolver().query(
				FichasRutas.buildFichaRutas(ficha.getId() + ""),
				new String[] { "fichaorigen_id" }, null, null, null);

		// The origin id is read from the first row before the cursor is closed.
		if (cur.moveToFirst()) {
			// Only the first route row is used. Its origin id is read before the cursor is closed.
			final int idOrigen = cur.getInt(0);
			final DetallesFichaActivity activity = this;
			// Slot 8 opens the map in route mode (tipo 2) for the origin ficha. The route
			// statistic is queued first, then the map opens.
			botonera.setButton(8, v -> {
				Intent intent = new Intent(activity, MapaActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("tipo", 2);
				bundle.putInt("id", idOrigen);
				bundle.putInt("tipo_atras", 1);
				bundle.putInt("id_atras", ficha.getId());
				intent.putExtras(bundle);

				// Enviamos las estadisticas
				Intent servicioSync = new Intent(Config.actividadActual, SyncService.class);
				Estadistica estadistica = new Estadistica();
				estadistica.setOrigenTipo(Config.ORIGEN_TIPO);
				estadistica.setIndicador(Config.ESTADISTICAS_RUTAS);
				estadistica.setEntidadId(idFicha);
				estadistica.setEntidadTipo(ficha.getTipo());
				// The Estadistica is handed to the static field by reference. The timestamp set
				// after this line still reaches SyncService because it is set before startService.
				SyncService.estadistica = estadistica;
				Calendar c = Calendar.getInstance();
				estadistica
						.setFechaHora(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
								.format(c.getTime()));

				Bundle b = new Bundle();
				b.putInt("tipo", 5);
				SyncService.setSyncEndListener(resultado -> {
                });
				servicioSync.putExtras(b);
				activity.startService(servicioSync);

				activity.startActivity(intent);
			});
		}
		cur.close();
	}

	/**
	 * Any nearby-shop row enables slot 5 and records the fact in tieneComerciosCercanos for
	 * anadirFichasDetalle.
	 */
	private void insertarBotonComerciosCercanos() {
		// Si tiene comercios cercanos
		Cursor cur = getContentResolver().query(
				Fichas.buildFichaComerciosCercanos(ficha.getId() + "",
						Lang.getLanguage(this)), null, null,
				null, null);

		if (cur.moveToFirst()) {
			final DetallesFichaActivity activity = this;
			botonera.setButton(5, v -> {
				Intent intent = new Intent(activity, MapaActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("tipo", 1);
				bundle.putInt("id", ficha.getId());
				bundle.putInt("tipo_atras", 1);
				bundle.putInt("id_atras", ficha.getId());
				intent.putExtras(bundle);
				activity.startActivity(intent);
			});
			tieneComerciosCercanos = true;
		}
		cur.close();
	}

	private void insertarBotonImagenes() {
		// Si tiene galerias
		Cursor cur = getContentResolver().query(
				Galerias.buildGaleriasDeFicha(ficha.getId(), Lang.getLanguage(this)),
				new String[] { "galerias.galeria_id" }, null, null, null);

		if (cur.moveToFirst()) {
			// The first gallery of the ficha is the one opened.
			final int idGaleria = cur.getInt(0);
			final DetallesFichaActivity activity = this;
			botonera.setButton(4, v -> {
				Intent intent = new Intent(activity, GaleriaJHS.class);
				Bundle bundle = new Bundle();

				// The gallery title travels through a static field on GaleriaJHS, set just before
				// the activity starts.
				GaleriaJHS.nombreGaleria = ficha.getTitulo();
				bundle.putInt("id_ficha_atras", idFicha);
				bundle.putInt("id_galeria", idGaleria);
				intent.putExtras(bundle);
				activity.startActivity(intent);
			});
		}
		cur.close();
	}

	private void insertarBotonVideo() {
		// Si tiene video
		Cursor cur = getContentResolver().query(
				Media.buildMediaFichaVideoUri(ficha.getId() + "", Lang.getLanguage(this)),
				new String[] { "media.media_id" }, null, null, null);

		if (cur.moveToFirst()) {
			// The first video row is used. Slot 7 opens MediaPlayerActivity with tipo_media 1.
			final int idMedia = cur.getInt(0);
			final DetallesFichaActivity activity = this;
			botonera.setButton(7, v -> {
				Intent intent = new Intent(activity, MediaPlayerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("tipo_media", 1);
				bundle.putInt("id_media", idMedia);
				bundle.putInt("id_ficha", idFicha);
				intent.putExtras(bundle);
				activity.startActivity(intent);
			});
		}
		cur.close();
	}

	private void insertarBotonAudio() {
		Cursor cursor = getContentResolver().query(Media.CONTENT_URI,
                new String[] {"Media.media_id", "Media.url"}, null, null, null);
		if (cursor.moveToFirst()) {
			do {
			} while (cursor.moveToNext());
		}

		// Si tiene audio
		Cursor cur = getContentResolver().query(
				Media.buildMediaFichaAudioUri(ficha.getId() + "", Lang.getLanguage(this)),
				new String[] { "Media.media_id", "Media.url" }, null, null, null);
		// The first audio row is used. Slot 6 opens MediaPlayerActivity with tipo_media 0 and the
		// same extra keys as the video slot.
		if (cur.moveToFirst()) {
			final int idMedia = cur.getInt(0);
			final DetallesFichaActivity activity = this;
			botonera.setButton(6, v -> {
				Intent intent = new Intent(activity, MediaPlayerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("tipo_media", 0);
				bundle.putInt("id_media", idMedia);
				bundle.putInt("id_ficha", idFicha);
				intent.putExtras(bundle);
				activity.startActivity(intent);
			});
		}
		cursor.close();
		cur.close();
	}

	/**
	 * The call buttons appear only when the ficha has a non-empty phone number. Both header copies
	 * share one listener.
	 */
	private void insertarBotonLlamame() {
		if (ficha.getTelefono() != null && ficha.getTelefono().length() > 0) {
			final DetallesFichaActivity activity = this;
			View.OnClickListener listener = v -> {
				AlertDialog.Builder alert = new AlertDialog.Builder(
						Config.actividadActual);
				alert.setMessage(Config.actividadActual
						.getString(R.string.mensaje_dialogo_llamada)
						+ " " + ficha.getTelefono() + " ?");

				alert.setPositiveButton(activity.getString(R.string.llamar),
						(dialog, whichButton) -> {
							dialog.dismiss();
							Intent callIntent = new Intent(
									Intent.ACTION_DIAL);
							callIntent.setData(Uri
									.parse("tel:" + ficha
											.getTelefono()));
							activity.startActivity(callIntent);
						});

				alert.setNegativeButton(R.string.cancelar,
						(dialog, whichButton) -> {
							dialog.dismiss();
						});
				alert.show();
			};
			botonLlamarTitulo.setOnClickListener(listener);
			botonLlamarTituloScroll.setOnClickListener(listener);

			botonLlamarTitulo.setVisibility(View.VISIBLE);
			botonLlamarTituloScroll.setVisibility(View.VISIBLE);
			mostrandoLLamame = true;
			// The separator is shown only when the map button is already visible. If this method
			// runs first, insertarBotonLlevame shows the separator instead.
			if (mostrandoLLevame) {
				separadorBotonesTitulo.setVisibility(View.VISIBLE);
				separadorBotonesTituloScroll.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * The map buttons need both latitude and longitude to be non-empty. They open MapaActivity
	 * with tipo 0 for this ficha.
	 */
	private void insertarBotonLlevame() {
		if (ficha.getLatitud() != null && ficha.getLatitud().length() > 0
				&& ficha.getLongitud() != null
				&& ficha.getLongitud().length() > 0) {

			final DetallesFichaActivity activity = this;
			View.OnClickListener listener = v -> {
				Intent intent = new Intent(activity, MapaActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("tipo", 0);
				bundle.putInt("id", ficha.getId());
				bundle.putInt("tipo_atras", 1);
				bundle.putInt("id_atras", ficha.getId());
				intent.putExtras(bundle);
				activity.startActivity(intent);
			};
			botonLLevameTitulo.setOnClickListener(listener);
			botonLLevameTituloScroll.setOnClickListener(listener);

			botonLLevameTitulo.setVisibility(View.VISIBLE);
			botonLLevameTituloScroll.setVisibility(View.VISIBLE);
			mostrandoLLevame = true;
			if (mostrandoLLamame) {
				separadorBotonesTitulo.setVisibility(View.VISIBLE);
				separadorBotonesTituloScroll.setVisibility(View.VISIBLE);
			}
		}
	}

	private void insertarBotonCorreo() {
		// Correo
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { ficha.geteMail() });

		// A message/rfc822 send intent is built first, so that the button is added only if some
		// activity can handle it and the ficha has a non-empty email address.
		boolean appCorreo = getPackageManager().resolveActivity(emailIntent,
				PackageManager.MATCH_DEFAULT_ONLY) != null;
		if (ficha.geteMail() != null && ficha.geteMail().length() > 0 && appCorreo) {
			final DetallesFichaActivity activity = this;
			botonera.setButton(10, view -> activity.startActivity(emailIntent));
		}
	}

	/**
	 * Slot 3 builds the shared text at tap time. It uses the ficha's title and text, or the
	 * Android link found in the detail rows, then logs the share and opens the share chooser flow.
	 */
	private void insertarBotonCompartir() {
		final DetallesFichaActivity activity = this;
		botonera.setButton(3, v -> {
			// Compartir
			String textoCompartir = activity.ficha.getTitulo() + "\n"
					+ activity.ficha.getTexto();

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");

			// The details are queried on each tap, so a sync that has run since setup is
			// reflected.
			Cursor cur = activity.getContentResolver().query(
					FichasDetalles.buildFichasDetallesDeFichaIdioma(activity.ficha.getId(),
							Lang.getLanguage(activity.getApplicationContext())),
					new String[] { "ficha_detalle_id",
							"nombre", "texto",
							"tipo", "idioma_detalle" }, null, null,
					null);

			String enlace = "";

			// The last "urlandroid" row in the current language wins. If none matches, the title
			// and text are shared.
			if (cur.moveToFirst()) {
				do {
					if (cur.getString(1).equals("urlandroid") &&
							cur.getString(4).equals(Lang.getLanguage(Config.actividadActual))) {
						enlace = cur.getString(2);
					}
				} while (cur.moveToNext());
			}

			if (!enlace.isEmpty())
				textoCompartir = enlace;
			intent.putExtra(android.content.Intent.EXTRA_TEXT, textoCompartir);

			// Servicio Sincronizacion (tipo = 5), para enviar estadisticas
			Intent servicioSync = new Intent(Config.actividadActual, SyncService.class);
			Estadistica estadistica = new Estadistica();
			estadistica.setOrigenTipo(Config.ORIGEN_TIPO);
			estadistica.setIndicador(Config.ESTADISTICAS_COMPARTIR);
			estadistica.setEntidadId(activity.idFicha);
			estadistica.setEntidadTipo(activity.ficha.getTipo());
			SyncService.estadistica = estadistica;
			Calendar c = Calendar.getInstance();
			estadistica.setFechaHora(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(c.getTime()));

			Bundle b = new Bundle();
			b.putInt("tipo", 5);
			SyncService.setSyncEndListener(resultado -> {
            });
			servicioSync.putExtras(b);
			activity.startService(servicioSync);

			activity.startActivity(intent);
		});
	}

	// Toggle del boton Favoritos
	private void insertarBotonFav() {
		// The initial favorite state is whether any Favoritos row matches this ficha through the
		// URI built with -1 and the ficha id.
		Cursor curFav = getContentResolver().query(
                Favoritos.buildFavoritoPorIdCategoriaFicha(-1, ficha.getId()), null,
                null, null, null);
		favoritoActivo = curFav.moveToFirst();
		curFav.close();
		final DetallesFichaActivity activity = this;
		botonera.setButton(2, v -> {
			// The flag flips first. The bar button then reflects it, and the stored row follows:
			// true inserts a row with categoria_id 0, false deletes through the same lookup URI.
			favoritoActivo = !favoritoActivo;
			activity.botonera.setFavoritoActivo(favoritoActivo);
			if (favoritoActivo) {
				ContentValues values = new ContentValues();
				values.put("categoria_id", 0);
				values.put("FICHA_ID", activity.ficha.getId());
				activity.getContentResolver().insert(Favoritos.CONTENT_URI, values);
			} else {
				Uri uri = Favoritos.buildFavoritoPorIdCategoriaFicha(-1,
						activity.ficha.getId());
				activity.getContentResolver().delete(uri, null, null);
			}
		});
	}

	// Lee el bundle
	private void cargarBundle() {
		// Reads the ficha id and every return-navigation extra, with -1, null or false defaults
		// when absent.
		Bundle bundle = getIntent().getExtras();
		idFicha = bundle.getInt("ficha", -1);
		idCategoriaPadreAtras = bundle.getInt(CATEGORIA_PADRE_PADRE_TAG, -1);
		filtroAtras = bundle.getString(CATEGORIA_PADRE_FILTRO_TAG);
		favoritosAtras = bundle.getBoolean(CATEGORIA_PADRE_FAVORITOS_TAG,
				false);
		concursosAtras = bundle.getBoolean(CATEGORIA_PADRE_CONCURSOS_TAG,
				false);
		encuestasAtras = bundle.getBoolean(CATEGORIA_PADRE_ENCUESTAS_TAG,
				false);
		promocionesCercanasaAtras = bundle.getBoolean(
				CATEGORIA_PADRE_PROMOCIONES_CERCANAS_TAG, false);
		idPromocionesAtras = bundle.getInt(CATEGORIA_PADRE_PROMOCIONES_TAG, -1);
		mapaAtras = bundle.getBoolean(MAPA_TAG, false);
	}

	/**
	 * Config.actividadActual is set before anything else because setLocale's statistic intent and
	 * every dialog in this class are built on it.
	 */
	@Override
	protected void onResume() {
		// Guardar la actividad actual
		Config.actividadActual = this;

		// Cerrar panels
        MenuInicializer.cerrarTodaLaConfiguracion(menu);

		// setLocale runs first because it loads ficha and sets tieneComerciosCercanos, and
		// anadirFichasDetalle reads both.
		setLocale();

		if (encontrado) {
			anadirFichasDetalle();

			AssetManager assetManager = getAssets();
			try {
				// The bundled asset "imagenes/mini/<last path segment>" is opened only to probe
				// for it. For "fotos/casa.jpg" the asset checked is "imagenes/mini/casa.jpg".
				// Whether or not the probe succeeds, Picasso loads ficha.getImagen(),
				// center-cropped to the header size, and falls back to no_image on error.
				if (ficha.getImagen() != null) {
					assetManager.open("imagenes/mini/"
							+ ficha.getImagen().split("/")[ficha.getImagen()
							.split("/").length - 1]).close();
					Picasso.with(this).load(ficha.getImagen()).noFade()
							.resize(Medidas.screenWidth(this), (Medidas.screenWidth(this) * 360 / 640)).centerCrop()
							.placeholder(R.drawable.no_image).into(imagenFondo, new Callback() {
						@Override
						public void onSuccess() {
						}

						@Override
						public void onError() {
							imagenFondo.setImageDrawable(getResources().getDrawable(R.drawable.no_image));
						}
					});
				} else {
					// A ficha without an image path loads the no_image drawable at the header
					// size.
					Picasso.with(this).load(R.drawable.no_image).noFade()
							.resize(Medidas.screenWidth(this), (Medidas.screenWidth(this) * 360 / 640)).centerCrop()
							.placeholder(R.drawable.no_image).into(imagenFondo, new Callback() {
								@Override
								public void onSuccess() {
								}

								@Override
								public void onError() {
									imagenFondo.setImageDrawable(getResources().getDrawable(R.drawable.no_image));
								}
							});
				}
			} catch (IOException e) {
				// A missing asset lands here and loads the ficha's own image path, with the same
				// size and fallback as above.
				Picasso.with(this).load(ficha.getImagen()).noFade()
						.resize(Medidas.screenWidth(this), (Medidas.screenWidth(this) * 360 / 640)).centerCrop()
						.placeholder(R.drawable.no_image).into(imagenFondo, new Callback() {
							@Override
							public void onSuccess() {
							}

							@Override
							public void onError() {
								imagenFondo.setImageDrawable(getResources().getDrawable(R.drawable.no_image));
							}
						});
			}
		}
		super.onResume();
	}

	/**
	 * Returns early when the language matches the last successful load, so the heavy reload runs
	 * on the first resume, after a language change, or while no ficha has been found.
	 */
	@Override
	public void setLocale() {
		// Si el idioma de la activity es el mismo que el actual, no recargamos
		if (idiomaActualActivity.equals(Lang.getLanguage(this))) {
			return;
		}

		// Cargar los filtros del bundle
		cargarBundle();

		// Menu
        MenuInicializer.setLocale(menu);

		// Barra
		String textoAtras = getString(R.string.atras);

		// Primero vemos si la ficha existe
		final String[] projectionTest = new String[] {"ficha_id",
				"nombre",
				"descripcion",
				"imagen_url", "latitud",
				"longitud",  "direccion",
                "email", "telefono",
                "tipo", "fechainicio",
                "fechafin", "horainicio",
                "horafin", "lugar" };

		// The projection order defines the column indexes used below, 0 to 14. Adding or moving a
		// column means shifting every index.
		Cursor c = getContentResolver().query(
				Fichas.buildFichaUriIdiomaId(idFicha + "", Lang.getLanguage(this)),
				projectionTest, null, null, null);


		// Reset before the query so a failed reload after a language change still shows the
		// not-found dialog.
		encontrado = false;

		if (c.moveToFirst()) {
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

			// Start date text is split on '-' into year, month and day. Calendar months are
			// 0-based, hence the -1.
			String[] fechaIni = c.getString(10).split("-");
			Calendar fechaActual = Calendar.getInstance();
			fechaActual.set(Calendar.YEAR, Integer.parseInt(fechaIni[0]));
			fechaActual.set(Calendar.MONTH, Integer.parseInt(fechaIni[1]) - 1);
			fechaActual.set(Calendar.DAY_OF_MONTH, Integer.parseInt(fechaIni[2]));
			// The three parts are concatenated as text and parsed. Zero-padded month and day give
			// an eight-digit yyyymmdd number, which the schedule code later compares and slices.
			ficha.setFechaCompletaIni(Integer.parseInt(fechaIni[0]
					+ fechaIni[1] + fechaIni[2]));
			ficha.setAnioIni(String.valueOf(fechaActual.get(Calendar.YEAR)));
			// The month name comes from Util.getMesEnTexto, which takes the 1-based month from the
			// text.
			ficha.setMesIni(Util.getMesEnTexto(this, Integer.parseInt(fechaIni[1])));
			ficha.setDiaIni(String.valueOf(fechaActual.get(Calendar.DAY_OF_MONTH)));

			String[] fechaFin = c.getString(11).split("-");
			fechaActual.set(Calendar.YEAR, Integer.parseInt(fechaFin[0]));
			fechaActual.set(Calendar.MONTH, Integer.parseInt(fechaFin[1]) - 1);
			fechaActual.set(Calendar.DAY_OF_MONTH, Integer.parseInt(fechaFin[2]));
			ficha.setFechaCompletaFin(Integer.parseInt(fechaFin[0]
					+ fechaFin[1] + fechaFin[2]));
			ficha.setAnioFin(String.valueOf(fechaActual.get(Calendar.YEAR)));
			ficha.setMesFin(Util.getMesEnTexto(this, Integer.parseInt(fechaFin[1])));
			ficha.setDiaFin(String.valueOf(fechaActual.get(Calendar.DAY_OF_MONTH)));
			ficha.setHoraIni(c.getString(12));
			ficha.setHoraFin(c.getString(13));
			ficha.setLugar(c.getString(14));

			encontrado = true;

			// Enviar estadistica por visitar esta ficha
			{
				// Servicio Sincronizacion (tipo = 5), para enviar estadisticas
				Intent servicioSync = new Intent(Config.actividadActual, SyncService.class);
				// The visit statistic is stored in SyncService.estadistica and sent with a tipo 5
				// sync. The timestamp is filled in before startService.
				Estadistica estadistica = new Estadistica();
				estadistica.setOrigenTipo(Config.ORIGEN_TIPO);
				estadistica.setIndicador(Config.ESTADISTICAS_VISITAS);
				estadistica.setEntidadId(idFicha);
				estadistica.setEntidadTipo(ficha.getTipo());
				SyncService.estadistica = estadistica;
				Calendar c2 = Calendar.getInstance();
				estadistica.setFechaHora(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.format(c2.getTime()));

				Bundle b = new Bundle();
				b.putInt("tipo", 5);
				SyncService.setSyncEndListener(resultado -> {
                });
				servicioSync.putExtras(b);
				startService(servicioSync);
			}// Fin estadistica

		}

		c.close();

		// When no ficha is found, a dialog is shown whose button opens ActivityPrincipal.
		if (!encontrado) {
			final DetallesFichaActivity activity = this;
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.atencion))
					.setMessage(getString(R.string.ficha_no_encontrada))
					.setPositiveButton(
							getString(R.string.aceptar),
							(dialog, which) -> {
								dialog.dismiss();
								activity.startActivity(new Intent(Config.actividadActual,
										ActivityPrincipal.class));
							}).show();

		} else {
            // The action bar gets the back text and the ficha title, and both header copies show
            // the same title.
            BarraInicializer.setLocale(barra, textoAtras, ficha.getTitulo());
			titulo.setText(ficha.getTitulo());
			tituloScroll.setText(ficha.getTitulo());
			final DetallesFichaActivity activity = this;

			// After layout, a one-line title puts the top buttons in a row beside it, and a longer
			// title stacks them vertically.
			tituloScroll.post(() -> {
				if(tituloScroll.getLineCount() == 1) {
					((LinearLayout) findViewById(R.id.contenedor_botones_arriba)).setOrientation(LinearLayout.HORIZONTAL);
				}
				else {
					((LinearLayout) findViewById(R.id.contenedor_botones_arriba)).setOrientation(LinearLayout.VERTICAL);
				}
			});

			// The background thread spins until the scrolling title has been laid out (line count
			// above 0). It then gives the fixed title the same height and applies the same
			// row-or-column choice to the scroll header buttons.
			new Thread(() -> {
				while (tituloScroll.getLineCount() == 0) { }
				activity.runOnUiThread(() -> {
					titulo.setHeight(tituloScroll.getHeight());
					if(tituloScroll.getLineCount() == 1) {
						((LinearLayout) findViewById(R.id.contenedor_botones_scroll)).setOrientation(LinearLayout.HORIZONTAL);
					}
					else {
						((LinearLayout) findViewById(R.id.contenedor_botones_scroll)).setOrientation(LinearLayout.VERTICAL);
					}
				});
			}).start();


			// Market promotions and purchases show the address of their shop. The shop id is taken
			// from their detail rows, not from the ficha's own address.
			if (ficha.getTipo().equals("promocionbolsa")
                    || ficha.getTipo().equals("miscompras")) {
				String direccion = "";
				String idComercio = "";
				Cursor cur = getContentResolver().query(
						FichasDetalles.buildFichasDetallesDeFichaIdioma(idFicha,
								Lang.getLanguage(getApplicationContext())),
						new String[] {"ficha_detalle_id",
								"nombre", "texto",
								"tipo" }, null, null,
						null);

				if (cur.moveToFirst()) {
					do {
						// The shop id comes from an "idcomercio" row whose tipo is "datobolsa" or
						// "datocompra". Null or empty texts are skipped, and the last non-empty
						// one wins.
						if (cur.getString(3).equals("datobolsa") && cur.getString(1).equals("idcomercio")) {
							if (cur.getString(2) != null) {
								if (!cur.getString(2).equals(""))
								{
									idComercio = cur.getString(2);
								}
							}
						} else if (cur.getString(3).equals("datocompra") && cur.getString(1).equals("idcomercio")) {
							if (cur.getString(2) != null) {
								if (!cur.getString(2).equals(""))
								{
									idComercio = cur.getString(2);
								}
							}
						}
					} while ((cur.moveToNext()));
				}

				// The shop ficha is looked up by id, and its name and street are combined into the
				// address line.
				if (!idComercio.trim().equals("")) {
					Cursor cur1 = getContentResolver().query(
							AstorgaDeCercaContract.Fichas.buildFichaUriId(idComercio),
							new String[] {"ficha_id",
									"direccion",
									"nombre" }, null, null, null);

					if (cur1.moveToFirst()) {
						do {
							// The address starts with the shop's nombre, and its direccion is
							// appended after a comma when non-empty. Name "A" and street "B" give
							// "A, B".
							direccion = cur1.getString(2);

							if (cur1.getString(1) != null) {
								if (!cur1.getString(1).equals("")) {
									direccion += ", " + cur1.getString(1);
								}
							}
						} while ((cur1.moveToNext()));
					}
				}

				// The address block appears only for a non-blank result. The description is set
				// from the ficha text in both cases.
				if (!direccion.trim().equals("")) {
					bloqueDireccion.setVisibility(View.VISIBLE);
					textoDireccionFicha.setText(Html.fromHtml(direccion));
					descripcion.setText(Html.fromHtml(ficha
							.getTexto()));
				} else {
					bloqueDireccion.setVisibility(View.GONE);
					descripcion.setText(Html.fromHtml(ficha.getTexto()));
				}

				// Servicio Sincronizacion (tipo = 2)
				Intent servicioSync = new Intent(this, SyncService.class);
				// A tipo 2 sync starts for these fichas, and the loading layout stays visible only
				// while SyncService reports it is syncing.
				Bundle b = new Bundle();
				b.putInt("tipo", 2);
				SyncService.setSyncEndListener(resultado -> activity.findViewById(R.id.linear_sincronizando).setVisibility(View.GONE));
				servicioSync.putExtras(b);
				this.startService(servicioSync);

				if (SyncService.sincronizando) {
					findViewById(R.id.linear_sincronizando).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.linear_sincronizando).setVisibility(View.GONE);
				}

			} else {

				// Other fichas show their own address when it is non-null and non-blank.
				if (ficha.getDireccion() != null) {
					if (!ficha.getDireccion().trim().equals("")) {
						bloqueDireccion.setVisibility(View.VISIBLE);
						textoDireccionFicha.setText(Html.fromHtml(ficha
								.getDireccion()));
						descripcion.setText(Html.fromHtml(ficha
								.getTexto()));
					} else {
						bloqueDireccion.setVisibility(View.GONE);
						descripcion.setText(Html.fromHtml(ficha
								.getTexto()));
					}
				} else {
					bloqueDireccion.setVisibility(View.GONE);
					descripcion.setText(Html.fromHtml(ficha.getTexto()));
				}
			}



			// Horario
			if (ficha.getFechaCompletaFin() != 19000101 && ficha.getFechaCompletaIni() != 19000101) {
				// The schedule block needs both dates to differ from 19000101 and a non-blank
				// lugar. Otherwise it is hidden.
				if (ficha.getLugar() != null) {
					if (!ficha.getLugar().trim().equals("")) {
						String textoHorario = "";

						bloqueHorario.setVisibility(View.VISIBLE);

						// The text depends on the dates and times. Different start and end dates
						// give a "from date to date" range. The same date with different times
						// gives the date plus a "from time to time" range. The same date and time
						// give the date and one time.
						if (ficha.getFechaCompletaFin() != ficha.getFechaCompletaIni()) {
								// Characters 4 to 6 of the eight-digit yyyymmdd number are the two
								// month digits, kept zero-padded.
								textoHorario = getString(R.string.desde) + " "
										+ ficha.getDiaIni() + "/" + ("" + ficha.getFechaCompletaIni()).substring(4,6) +"/" + ficha.getAnioIni() + " "
										+ getString(R.string.hasta) + " "
										+ ficha.getDiaFin() + "/"+ ("" + ficha.getFechaCompletaFin()).substring(4,6) +"/" + ficha.getAnioFin();
						} else if (!ficha.getHoraIni().equals(ficha.getHoraFin())) {
							textoHorario = getString(R.string.fecha) + " " + ficha.getDiaIni() + "/" + ("" + ficha.getFechaCompletaIni()).substring(4, 6) +"/" + ficha.getAnioIni() + " "
									+ getString(R.string.desde) + " "+ ficha.getHoraIni() + " " + getString(R.string.hasta)
									+ " "+ ficha.getHoraFin();
						} else {
							textoHorario = getString(R.string.fecha) + " " + ficha.getDiaIni() + "/" + ("" + ficha.getFechaCompletaIni()).substring(4, 6) +"/" +  ficha.getAnioIni() + " "
									+ getString(R.string.hora) + " " + ficha.getHoraIni();
						}
						// The place follows on a new line after the date text.
						textoHorarioFicha.setText(textoHorario + " \n "
								+ ficha.getLugar());
					} else {
						bloqueHorario.setVisibility(View.GONE);
					}
				} else {
					bloqueHorario.setVisibility(View.GONE);
				}
			} else {
				bloqueHorario.setVisibility(View.GONE);
			}

			// Botones
			{

				botonQrTexto.setText(getText(R.string.lector_qr));
				botonVotacionTexto.setText(getText(R.string.votacion));

				// These calls are order-sensitive. insertarBotonComerciosCercanos must run here,
				// before onResume's anadirFichasDetalle reads its flag.
				insertarBotonLlevame();
				insertarBotonLlamame();
				insertarBotonFav();
				insertarBotonCompartir();
				insertarBotonImagenes();
				insertarBotonComerciosCercanos();
				insertarBotonAudio();
				insertarBotonVideo();
				insertarBotonVerRuta();
				insertarBotonPromociones();
				insertarBotonCorreo();
			}

			// Recorded only on success, so a later resume in the same language skips the reload.
			idiomaActualActivity = Lang.getLanguage(this);
		}

	}

	/**
	 * Back first tries to close an open side panel. Only when cerrarPanel returns false does the
	 * default back run. With a null menu, back does nothing.
	 */
	@Override
	public void onBackPressed() {

		if(menu != null) {
			if (!menu.cerrarPanel()) {
				super.onBackPressed();

			}
		}
	}

	/**
	 * Maps the scroll offset to a fraction of ofsetMaxCab clamped to 0..1, which drives the header
	 * color blend, the header swap and the image offset. With ofsetMaxCab 608 and an offset of
	 * 304, the fraction is 0.5 and the color is halfway between the two.
	 */
	private void onScroll(int ofset) {
		float porcentaje = ofset / (float) ofsetMaxCab;
		if (porcentaje > 1) {
			porcentaje = 1;
		}
		if (porcentaje < 0) {
			porcentaje = 0;
		}
		contenedorTituloScroll.setBackgroundColor(Util.fusionarColores(
				colorArribaCab, colorAbajoCab, porcentaje));
		// At or beyond the image height the fixed title is shown. Below it, the scrolling title
		// stays visible.
		if (ofset >= ofsetMaxCab) {
			contenedorTitulo.setVisibility(View.VISIBLE);
			contenedorTituloScroll.setVisibility(View.INVISIBLE);
		} else {
			contenedorTitulo.setVisibility(View.GONE);
			contenedorTituloScroll.setVisibility(View.VISIBLE);
		}

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contenedorImagenFondo
				.getLayoutParams();
		// The image moves up by half the fraction of its height. At fraction 0.5 and height 608,
		// the top margin is -152 px, which makes the image scroll slower than the content.
		params.topMargin = Math.round(-params.height * (porcentaje / 2));
		contenedorImagenFondo.setLayoutParams(params);
	}

	/**
	 * These views are created on the first buy-button build in anadirFichasDetalle. They persist
	 * so later calls can update the price without rebuilding the button.
	 */
	TextView textView;
	LinearLayout linearComprar;
	TextView txtPrecio;

}
