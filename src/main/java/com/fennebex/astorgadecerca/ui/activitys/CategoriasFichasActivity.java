package com.fennebex.astorgadecerca.ui.activitys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.fennebex.astorgadecerca.ui.filtro.Filtro;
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
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * Explora los contenidos incluidos en una categoría padre dada por la actividad llamadora.
 * Puede ser invocado sin categoría padre, filtrado por palabra clave o filtrado por
 * valor booleano (concursos, encuestas, favoritos).
 *
 */
public class CategoriasFichasActivity extends FragmentActivity implements TieneIdioma {

    /**
     * Tag para vincular argumento id_padre de esta activity
     */
    public final static String ID_PADRE_TAG = "categoria_padre";

    /**
     * Tag para vincular argumento id_padre_padre de esta activity
     */
    public final static String ID_PADRE_PADRE_TAG = "categoria_padre_padre";

    /**
     * Tag para vincular argumento de favoritos de esta activity
     */
    public final static String FAVORITOS_TAG = "favoritos";

    /**
     * Tag para vincular argumento del padre de de favoritos de esta activity
     */
    public final static String CATEGORIA_PADRE_FAVORITOS_TAG = "categoria_padre_favoritos";


    /**
     * Tag para vincular argumento de concursos de esta activity
     */
    public final static String CONCURSOS_TAG = "concursos";

    /**
     * Tag para vincular argumento de encuestas de esta activity
     */
    public final static String ENCUESTAS_TAG = "encuestas";

    /**
     * Tag para vincular argumento de promociones cercanas de esta activity
     */
    public final static String PROMOCIONES_CERCANAS_TAG = "promociones_cercanas";

    /**
     * Tag para vincular argumento de promociones de esta activity
     */
    public final static String PROMOCIONES_TAG = "promociones";

    /**
     * Tag para vincular argumento de telefonos de interes de esta activity
     */
    public final static String TELEFONOS_TAG = "telefonos";

    /**
     * Tag para vincular argumento de filtro de esta activity
     */
    public final static String FILTRO_TAG = "filtro";

    /**
     * Tag para diferenciar la actividad lanzada para ver la bolsa
     */
    public final static String BOLSA_TAG = "opcionBolsa";
    /**
     * Tag para indicar que el filtro del padre era filtro
     */
    public final static String CATEGORIA_PADRE_FILTRO_TAG = "categoria_padre_filtro";
    /**
     * El cursor que regirá todo el adapter.
     */
    private Cursor cursor;

    /**
     * Almacenará la vista que contiene pirmero el filtro y, debajo, las distintas fichas de cada
     * categoría o filtro que se visualicen.
     */
    private ListView visorCategoriasFichas;

    /**
     * Almacena las lista de telefonos.
     */
    private ArrayList<TelefonoDeInteres> listaTelefonos;

    /**
     * Almacena las listas de descripciones cortas para cada ficha
     */
    private ArrayList<CategoriasYFichas> listaItems;
    /**
     * Lista de fichas de compras.
     */
    private ArrayList<Ficha> listaCompras;
    /**
     * Indicará si esta actividad debe desplegar la lista de favoritos.
     */
    private boolean favoritos;

    /**
     * Indicará la categoria padre de la que se observan estos hijos.
     */
    private CategoriaPadre categoriaPadre;

    /**
     * Indicará si la categoria mostrada tiene las promociones cerca del usuario.
     */
    private boolean promocionesCercanas;

    /**
     * Indicará si la categoria mostrada es del apartado encuestas.
     */
    private boolean encustas;

    /**
     * Indicará si la categoria mostrada es del apartado de promociones dentro del apartado comercio.
     */
    private boolean promociones;

    /**
     * Indicará si la categoria mostrada es del apartado concursos.
     */
    private boolean concursos;

    /**
     * Indicará si la categoria mostrada es del apartado telefonos de interes.
     */
    private boolean telefonos;

    /**
     * Indicará la localizacion actual del dispositivo necesario para la parte de promociones cercanas.
     *
     */
    private Location ultimaLocalizacion;
    /**
     * Mostrará una barra de proceso mientras descarga la localizacion del dispositivo.
     *
     */
    ProgressDialog progressDialog;

    /**
     * Filtrará la información contenida en esta venana de navegación. Podrá ser usado tanto para
     * filtrado por categoría/ficha como por búsqueda de palabra clave mediante intent desde el inicio.
     */
    private Filtro filtros;

    /**
     * Ayudará a rellenar la lista de filtros con sus correspondientes nombres visibles.
     */
    private ArrayList<String> listaFiltros;

    /**
     * Muestra la imagen de la categoría entrada y está colgado de las listas para
     * ser usado como imagen de fondo del filtro.
     */
    private ImageView imagenCategoriaPadre;

    /**
     * Indica si estamos en la bolsa.
     */
    private boolean bolsa;


    /**
     * El padre te éste.
     */
    private int idPadreDelPadre;

    /**
     * El filtro del padre del padre, si lo tiene.
     */
    private String filtroDelPadre;

    /**
     * Si en el padre estaba activado favoritos.
     */
    private boolean favoritosDelPadre;
    /**
     * id de la categoria/ficha del cual se visualizan los hijos, -1 si no hay categoría padre.
     */
    private int idPadre;

    /**
     * Palabras clave separadas por coma para filtrar los contenidoss que puedan contenerlo.
     */
    private String filtro;

    /**
     * Se dedicará a contener y controlar la barra superior de la ventana. El botón de menú izquierdo,
     * más la lista desplegada de las categorías principales.
     */
    private MultipleSlidingPaneLayout menu;

    /**
     * Se dedicará a contener y controlar la barra superior de la ventana. El botón de menú izquierdo,
     * más la lista desplegada de las categorías principales.
     */
    private LinearLayout barra;

    /**
     * En el contenedor estan la barra de filtros y la imagen.
     */
    private LinearLayout contenedorImagen;

    /**
     * Color base del filtro. Su alfa se usa para oscurecer el filtro al desplazar la lista.
     */
    private int colorFiltro;

    /**
     * Almacenará el mensaje No hay elementos que mostrar para categorías vacías.
     *
     */
    private TextView textNoHayelementos;
    /**
     * Indicará si debe continuar por el proceso de carga. Se pone a false si falla la carga
     * del layout.
     */
    boolean seguir = true;
    /**
     * Indicará el alto de la lista para que se vea detrás del filtro.
     */
    int altoFalso;
    /**
     * Decides whether the location progress dialog is shown.
     */
    private boolean primera = true;

    /**
     * Contexto de la activity.
     *
     */
    private Context context;

    /**
     * Idioma con el que se cargó por última vez el contenido.
     */
    private String idiomaActualActivity= "";

    /**
     * Gestor y listener de localización registrados para las promociones cercanas.
     */
    private LocationManager gestorLocalizacion;
    private LocationListener listenerLocalizacion;

