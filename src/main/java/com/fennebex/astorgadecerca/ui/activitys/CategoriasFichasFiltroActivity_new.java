/*
 * Shows a scrollable list of categories and fichas, telephone numbers or bag items read from the
 * app's content provider, with the query chosen from the intent extras. onCreate builds the views
 * and calls procesarIntent. onResume then calls setLocale, which runs getCursor, turns the rows
 * into listaItems or listaTelefonos in procesarCursor, and through postProcesarCursor and
 * setScrollSource picks an adapter, asks SyncService for icons and sets the click listeners. The
 * shared cursor, listaItems, listaFiltros and posicionesCabeceras carry data between these steps.
 * Scrolling calls procesarOnScroll, which moves the header image and, for idPadre -11, a sticky
 * event header, while nearby promotions wait for a network location fix before listing.
 */
package com.fennebex.astorgadecerca.ui.activitys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennebex.astorgadecerca.Config;
import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.gcm.GMCUtils;
import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract;
import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract.Categorias;
import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract.Fichas;
import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract.FichasDetalles;
import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract.FichasFichas;
import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract.Items;
import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract.Media;
import com.fennebex.astorgadecerca.services.SyncService;
import com.fennebex.astorgadecerca.ui.filtros_con_spinners.CustomSpinnerFiltro;
import com.fennebex.astorgadecerca.ui.lista_categorias_fichas.AdapterCategoriasFichas;
import com.fennebex.astorgadecerca.ui.lista_categorias_fichas.AdapterCategoriasFichas_sin_querys;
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
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

/**
 * setLocale, marked as an override and absent from FragmentActivity, is the TieneIdioma method,
 * and here it does all the loading, so a language change rebuilds the whole list.
 * Config.actividadActual and Config.puedeClick are static fields shared with the rest of the app.
 * This class points the first at itself and uses the second as a global gate against repeated
 * taps.
 */
public class CategoriasFichasFiltroActivity_new extends FragmentActivity implements TieneIdioma {

    /**
     * True si debemos mostrar la descripcion larga, False si debemos mostrar la descripcion corta
     */
    public static boolean descripcionNormal = true;

    /**
     * Keys of the intent extras. procesarIntent reads all of them, and setItemClickListener writes
     * the *_PADRE ones into the intent of the next screen, so a child screen knows what its parent
     * showed and can name it on the back button.
     */
    public static final String CATEGORIA_PADRE_FAVORITOS_TAG = "categoria_padre_favoritos";
    public static final String TELEFONOS_TAG = "telefonos";
    public static final String ID_PADRE_PADRE_TAG = "categoria_padre_padre";
    public static final String CATEGORIA_PADRE_FILTRO_TAG = "categoria_padre_filtro";
    /**
     * Read into idPadre. The default -1 means there is no parent category, and getCursor then
     * picks a mode from the boolean flags. -11 selects the event layout with its sticky header and
     * date sort. Any other value lists the children of that category.
     */
    public static final String ID_PADRE_TAG = "categoria_padre";
    public static final String PROMOCIONES_CERCANAS_TAG = "promociones_cercanas";
    public static final String FILTRO_TAG = "filtro";
    public static final String PROMOCIONES_TAG = "promociones";
    public static final String FAVORITOS_TAG = "favoritos";
    public static final String BOLSA_TAG = "opcionBolsa";
    public static final String CONCURSOS_TAG = "concursos";
    public static final String ENCUESTAS_TAG = "encuestas";
    /**
     * Filter bar added to contenedorFicha in onCreate. Its first list is filled from listaFiltros
     * in postProcesarCursor, and its listeners are attached in setLocale unless telephones are
     * shown.
     */
    CustomSpinnerFiltro filtroSpinner;
    LinearLayout contenedorFicha;
    Context context;
    /**
     * Row height handed to every adapter. setScrollSource computes it: 0 for a search or
     * favourites, otherwise screen width * 360 / 640.
     */
    int altoFalso;
    /**
     * Position used to keep only nearby promotions. It stays null until getLastKnownLocation or
     * the location listener set in setLocale fills it.
     */
    Location ultimaLocalizacion;
    /**
     * Dialog shown while a first location fix is awaited. The general branch of procesarCursor
     * dismisses it when it finishes.
     */
    ProgressDialog progressDialog;
    /**
     * Sticky header text over an event list. It is created in onCreate only when idPadre is -11,
     * and procesarOnScroll changes its text and visibility only in that case.
     */
    TextView cabeceraNoTePierdas;

    /**
     * [0] --> No te pierdas / [1] --> Eventos
     */
    int[] posicionesCabeceras;

    /**
     * Top bar. onCreate initialises it only when both the bar and the menu are found, and
     * setLocale later sets its back text and title.
     */
    private LinearLayout barra;
    /**
     * Container of the header image. procesarOnScroll moves it by changing its top margin on each
     * scroll to give a parallax effect.
     */
    private FrameLayout contenedorImagen;

    /**
     * Indicaremos si es la primera vez que se carga la activity
     */
    private boolean primera = true;


    /**
     * Network location listener. It is unregistered in onDestroy, in onBackPressed before leaving,
     * and in onResume when seguir is false, so no update reaches a finished screen.
     */
    private LocationListener loc_listener;
    private LocationManager locationManager;

    /**
     * Language the list was last built in. It starts empty, and setLocale sets it at its end after
     * comparing it with Lang.getLanguage to decide whether to reload.
     */
    private String idiomaActualActivity = "";
    /**
     * Becomes false when freeing media space or inflating the layout throws in onCreate. In that
     * case onCreate goes back at once, and onResume leaves instead of loading.
     */
    boolean seguir = true;
    String fechaDesde = "";
    String fechaHasta = "";
    private ImageView imagenCategoriaPadre;

    /**
     * El listview de categorias y fichas.
     */
   ListView visorCategoriasFichas;

    /**
     * Lista con los elementos que serán mostrados y su información.
     */
    ArrayList<CategoriasYFichas> listaItems;

    private ArrayList<Ficha> listaCompras;

    /**
     * Parent category id from ID_PADRE_TAG. The values -1 and -11 are special, as described at
     * that key.
     */
    private int idPadre;

    /**
     * Cursor shared between getCursor and procesarCursor. procesarCursor closes it, except while
     * nearby promotions are shown, because a later location fix runs procesarCursor again over the
     * same rows.
     */
    private Cursor cursor;

    /**
     * Indica si hay promociones cercanas.
     */
    private boolean promocionesCercanas;

    /**
     * Esto indicará como filtrara la lista de items.
     */
    private String filtro;

    private int colorFiltro;

    private boolean promociones;

    private boolean favoritos;

    /**
     * Mode flags from the extras. getCursor tests them in a fixed order, so when several are set,
     * the first in that order decides the query.
     */
    private boolean concursos;
    private boolean encustas;
    private boolean telefonos;

    private boolean bolsa;

    /**
     * ArrayList con los telefonos de interes, si estamos en telefonos en vez de en fichas.
     */
    private ArrayList<TelefonoDeInteres> listaTelefonos;

    /**
     * Text shown instead of the list when the chosen query gives no rows.
     */
    private TextView textNoHayelementos;

    /**
     * Category row behind idPadre. getCursorIDPadre sets it only when that row exists. Whether it
     * is null decides the back behaviour: leave normally, or reopen ActivityPrincipal with
     * FLAG_ACTIVITY_CLEAR_TOP.
     */
    private CategoriaPadre categoriaPadre;

    /**
     * El id de su categoria padre.
     */
    private int idPadreDelPadre;

    /**
     * El filtro de su categoria padre.
     */
    private String filtroDelPadre;

    /**
     * Si su categoria padre era la de favoritos.
     */
    private boolean favoritosDelPadre;
    /**
     * El menu lateral
     */
    private MultipleSlidingPaneLayout menu;

    private int posicionPrimero = 0;