    /**
     * Método ejecutado al iniciar la actividad desde el sistema de Android. Son presentadas aquí las
     * dependencias con otras vistas y observadores de eventos
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        seguir = true;
        // Re-enables item clicks. Each click listener and onBackPressed set the flag to false, so
        // a second tap does nothing until the activity is resumed or recreated.
        Config.puedeClick = true;
        // Freeing media space and inflating the layout share one try. Any exception sets seguir to
        // false, so nothing below runs and the activity backs out at once.
        try {
            MediaManager.liberarEspacio(Long.MAX_VALUE);
            setContentView(R.layout.activity_fichas_categorias);
        } catch (Exception e) {
            seguir = false;
        }

        if (seguir) {
            context = this;

            if (PlayServicesUtils.checkGooglePlaySevices(this)) {
                GMCUtils.Register(this);
            }
            Config.actividadActual = this;

            // The intent flags must be read before the header check below, which depends on
            // idPadre, concursos, encustas and telefonos. procesarIntent expects the launching
            // intent to carry extras.
            procesarIntent();

            imagenCategoriaPadre = (ImageView) findViewById(R.id.fondo_fichas_categorias);
            contenedorImagen = (LinearLayout) findViewById(R.id.contenedor_imagen);
            // Without a parent category the header is collapsed, except for contests, surveys and
            // phones. A zero-height header then gives altoFalso 0 and no scroll room above the
            // filter.
            if (idPadre == -1 && !concursos && !encustas && !telefonos) {
                ViewGroup.LayoutParams parametros = contenedorImagen.getLayoutParams();
                parametros.height = 0;

                contenedorImagen.setLayoutParams(parametros);
            }

            menu = (MultipleSlidingPaneLayout) findViewById(R.id.sliding_panels);
            if (menu != null) MenuInicializer.initMenu(menu, this);

            barra = (LinearLayout) findViewById(R.id.action_bar);
            if (barra != null && menu != null) BarraInicializer.initBarra(barra, menu, " ", this,null);

            filtros = (Filtro) findViewById(R.id.filtro_fichas_categorias);
            colorFiltro = getResources().getColor(R.color.filtro);

            visorCategoriasFichas = (ListView) findViewById(R.id.scroll);
            // Asks the parent views not to intercept this list's touch events.
            visorCategoriasFichas.requestDisallowInterceptTouchEvent(true);

            textNoHayelementos = (TextView) findViewById(R.id.txt_no_hay_elementos);
            textNoHayelementos.setTypeface(Typefaces.getNormalTypeface());

            visorCategoriasFichas.setVerticalScrollBarEnabled(false);
            visorCategoriasFichas.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int i) {
                }

                @Override
                public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                    // Every scroll step repositions the filter bar and header through
                    // procesarOnScroll.
                    procesarOnScroll();
                }
            });

            if (bolsa)
                crearLeyenda();
        } else {
            // At this point menu and categoriaPadre are still null, so onBackPressed starts
            // ActivityPrincipal.
            onBackPressed();
        }
    }

    /**
     * Se encarga de leer y procesar los extras leidos del Intent que activa a esta activity.
     *
     */
    private void procesarIntent() {
        Bundle extras = getIntent().getExtras();

        // -1 means no parent category, and getCursor then picks the source from the flags or the
        // filter.
        idPadre = extras.getInt(ID_PADRE_TAG, -1);
        filtro = extras.getString(FILTRO_TAG);
        favoritos = extras.getBoolean(FAVORITOS_TAG, false);
        concursos = extras.getBoolean(CONCURSOS_TAG, false);
        encustas = extras.getBoolean(ENCUESTAS_TAG, false);
        telefonos = extras.getBoolean(TELEFONOS_TAG, false);
        bolsa = extras.getBoolean(BOLSA_TAG, false);
        promocionesCercanas = extras.getBoolean(PROMOCIONES_CERCANAS_TAG, false);
        promociones = extras.getBoolean(PROMOCIONES_TAG, false);
        // -1 means no grandparent, and setLocale then takes the parent title from
        // favoritosDelPadre or filtroDelPadre.
        idPadreDelPadre = extras.getInt(ID_PADRE_PADRE_TAG, -1);
        filtroDelPadre = extras.getString(CATEGORIA_PADRE_FILTRO_TAG);
        favoritosDelPadre = extras.getBoolean(CATEGORIA_PADRE_FAVORITOS_TAG,false);

        // Opening contests or surveys clears their badge for both "es" and "en", whichever
        // language is active.
        if (concursos) {
            getContentResolver().delete(AstorgaDeCercaContract.Badge.buildConcursosBadge("es"), null, null);
            getContentResolver().delete(AstorgaDeCercaContract.Badge.buildConcursosBadge("en"), null, null);
        }
        if (encustas) {
            getContentResolver().delete(AstorgaDeCercaContract.Badge.buildEncuestasBadge("es"), null, null);
            getContentResolver().delete(AstorgaDeCercaContract.Badge.buildEncuestasBadge("en"), null, null);
        }
    }

    /**
     * Decide si debe descargar los archivos de medios. En nuestro caso el contenido de la categoria.
     * @param id de la categoria.
     *
     */
    private void descargarMedias(int id) {
        final WIFIInternetConnectionDetector manager = new WIFIInternetConnectionDetector(getApplicationContext());

        if (Util.getContenidoAdicionalSiempre(this) || (!Util.getContenidoAdicionalSiempre(this) && manager.checkMobileInternetConn())) {
            if (idPadre == -1) {
                Intent intent = new Intent(this, SyncService.class);
                Bundle bundle = new Bundle();
                bundle.putInt("tipo", 0);
                bundle.putInt("tipo_media", 1);
                bundle.putInt("id", id);

                SyncService.setSyncEndListener(correcto -> runOnUiThread(() -> {
                    if (correcto) {
                        recargarImagenes();
                    }
                }));

                intent.putExtras(bundle);
                startService(intent);
            } else {
                Intent intent = new Intent(this, SyncService.class);
                Bundle bundle = new Bundle();
                bundle.putInt("tipo", 0);
                bundle.putInt("tipo_media", 0);
                bundle.putInt("id", idPadre);

                SyncService.setSyncEndListener(correcto -> runOnUiThread(() -> {
                    if (correcto) {
                        recargarImagenes();
                    }
                }));
                intent.putExtras(bundle);
                startService(intent);
            }
        }
    }

    /**
     * Recarga las imagenes del contenido de la activity.
     */
    private void recargarImagenes() {
        MediaManager.liberarEspacio(Long.MAX_VALUE);

        if (telefonos) {
            imagenCategoriaPadre.setImageResource(R.drawable.telefonos_interes);

            // The null checks cover calls that arrive before procesarCursor has built
            // listaTelefonos, such as the one from getCursorIDPadre.
            if (visorCategoriasFichas != null && listaTelefonos != null) {
                if (listaTelefonos.size() > 0) {
                    visorCategoriasFichas.setAdapter(new AdapterTelefonosInteres(this, 0, altoFalso, listaTelefonos));

                } else {
                    textNoHayelementos.setVisibility(View.VISIBLE);
                }
            }
        }

        // Both branches do the same thing. The cast throws when the list has no adapter yet or
        // holds the phone adapter, and the empty catch turns that into a no-op.
        if (bolsa) {
            try {
                if (visorCategoriasFichas != null) {
                    ((AdapterCategoriasFichas) visorCategoriasFichas.getAdapter()).recargar();
                }
            } catch (Exception e) {
            }
        } else {
            try {
                if (visorCategoriasFichas != null)
                    ((AdapterCategoriasFichas) visorCategoriasFichas.getAdapter()).recargar();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Determina el comportamiento cuando la actividad está recuperando el foco, sea cual sea la forma
     * de recuperarlo.
     *
     */
    @Override
    protected void onResume() {
        MenuInicializer.cerrarTodaLaConfiguracion(menu);
        Config.puedeClick = true;
        MediaManager.liberarEspacio(Long.MAX_VALUE);

        // setLocale reloads content only when the language has changed, so coming back from a
        // detail screen keeps the list as it was.
        if (seguir == true) {
            setLocale();
        }else if (categoriaPadre != null) {
                super.onBackPressed();
        } else if (seguir == false) {
            // Reached when the layout failed and nothing was loaded, so the user goes to
            // ActivityPrincipal. CLEAR_TOP removes any activities above it in the task.
            Intent intent = new Intent(this, ActivityPrincipal.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        if (categoriaPadre != null) {
            // Negative category ids take their background from MediaManager, and the others load
            // through Picasso.
            if (categoriaPadre.getId() < 0) {
                imagenCategoriaPadre.setImageBitmap(MediaManager.getImage(categoriaPadre.getImagenFondo(), this));
            } else {
                try {
                    AssetManager assestManager = getAssets();
                    String comprobacionSiExisteImagenAntes;
                    if (categoriaPadre.getImagenFondo() != null) {
                        // Takes the last path segment: "a/b/foto.jpg" gives "foto.jpg", looked up
                        // as "imagenes/mini/foto.jpg". open throws IOException when no such asset
                        // exists, and the catch then issues the same Picasso request.
                        comprobacionSiExisteImagenAntes = categoriaPadre.getImagenFondo().split("/")[categoriaPadre.getImagenFondo().split("/").length - 1];
                        assestManager.open("imagenes/mini/" + comprobacionSiExisteImagenAntes).close();
                        // The image is resized to the screen width and to the dimen
                        // alto_imagen_actividad_ficha rounded to pixels. A load error shows
                        // no_image.
                        Picasso.with(this).load(categoriaPadre.getImagenFondo()).resize(Medidas.screenWidth(this), Math.round(getResources().getDimension(R.dimen.alto_imagen_actividad_ficha))).noFade().placeholder(R.drawable.no_image).into(imagenCategoriaPadre, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError() {
                                imagenCategoriaPadre.setImageDrawable(context.getResources().getDrawable(R.drawable.no_image));
                            }
                        });
                    } else {
                        // Without a background URL the no_image drawable is shown at the same
                        // size.
                        Picasso.with(this).load(R.drawable.no_image).resize(Medidas.screenWidth(this), Math.round(getResources().getDimension(R.dimen.alto_imagen_actividad_ficha))).noFade().placeholder(R.drawable.no_image).into(imagenCategoriaPadre);
                    }
                } catch (IOException e) {
                    Picasso.with(this).load(categoriaPadre.getImagenFondo()).resize(Medidas.screenWidth(this), Math.round(getResources().getDimension(R.dimen.alto_imagen_actividad_ficha))).noFade().placeholder(R.drawable.no_image).into(imagenCategoriaPadre, new com.squareup.picasso.Callback() {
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
        super.onResume();
    }

    /**
     * Deja de escuchar la localización si la actividad se destruye antes de recibirla.
     */
    @Override
    protected void onDestroy() {
        if (gestorLocalizacion != null && listenerLocalizacion != null) {
            gestorLocalizacion.removeUpdates(listenerLocalizacion);
        }
        super.onDestroy();
    }

    /**
     * Interroga al proveedor de contenido con un ID y crea un cursor con los hijos directos de esta categoría.
     *
     * @param id Parent ID.
     * @return Cursor Cursor de categorías y fichas hijas de ese ID.
     */
    private Cursor getCursorIDPadre(int id) {
        final String[] PROJECTION = {
                "categoria_id",
                "nombre",
                "descripcion",
                "imagenicono_url",
                "imagenportada_url"
        };

        Uri sendUri = AstorgaDeCercaContract.Categorias.buildCategoriaIdIdiomaUri(Lang.getLanguage(this), id);
        // The projection order fixes the indexes, so the icon URL (3) is passed before the
        // description (2), and the cover URL (4) goes last.
        Cursor cursor = getContentResolver().query(sendUri, PROJECTION, null, null, null);

        // categoriaPadre is set only when the category row exists. Otherwise it stays null, the
        // title stays null and back goes to ActivityPrincipal.
        if (cursor.moveToFirst()) {
            categoriaPadre = new CategoriaPadre(cursor.getInt(0), cursor.getString(1), Color.BLACK, cursor.getString(3), cursor.getString(2), cursor.getString(4));

            // Phones and bag use fixed drawables. Other categories use the MediaManager image, and
            // a failure keeps the current image.
            if (telefonos) {
                imagenCategoriaPadre.setImageResource(R.drawable.telefonos_interes);
            } else if (bolsa) {
                imagenCategoriaPadre.setImageResource(R.drawable.fondo_bolsa);
            } else {
                try {
                    imagenCategoriaPadre.setImageBitmap(MediaManager.getImage(categoriaPadre.getImagenFondo(), this));
                } catch (Exception e) {
                }
            }
        }

        cursor.close();

        // This runs before the items are read, so any phone data here comes from a previous pass
        // or is absent.
        recargarImagenes();

        // The items of this parent are queried in the current language, with the current date
        // string passed to the provider. They are ordered by priority, highest first, then by
        // name, the same order every item query here uses.
        Uri uri = AstorgaDeCercaContract.Items.buildItemsConPadreUri(Lang.getLanguage(this), String.valueOf(id), Util.getFechaActualEnString());
        Cursor cursorPromos = getContentResolver().query(uri, null, null, null, "prioridad DESC,nombre ASC");

        return cursorPromos;
    }

    /**
     * Crea el cursor cuando no existe padre pero sí filtro por palabra clave.
     *
     * @param filtro String de palabras clave.
     * @return Cursor Cursor de categorías y fichas.
     */
    private Cursor getCursorFiltro(String filtro) {
        Uri uri = AstorgaDeCercaContract.Items.buildItemsFiltroUri(Lang.getLanguage(this), filtro, Util.getFechaActualEnString());
        Cursor cursorPromos = getContentResolver().query(uri, null, null, null, "prioridad DESC,nombre ASC");
        return cursorPromos;
    }

    /**
     * Crea el cursor cuando no existe padre pero sí filtro por favoritos.
     *
     * @return Cursor Cursor de categorías y fichas.
     */
    private Cursor getCursorFavoritos() {
        Uri uri = AstorgaDeCercaContract.Items.buildItemsFavoritosUri(Lang.getLanguage(this), Util.getFechaActualEnString());
        Cursor cursorPromos = getContentResolver().query(uri, null, null, null, "prioridad DESC,nombre ASC");

        return cursorPromos;
    }

    /**
     * Crea el cursor para el apartado de concursos.
     *
     * @return Cursor Cursor de los concursos.
     */
    private Cursor getCursorConcursos() {
        Uri uri = AstorgaDeCercaContract.Items.buildItemsConcursosUri(Lang.getLanguage(this), Util.getFechaActualEnString());
        Cursor cursorPromos = getContentResolver().query(uri, null, null, null, "prioridad DESC,nombre ASC");

        return cursorPromos;
    }

    /**
     * Crea el cursor para el apartado de encuestas.
     *
     * @return Cursor Cursor de las encuestas.
     */
    private Cursor getCursorEncuestas() {
        Uri uri = AstorgaDeCercaContract.Items.buildItemsEncuestasUri(Lang.getLanguage(this), Util.getFechaActualEnString());
        Cursor cursorPromos = getContentResolver().query(uri, null, null, null, "prioridad DESC,nombre ASC");

        return cursorPromos;
    }

    /**
     * Crea el cursor para el apartado de promociones cercanas.
     *
     * @return Cursor Cursor de categorías y fichas.
     */
    private Cursor getCursorPromocionesCercanas() {
        Uri uri = AstorgaDeCercaContract.Items.buildItemsPromocionesUri(Lang.getLanguage(this), Util.getFechaActualEnString());
        final Cursor cursorPromos = getContentResolver().query(uri, null, null, null, "prioridad DESC,nombre ASC");

        return cursorPromos;
    }

    /**
     * Crea el cursor para las promociones del apartado comercio.
     *
     * @return Cursor Cursor de las promociones de la ficha padre del padre.
     */
    private Cursor getCursorPromociones() {
        Uri uri = AstorgaDeCercaContract.Items.buildItemsPromocionesFichaUri(Lang.getLanguage(this), Util.getFechaActualEnString(), idPadreDelPadre);
        final Cursor cursorPromos = getContentResolver().query(uri, null, null, null, "prioridad DESC,nombre ASC");

        return cursorPromos;
    }


    /**
     * Cierra el panel del menú si estaba abierto; si no, vuelve a la actividad anterior o a la
     * actividad principal.
     *
     */
    @Override
    public void onBackPressed() {
        MediaManager.liberarEspacio(Long.MAX_VALUE);
        // Clicks stay blocked until the next onCreate or onResume, unless only the menu panel closes.
        Config.puedeClick = false;

        if (menu != null) {
            // An open menu panel consumes the back press, and the activity only navigates once the
            // panel is closed.
            if (!menu.cerrarPanel()) {
                // With a parent category the previous screen is resumed. Lists opened without one
                // return to ActivityPrincipal, and CLEAR_TOP removes any activities above it.
                if (categoriaPadre != null) {
                    super.onBackPressed();
                } else {
                    Intent intent = new Intent(this, ActivityPrincipal.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            } else {
                Config.puedeClick = true;
            }
        } else {
            if (categoriaPadre != null) {
                super.onBackPressed();
            } else {
                Intent intent = new Intent(this, ActivityPrincipal.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
    }

    /**
     * Interpreta el cursor entregado (procedente del ContentProvider) y acopla los datos del mismo
     * a las fichas y categorías generando el listado de elementos desplegables.
     */
    @Override
    public void setLocale() {

        // onResume calls setLocale every time. It returns early when the language matches the
        // value stored at the end of the previous pass, so the list is not rebuilt.
        if(idiomaActualActivity.equals(Lang.getLanguage(this)))
            return;

        // With a parent, getCursor runs getCursorIDPadre, which sets categoriaPadre. The title
        // code below reads categoriaPadre, so this call must come first.
        cursor = getCursor();
        listaFiltros = new ArrayList<>();
        listaFiltros.add(getString(R.string.todos));

        if (cursor != null) {

            // Nearby promotions need a position before any row can be kept, so processing waits
            // for the first fix, and the cursor fetched above stays in the field until then. Once
            // ultimaLocalizacion is set, later passes, such as after a language change, process at
            // once.
            if (promocionesCercanas && ultimaLocalizacion == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setTitle(getString(R.string.promociones_cercanas));
                progressDialog.setMessage(getString(R.string.buscando_promociones_cercanas));
                progressDialog.setCanceledOnTouchOutside(false);

                // The dialog is built on every pass but shown only while primera is true.
                // procesarCursor dismisses it after building the non-bag list.
                if (primera) {
                    progressDialog.show();
                }

                Criteria criteria = new Criteria();
                final LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                final String bestProvider = locationManager.getBestProvider(criteria, false);
                final LocationListener mlocListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        ultimaLocalizacion = location;
                        procesarCursor();
                        postProcesarCursor();
                        locationManager.removeUpdates(this);
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {

                    }

                    @Override
                    public void onProviderEnabled(String provider) {

                    }

                    @Override
                    public void onProviderDisabled(String provider) {

                    }
                };
                // minTime 0 and minDistance 0 ask for updates as soon as possible. The listener
                // removes itself after the first update, so each request builds the list once.
                locationManager.requestLocationUpdates(bestProvider, 0, 0, mlocListener);
                gestorLocalizacion = locationManager;
                listenerLocalizacion = mlocListener;
                locationManager.getLastKnownLocation(bestProvider);
            } else {
                procesarCursor();
                postProcesarCursor();
            }
        }

        String titulo = null;
        String tituloActPadre;

        if (idPadreDelPadre != -1) {
            final String[] PROJECTION = {
                    "categoria_id",
                    "nombre",
                    "descripcion",
                    "imagenicono_url",
                    "colorcategoria_id",
                    "imagenportada_url"
            };

            Uri sendUri = AstorgaDeCercaContract.Categorias.buildCategoriaIdIdiomaUri(Lang.getLanguage(this), idPadreDelPadre);
            Cursor cursor = getContentResolver().query(sendUri, PROJECTION, null, null, null);
            if (cursor.moveToFirst()) {
                tituloActPadre = cursor.getString(1);
            } else {
                tituloActPadre = null;
            }
            cursor.close();

        } else {
            if(favoritosDelPadre)
                tituloActPadre = getString(R.string.favoritos);
            else
                tituloActPadre = filtroDelPadre;
        }

        if (tituloActPadre == null) {
            tituloActPadre = getString(R.string.principal);
        }



        String atras = getString(R.string.atras);
        if (idPadre != -1) {
            if( categoriaPadre != null)
                titulo = categoriaPadre.getTitulo();
        } else {
            if (favoritos) {
                titulo = getString(R.string.favoritos);
            } else if (promocionesCercanas) {
                titulo = getString(R.string.promociones_cercanas);
            } else if (promociones) {
                Cursor cursorFicha = getContentResolver().query(AstorgaDeCercaContract.Fichas.buildFichaUriIdiomaId(idPadreDelPadre + "", Lang.getLanguage(this)), new String[]{"nombre"}, null, null, null);
                titulo = getString(R.string.promocionesDe) + (cursorFicha.moveToFirst() ? cursorFicha.getString(0) : tituloActPadre);
                cursorFicha.close();
            } else if (encustas) {
                titulo = getString(R.string.encuestas);
            } else if (concursos) {
                titulo = getString(R.string.concursos);
            } else titulo = filtro;
        }

        if (barra != null)
            BarraInicializer.setLocale(barra, atras, titulo);

        if (menu != null) {
            MenuInicializer.setLocale(menu);
        }

        if (filtros != null) {
            filtros.setFilterListener(textoFiltrado -> {
                try {
                    final String texto = textoFiltrado;
                    final String filtro = (texto.compareToIgnoreCase(getString(R.string.todos)) == 0 ? "" : texto);

                    ((AdapterCategoriasFichas) visorCategoriasFichas.getAdapter()).getFilter().filter(filtro);
                    visorCategoriasFichas.smoothScrollToPosition(0);
                } catch (Exception e) {

                }
            });
        }

        // Positions the filter bar and header once, so they are in place before the first scroll
        // event.
        procesarOnScroll();
        idiomaActualActivity = Lang.getLanguage(this);
    }

    /**
     * Asigna los elementos procesados a la lista conservando su posición de scroll.
     */
    private void postProcesarCursor() {
        try {
            int scrollY = visorCategoriasFichas != null ? visorCategoriasFichas.getScrollY() : 0;

            // The ListView state is saved before setScrollSource replaces the adapter and restored
            // after it. This way a rebuild, such as for a new language, keeps the list position,
            // and scrollY is applied again at the end.
            Parcelable state = this.visorCategoriasFichas.onSaveInstanceState();
            setScrollSource();
            this.visorCategoriasFichas.onRestoreInstanceState(state);
            filtros.setFiltros(listaFiltros);

            visorCategoriasFichas.scrollTo(0, (int) (scrollY));
        } catch (Exception e) {

        }
    }

    /**
     * Procesa el cursor y rellena las listas de elementos y de filtros.
     */
    private void procesarCursor() {
        // Phone rows follow the PROJECTION of getCursorTelefonos: id, name, description and phone,
        // with the phone read through getInt. setLocale only calls this with a non-null cursor.
        if(telefonos){
            listaTelefonos = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    TelefonoDeInteres tel= new TelefonoDeInteres(cursor.getInt(0),cursor.getString(1),cursor.getString(2),cursor.getInt(3));
                    listaTelefonos.add(tel);
                } while (cursor.moveToNext());
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            imagenCategoriaPadre.setImageResource(R.drawable.telefonos_interes);
        } else {
            if (bolsa) {
                listaItems = new ArrayList<>();
                // Column indexes follow the item queries, which use the provider's default
                // projection: 0 id, 1 title, 2 type, 3 description, 4 short description, 5 icon, 6
                // start date, 10 and 11 latitude and longitude, 12 phone, 13 priority, 14 entities,
                // 15 keywords, 16 image path, 17 favorite flag.
                if (cursor.moveToFirst()) {
                    do {
                        CategoriasYFichas node = new CategoriasYFichas(cursor.getInt(0));
                        node.setDescripcion(cursor.getString(3));
                        node.setDescripcionCorta(cursor.getString(4));
                        node.setTitulo(cursor.getString(1));
                        node.setTipo(cursor.getString(2));
                        node.setIcono(cursor.getString(5));
                        // The flag is true when the text sorts after "0": "1" and "10" give true,
                        // "0" gives false.
                        node.setEsFavorito(cursor.getString(17).compareTo("0") > 0);
                        node.setTelefono(cursor.getString(12));
                        node.setPrioridad(cursor.getInt(13));

                        //Evitar el fallo de las fichas descargadas sin coordenadas
                        if ((cursor.getString(10) != null && cursor.getString(11) != null) && (cursor.getString(10).length() > 0 && cursor.getString(11).length() > 0)) {
                            node.setLatitud(cursor.getString(10));
                            node.setLongitud(cursor.getString(11));
                        }

                        if (idPadre == -11) {
                            node.setPadreEventos(true);
                        }

                        node.setImagenPath(cursor.getString(16));

                        String[] listaEntidades = cursor.getString(14).split("⌂");
                        for (String entidad : listaEntidades) {
                            if (!entidad.isEmpty()) {
                                if (!listaFiltros.contains(entidad)) {
                                    listaFiltros.add(entidad);
                                }
                            }
                        }
                        String[] listaPalabraClave = new String[]{};

                        if (cursor.getString(15) != null) {
                            listaPalabraClave = cursor.getString(15).split("⌂");
                        }

                        String[] arrayEntidades = new String[listaEntidades.length];
                        for (int i = 0; i < arrayEntidades.length; i++) {
                            arrayEntidades[i] = listaEntidades[i];
                        }

                        node.setEntidades(arrayEntidades);

                        String[] arrayKeywords = new String[listaPalabraClave.length];
                        for (int i = 0; i < arrayKeywords.length; i++) {
                            arrayKeywords[i] = listaPalabraClave[i];
                        }
                        node.setKeywords(arrayKeywords);

                        // The 1900-01-01 value marks a row without a start date, and then no date
                        // fields are set. Otherwise the text is read as year, month and day
                        // separated by hyphens.
                        if ((cursor.getString(6)).compareToIgnoreCase("1900-01-01") != 0) {
                            String[] fecha = cursor.getString(6).split("-");
                            Calendar calendario = Calendar.getInstance();
                            calendario.set(Calendar.YEAR, Integer.parseInt(fecha[0]));
                            // Calendar months start at 0, so the month text "03" becomes 2.
                            calendario.set(Calendar.MONTH, Integer.parseInt(fecha[1]) - 1);
                            calendario.set(Calendar.DAY_OF_MONTH, Integer.parseInt(fecha[2]));

                            node.setAnioIni(String.valueOf(calendario.get(Calendar.YEAR)));

                            String mes = "";
                            // The month name comes from the raw month number; a number outside 1
                            // to 12 leaves mes empty.
                            switch (Integer.parseInt(fecha[1])) {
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
                            }
                            node.setMesIni(mes);

                            String dia = String.valueOf(calendario.get(Calendar.DAY_OF_MONTH));

                            // Pads the day to two digits, so 7 becomes "07".
                            if (Integer.parseInt(dia) < 10) {
                                dia = "0" + dia;
                            }
                            node.setDiaIni(dia);
                        }

                        if (promocionesCercanas) {
                            final String[] PROJECTION = {
                                    "latitud",
                                    "longitud",
                                    "nombre"
                            };

                            Uri sendUri = AstorgaDeCercaContract.FichasFichas.buildPromocionesComercioUri(node.getId(), Lang.getLanguage(this));
                            Cursor cursorPromos = getContentResolver().query(sendUri, PROJECTION, null, null, null);

                            // Location.distanceBetween writes metres into result[0]. A node is
                            // kept as soon as any of its linked locations lies within
                            // Config.DISTANCIA_PROMOCIONES_CERCANAS; it takes that location's
                            // coordinates and type PROMOCION, and break keeps it from being added
                            // twice. Nodes with no location in range are left out. This needs
                            // ultimaLocalizacion to be set, which setLocale ensures by waiting for
                            // a fix.
                            if (cursorPromos.moveToFirst()) {
                                do {
                                    double latitud = cursorPromos.getDouble(0);
                                    double longitud = cursorPromos.getDouble(1);

                                    float[] result = new float[1];
                                    Location.distanceBetween(latitud, longitud, ultimaLocalizacion.getLatitude(), ultimaLocalizacion.getLongitude(), result);
                                    if (result[0] <= Config.DISTANCIA_PROMOCIONES_CERCANAS) {
                                        node.setLatitud(latitud + "");
                                        node.setLongitud(longitud + "");
                                        node.setTipo("PROMOCION");

                                        listaItems.add(node);
                                        break;
                                    }
                                } while (cursorPromos.moveToNext());
                            }
                            cursorPromos.close();
                        } else {
                            listaItems.add(node);
                        }
                    } while (cursor.moveToNext());
                }

                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

                imagenCategoriaPadre.setImageResource(R.drawable.fondo_bolsa);
            } else {
                listaItems = new ArrayList<>();
                // Reads the same column indexes as the bag branch.
                if(cursor.moveToFirst()) {
                    do{
                        // Rows of type "detalle" or "promocionbolsa" are left out of this list,
                        // while the bag branch above keeps every row.
                        if(!cursor.getString(2).equals("detalle") && !cursor.getString(2).equals("promocionbolsa")) {
                            CategoriasYFichas node = new CategoriasYFichas(cursor.getInt(0));

                            //Busca si la ficha está destacada en la categoría padre
                            final String[] PROJECTION = {
                                    "ficha_detalle_id",
                                    "tipo",
                                    "nombre"
                            };

                            Uri sendUri = AstorgaDeCercaContract.FichasDetalles.buildFichasDetallesDeFichaIdioma(cursor.getInt(0), Lang.getLanguage(this));
                            Cursor cursorCategoriasyFichas = getContentResolver().query(sendUri, PROJECTION, null, null, null);

                            if (cursorCategoriasyFichas.moveToFirst()) {

                                do {
                                    // A detail row of type "destacada" marks the node as
                                    // highlighted only when its nombre column parses to this
                                    // activity's idPadre. The type test comes first, so parseInt
                                    // only runs on "destacada" rows, and a non-numeric nombre on
                                    // such a row throws NumberFormatException.
                                    if (cursorCategoriasyFichas.getString(1).toLowerCase().trim().equals("destacada") && idPadre == Integer.parseInt(cursorCategoriasyFichas.getString(2))) {
                                        node.setDestacado(true);
                                        break;
                                    }
                                } while (cursorCategoriasyFichas.moveToNext());
                            }
                            cursorCategoriasyFichas.close();

                            node.setDescripcion(cursor.getString(3));
                            node.setDescripcionCorta(cursor.getString(4));
                            node.setTitulo(cursor.getString(1));
                            node.setTipo(cursor.getString(2));
                            node.setIcono(cursor.getString(5));
                            node.setPrioridad(cursor.getInt(13));
                            node.setEsFavorito(cursor.getString(17).compareTo("0") > 0);
                            node.setTelefono(cursor.getString(12));

                            //Evitar el fallo de las fichas descargadas sin coordenadas
                            if ((cursor.getString(10) != null && cursor.getString(11) != null) && (cursor.getString(10).length() > 0 && cursor.getString(11).length() > 0)) {
                                node.setLatitud(cursor.getString(10));
                                node.setLongitud(cursor.getString(11));
                            }

                            if (idPadre == -11) {
                                node.setPadreEventos(true);
                            }

                            node.setImagenPath(cursor.getString(16));

                            // Same entity and keyword handling as in the bag branch.
                            String[] listaEntidades = cursor.getString(14).split("⌂");
                            for (String entidad : listaEntidades) {
                                if (!entidad.isEmpty()) {
                                    if (!listaFiltros.contains(entidad)) {
                                        listaFiltros.add(entidad);
                                    }
                                }
                            }
                            String[] listaPalabraClave = new String[]{};

                            if (cursor.getString(15) != null) {
                                listaPalabraClave = cursor.getString(15).split("⌂");
                            }

                            String[] arrayEntidades = new String[listaEntidades.length];
                            for (int i = 0; i < arrayEntidades.length; i++) {
                                arrayEntidades[i] = listaEntidades[i];
                            }

                            node.setEntidades(arrayEntidades);

                            String[] arrayKeywords = new String[listaPalabraClave.length];
                            for (int i = 0; i < arrayKeywords.length; i++) {
                                arrayKeywords[i] = listaPalabraClave[i];
                            }
                            node.setKeywords(arrayKeywords);

                            if ((cursor.getString(6)).compareToIgnoreCase("1900-01-01") != 0) {
                                String[] fecha = cursor.getString(6).split("-");
                                Calendar calendario = Calendar.getInstance();
                                calendario.set(Calendar.YEAR, Integer.parseInt(fecha[0]));
                                calendario.set(Calendar.MONTH, Integer.parseInt(fecha[1]) - 1);
                                calendario.set(Calendar.DAY_OF_MONTH, Integer.parseInt(fecha[2]));

                                // The text parts are concatenated before parsing, so zero-padded
                                // parts YYYY, MM and DD give the integer YYYYMMDD, which orders
                                // chronologically for the sort below. Unpadded months or days
                                // would break that order.
                                node.setFechaCompletaIni(Integer.parseInt(fecha[0] + fecha[1] + fecha[2]));
                                node.setAnioIni(String.valueOf(calendario.get(Calendar.YEAR)));

                                String mes = "";
                                switch (Integer.parseInt(fecha[1])) {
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
                                }
                                node.setMesIni(mes);

                                String dia = String.valueOf(calendario.get(Calendar.DAY_OF_MONTH));

                                if (Integer.parseInt(dia) < 10) {
                                    dia = "0" + dia;
                                }
                                node.setDiaIni(dia);
                            }

                            // Same distance rule as in the bag branch: only nodes with a linked
                            // location in range are listed.
                            if (promocionesCercanas) {
                                final String[] proyeccionPromos = {
                                        "latitud",
                                        "longitud",
                                        "nombre"
                                };

                                Uri uriPromos = AstorgaDeCercaContract.FichasFichas.buildPromocionesComercioUri(node.getId(), Lang.getLanguage(this));
                                Cursor cursorPromos = getContentResolver().query(uriPromos, proyeccionPromos, null, null, null);

                                if (cursorPromos.moveToFirst()) {
                                    do {
                                        double latitud = cursorPromos.getDouble(0);
                                        double longitud = cursorPromos.getDouble(1);

                                        float[] result = new float[1];
                                        Location.distanceBetween(latitud, longitud, ultimaLocalizacion.getLatitude(), ultimaLocalizacion.getLongitude(), result);
                                        if (result[0] <= Config.DISTANCIA_PROMOCIONES_CERCANAS) {
                                            node.setLatitud(latitud + "");
                                            node.setLongitud(longitud + "");
                                            node.setTipo("PROMOCION");

                                            listaItems.add(node);
                                            break;
                                        }
                                    } while (cursorPromos.moveToNext());
                                }
                                cursorPromos.close();
                            } else {
                                listaItems.add(node);
                            }
                        }
                    }while (cursor.moveToNext());
                }


                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

                if (categoriaPadre != null && categoriaPadre.getId() == -11) {
                    // For the category with id -11 the provider's name order is replaced. Items go
                    // by priority, highest first, and ties go by fechaCompletaIni, earliest first.
                    // Rows carrying the no-date marker never get fechaCompletaIni set here.
                    Collections.sort(listaItems, (o1, o2) -> {
                        if (o2.getPrioridad() - o1.getPrioridad() == 0) {
                            return o1.getFechaCompletaIni() - o2.getFechaCompletaIni();
                        } else {
                            return o2.getPrioridad() - o1.getPrioridad();
                        }
                    });
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
        }
    }

    /**
     * Busca con el cursor con los parametros adecuados.
     *
     * @return cursor
     */
    private Cursor getCursor() {
        // Sources are checked in a fixed order, and the first match is used: a parent id, then a
        // non-empty keyword filter, then favorites, contests, surveys, nearby promotions,
        // promotions, phones and bag. With none of them the cursor stays null, setLocale skips the
        // list and the bar is reset with a null title.
        Cursor cursor = null;

        if (idPadre != -1) {
            cursor = getCursorIDPadre(idPadre);
        } else {
            if (filtro != null && filtro.length() > 0) {
                cursor = getCursorFiltro(filtro);
            } else {
                if (favoritos) {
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
                    BarraInicializer.initBarra((LinearLayout) findViewById(R.id.action_bar), menu, null, this,null);
                }
            }
        }
        return cursor;
    }

    /**
     * Construye y ejecuta un Cursor para entrar en la base de datos y acceder a toda la información
     * sobre los telefonos de interes almacenada.
     *
     * @return Cursor Cursor que rellena el id, el nombre, la descripción y el teléfono.
     */
    public Cursor getCursorTelefonos() {
        final String[] PROJECTION = {
                "ficha_id",
                "nombre",
                "descripcion",
                "telefono"
        };

        Uri sendUri = AstorgaDeCercaContract.Fichas.buildFichaTelefonosInteres(Lang.getLanguage(this));
        // Phones are ordered by prioridad ascending, the SQL default, unlike the item lists.
        Cursor cursorPromos = getContentResolver().query(sendUri, PROJECTION, null, null, "prioridad");

        return cursorPromos;
    }

    /**
     * Construye y ejecuta un Cursor para entrar en la base de datos y acceder a toda la información
     * sobre los mibolsa de interes almacenada.
     *
     * @return Cursor Cursor con las columnas de las consultas de items, en su orden, como las lee
     * procesarCursor.
     */
    public Cursor getCursorMiBolsa() {
        final String[] PROJECTION = AstorgaDeCercaContract.Fichas.COLUMNAS_ITEMS;

        Uri sendUri = AstorgaDeCercaContract.Fichas.buildFichaMiBolsa(Lang.getLanguage(this));
        Cursor cursorPromos = getContentResolver().query(sendUri, PROJECTION, null, null, "prioridad");

        return cursorPromos;
    }

    /**
     * Aquí se recoge el valor del cursor sobre listaSet (donde se organiza el contenido de esta categoría/filtro)
     * y se asigna al visoarCategoriasFichas.
     */
    private void setScrollSource() {
        int altoFiltro = filtros.getLayoutParams().height;
        // altoFalso is the part of the header left visible above the filter bar, and the adapters
        // get it so the rows start below it. A 300 header and a 60 filter give 240; a collapsed
        // header (0) gives -60, which is clamped to 0.
        altoFalso = contenedorImagen.getLayoutParams().height - altoFiltro;

        if (altoFalso < 0) {
            altoFalso = 0;
        }

        if (telefonos) {
            if (listaTelefonos.size() > 0) {
                visorCategoriasFichas.setAdapter(new AdapterTelefonosInteres(this, 0, altoFalso, listaTelefonos));
                setItemClickListener();
            } else {
                // An empty list shows the no-elements text and gets no adapter and no click
                // listener.
                textNoHayelementos.setVisibility(View.VISIBLE);
            }
        } else {
            if (listaItems.size() > 0) {
                visorCategoriasFichas.setAdapter(new AdapterCategoriasFichas(this, altoFalso, favoritos, listaItems));

                // Collects every item's icon name and asks SyncService (tipo 4) to fetch them. On
                // success, recargarImagenes refreshes the adapter on the UI thread.
                String[] nombresIconos = new String[listaItems.size()];
                for (int i = 0; i < listaItems.size(); i++) {
                    nombresIconos[i] = listaItems.get(i).getIcono();
                }

                Intent intent = new Intent(this, SyncService.class);
                Bundle bundle = new Bundle();
                bundle.putInt("tipo", 4);
                bundle.putStringArray("array_medias", nombresIconos);

                SyncService.setSyncEndListener(correcto -> runOnUiThread(() -> {
                    if (correcto) {
                        recargarImagenes();
                    }
                }));

                intent.putExtras(bundle);
                startService(intent);

                setScrollLlevameListener();
                setItemClickListener();
            } else
                textNoHayelementos.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Metodo ejecutado durante el navegar el listado de elementos de esta categoría. Adapta la posición
     * en pantalla de las imágenes de fondo, el filtro por palabra y el listado navegable.
     */
    private void procesarOnScroll() {
        // Heights are read from the layout params, so both views need fixed pixel heights;
        // MATCH_PARENT and WRAP_CONTENT would arrive as -1 and -2. The casts require both views to
        // sit directly inside a RelativeLayout.
        RelativeLayout.LayoutParams filaFiltros = (RelativeLayout.LayoutParams) filtros.getLayoutParams();
        RelativeLayout.LayoutParams proporcionesImagenFondo = (RelativeLayout.LayoutParams) contenedorImagen.getLayoutParams();

        float altoFondo = contenedorImagen.getLayoutParams().height;
        float altoFiltro = filtros.getLayoutParams().height;
        // A header shorter than the filter bar counts as equal to it, which makes incremento 0.
        altoFondo = altoFondo < altoFiltro ? altoFiltro : altoFondo;

        float incremento = altoFondo - altoFiltro;

        View firstVisibleView = visorCategoriasFichas.getChildAt(0);
        int scrollY = 0;

        if (firstVisibleView != null) {
            int extra = 0;
            if (visorCategoriasFichas.getFirstVisiblePosition() > 0) {
                extra = Math.round(incremento - firstVisibleView.getHeight());
            }

            // Estimates how far the list has scrolled from row heights, assuming every row after
            // the first is as high as the first visible one. The formula treats row 0 as
            // incremento high, so once it has scrolled away, extra swaps one row height for
            // incremento. Example: incremento 240, rows 100 high, first visible position 2 with
            // top -30: extra = 140 and scrollY = 30 + 200 + 140 = 370, which is 240 + 100 + 30.
            scrollY = -firstVisibleView.getTop() + visorCategoriasFichas.getFirstVisiblePosition() * firstVisibleView.getHeight() + extra;
        }

        // The filter bar starts incremento below the top and rises with the content. Once scrollY
        // passes incremento it stays pinned at 0.
        float a = incremento - scrollY;
        filaFiltros.topMargin = Math.round(a);

        if (filaFiltros.topMargin < 0) {
            filaFiltros.topMargin = 0;
        }

        filtros.setLayoutParams(filaFiltros);

        float b = -scrollY;
        // The header image moves up at half the scroll speed, so scrollY 370 gives a topMargin of
        // -185.
        proporcionesImagenFondo.topMargin = Math.round(b / 2);
        contenedorImagen.setLayoutParams(proporcionesImagenFondo);

        int colorMasTran = colorFiltro;
        // incremento is positive only in this branch, so the division below never divides by zero.
        // complemento goes from 0, with the filter at its lowest, to 1 once it is pinned. That
        // raises alpha from the alpha of colorFiltro to 255, and the RGB part here is always
        // black. Example: base alpha 100 and topMargin 120 of incremento 240 give complemento 0.5
        // and alpha round(100 + 155 * 0.5) = 178.
        if (altoFondo > altoFiltro) {
            float complemento = 1.0f - (filaFiltros.topMargin / incremento);
            int invAlfa = 255 - Color.alpha(colorFiltro);
            colorMasTran = Color.argb(Math.round(Color.alpha(colorFiltro) + invAlfa * complemento),
                    0, 0, 0);
        } else colorMasTran = Color.rgb(50, 50, 50);

        filtros.setBackgroundColor(colorMasTran);
    }

    /**
     * Punto de enganche para el scroll de la lista; actualmente no hace nada.
     */
    private void setScrollLlevameListener() {

    }

    /**
     * Asigna la acción de click en los items del activity según su tipo (teléfono, categoria o ficha).
     */
    private void setItemClickListener() {
        if (telefonos) {
            visorCategoriasFichas.setOnItemClickListener((parent, view, position, id) -> {
                // puedeClick lets only the first tap through. It is set back to true in onCreate
                // and onResume.
                // The telephone list has one row before the numbers, so list position p maps to
                // index p - 1 of listaTelefonos and of the adapter's items, and position 0 is ignored.
                if (Config.puedeClick && position > 0) {
                    Config.puedeClick = false;
                    AlertDialog.Builder dialogo = new AlertDialog.Builder(context);
                    dialogo.setMessage(context.getString(R.string.mensaje_dialogo_llamada) + " " + listaTelefonos.get(position - 1).getNombre() + " ?");

                    dialogo.setPositiveButton(getString(R.string.llamar), (dialog, which) -> {
                        dialog.dismiss();
                        // ACTION_DIAL opens the dialer with the number filled in, and nothing is
                        // dialled until the user confirms there.
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:" + ((TelefonoDeInteres) visorCategoriasFichas.getAdapter().getItem(position - 1)).getTelefono()));
                        startActivity(callIntent);
                    });

                    dialogo.setNegativeButton(R.string.cancelar, (dialog, which) -> {
                        dialog.dismiss();
                    });
                    dialogo.show();
                }
            });
        } else {
        visorCategoriasFichas.setOnItemClickListener((parent, view, position, id) -> {
            if (Config.puedeClick) {
                Config.puedeClick = false;
                CategoriasYFichas item = (CategoriasYFichas) ((AdapterCategoriasFichas) visorCategoriasFichas.getAdapter()).getItem(position);
                if (item != null) {
                    // "categoria" in any letter case opens a nested list of this same activity,
                    // and every other type opens DetallesFichaActivity.
                    boolean esCategoria = item.getTipo().toUpperCase().compareTo("CATEGORIA") == 0 ? true : false;

                    if (esCategoria) {
                        Intent intent = new Intent(this, CategoriasFichasActivity.class);
                        Bundle bundle = new Bundle();
                        // This list's parent id, favorites flag and filter are each passed when
                        // present, so the child can build its back title from them.
                        if (idPadre != -1) {
                            bundle.putInt(ID_PADRE_PADRE_TAG, idPadre);
                        }

                        if (favoritos) {
                            bundle.putBoolean(CATEGORIA_PADRE_FAVORITOS_TAG, favoritos);
                        }

                        if (filtro != null) {
                            bundle.putString(CATEGORIA_PADRE_FILTRO_TAG, filtro);
                        }

                        bundle.putInt(ID_PADRE_TAG, item.getId());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(this, DetallesFichaActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("ficha", item.getId());
                        // Only the first matching context is passed, in this order: parent id,
                        // favorites, contests, surveys, nearby promotions, promotions, keyword
                        // filter.
                        if (idPadre != -1) {
                            bundle.putInt(ID_PADRE_PADRE_TAG, idPadre);
                        } else if (favoritos) {
                            bundle.putBoolean(CATEGORIA_PADRE_FAVORITOS_TAG, this.favoritos);
                        } else if (concursos) {
                            bundle.putBoolean("categoria_padre_concursos", this.concursos);
                        } else if (encustas) {
                            bundle.putBoolean("categoria_padre_encuestas", this.encustas);
                        } else if (promocionesCercanas) {
                            bundle.putBoolean("categoria_padre_promociones_cercanas", this.promocionesCercanas);
                        } else if (promociones) {
                            // Promotions pass idPadreDelPadre, the id their query was built from.
                            bundle.putInt("categoria_padre_promociones", idPadreDelPadre);
                        } else if (filtro != null) {
                            bundle.putString(CATEGORIA_PADRE_FILTRO_TAG, filtro);
                        }

                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        });

        }
    }

    /**
     * Si la actividad es visualizar la bolsa se ponen las legendas en color gris
     */
    private void crearLeyenda() {
        // Only called for the bag. It shows the legend row and gives all six labels the normal
        // typeface and light gray.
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
}