    /**
     * Builds the static part of the screen; the data is loaded later by onResume through
     * setLocale.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        seguir = true;
        // Re-opens the global click gate that a tap on a list row closes before it starts another
        // screen.
        Config.puedeClick = true;
        // Freeing media space and inflating the layout share one try. Any failure marks seguir
        // false, and the screen then leaves instead of using views that do not exist.
        try {
            //LIBERAMOS ESPACIO
            MediaManager.liberarEspacio(Long.MAX_VALUE);

            setContentView(R.layout.activity_fichas_categorias_filtro);
            descripcionNormal = true;
        } catch (Exception ex) {
            seguir = false;
        }
        primerFiltro = getString(R.string.todos);

        if (seguir) {
            context = this;
            // Registers for push messages only when the Google Play services check passes.
            if (PlayServicesUtils.checkGooglePlaySevices(this)) {
                GMCUtils.Register(this);
            }

            // Makes this activity the one Config points at, so code elsewhere can reach the
            // current screen. setLocale repeats this on each resume.
            Config.actividadActual = this;
            visorCategoriasFichas = (ListView) findViewById(R.id.scroll);
            // procesarIntent must run after visorCategoriasFichas is found, because it edits that
            // list's layout params. idPadre, which it sets, is needed just below.
            procesarIntent();
            imagenCategoriaPadre = (ImageView) findViewById(R.id.fondo_fichas_categorias);
            contenedorImagen = (FrameLayout) findViewById(R.id.contenedor_imagen);


            //MENU LATERAL-------------------------------------------------------------------------
            menu = (MultipleSlidingPaneLayout) findViewById(R.id.sliding_panels);
            //INICIALIZAMOS EL MENU LATERAL
            if (menu != null)
                MenuInicializer.initMenu(menu, this);

            //BARRA SUPERIOR ----------------------------------------------------------------------
            //LOGICA DE BARRA
            barra = (LinearLayout) findViewById(R.id.action_bar);

            if (barra != null && menu != null) {
                BarraInicializer.initBarra(barra, menu, " ", this, null);

            }
            contenedorFicha = (LinearLayout) findViewById(R.id.contenedor_ficha);

            //FINAL DE LOGICA BARRA
            colorFiltro = getResources().getColor(R.color.filtro);
            // Asks the list's parent not to intercept touch events, so vertical drags reach the
            // list.
            visorCategoriasFichas.requestDisallowInterceptTouchEvent(true);
            textNoHayelementos = (TextView) findViewById(R.id.txt_no_hay_elementos);

            //FILTRO
            filtroSpinner = new CustomSpinnerFiltro(CategoriasFichasFiltroActivity_new.this, null);
            // Only the event screen gets the sticky header. It is a full-width TextView, black
            // with white bold text, and its height comes from alto_cabecera_lista_mapa.
            if (idPadre == -11) {
                cabeceraNoTePierdas = new TextView(CategoriasFichasFiltroActivity_new.this);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, Math.round(getResources().getDimension(R.dimen.alto_cabecera_lista_mapa)));
                cabeceraNoTePierdas.setBackgroundColor(getResources().getColor(R.color.negro));
                cabeceraNoTePierdas.setTextColor(getResources().getColor(R.color.blanco));
                cabeceraNoTePierdas.setTypeface(Typefaces.getNormalTypeface(), Typeface.BOLD);
                cabeceraNoTePierdas.setGravity(Gravity.CENTER_VERTICAL);
                cabeceraNoTePierdas.setPadding(25, 0, 0, 0);
                cabeceraNoTePierdas.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.tamano_letra_titulo_barra));
                cabeceraNoTePierdas.setText(getString(R.string.no_te_pierdas));
                // The top margin places the header just under the bar and the filter row:
                // alto_barra + alto_fila_lista_filtro, truncated, plus 1. For example, 48 px + 40
                // px gives 89 px.
                lp.setMargins(0, (int) (getResources().getDimension(R.dimen.alto_barra) + getResources().getDimension(R.dimen.alto_fila_lista_filtro)) + 1, 0, 0);

                cabeceraNoTePierdas.setLayoutParams(lp);
                // Hidden until procesarOnScroll decides that the list has scrolled past the first
                // rows.
                cabeceraNoTePierdas.setVisibility(View.GONE);
                contenedorFicha.addView(cabeceraNoTePierdas);
            }

            // Reuses the spinner view's own layout params, which must be RelativeLayout ones for
            // the cast, and stretches them to full width.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) filtroSpinner.getView().getLayoutParams();
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;

            contenedorFicha.addView(filtroSpinner.getView(), params);
            // The second filter button reads as "sort" on normal lists and as "any date" on the
            // event list. setLocale sets the same text again after a language change.
            if (idPadre != -11)
                filtroSpinner.setTextoBoton2(context.getString(R.string.ordenar_filtro));
            else
                filtroSpinner.setTextoBoton2(context.getString(R.string.cualquier_fecha));

            textNoHayelementos.setTypeface(Typefaces.getNormalTypeface());

            visorCategoriasFichas.setVerticalScrollBarEnabled(false);

           // Each onScroll callback, including those caused by layout, recomputes the parallax
           // offset and the sticky header.
           visorCategoriasFichas.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    procesarOnScroll();

                }
            });

            // The bag screen shows a colour legend under the list.
            if (bolsa) {
                crearLeyenda();
            }

            // On favourites the header image is reduced to a 1 px high strip as wide as the
            // screen, so it takes no space.
            if (favoritos) {
                FrameLayout.LayoutParams paramss = (FrameLayout.LayoutParams) imagenCategoriaPadre.getLayoutParams();
                paramss.height = 1;
                paramss.width = Medidas.screenWidth(this);
                imagenCategoriaPadre.setLayoutParams(paramss);

            }
        } else {
            // The layout could not be built, so this follows the normal back path instead of
            // showing the screen.
            onBackPressed();
        }
    }


    /**
     * Procesa el intent y obtiene los parametros para saber que tipo de fichas pedir a la BBDD.
     */
    private void procesarIntent() {
        // Expects the intent to carry extras, since extras is used without a null check. Each
        // missing flag falls back to false, and each missing id to -1.
        Bundle extras = getIntent().getExtras();
        idPadre = extras.getInt(ID_PADRE_TAG, -1);
        promocionesCercanas = extras.getBoolean(PROMOCIONES_CERCANAS_TAG, false);
        filtro = extras.getString(FILTRO_TAG);
        promociones = extras.getBoolean(PROMOCIONES_TAG, false);
        favoritos = extras.getBoolean(FAVORITOS_TAG, false);
        // In the promotion, search and favourites modes the list starts at the top of its parent,
        // with no margin kept for a category header.
        if (promocionesCercanas || filtro != null || promociones || favoritos) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) visorCategoriasFichas.getLayoutParams();
            params.topMargin = 0;
            visorCategoriasFichas.setLayoutParams(params);
        }
        concursos = extras.getBoolean(CONCURSOS_TAG, false);
        encustas = extras.getBoolean(ENCUESTAS_TAG, false);
        telefonos = extras.getBoolean(TELEFONOS_TAG, false);
        bolsa = extras.getBoolean(BOLSA_TAG, false);

        // The parent's id, filter and favourites flag are only used to name the back button and
        // are not used for querying, except that getCursorPromociones uses idPadreDelPadre as the
        // ficha id.
        idPadreDelPadre = extras.getInt(ID_PADRE_PADRE_TAG, -1);
        filtroDelPadre = extras.getString(CATEGORIA_PADRE_FILTRO_TAG);
        favoritosDelPadre = extras.getBoolean(CATEGORIA_PADRE_FAVORITOS_TAG, false);

        // Opening contests deletes their badge rows in both "es" and "en", so the counter clears
        // whatever the current language is. Surveys are handled the same way below.
        if (concursos) {
            Uri uri = AstorgaDeCercaContract.Badge.buildConcursosBadge("es");
            getContentResolver().delete(uri, null, null);
            uri = AstorgaDeCercaContract.Badge.buildConcursosBadge("en");
            getContentResolver().delete(uri, null, null);

        }

        if (encustas) {
            Uri uri = AstorgaDeCercaContract.Badge.buildEncuestasBadge("es");
            getContentResolver().delete(uri, null, null);
            uri = AstorgaDeCercaContract.Badge.buildEncuestasBadge("en");
            getContentResolver().delete(uri, null, null);

        }
    }


    /**
     * Descargamos las medias
     *
     * @param tipoMedia el id que se envia al servicio cuando no hay categoria padre.
     */
    private void descargarMedias(int tipoMedia) {
        // The condition reduces to: the always-download setting is on, or a mobile connection is
        // present. For example, with the setting off and mobile data on, the download starts.
        WIFIInternetConnectionDetector cd = new WIFIInternetConnectionDetector(getApplicationContext());
        if (Util.getContenidoAdicionalSiempre(CategoriasFichasFiltroActivity_new.this) || (!Util.getContenidoAdicionalSiempre(this) && cd.checkMobileInternetConn())) {
            // With no parent the media group id comes from tipoMedia and tipo_media is 1. With a
            // parent, idPadre is sent and tipo_media is 0. Both use request tipo 0.
            if (idPadre == -1) {
                Intent intent = new Intent(CategoriasFichasFiltroActivity_new.this, SyncService.class);
                Bundle bundle = new Bundle();
                bundle.putInt("tipo", 0);
                bundle.putInt("tipo_media", 1);
                bundle.putInt("id", tipoMedia);
                final CategoriasFichasFiltroActivity_new activity = this;
                // The listener is registered through the static SyncService.setSyncEndListener. It
                // hops back to the UI thread and refreshes images only when the request succeeded.
                SyncService.setSyncEndListener( isRequestSuccess -> activity.runOnUiThread( () -> {
                    if (isRequestSuccess) activity.recargarImagenes();
                }));
                intent.putExtras(bundle);
                startService(intent);
            } else {
                Intent intent = new Intent(CategoriasFichasFiltroActivity_new.this, SyncService.class);
                Bundle bundle = new Bundle();
                bundle.putInt("tipo", 0);
                bundle.putInt("tipo_media", 0);
                bundle.putInt("id", idPadre);
                final CategoriasFichasFiltroActivity_new activity = this;
                SyncService.setSyncEndListener( isRequestSuccess -> activity.runOnUiThread( () -> {
                    if (isRequestSuccess) activity.recargarImagenes();
                }));
                intent.putExtras(bundle);
                startService(intent);
            }
        }
    }

    /**
     * Recargamos las imagenes de la activity.
     */
    private void recargarImagenes() {
        // Refreshes images after a download. The telephone list is rebuilt with a new adapter, and
        // a category list asks its current adapter, of either class, to recargar.
        MediaManager.liberarEspacio(Long.MAX_VALUE);
        if (telefonos) {
            imagenCategoriaPadre.setImageResource(R.drawable.no_image);
            if (visorCategoriasFichas != null && listaTelefonos != null) {
                // An empty telephone list shows the "no elements" text instead of an adapter.
                if (listaTelefonos.size() > 0) {
                    visorCategoriasFichas.setAdapter(new AdapterTelefonosInteres(CategoriasFichasFiltroActivity_new.this, 0, altoFalso, listaTelefonos));
                } else {
                    textNoHayelementos.setVisibility(View.VISIBLE);
                }
            }
        }

        if (visorCategoriasFichas != null) {
            if (visorCategoriasFichas.getAdapter() instanceof AdapterCategoriasFichas_sin_querys) {
                ((AdapterCategoriasFichas_sin_querys) visorCategoriasFichas.getAdapter()).recargar();
            } else if (visorCategoriasFichas.getAdapter() instanceof AdapterCategoriasFichas) {
                ((AdapterCategoriasFichas) visorCategoriasFichas.getAdapter()).recargar();
            }
        }
    }

    @Override
    protected void onResume() {
        // Closes any open settings panel in the menu and re-opens the click gate, so returning
        // from a child screen leaves the list usable.
        MenuInicializer.cerrarTodaLaConfiguracion(menu);
        Config.puedeClick = true;
        MediaManager.liberarEspacio(Long.MAX_VALUE);
        // setLocale is where loading happens, so a resume after a language change reloads the
        // list. When onCreate failed, the screen leaves the same way onBackPressed would.
        if (seguir) {
            setLocale();
        } else {
            if (categoriaPadre != null) {
                if (locationManager != null && loc_listener != null) {
                    locationManager.removeUpdates(loc_listener);
                }
                super.onBackPressed();
            } else {
                Intent i = new Intent(CategoriasFichasFiltroActivity_new.this, ActivityPrincipal.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        }
        // Header background for a known category. Negative ids take a bitmap from MediaManager.
        // Other ids are loaded by Picasso from the image URL, with no_image as placeholder and as
        // the fallback on error.
        if (categoriaPadre != null) {
            if (categoriaPadre.getId() < 0) {
                imagenCategoriaPadre.setImageBitmap(MediaManager.getImage(categoriaPadre.getImagenFondo(), CategoriasFichasFiltroActivity_new.this));
            } else {
                try {
                    AssetManager assetManager = getAssets();
                    String imagePath;
                    if (categoriaPadre.getImagenFondo() != null) {
                        // Only the last path segment is kept. For example, a URL ending in
                        // "/x/fondo.jpg" gives "imagenes/mini/fondo.jpg". Opening and closing that
                        // asset only checks that it exists.
                        imagePath = "imagenes/mini/" + categoriaPadre.getImagenFondo().split("/")[categoriaPadre.getImagenFondo().split("/").length - 1];
                        // Solo comprueba que la imagen exista en assets
                        assetManager.open(imagePath).close();
                        Picasso.with(CategoriasFichasFiltroActivity_new.this)
                                .load(categoriaPadre.getImagenFondo())
                                .noFade()
                                .placeholder(R.drawable.no_image)
                                .into(imagenCategoriaPadre, new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onError() {
                                        imagenCategoriaPadre.setImageDrawable(context.getResources().getDrawable(R.drawable.no_image));
                                    }
                                });
                    } else {
                        // With no image URL, Picasso loads the no_image drawable itself.
                        Picasso.with(CategoriasFichasFiltroActivity_new.this)
                                .load(R.drawable.no_image)
                                .noFade()
                                .placeholder(R.drawable.no_image)
                                .into(imagenCategoriaPadre);
                    }
                } catch (IOException e) {
                    Picasso.with(CategoriasFichasFiltroActivity_new.this)
                            .load(categoriaPadre.getImagenFondo())
                            .noFade()
                            .placeholder(R.drawable.no_image)
                            .into(imagenCategoriaPadre, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError() {
                                    imagenCategoriaPadre.setImageDrawable(context.getResources().getDrawable(R.drawable.no_image));
                                }
                            });
                }
            }
        }

        // super.onResume runs last, after the list and images have been set up.
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops location updates so the listener cannot run procesarCursor on a destroyed screen.
        if (locationManager != null && loc_listener != null) {
            locationManager.removeUpdates(loc_listener);
        }
        super.onDestroy();
    }


    /**
     * Obtenemos el cursor de fichas y categorias filtradas por el id de padre.
     *
     * @param idPadre El id de padre del cual queremos obtener las fichas.
     * @return el cursor con la informacion de fichas y categorias
     */
    private Cursor getCursorIDPadre(int idPadre) {

        // Reads the parent category row and builds categoriaPadre from it, with black as colour,
        // column 3 as icon, column 2 as description and column 4 as cover. It then sets the header
        // image and returns the child items of that category.
        String[] projectionCategoria = {
                "categoria_id",
                "nombre",
                "descripcion",
                "imagenicono_url",
                "imagenportada_url"};

        Cursor cursorCategorias = getContentResolver().query(
                Categorias.buildCategoriaIdIdiomaUri(Lang.getLanguage(this), idPadre),
                projectionCategoria,
                null,
                null,
                null);


        // An empty category cursor leaves categoriaPadre null, which later makes back navigation
        // reopen ActivityPrincipal.
        if (cursorCategorias.moveToFirst()) {
            categoriaPadre = new CategoriaPadre(cursorCategorias.getInt(0), cursorCategorias.getString(1), Color.BLACK, cursorCategorias.getString(3), cursorCategorias.getString(2), cursorCategorias.getString(4));
            // Telephone and bag screens use fixed drawables. Other categories use the cached
            // bitmap, and a failure to load it leaves the image as it was.
            if (telefonos) {
                imagenCategoriaPadre.setImageResource(R.drawable.no_image);
            } else if (bolsa) {
                imagenCategoriaPadre.setImageResource(R.drawable.fondo_bolsa);
            } else {
                try {
                    imagenCategoriaPadre.setImageBitmap(MediaManager.getImage(categoriaPadre.getImagenFondo(), CategoriasFichasFiltroActivity_new.this));
                } catch (Exception e) {
                }
            }
        }

        cursorCategorias.close();

        // Runs before an adapter exists on the first load, so at that point it can only affect a
        // telephone list already built.
        recargarImagenes();
        String[] projection = null;
        // Higher priority first, then by name. For example, rows (5,"B"), (9,"Z"), (5,"A") come
        // back as Z, A, B. The same order is used by the other item queries.
        String sSortOrder = "prioridad DESC,nombre ASC";

        // The current date string travels in the URI, so the provider can hide items by date. The
        // projection is null, so procesarCursor reads the columns by name.
        return getContentResolver().query(
                Items.buildItemsConPadreUri(Lang.getLanguage(this), String.valueOf(idPadre), Util.getFechaActualEnString()),
                projection,
                null,
                null,
                sSortOrder);
    }


    /**
     * Obtenemos el cursor de fichas y categorias filtradas por el filtro descripcion/nombre-ficha.
     *
     * @param filtroBusqueda El filtro por el cual queremos filtrar.
     * @return el cursor filtrado
     */
    private Cursor getCursorFiltro(String filtroBusqueda) {
        // Items whose name or description matches filtroBusqueda, in the current language and
        // date.
        String[] projection = null;
        String sSortOrder = "prioridad DESC,nombre ASC";
        return getContentResolver().query(
                Items.buildItemsFiltroUri(Lang.getLanguage(this), filtroBusqueda, Util.getFechaActualEnString()),
                projection,
                null,
                null,
                sSortOrder);
    }

    /**
     * Obtenemos el cursor de fichas favoritas y categorias favoritas
     *
     * @return el cursor con los datos de todo lo favorito.
     */
    private Cursor getCursorFavoritos() {
        // Favourite fichas and categories, in the same order as the other item queries.
        String[] projection = null;
        String sSortOrder = "prioridad DESC,nombre ASC";
        return getContentResolver().query(
                Items.buildItemsFavoritosUri(Lang.getLanguage(this), Util.getFechaActualEnString()),
                projection,
                null,
                null,
                sSortOrder);
    }

    /**
     * Obtenemos el cursor de fichas y categorias filtradas por concursos.
     *
     * @return el cursor de categorias y fichas filtradas por concursos
     */
    private Cursor getCursorConcursos() {
        String[] projection = null;
        String sSortOrder = "prioridad DESC,nombre ASC";
        return getContentResolver().query(
                Items.buildItemsConcursosUri(Lang.getLanguage(this), Util.getFechaActualEnString()),
                projection,
                null,
                null,
                sSortOrder);
    }

    /**
     * Obtenemos el cursor de fichas y categorias filtradas por encuestas.
     *
     * @return el cursor encuestas
     */
    private Cursor getCursorEncuestas() {
        String[] projection = null;
        String sSortOrder = "prioridad DESC,nombre ASC";
        return getContentResolver().query(
                Items.buildItemsEncuestasUri(Lang.getLanguage(this), Util.getFechaActualEnString()),
                projection,
                null,
                null,
                sSortOrder);
    }

    /**
     * Obtenemos el cursor de fichas y categorias de promociones
     *
     * @return El cursor con todas las fichas y categorias de promociones
     */
    private Cursor getCursorPromocionesCercanas() {
        String[] projection = null;
        String sSortOrder = "prioridad DESC,nombre ASC";
        return getContentResolver().query(
                Items.buildItemsPromocionesUri(Lang.getLanguage(this), Util.getFechaActualEnString()),
                projection,
                null,
                null,
                sSortOrder);
    }

    /**
     * Obtiene el cursor con las fichas y las categorias de las promociones.
     *
     * @return el cursor pedido
     */
    private Cursor getCursorPromociones() {
        // Promotions belonging to the ficha whose id was passed as the parent, idPadreDelPadre.
        String[] projection = null;
        String sSortOrder = "prioridad DESC,nombre ASC";
        return getContentResolver().query(
                Items.buildItemsPromocionesFichaUri(Lang.getLanguage(this), Util.getFechaActualEnString(), idPadreDelPadre),
                projection,
                null,
                null,
                sSortOrder);
    }

    @Override
    public void onBackPressed() {
        // Back is handled in steps. An open side panel is closed first. Then, on a category
        // screen, open filter lists are closed. Only after that does the screen leave. The click
        // gate stays shut while leaving and is re-opened when back only closed something.
        MediaManager.liberarEspacio(Long.MAX_VALUE);
        Config.puedeClick = false;
        if (menu != null) {
            if (!menu.cerrarPanel()) {
                // A category screen pops back to its caller. A mode screen, which has no category
                // row, reopens ActivityPrincipal and clears the screens above it.
                if (categoriaPadre != null) {
                    if (filtroSpinner.isClickPrimero() || filtroSpinner.isClickSegundo()) {
                        filtroSpinner.cerrarFiltros();
                        Config.puedeClick = true;
                    } else {
                        if (locationManager != null && loc_listener != null) {
                            locationManager.removeUpdates(loc_listener);
                        }
                        super.onBackPressed();
                    }
                } else {
                    if (locationManager != null && loc_listener != null) {
                        locationManager.removeUpdates(loc_listener);
                    }
                    Intent i = new Intent(CategoriasFichasFiltroActivity_new.this, ActivityPrincipal.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
            } else {
                Config.puedeClick = true;
            }
        } else {

            // Same steps as above for a layout without a side menu.
            if (categoriaPadre != null) {
                if (filtroSpinner.isClickPrimero() || filtroSpinner.isClickSegundo()) {
                    filtroSpinner.cerrarFiltros();
                    Config.puedeClick = true;
                } else {
                    if (locationManager != null && loc_listener != null) {
                        locationManager.removeUpdates(loc_listener);
                    }
                    super.onBackPressed();
                }
            } else {
                if (locationManager != null && loc_listener != null) {
                    locationManager.removeUpdates(loc_listener);
                }
                Intent i = new Intent(CategoriasFichasFiltroActivity_new.this, ActivityPrincipal.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }

        }
    }

    ArrayList<String> listaFiltros;


    private String primerFiltro = "";

    @Override
    public void setLocale() {
        // Loads or reloads the whole screen in the current language: queries, list, titles, filter
        // listeners and event dates. It does nothing beyond updating Config when the stored
        // language still matches.
        Config.actividadActual = this;
        if (idiomaActualActivity != Lang.getLanguage(this)) {

            if (filtroSpinner != null) {
                filtroSpinner.setLocale();
            }
            cursor = getCursor();
            listaFiltros = new ArrayList<String>();
            listaFiltros.add(getString(R.string.todos));
            if (cursor != null) {
                // Nearby promotions with no stored position: a progress dialog, shown only while
                // primera is true, and network updates with no time or distance limit. The first
                // fix stores the position, rebuilds the list and unregisters the listener.
                if (promocionesCercanas && ultimaLocalizacion == null) {
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setTitle(getString(R.string.promociones_cercanas));
                    progressDialog.setMessage(getString(R.string.buscando_promociones_cercanas));
                    progressDialog.setCanceledOnTouchOutside(false);
                    if (primera) {
                        progressDialog.show();
                    }
                    Criteria criteria = new Criteria();
                    criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                    locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    loc_listener = new LocationListener() {
                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {
                        }

                        @Override
                        public void onProviderEnabled(String provider) {
                        }

                        @Override
                        public void onProviderDisabled(String provider) {
                        }

                        @Override
                        public void onLocationChanged(Location location) {
                            ultimaLocalizacion = location;

                            procesarCursor();
                            postProcesarCursor();

                            locationManager.removeUpdates(loc_listener);
                        }

                    };
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, loc_listener);
                    // A cached network position, when there is one, lets the first procesarCursor
                    // below filter by distance at once. When it is null, the general branch lists
                    // every promotion until the fix arrives.
                    ultimaLocalizacion = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
                // Turns the cursor rows into list data and then builds the adapter from them. Both
                // steps run again on a location fix.
                procesarCursor();
                postProcesarCursor();

            }
            String NombreCategoriaPadre;
            // The back button names the parent: the name of the idPadreDelPadre category, else
            // "favoritos" or the parent's search text, and finally "principal" when nothing was
            // found.
            if (idPadreDelPadre != -1) {
                String[] projectionCategoria = {
                        "categoria_id",
                        "nombre",
                        "descripcion",
                        "imagenicono_url",
                        "colorcategoria_id",
                        "imagenportada_url"};

                Cursor cursorCategorias = getContentResolver().query(
                        Categorias.buildCategoriaIdIdiomaUri(Lang.getLanguage(this), idPadreDelPadre),
                        projectionCategoria,
                        null,
                        null,
                        null);
                if (cursorCategorias.moveToFirst()) {
                    NombreCategoriaPadre = cursorCategorias.getString(1);
                } else {
                    NombreCategoriaPadre = null;
                }
                cursorCategorias.close();
            } else {
                if (favoritosDelPadre) {
                    NombreCategoriaPadre = getString(R.string.favoritos);
                } else {
                    NombreCategoriaPadre = filtroDelPadre;
                }
            }
            if (NombreCategoriaPadre == null) {
                NombreCategoriaPadre = getString(R.string.principal);
            }

            String textoAtras = getString(R.string.atras);
            String NombreActualActivity = null;

            // Title of this screen: the category name when there is a parent id, otherwise a fixed
            // string chosen by the first flag set, in the order shown.
            if (idPadre != -1) {
                if (categoriaPadre != null) {
                    NombreActualActivity = categoriaPadre.getTitulo();
                }
            } else {
                if (favoritos) {
                    NombreActualActivity = getString(R.string.favoritos);
                } else if (promocionesCercanas) {
                    NombreActualActivity = getString(R.string.promociones_cercanas);

                } else if (promociones) {
                    // For promotions the title is the name of the ficha they belong to. A missing
                    // row falls back to the generic "promociones" text.
                    String[] projection = {
                            "nombre"};

                    Cursor cursor1 = getContentResolver().query(
                            Fichas.buildFichaUriIdiomaId(idPadreDelPadre + "", Lang.getLanguage(this)),
                            projection,
                            null,
                            null,
                            null);
                    if (cursor1.moveToFirst()) {
                        NombreActualActivity = cursor1.getString(0);
                    }

                    cursor1.close();

                    if (NombreActualActivity == null) {
                        NombreActualActivity = getString(R.string.promociones);
                    }
                } else if (encustas) {
                    NombreActualActivity = getString(R.string.encuestas);
                } else if (concursos) {
                    NombreActualActivity = getString(R.string.concursos);
                } else if (telefonos) {

                    NombreActualActivity = getString(R.string.telefonos_de_interes);
                } else {
                    NombreActualActivity = getString(R.string.resultados_busqueda);
                }
            }
            if (barra != null) {
                BarraInicializer.setLocale(barra, textoAtras, NombreActualActivity);

            }

            if (menu != null)
                MenuInicializer.setLocale(menu);
            if (filtroSpinner != null && !telefonos) {
                final CategoriasFichasFiltroActivity_new activity = this;
                filtroSpinner.setFilterListener(s -> {
                    try {
                        descripcionNormal = true;
                        primerFiltro = s;
                        if (s.compareToIgnoreCase(getString(R.string.todos)) == 0) {
                            s = "";
                        }

                        if ((activity.visorCategoriasFichas.getAdapter()) instanceof AdapterCategoriasFichas_sin_querys) {
                            ((AdapterCategoriasFichas_sin_querys) activity.visorCategoriasFichas.getAdapter()).getFilter().filter(s);
                        } else {
                            ((AdapterCategoriasFichas) activity.visorCategoriasFichas.getAdapter()).getFilter().filter(s);
                        }

                        activity.visorCategoriasFichas.smoothScrollToPosition(0);


                    } catch (Exception e) {
                    }
                });

                // The sorting button gets its own listener object, which holds this activity.
                filtroSpinner.setFilterOrderListener(new FiltroOrdenListener(activity));
            }

            // Places the header image for the current scroll position before any scroll event has
            // happened.
            procesarOnScroll();
            // Stored last, so a failure above leaves the old value and the next resume tries
            // again.
            idiomaActualActivity = Lang.getLanguage(this);

            // For events, each item's start date is rebuilt as day-month-year text for the
            // filter's day list. The localized month name is mapped back to its number, so an item
            // on day "07" of marzo gives "07-03-" followed by its year.
            if (listaItems != null && idPadre == -11) {
                String mes = "";

                String[] fechas = new String[listaItems.size()];
                for (int i = 0; i < listaItems.size(); i++) {
                    if (listaItems.get(i).getMesIni().toLowerCase().equals(getString(R.string.enero).toLowerCase())) {
                        mes = "01";
                    } else if (listaItems.get(i).getMesIni().toLowerCase().equals(getString(R.string.febrero).toLowerCase())) {
                        mes = "02";
                    } else if (listaItems.get(i).getMesIni().toLowerCase().equals(getString(R.string.marzo).toLowerCase())) {
                        mes = "03";
                    } else if (listaItems.get(i).getMesIni().toLowerCase().equals(getString(R.string.abril).toLowerCase())) {
                        mes = "04";
                    } else if (listaItems.get(i).getMesIni().toLowerCase().equals(getString(R.string.mayo).toLowerCase())) {
                        mes = "05";
                    } else if (listaItems.get(i).getMesIni().toLowerCase().equals(getString(R.string.junio).toLowerCase())) {
                        mes = "06";
                    } else if (listaItems.get(i).getMesIni().toLowerCase().equals(getString(R.string.julio).toLowerCase())) {
                        mes = "07";
                    } else if (listaItems.get(i).getMesIni().toLowerCase().equals(getString(R.string.agosto).toLowerCase())) {
                        mes = "08";
                    } else if (listaItems.get(i).getMesIni().toLowerCase().equals(getString(R.string.septiembre).toLowerCase())) {
                        mes = "09";
                    } else if (listaItems.get(i).getMesIni().toLowerCase().equals(getString(R.string.octubre).toLowerCase())) {
                        mes = "10";
                    } else if (listaItems.get(i).getMesIni().toLowerCase().equals(getString(R.string.noviembre).toLowerCase())) {
                        mes = "11";
                    } else if (listaItems.get(i).getMesIni().toLowerCase().equals(getString(R.string.diciembre).toLowerCase())) {
                        mes = "12";
                    }
                    fechas[i] = listaItems.get(i).getDiaIni() + "-" + mes + "-" + listaItems.get(i).getAnioIni();
                }
                filtroSpinner.setListaDiasDeEventos(fechas);
            }


            if (filtroSpinner != null) {
                if (idPadre != -11)
                    filtroSpinner.setTextoBoton2(context.getString(R.string.ordenar_filtro));
                else
                    filtroSpinner.setTextoBoton2(context.getString(R.string.cualquier_fecha));
            }

        }
    }

    private void postProcesarCursor() {
       try {
            // Rebuilds the adapter while keeping the list's saved state and scroll offset, so a
            // rebuild after a location fix does not jump the list back to the top.
            int scrollY = visorCategoriasFichas != null ? visorCategoriasFichas.getScrollY() : 0;
            Parcelable listState = visorCategoriasFichas.onSaveInstanceState();
            setScrollSource();
            visorCategoriasFichas.onRestoreInstanceState(listState);
            if (idPadre != -11)
                listaFiltros = new ArrayList<String>();
            if (listaFiltros.size() > 1) {
                filtroSpinner.setItemsUno(listaFiltros);
                filtroSpinner.getView().setVisibility(View.VISIBLE);
            } else {
                filtroSpinner.getView().setVisibility(View.GONE);
            }


            visorCategoriasFichas.scrollTo(0, scrollY);
        } catch (Exception e) {
        }
    }

    private void procesarCursor() {


        // Telephone rows follow getCursorTelefonos's projection: id, name, description and phone,
        // in that order.
        if (telefonos) {

            listaTelefonos = new ArrayList<TelefonoDeInteres>();
            if (cursor.moveToFirst()) {
                do {
                    listaTelefonos.add(new TelefonoDeInteres(
                            cursor.getInt(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getInt(3)
                    ));
                } while (cursor.moveToNext());
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            imagenCategoriaPadre.setImageResource(R.drawable.no_image);
        } else if (bolsa) {
            listaItems = new ArrayList<CategoriasYFichas>();
            if (cursor.moveToFirst()) {
                do {


                    CategoriasYFichas itemscategorias = new CategoriasYFichas(cursor.getInt(0));
                    itemscategorias.setDescripcion(cursor.getString(3));
                    itemscategorias.setDescripcionCorta(cursor.getString(4));
                    itemscategorias.setTitulo(cursor.getString(1));
                    itemscategorias.setTipo(cursor.getString(2));
                    itemscategorias.setIcono(cursor.getString(5));
                    // The favourite column is compared as text with "0": "1" counts as a
                    // favourite, "0" does not, and an empty string does not either, since it sorts
                    // below "0".
                    if (cursor.getString(17).compareTo("0") > 0) {
                        itemscategorias.setEsFavorito(true);
                    } else {
                        itemscategorias.setEsFavorito(false);
                    }
                    itemscategorias.setTelefono(cursor.getString(12));
                    itemscategorias.setPrioridad(cursor.getInt(13));
                    if (cursor.getString(10).length() > 0 && cursor.getString(11).length() > 0) {
                        if (cursor.getString(10) != null && cursor.getString(11) != null) {
                            itemscategorias.setLatitud(cursor.getString(10));
                            itemscategorias.setLongitud(cursor.getString(11));
                        }
                    }
                    if (idPadre == -11) {
                        itemscategorias.setPadreEventos(true);
                    }
                    itemscategorias.setImagenPath(cursor.getString(16));
                    // Entities come joined by "⌂". Empty pieces are skipped, and each new name is
                    // appended once to listaFiltros, so the first filter offers every entity seen.
                    // Keywords use the same separator, and a null column gives an empty array.
                    String[] lista = cursor.getString(14).split("⌂");
                    for (String a : lista) {
                        if (!a.equals("")) {
                            if (!listaFiltros.contains(a)) {
                                listaFiltros.add(a);
                            }
                        }
                    }


                    String[] keyword = new String[0];
                    if (cursor.getString(15) != null) {
                        keyword = cursor.getString(15).split("⌂");
                    }

                    for (int i = 0; i < lista.length; ++i) {
                        lista[i] = lista[i];
                    }
                    itemscategorias.setEntidades(lista);
                    for (int i = 0; i < keyword.length; ++i) {
                        keyword[i] = keyword[i];
                    }
                    itemscategorias.setKeywords(keyword);


                    // "1900-01-01" marks an item with no start date, which keeps no date fields.
                    // Otherwise the "year-month-day" text is split, the year goes through a
                    // Calendar, the month becomes its localized name, and a day below 10 is
                    // padded: "7" and "07" both give "07".
                    if (cursor.getString(6).compareToIgnoreCase("1900-01-01") != 0) {
                        String[] itemIni = cursor.getString(6).split("-");
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, Integer.parseInt(itemIni[0]));
                        // Calendar.MONTH empieza en 0
                        calendar.set(Calendar.MONTH, Integer.parseInt(itemIni[1]) - 1);
                        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(itemIni[2]));

                        itemscategorias.setAnioIni(String.valueOf(calendar.get(Calendar.YEAR)));

                        String month = "";
                        switch (Integer.parseInt(itemIni[1])) {
                            case 1:
                                month = getString(R.string.enero);
                                break;
                            case 2:
                                month = getString(R.string.febrero);
                                break;
                            case 3:
                                month = getString(R.string.marzo);
                                break;
                            case 4:
                                month = getString(R.string.abril);
                                break;
                            case 5:
                                month = getString(R.string.mayo);
                                break;
                            case 6:
                                month = getString(R.string.junio);
                                break;
                            case 7:
                                month = getString(R.string.julio);
                                break;
                            case 8:
                                month = getString(R.string.agosto);
                                break;
                            case 9:
                                month = getString(R.string.septiembre);
                                break;
                            case 10:
                                month = getString(R.string.octubre);
                                break;
                            case 11:
                                month = getString(R.string.noviembre);
                                break;
                            case 12:
                                month = getString(R.string.diciembre);
                                break;

                        }
                        itemscategorias.setMesIni(month);

                        itemscategorias.setDiaIni(Integer.parseInt(itemIni[2]) < 10 ? "0" + Integer.parseInt(itemIni[2]) : itemIni[2]);


                    }

                    // For nearby promotions, an item is kept only if one of its commerce's
                    // promotion points lies within Config.DISTANCIA_PROMOCIONES_CERCANAS metres of
                    // the stored position. It then takes that point's coordinates and tipo
                    // PROMOCION, and the search stops at the first point that qualifies.
                    if (promocionesCercanas) {
                        String[] projectionFichasFichas = {
                                "latitud",
                                "longitud",
                                "nombre"};
                        Cursor promocionesYCercanas = getContentResolver().query(
                                FichasFichas.buildPromocionesComercioUri(itemscategorias.getId(), Lang.getLanguage(this)),
                                projectionFichasFichas,
                                null,
                                null,
                                null);
                        if (promocionesYCercanas.moveToFirst()) {
                            do {
                                double latitud = promocionesYCercanas.getDouble(0);
                                double longitud = promocionesYCercanas.getDouble(1);
                                float[] results = new float[1];
                                Location.distanceBetween(latitud, longitud, ultimaLocalizacion.getLatitude(), ultimaLocalizacion.getLongitude(), results);
                                if (results[0] <= Config.DISTANCIA_PROMOCIONES_CERCANAS) {
                                    itemscategorias.setLatitud(latitud + "");
                                    itemscategorias.setLongitud(longitud + "");
                                    itemscategorias.setTipo("PROMOCION");
                                    // Duplicates are checked only against the last item added, so
                                    // consecutive rows with the same id, as a join can produce,
                                    // appear once.
                                    if (listaItems.size() > 0) {
                                        if (listaItems.get(listaItems.size() - 1).getId() != itemscategorias.getId()) {
                                            listaItems.add(itemscategorias);
                                        }
                                        break;
                                    } else {
                                        listaItems.add(itemscategorias);
                                        break;
                                    }
                                }
                            } while (promocionesYCercanas.moveToNext());
                        }
                        promocionesYCercanas.close();
                    } else {
                        if (listaItems.size() > 0) {
                            if (listaItems.get(listaItems.size() - 1).getId() != itemscategorias.getId()) {
                                listaItems.add(itemscategorias);
                            }
                        } else {
                            listaItems.add(itemscategorias);
                        }
                    }
                } while (cursor.moveToNext());


            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }


            // A bag list never uses the event layout, so the filter leaves event mode.
            imagenCategoriaPadre.setImageResource(R.drawable.fondo_bolsa);
            filtroSpinner.setEventos(false);
        } else {
            listaItems = new ArrayList<CategoriasYFichas>();
            if (cursor.moveToFirst()) {
                do {
                    // Rows of type "detalle" are skipped. Every other row becomes one list item.
                    if (!cursor.getString(2).equals("detalle")) {

                        CategoriasYFichas itemscategorias = new CategoriasYFichas(cursor.getInt(0));
                        String[] projection2 = {
                                "ficha_detalle_id",
                                "tipo",
                                "nombre"
                        };

                        // A "destacada" detail whose nombre equals this screen's idPadre marks the
                        // item as featured here. nombre must hold an integer for the parse to
                        // succeed.
                        Cursor cursorFichasDetalles = getContentResolver().query(
                                FichasDetalles.buildFichasDetallesDeFichaIdioma(itemscategorias.getId(), Lang.getLanguage(this)),
                                projection2,
                                null,
                                null,
                                null);
                        if (cursorFichasDetalles.moveToFirst()) {
                            do {
                                if (cursorFichasDetalles.getString(cursorFichasDetalles.getColumnIndex("tipo")).toLowerCase().trim().equals("destacada")) {
                                    if (idPadre == Integer.parseInt(cursorFichasDetalles.getString(cursorFichasDetalles.getColumnIndex("nombre")))) {
                                        itemscategorias.setDestacado(true);
                                        break;
                                    }
                                }
                            } while (cursorFichasDetalles.moveToNext());
                        }
                        cursorFichasDetalles.close();

                        itemscategorias.setDescripcion(cursor.getString(cursor.getColumnIndex("descripcion")));
                        itemscategorias.setDescripcionCorta(cursor.getString(cursor.getColumnIndex("descripcioncorta")));
                        itemscategorias.setTitulo(cursor.getString(cursor.getColumnIndex("nombre")));
                        itemscategorias.setTipo(cursor.getString(cursor.getColumnIndex("tipo")));
                        itemscategorias.setIcono(cursor.getString(cursor.getColumnIndex("imagen_id")));
                        if (cursor.getString(cursor.getColumnIndex("favorito")).compareTo("0") > 0) {
                            itemscategorias.setEsFavorito(true);
                        } else {
                            itemscategorias.setEsFavorito(false);
                        }

                        itemscategorias.setTelefono(cursor.getString(cursor.getColumnIndex("telefono")));
                        itemscategorias.setPrioridad(cursor.getInt(cursor.getColumnIndex("prioridad")));
                        itemscategorias.setHoraIni(cursor.getString(cursor.getColumnIndex("horainicio")));
                        itemscategorias.setHoraFin(cursor.getString(cursor.getColumnIndex("horafin")));
                        // Coordinates are stored only when both are present and non-empty.
                        // Otherwise the item keeps none.
                        if (cursor.getString(cursor.getColumnIndex("latitud")) != null && cursor.getString(cursor.getColumnIndex("longitud")) != null) {
                            if (cursor.getString(cursor.getColumnIndex("latitud")).length() > 0 && cursor.getString(cursor.getColumnIndex("longitud")).length() > 0) {
                                itemscategorias.setLatitud(cursor.getString(cursor.getColumnIndex("latitud")));
                                itemscategorias.setLongitud(cursor.getString(cursor.getColumnIndex("longitud")));
                            }
                        }
                        // Every item in this branch is flagged as under an events parent, whatever
                        // its own type.
                        itemscategorias.setPadreEventos(true);
                        itemscategorias.setImagenPath(cursor.getString(cursor.getColumnIndex("portada_url")));

                        String[] lista = cursor.getString(cursor.getColumnIndex("entidades")).split("⌂");
                        for (String a : lista) {
                            if (!a.equals("")) {
                                if (!listaFiltros.contains(a)) {
                                    listaFiltros.add(a);
                                }
                            }
                        }


                        String[] keyword = new String[0];
                        if (cursor.getString(cursor.getColumnIndex("keywords")) != null) {
                            keyword = cursor.getString(cursor.getColumnIndex("keywords")).split("⌂");
                        }

                        for (int i = 0; i < lista.length; ++i) {
                            lista[i] = lista[i];
                        }
                        itemscategorias.setEntidades(lista);
                        for (int i = 0; i < keyword.length; ++i) {
                            keyword[i] = keyword[i];
                        }
                        itemscategorias.setKeywords(keyword);


                        if (cursor.getString(cursor.getColumnIndex("fechainicio")).compareToIgnoreCase("1900-01-01") != 0) {
                            String[] itemIni = cursor.getString(cursor.getColumnIndex("fechainicio")).split("-");
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.YEAR, Integer.parseInt(itemIni[0]));
                            // Calendar.MONTH empieza en 0
                            calendar.set(Calendar.MONTH, Integer.parseInt(itemIni[1]) - 1);
                            calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(itemIni[2]));

                            // The date parts are joined as text and read as one number. Parts
                            // "aaaa", "MM" and "dd" give the integer aaaaMMdd, so with two-digit
                            // month and day, a later date is a larger number. The comparators
                            // below rely on that.
                            itemscategorias.setFechaCompletaIni(Integer.parseInt(itemIni[0] + itemIni[1] + itemIni[2]));
                            itemscategorias.setAnioIni(String.valueOf(calendar.get(Calendar.YEAR)));
                            String month = "";
                            switch (Integer.parseInt(itemIni[1])) {
                                case 1:
                                    month = getString(R.string.enero);
                                    break;
                                case 2:
                                    month = getString(R.string.febrero);
                                    break;
                                case 3:
                                    month = getString(R.string.marzo);
                                    break;
                                case 4:
                                    month = getString(R.string.abril);
                                    break;
                                case 5:
                                    month = getString(R.string.mayo);
                                    break;
                                case 6:
                                    month = getString(R.string.junio);
                                    break;
                                case 7:
                                    month = getString(R.string.julio);
                                    break;
                                case 8:
                                    month = getString(R.string.agosto);
                                    break;
                                case 9:
                                    month = getString(R.string.septiembre);
                                    break;
                                case 10:
                                    month = getString(R.string.octubre);
                                    break;
                                case 11:
                                    month = getString(R.string.noviembre);
                                    break;
                                case 12:
                                    month = getString(R.string.diciembre);
                                    break;

                            }
                            itemscategorias.setMesIni(month);

                            itemscategorias.setDiaIni(Integer.parseInt(itemIni[2]) < 10 ? "0" + Integer.parseInt(itemIni[2]) : itemIni[2]);


                        }
                        // The end date is handled like the start date, except that the month name
                        // comes from Util.getMesEnTexto.
                        if (cursor.getString(cursor.getColumnIndex("fechafin")).compareToIgnoreCase("1900-01-01") != 0) {
                            String[] itemIni = cursor.getString(cursor.getColumnIndex("fechafin")).split("-");
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.YEAR, Integer.parseInt(itemIni[0]));
                            // Calendar.MONTH empieza en 0
                            calendar.set(Calendar.MONTH, Integer.parseInt(itemIni[1]) - 1);
                            calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(itemIni[2]));

                            itemscategorias.setFechaCompletaFin(Integer.parseInt(itemIni[0] + itemIni[1] + itemIni[2]));
                            itemscategorias.setAnioFin(String.valueOf(calendar.get(Calendar.YEAR)));
                            itemscategorias.setMesFin(Util.getMesEnTexto(CategoriasFichasFiltroActivity_new.this, Integer.parseInt(itemIni[1])));

                            // Like diaIni, the end day is always two characters, as the yyMMdd
                            // date filters read it: day 5 gives "05".
                            itemscategorias.setDiaFin(Integer.parseInt(itemIni[2]) < 10 ? "0" + Integer.parseInt(itemIni[2]) : itemIni[2]);


                        }

                        // Events, and every item on the -11 screen, get a group: 1 when the start
                        // and end numbers are equal (a single day), 3 when they differ. The two
                        // headers added later take groups 0 and 2, so single-day events sit under
                        // the first header and longer ones under the second.
                        if (itemscategorias.getTipo() != null && categoriaPadre != null) {
                            if (itemscategorias.getTipo().toLowerCase().equals(getString(R.string.evento).toLowerCase()) ||
                                    categoriaPadre.getId() == -11) {
                                if (itemscategorias.getFechaCompletaFin() != itemscategorias.getFechaCompletaIni()) {
                                    itemscategorias.setOrdenacionEnLista(3);
                                } else {
                                    itemscategorias.setOrdenacionEnLista(1);
                                }

                            }
                        }


                        // Same distance test as in the bag branch. Without a stored position,
                        // every row is listed until the location fix rebuilds the list.
                        if (promocionesCercanas && ultimaLocalizacion != null) {
                            String[] projectionFichasFichas = {
                                    "latitud",
                                    "longitud",
                                    "nombre"};
                            Cursor promocionesYCercanas = getContentResolver().query(
                                    FichasFichas.buildPromocionesComercioUri(itemscategorias.getId(), Lang.getLanguage(this)),
                                    projectionFichasFichas,
                                    null,
                                    null,
                                    null);
                            if (promocionesYCercanas.moveToFirst()) {
                                do {
                                    double latitud = promocionesYCercanas.getDouble(0);
                                    double longitud = promocionesYCercanas.getDouble(1);
                                    float[] results = new float[1];
                                    Location.distanceBetween(latitud, longitud, ultimaLocalizacion.getLatitude(), ultimaLocalizacion.getLongitude(), results);
                                    if (results[0] <= Config.DISTANCIA_PROMOCIONES_CERCANAS) {
                                        itemscategorias.setLatitud(latitud + "");
                                        itemscategorias.setLongitud(longitud + "");
                                        itemscategorias.setTipo("PROMOCION");
                                        if (listaItems.size() > 0) {
                                            if (listaItems.get(listaItems.size() - 1).getId() != itemscategorias.getId()) {
                                                listaItems.add(itemscategorias);
                                            }
                                            break;
                                        } else {
                                            listaItems.add(itemscategorias);
                                            break;
                                        }
                                    }
                                } while (promocionesYCercanas.moveToNext());
                            }
                            promocionesYCercanas.close();
                        } else {
                            if (listaItems.size() > 0) {
                                if (listaItems.get(listaItems.size() - 1).getId() != itemscategorias.getId()) {
                                    listaItems.add(itemscategorias);
                                }
                            } else {
                                listaItems.add(itemscategorias);
                            }
                        }
                    }
                } while (cursor.moveToNext());


            }
            if (progressDialog != null)
                progressDialog.dismiss();

            if (categoriaPadre != null) {

                // True only when the list is not empty and every item's type equals the localized
                // "evento".
                Boolean soloTieneEventos = true;


                if (listaItems.size() == 0) {
                    soloTieneEventos = false;
                } else {
                    for (int i = 0; i < listaItems.size(); ++i) {
                        if (!listaItems.get(i).getTipo().toLowerCase().equals(getString(R.string.evento).toLowerCase())) {
                            soloTieneEventos = false;
                        }
                    }
                }

                // On the -11 screen, or on a category holding only events, two header rows with id
                // -1 are added and the filter enters event mode. The list is then sorted by group,
                // higher priority, start-date number, and start time.
                if ((categoriaPadre.getId() == -11 || soloTieneEventos) && listaItems.size() > 0) {
                    //Añadimos las cabeceras...
                    CategoriasYFichas noTePierdas = new CategoriasYFichas(-1);
                    noTePierdas.setDescripcion(context.getString(R.string.no_te_pierdas));
                    noTePierdas.setOrdenacionEnLista(0);
                    noTePierdas.setPadreEventos(true);
                    listaItems.add(noTePierdas);
                    CategoriasYFichas eventosDeInteres = new CategoriasYFichas(-1);
                    eventosDeInteres.setDescripcion(context.getString(R.string.eventos_de_interes));
                    eventosDeInteres.setOrdenacionEnLista(2);
                    eventosDeInteres.setPadreEventos(true);
                    listaItems.add(eventosDeInteres);
                    filtroSpinner.setEventos(true);

                    Collections.sort(listaItems, (lhs, rhs) -> {
                        int m = lhs.getOrdenacionEnLista() - rhs.getOrdenacionEnLista();
                        if (!lhs.getHoraIni().contains(":") || !rhs.getHoraIni().contains(":")) {
                            Log.e("PETA", lhs.getTitulo() + " --> " + rhs.getTitulo());
                        }
                        if (m == 0) {
                            m = rhs.getPrioridad() - lhs.getPrioridad();
                        }
                        if (m == 0) {
                            m = lhs.getFechaCompletaIni() - rhs.getFechaCompletaIni();
                        }
                        if (m == 0) {
                            // The time "HH:mm" is read as the number HHmm, so "09:30" (930) sorts
                            // before "14:05" (1405). A time without ":" is logged just above and
                            // makes the split fail here.
                            m = Integer.parseInt(lhs.getHoraIni().split(":")[0] + lhs.getHoraIni().split(":")[1]) - Integer.parseInt(rhs.getHoraIni().split(":")[0] + rhs.getHoraIni().split(":")[1]);
                        }
                        return m;
                    });
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                } else {
                    filtroSpinner.setEventos(false);
                }
            } else {
                filtroSpinner.setEventos(false);
            }
            // Nearby promotions keep the cursor open, because the location listener calls
            // procesarCursor again and reads it from the first row.
            if (!promocionesCercanas && cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Chooses the query from the extras. A parent id comes first, then a non-empty search,
     * favourites, contests, surveys, nearby promotions, promotions, telephones and the bag. With
     * none of these, the bar is re-initialised and null is returned, and setLocale then skips the
     * list.
     */
    private Cursor getCursor() {
        Cursor cursor = null;

        if (idPadre != -1) {   //SE BUSCAN LAS FICHAS PADRES
            cursor = getCursorIDPadre(idPadre);
        } else {
            if (filtro != null && filtro.length() > 0) {
                cursor = getCursorFiltro(filtro);
            } else if (favoritos) {
                cursor = getCursorFavoritos();
            } else if (concursos) {
                cursor = getCursorConcursos();
            } else if (encustas) {
                cursor = getCursorEncuestas();
            } else if (promocionesCercanas) {
                cursor = getCursorPromocionesCercanas();
            } else if (promociones) {
                cursor = getCursorPromociones();
            } else if (telefonos) {
                cursor = getCursorTelefonos();
            } else if (bolsa) {
                cursor = getCursorMiBolsa();
            } else {
                BarraInicializer.initBarra((LinearLayout) findViewById(R.id.action_bar), menu, null, this, null);
            }
        }
        return cursor;
    }

    /**
     * Telephone numbers of interest, ordered by prioridad ascending. The column order here is what
     * procesarCursor reads by index.
     */
    public Cursor getCursorTelefonos() {
        String[] projection = {
                "ficha_id",
                "nombre",
                "descripcion",
                "telefono"};
        Cursor telefonos = getContentResolver().query(
                Fichas.buildFichaTelefonosInteres(Lang.getLanguage(this)),
                projection,
                null,
                null,
                "prioridad");

        return telefonos;
    }

    /** The columns of the item queries, in their order, as procesarCursor reads them. */
    public Cursor getCursorMiBolsa() {
        // Bag items in the current language, ordered by prioridad ascending.
        String[] projection = Fichas.COLUMNAS_ITEMS;
        Cursor telefonos = getContentResolver().query(
                Fichas.buildFichaMiBolsa(Lang.getLanguage(this)),
                projection,
                null,
                null,
                "prioridad");

        return telefonos;
    }


   private void setScrollSource() {

        try {
            // A non-blank search or favourites uses a row height of 0. Otherwise it is screen
            // width * 360 / 640 in integer maths: 1080 px gives 388800 / 640 = 607.
            if (filtro != null && !filtro.trim().equals("") || favoritos) {
                altoFalso = 0;

            } else {
                altoFalso = (Medidas.screenWidth(this) * 360 / 640);
                if (altoFalso < 0) altoFalso = 0;


            }

            if (telefonos) {
                if (listaTelefonos.size() > 0) {
                    visorCategoriasFichas.setAdapter(new AdapterTelefonosInteres(CategoriasFichasFiltroActivity_new.this, 0, altoFalso, listaTelefonos));
                    setItemClickListener();

                } else {
                    textNoHayelementos.setVisibility(View.VISIBLE);

                }
            } else {
                // Non-event screens hide the header image and show a category header bar with
                // title, subtitle and icon. The -11 screen keeps the image, sorts by date and uses
                // the adapter without queries.
                if (listaItems.size() > 0) {
                    //LISTA DE IMAGENES A DESCARGAR
                    String[] listaMedias = new String[listaItems.size()];
                    //ADAPTADOR DE LISTA
                    if (idPadre != -11) {
                        imagenCategoriaPadre.setVisibility(View.GONE);
                        View v2 = findViewById(R.id.cabecera_categoria);
                        v2.setVisibility(View.VISIBLE);
                        TextView txt1 = (TextView) v2.findViewById(R.id.texto_titulo);
                        txt1.setSelected(true);
                        txt1.requestFocus();
                        TextView txt2 = (TextView) v2.findViewById(R.id.texto_subtitulo);
                        ImageView imgIcon = (ImageView) v2.findViewById(R.id.icono_categoria);
                        //SETEAR FUENTES
                        txt1.setTypeface(Typefaces.getNormalTypeface());
                        txt2.setTypeface(Typefaces.getNormalTypeface());
                        if (!favoritos) {

                            int fondo;


                            String[] projection = {
                                    "categoria_id",
                                    "nombre",
                                    "descripcion",
                                    "imagenicono_url",
                                    "imagenicono_id",
                                    "imagenportada_url"};

                            Cursor cursor = getContentResolver().query(
                                    Categorias.buildCategoriaIdIdiomaUri(Lang.getLanguage(this), idPadre),
                                    projection,
                                    null,
                                    null,
                                    null);

                            if (cursor != null && cursor.moveToFirst()) {
                                fondo = R.color.fondo_categoria1;
                                com.fennebex.astorgadecerca.util.CategoriaPadre datos = new com.fennebex.astorgadecerca.util.CategoriaPadre(cursor.getInt(0), cursor.getString(1), getResources().getColor(R.color.fondo_categoria1), "", cursor.getString(2), cursor.getString(5));
                                txt1.setText(datos.getTitulo().toUpperCase());
                                txt2.setText(Html.fromHtml(datos.getDescripcion()));
                                // A colour passed by the caller wins. Otherwise the click position
                                // the parent stored under indice_fondo_categoria_padre picks a
                                // colour by remainder mod 7: position 9 gives 2, that is
                                // fondo_categoria3. Remainder 5 has no case and keeps
                                // fondo_categoria1.
                                int idColorFondo = getIntent().getIntExtra("color_fondo_categoria_padre", -1);
                                if (idColorFondo == -1) {

                                switch (getIntent().getIntExtra("indice_fondo_categoria_padre", R.color.fondo_categoria6) % 7) {
                                    case 0:
                                        fondo = R.color.fondo_categoria6;
                                        break;
                                    case 1:
                                        fondo = R.color.fondo_categoria2;
                                        break;
                                    case 2:
                                        fondo = R.color.fondo_categoria3;
                                        break;
                                    case 3:
                                        fondo = R.color.fondo_categoria4;
                                        break;
                                    case 4:
                                        fondo = R.color.fondo_categoria5;
                                        break;
                                    case 6:
                                        fondo = R.color.fondo_categoria7;
                                        break;
                                }
                                v2.findViewById(R.id.contenedor_fondo_categoria).setBackgroundColor(getResources().getColor(fondo));
                                } else{
                                    v2.findViewById(R.id.contenedor_fondo_categoria).setBackgroundColor(idColorFondo);
                                }
                                // The icon is looked up in the media table by its id column. When
                                // a URL is found, Picasso loads it. Otherwise the cached bitmap
                                // for the icon URL is used.
                                String imgIconStr = cursor.getString(3);
                                String imgIdIcon = cursor.getString(4);

                                cursor.close();
                                String[] projection2 = {
                                        "url"
                                };
                                Cursor cursor2 = getContentResolver().query(
                                        Media.buildMediaIdIdiomaUri(imgIdIcon, Lang.getLanguage(this), "image"),
                                        projection2,
                                        null,
                                        null,
                                        null);
                                if (cursor2 != null && cursor2.moveToFirst()) {
                                    Picasso.with(this)
                                            .load(cursor2.getString(0))
                                            .into(imgIcon);
                                    cursor2.close();

                                } else {
                                    imgIcon.setImageDrawable(new BitmapDrawable(this.getResources(), MediaManager.getImage(imgIconStr, this)));
                                }

                            } else {
                                // Without a category row, the header shows a fixed title and icon
                                // for the active mode. The search mode also shows the searched
                                // text as the subtitle.
                                if (promocionesCercanas) {
                                    txt1.setText(R.string.promociones_cercanas);
                                    txt2.setText("");
                                    imgIcon.setImageResource(R.drawable.promociones_blanco);
                                } else if (concursos) {
                                    txt1.setText(R.string.concursos);
                                    txt2.setText("");
                                    imgIcon.setImageResource(R.drawable.concursos_blanco);
                                } else if (encustas) {
                                    txt1.setText(R.string.encuestas);
                                    txt2.setText("");
                                    imgIcon.setImageResource(R.drawable.encuesta_blanco);

                                } else if (promociones) {
                                    txt1.setText(R.string.promociones);
                                    txt2.setText("");
                                    imgIcon.setImageResource(R.drawable.promociones_blanco);
                                } else if (filtro != null && filtro.length() > 0) {
                                    txt1.setText(R.string.buscar);
                                    txt2.setText("Buscando por: " + "'" + filtro + "'");
                                    imgIcon.setImageResource(R.drawable.buscar_blanco);
                                }
                            }
                        } else {

                            txt1.setText(R.string.favoritos);
                            txt2.setText("");
                            imgIcon.setImageResource(R.drawable.favoritos_blanco);

                        }

                        // Normal screens use AdapterCategoriasFichas. Any non-null filtro, even an
                        // empty one, marks it as a search.
                        AdapterCategoriasFichas adaptadorCategoriFichas = new AdapterCategoriasFichas(CategoriasFichasFiltroActivity_new.this, altoFalso, favoritos, listaItems);
                        if (filtro != null) {
                            adaptadorCategoriFichas.setEsBusqueda(true);
                        } else {
                            adaptadorCategoriFichas.setEsBusqueda(false);
                        }
                        visorCategoriasFichas.setDividerHeight(0);
                        visorCategoriasFichas.setAdapter(adaptadorCategoriFichas);
                    } else {
                        // Header positions start at -1, meaning absent. procesarOnScroll looks
                        // them up again by description on each call.
                        posicionesCabeceras = new int[2];
                        posicionesCabeceras[0] = -1;
                        posicionesCabeceras[1] = -1;

                        // For lists with idPadre -11, items are sorted by start date and time
                        // within the groups of their headers (ordenacionEnLista).
                        // Each side is parsed from "year/month/day hour:minute" using the pattern
                        // "yyyy/MMM/dd HH:mm" in the app's language, where the month is the text
                        // stored by setMesIni.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MMM/dd HH:mm", new Locale(Lang.getLanguage(this)));
                        // Items of different groups keep the group order. Inside a group, items
                        // are compared by start date and time parsed with the format above. A
                        // parse failure leaves the affected sides at the moment
                        // Calendar.getInstance() ran, so such items sort as if they started now.
                        Collections.sort(listaItems, (lhs, rhs) -> {
                            if (lhs.getOrdenacionEnLista() != rhs.getOrdenacionEnLista()) {
                                return lhs.getOrdenacionEnLista() - rhs.getOrdenacionEnLista();
                            }
                            Calendar calendarLhs = Calendar.getInstance();
                            Calendar calendarRhs = Calendar.getInstance();

                            try {
                                calendarLhs.setTime(simpleDateFormat.parse(lhs.getAnioIni() + "/" + lhs.getMesIni() + "/" + lhs.getDiaIni() + " " + lhs.getHoraIni()));
                                calendarRhs.setTime(simpleDateFormat.parse(rhs.getAnioIni() + "/" + rhs.getMesIni() + "/" + rhs.getDiaIni() + " " + rhs.getHoraIni()));

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            // The difference of the two times is reduced to -1, 0 or 1, as a
                            // comparator must return, instead of casting a long to int.
                            if (calendarLhs.getTimeInMillis() - calendarRhs.getTimeInMillis() < 0) {
                                return -1;
                            } else if (calendarLhs.getTimeInMillis() - calendarRhs.getTimeInMillis() > 0) {
                                return 1;
                            } else {
                                return 0;
                            }
                        });

                        visorCategoriasFichas.setAdapter(new AdapterCategoriasFichas_sin_querys(CategoriasFichasFiltroActivity_new.this, altoFalso, favoritos, listaItems));

                    }

                    // Gathers each item's icon for a single SyncService request of tipo 4. The
                    // header bookkeeping runs only on the -11 screen, where posicionesCabeceras
                    // exists.
                    for (int i = 0; i < listaItems.size(); i++) {
                        listaMedias[i] = listaItems.get(i).getIcono();
                        if (idPadre == -11 && listaItems.get(i).getId() == -1) {
                            if (posicionesCabeceras[0] != -1) {
                                posicionesCabeceras[0] = i;
                            } else {
                                posicionesCabeceras[1] = i;

                            }
                        }
                    }
                    Intent intent = new Intent(CategoriasFichasFiltroActivity_new.this, SyncService.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("tipo", 4);
                    bundle.putStringArray("array_medias", listaMedias);
                    final CategoriasFichasFiltroActivity_new activity = this;
                    // When the icons arrive, recargarImagenes runs on the UI thread so the adapter
                    // can show them.
                    SyncService.setSyncEndListener( isRequestSuccess -> activity.runOnUiThread( () -> {
                        if (isRequestSuccess) activity.recargarImagenes();
                    }));
                    intent.putExtras(bundle);
                    startService(intent);
                    setScrollLlevameListener();
                    // Must follow setAdapter, because setItemClickListener captures the adapter
                    // that is current when it is called.
                    setItemClickListener();
                } else {
                    textNoHayelementos.setVisibility(View.VISIBLE);

                }
            }
        } catch (Exception e) {
            // Any failure while building the list is logged and swallowed, leaving whatever the
            // list showed before.
            Log.e("yo", e.getMessage());
        }

    }

    private void procesarOnScroll() {
        // Parallax: the image container moves up by half of the estimated scrolled distance. With
        // the first row at position 0 and its top at -100 px, top is 100 and the margin becomes
        // -50. Farther down, the estimate adds position * row height and the image height above
        // the filter.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contenedorImagen.getLayoutParams();
        float alturaCabeceraImagen = imagenCategoriaPadre.getLayoutParams().height;
        float cabecera = getResources().getDimension(R.dimen.alto_filtro);
        // The image height is never taken as smaller than the filter height, so the estimate stays
        // at or above zero at that step.
        if (alturaCabeceraImagen < cabecera) {
            alturaCabeceraImagen = cabecera;
        }
        int top = 0;
        // With no child views, as in an empty list, top stays 0 and the image rests in place.
        View v = visorCategoriasFichas.getChildAt(0);

        if (v != null) {
            top = (visorCategoriasFichas.getFirstVisiblePosition() > 0 ? Math.round(alturaCabeceraImagen - cabecera - v.getHeight()) : 0) + (-v.getTop() + visorCategoriasFichas.getFirstVisiblePosition() * v.getHeight());
        }
        if (idPadre != -11) {
            params.topMargin = Math.round(-top / 2.0f);
        } else {
            // The event screen finds its two headers by comparing descriptions with the localized
            // header texts, and stops once both are found. A header not found is stored as -1.
            if ((visorCategoriasFichas.getAdapter()) != null) {

                ArrayList<CategoriasYFichas> lista = new ArrayList<CategoriasYFichas>(listaItems);
                boolean hayCabeceraNote = false;
                boolean hayCabeceraEvents = false;
                for (int i = 0; i < lista.size(); i++) {
                    if (lista.get(i).getId() == -1) {
                        if (lista.get(i).getDescripcion().equals(getString(R.string.eventos_de_interes))) {
                            posicionesCabeceras[1] = i;
                            hayCabeceraEvents = true;
                            if (hayCabeceraNote) {
                                break;
                            } else {
                                continue;
                            }
                        } else if (lista.get(i).getDescripcion().equals(getString(R.string.no_te_pierdas))) {
                            posicionesCabeceras[0] = i;
                            hayCabeceraNote = true;
                            if (hayCabeceraEvents) {
                                break;
                            } else {
                                continue;
                            }
                        }
                    }
                }

                if (!hayCabeceraEvents) {
                    posicionesCabeceras[1] = -1;
                }
                if (!hayCabeceraNote) {
                    posicionesCabeceras[0] = -1;
                }
                // Past the second row the sticky header is shown. It reads like the first item
                // while the first visible row is above the "eventos de interés" header, and like
                // that header once the list has passed it.
                if (visorCategoriasFichas.getFirstVisiblePosition() > 1) {
                    cabeceraNoTePierdas.setVisibility(View.VISIBLE);
                    if (visorCategoriasFichas.getFirstVisiblePosition() - 1 < posicionesCabeceras[1]) {
                        cabeceraNoTePierdas.setText(lista.get(0).getDescripcion());
                    } else {
                        if (posicionesCabeceras[1] != -1)
                            cabeceraNoTePierdas.setText(lista.get(posicionesCabeceras[1]).getDescripcion());
                    }
                } else {
                    if (visorCategoriasFichas.getFirstVisiblePosition() == 1) {
                        if (visorCategoriasFichas.getFirstVisiblePosition() > (int) (getResources().getDimension(R.dimen.alto_barra) + getResources().getDimension(R.dimen.alto_fila_lista_filtro))) {
                            cabeceraNoTePierdas.setVisibility(View.GONE);
                            params.topMargin = Math.round(-top / 2.0f);
                        } else {
                            cabeceraNoTePierdas.setVisibility(View.VISIBLE);
                            if (visorCategoriasFichas.getFirstVisiblePosition() - 1 < posicionesCabeceras[1]) {
                                cabeceraNoTePierdas.setText(lista.get(0).getDescripcion());
                            } else {
                                if (posicionesCabeceras[1] != -1)
                                    cabeceraNoTePierdas.setText(lista.get(posicionesCabeceras[1]).getDescripcion());

                            }
                        }
                    } else {
                        // At the top of the list the sticky header is hidden, and the image
                        // follows the parallax again.
                        cabeceraNoTePierdas.setVisibility(View.GONE);
                        params.topMargin = Math.round(-top / 2.0f);
                    }

                }
            }
        }

        // The changed margin takes effect only once the params are set back on the container.
        contenedorImagen.setLayoutParams(params);
    }

    /**
     * Setea el listener del listview una vez puesto el adaptador.
     */
    final void setItemClickListener() {
        // The adapter is captured now, so this must be called after setAdapter. A later adapter
        // change also needs a new call.
        final ListAdapter adaptador = visorCategoriasFichas.getAdapter();

        if (telefonos) {
            final CategoriasFichasFiltroActivity_new activity = this;
            visorCategoriasFichas.setOnItemClickListener((parent, view, position, id) -> {
                if (Config.puedeClick) {
                    // Position 0 is ignored, and position n uses listaTelefonos[n - 1]. After
                    // confirmation, ACTION_DIAL opens the dialer with the number taken from the
                    // item's description; it does not call by itself.
                    if (position > 0) {
                        final TelefonoDeInteres telefonoActual = listaTelefonos.get(position - 1);

                        AlertDialog.Builder dialogo = new AlertDialog.Builder(context);
                        dialogo.setMessage(context.getString(R.string.mensaje_dialogo_llamada) + " " + telefonoActual.getNombre() + " ?");
                        dialogo.setPositiveButton(activity.getString(R.string.llamar), (dialog, which) -> {
                            dialog.dismiss();
                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            callIntent.setData(Uri.parse("tel:" + telefonoActual.getDescripcion()));
                            activity.startActivity(callIntent);
                        });
                        dialogo.setNegativeButton(R.string.cancelar, (dialog, which) -> {
                            dialog.dismiss();
                        });
                        dialogo.show();
                    }
                }
            });
        } else {
            final CategoriasFichasFiltroActivity_new activity = this;
            AdapterView.OnItemClickListener listener = (parent, view, index, id) -> {
                // The gate closes before a new screen starts, so a quick second tap opens nothing.
                // onResume re-opens it on return.
                if (Config.puedeClick) {
                    Config.puedeClick = false;
                    CategoriasYFichas itemscategorias = (CategoriasYFichas) adaptador.getItem(index);
                    if (itemscategorias != null) {
                        boolean anadirItemsHijos;
                        // A type of "CATEGORIA", ignoring case, opens this same screen for the
                        // child. That intent carries this screen's context and the tapped
                        // position, which picks the child's header colour. Any other type opens
                        // DetallesFichaActivity with the ficha id.
                        anadirItemsHijos = itemscategorias.getTipo().toUpperCase().compareTo("CATEGORIA") == 0;

                        if (anadirItemsHijos) {
                            Intent cambiarSroll = new Intent(CategoriasFichasFiltroActivity_new.this, CategoriasFichasFiltroActivity_new.class);
                            Bundle paquete = new Bundle();

                            if (activity.idPadre != -1) {
                                paquete.putInt(ID_PADRE_PADRE_TAG, activity.idPadre);
                            }
                            if (favoritos) {
                                paquete.putBoolean(CATEGORIA_PADRE_FAVORITOS_TAG, favoritos);
                            }
                            if (filtro != null) {
                                paquete.putString(CATEGORIA_PADRE_FILTRO_TAG, filtro);
                            }
                            paquete.putInt("indice_fondo_categoria_padre", index);
                            paquete.putInt(ID_PADRE_TAG, itemscategorias.getId());
                            cambiarSroll.putExtras(paquete);

                            startActivity(cambiarSroll);

                        } else {
                            Intent intent1 = new Intent(activity, DetallesFichaActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("ficha", itemscategorias.getId());
                            // The detail screen gets only the first context that applies, in the
                            // order shown, so it can name what it came from.
                            if (activity.idPadre != -1) {
                                bundle.putInt(ID_PADRE_PADRE_TAG, activity.idPadre);
                            } else if (favoritos) {
                                bundle.putBoolean(CATEGORIA_PADRE_FAVORITOS_TAG, favoritos);
                            } else if (concursos) {
                                bundle.putBoolean("categoria_padre_concursos", concursos);
                            } else if (encustas) {
                                bundle.putBoolean("categoria_padre_encuestas", encustas);
                            } else if (promocionesCercanas) {
                                bundle.putBoolean("categoria_padre_promociones_cercanas", promocionesCercanas);
                            } else if (promociones) {
                                bundle.putInt("categoria_padre_promociones", idPadreDelPadre);
                            } else if (filtro != null) {
                                bundle.putString(CATEGORIA_PADRE_FILTRO_TAG, filtro);
                            }

                            intent1.putExtras(bundle);
                            activity.startActivity(intent1);
                        }

                    }

                }
            };

            // The adapter without queries dispatches clicks itself. The normal adapter relies on
            // the ListView's own listener.
            if ((visorCategoriasFichas.getAdapter()) instanceof AdapterCategoriasFichas_sin_querys) {
                ((AdapterCategoriasFichas_sin_querys) visorCategoriasFichas.getAdapter()).setOnItemClickListener(listener);
            } else {
                visorCategoriasFichas.setOnItemClickListener(listener);
            }
        }
    }

    private void crearLeyenda() {
        // The bag legend is made visible, and its six texts get the app's normal typeface and a
        // light grey colour.
        findViewById(R.id.linear_leyenda).setVisibility(View.VISIBLE);


        ((TextView) findViewById(R.id.txt_leyenda_alza)).setTypeface(Typefaces.getNormalTypeface());
        ((TextView) findViewById(R.id.txt_leyenda_alza)).setTextColor(getResources().getColor(R.color.gris_claro));
        ((TextView) findViewById(R.id.txt_leyenda_estable)).setTypeface(Typefaces.getNormalTypeface());
        ((TextView) findViewById(R.id.txt_leyenda_estable)).setTextColor(getResources().getColor(R.color.gris_claro));
        ((TextView) findViewById(R.id.txt_leyenda_baja)).setTypeface(Typefaces.getNormalTypeface());
        ((TextView) findViewById(R.id.txt_leyenda_baja)).setTextColor(getResources().getColor(R.color.gris_claro));
        ((TextView) findViewById(R.id.txt_leyenda_rojo)).setTypeface(Typefaces.getNormalTypeface());
        ((TextView) findViewById(R.id.txt_leyenda_rojo)).setTextColor(getResources().getColor(R.color.gris_claro));
        ((TextView) findViewById(R.id.txt_leyenda_naranja)).setTypeface(Typefaces.getNormalTypeface());
        ((TextView) findViewById(R.id.txt_leyenda_naranja)).setTextColor(getResources().getColor(R.color.gris_claro));
        ((TextView) findViewById(R.id.txt_leyenda_verde)).setTypeface(Typefaces.getNormalTypeface());
        ((TextView) findViewById(R.id.txt_leyenda_verde)).setTextColor(getResources().getColor(R.color.gris_claro));
    }

    private void setScrollLlevameListener() {
    }

}
