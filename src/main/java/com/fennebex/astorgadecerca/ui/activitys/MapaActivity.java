/*
 * Shows a Google map of shop records ("fichas") read from the app's content provider, with a
 * draggable list of the same records below it. The intent type picks the query: category, nearby
 * shops, promotions, route, all records, or a single destination. onCreate reads the extras and
 * views, then waits for the map. The map callback installs listeners, lets setLocale load rows
 * into datos and their markers into datosMarker, sizes map and list, and finally fits the camera.
 * datos and datosMarker share indices, so a tapped marker or info window is traced back to its row
 * by position. Once a destination is chosen, latlongOrigenActual and latlongDestActual hold the
 * route ends that GoogleDirectionForMap redraws after the user moves 50 m or more.
 */
package com.fennebex.astorgadecerca.ui.activitys;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.fennebex.astorgadecerca.Config;
import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract;
import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract.Fichas;
import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract.FichasDetalles;
import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract.FichasFichas;
import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract.RutasFichas;
import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract.RutasPuntos;
import com.fennebex.astorgadecerca.ui.lista_mapa.AdapterListaMapa;
import com.fennebex.astorgadecerca.ui.lista_mapa.DatosListaMapa;
import com.fennebex.astorgadecerca.ui.menu_base.MultipleSlidingPaneLayout;
import com.fennebex.astorgadecerca.util.BarraInicializer;
import com.fennebex.astorgadecerca.util.GoogleDirectionForMap;
import com.fennebex.astorgadecerca.util.Lang;
import com.fennebex.astorgadecerca.util.MediaManager;
import com.fennebex.astorgadecerca.util.Medidas;
import com.fennebex.astorgadecerca.util.MenuInicializer;

import java.util.ArrayList;
import java.util.Date;

/**
 * Implements TieneIdioma through setLocale, which rebuilds rows, markers and bar title whenever
 * the app language differs from the one last loaded. Everything after getViews runs only once
 * getMapAsync has supplied mapa, because the listeners, markers and camera calls all need it.
 */
public class MapaActivity extends FragmentActivity implements TieneIdioma {

    /**A ID_TAG se debe pasar el id de la base de datos*/
    public static final String ID_TAG = "id";
    /**
     * ID_TAG and TIPO_TAG are read in getDatosBundle, defaulting to -1. The id's meaning follows
     * the type: getCursor and getTituloBarra use it as a category id for TIPO_CATEGORIA, a route
     * id for TIPO_RUTA and a ficha id for TIPO_LLEVAME and TIPO_PROMOCION, while TIPO_TODO ignores
     * it.
     */
    public static final String TIPO_TAG = "tipo";

    /*
    * Para ir hacia atras requieren de algunos datos, usaremos los siguientes TAGS para saber a que actividad tenemos que ir cargada
    */
    public static final String TIPO_ATRAS = "tipo_atras";
    /**
     * ID_ATRAS and FILTRO_ATRAS, with TIPO_ATRAS above, are stored by getDatosBundle;
     * getTextoAtras combines them, looking up a ficha or category name by ID_ATRAS or using the
     * FILTRO_ATRAS text as given.
     */
    public static final String ID_ATRAS = "id_atras";
    public static final String FILTRO_ATRAS = "filtro_atras";
    /**
     * Values for TIPO_ATRAS; getTextoAtras maps each to back text, and any other value, including
     * the -1 default, falls to the generic "principal" string.
     */
    public static final int TIPO_ATRAS_CATEGORIA = 0;
    public static final int TIPO_ATRAS_FICHA = 1;
    public static final int TIPO_ATRAS_FILTRO = 2;
    public static final int TIPO_ATRAS_FAVORITOS = 3;
    public static final int TIPO_ATRAS_CONCURSOS = 4;
    public static final int TIPO_ATRAS_ENCUESTAS = 5;

    /**
     * The two promotion values differ in getTextoAtras: PROMOCIONES uses a fixed string, while
     * PROMOCIONES_FICHAS prefixes the name of ficha idAtras.
     */
    public static final int TIPO_ATRAS_PROMOCIONES = 6;
    public static final int TIPO_ATRAS_PROMOCIONES_FICHAS = 7;


    /*el valor correspondiente al tag del tipo a mostrar en el mapa*/
    public static final int TIPO_LLEVAME = 0;
    /**
     * With TIPO_LLEVAME above, these are the values for TIPO_TAG. TIPO_LLEVAME hides the list and
     * draws a route from the user to one ficha. The others fill the list from getCursor, and
     * TIPO_TODO also hides the list and lets the map take the whole height.
     */
    public static final int TIPO_COMERCIOS = 1;
    public static final int TIPO_RUTA = 2;
    public static final int TIPO_CATEGORIA = 3;
    public static final int TIPO_PROMOCION = 4;
    public static final int TIPO_TODO=5; /*Tipo para mostrar todos los FICHAS*/

    //Los siguientes dos atributos son para el mapa
    DatosListaMapa fichaDestino;
    /**
     * fichaDestino, above, is the route target: getDatosFichaLlevame loads it in TIPO_LLEVAME,
     * tapping a list row sets it otherwise, and it stays null until then. datos holds only rows
     * with non-empty coordinates, in cursor order. It is the same list object handed to the
     * adapter, so list positions index it directly.
     */
    ArrayList<DatosListaMapa> datos;

    //esta variable sirve para saber que mapa hay que pintar
    int tipoMapa;

    /**
     * Entries below datos.size() match datos by index, with null where parsing failed. Markers for
     * the user's position are appended after them, so looking one of those up in datos throws, and
     * the callers' catch blocks treat that as the user's own marker.
     */
    ArrayList<Marker> datosMarker;//relaciona cada marcador con su dato de la lista

    /**
     * Latest position from the location listeners; null until the first update arrives, which is
     * why centrarMarkers and addMarkers check it.
     */
    private Location miLocation;

    /**
     * Map height in normal mode and also the list's resting top margin. Computed once in the
     * onCreate map callback and raised to at least the ficha image height.
     */
    private int altoMapa;
    /**
     * Total height of all list rows: the row dimension times the row count.
     */
    private int altoLista;
    /**
     * Limits for the list's top margin while dragging in dispatchTouchEvent. posListaMin is the
     * margin at which the whole list would fit above the bottom edge, never below 0; posListaMax
     * is altoMapa.
     */
    private int posListaMax, posListaMin;

    /**
     * mapaFullScreen flips on every ampliarReducirMapa call. seMueveLaLista turns true once a drag
     * passes the 30 px threshold, and it suppresses the tap on ACTION_UP. tocandoLista keeps
     * routing events to the drag code from an ACTION_DOWN on the list until UP or CANCEL, even if
     * the finger leaves the list.
     */
    private boolean mapaFullScreen, seMueveLaLista, tocandoLista;
    private FrameLayout mapaLayout;
    private ListView listaFichas;


    /**
     * Raw Y of the last touch used as the drag reference. Every gesture handled by the drag code
     * starts with ACTION_DOWN, which overwrites this, so the start value is never compared.
     */
    private float posicionToqueAnterior = -Integer.MAX_VALUE;

    private GoogleMap mapa;

    /**
     * Ordered points of route idBase, loaded only for TIPO_RUTA and empty otherwise. addRuta draws
     * them, and both centrarMarkers overloads include them in the camera bounds.
     */
    private ArrayList<LatLng> puntosRuta;
    /**
     * The action bar; its height is subtracted when sizing the map and added when locating the
     * list on screen.
     */
    private LinearLayout barra;
    //Datos actuales sobre el mapa enviados al GoogleDirectionForMap para trazar las rutas.
    private LatLng latlongOrigenActual,latlongDestActual;

    /**
     * Id from ID_TAG; -1 when the extra is missing.
     */
    private int idBase;

    private SupportMapFragment mapaFragment;

    private MultipleSlidingPaneLayout menu;

    /**
     * Kept in a field; every tap on the map toggles between the normal and the full-screen map.
     */
    private GoogleMap.OnMapClickListener clickMapa;

    /**
     * Read from the intent in getDatosBundle; only getTextoAtras reads them.
     */
    private int tipoAtras;
    private String filtroAtras;
    private int idAtras;

    //Para saber el idioma que estoy utilizando
    private String idiomaActualActivity = "";

    /**
     * The order of calls matters. The lists exist before anything can read them, and the views are
     * found before the map callback touches them. Sizing waits until setLocale has set the
     * adapter, so the row count is known.
     */
    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate ( savedInstanceState );
        //esto es para que al entrar al mapa borre toda la informacion de imagenes la libera
        MediaManager.liberarEspacio(Long.MAX_VALUE);

        setContentView(R.layout.activity_mapa);

        datos=new ArrayList<DatosListaMapa>();
        datosMarker=new ArrayList<Marker>();
        puntosRuta=new ArrayList<LatLng>();

        getDatosBundle();
        getViews();
        // The map arrives asynchronously; mapa stays null until this callback runs, so all map
        // work happens inside it.
        mapaFragment.getMapAsync(mapa -> {
            this.mapa = mapa;
            //Con el mapa ya cargado se inicializan las vistas
            inicializateViews();

            // Config.actividadActual is the context the dialogs and info windows use.
            Config.actividadActual=MapaActivity.this;
            // setLocale loads the rows and sets the adapter. It must run before the next line,
            // which counts the list's rows.
            setLocale();
            // Worked example: 5 rows of 60 px give altoLista 300. With a 1920 px screen and a 150
            // px bar, altoMapa is 1920 - 300 - 150 = 1470.
            altoLista = (int) (getResources().getDimension(R.dimen.alto_fila_lista_mapa)*listaFichas.getCount());
            altoMapa = Medidas.screenHeigtht(MapaActivity.this)-altoLista-barra.getLayoutParams().height;


            // posListaMin is the margin at which the whole list is visible. With 30 rows of 60 px
            // the same sum gives 1920 - 1800 - 150 = -30, clamped to 0 below.
            posListaMin = altoMapa;
            if(posListaMin<0){posListaMin=0;}

            int altoMaximoMapa=Math.round(getResources().getDimension(R.dimen.alto_imagen_actividad_ficha));
            // The map is never shorter than the ficha image dimension. In the 30-row case, if that
            // dimension is 500 px, altoMapa and posListaMax become 500, and the list can be
            // dragged between 500 and 0.
            if(altoMapa<altoMaximoMapa){altoMapa=altoMaximoMapa;}

            // In the 5-row example altoMapa is already above the minimum, so posListaMin and
            // posListaMax are both 1470 and dragging cannot move the list.
            posListaMax = altoMapa;

            // TIPO_TODO keeps the MATCH_PARENT height that getCursor set.
            if(tipoMapa!=MapaActivity.TIPO_TODO){


                ViewGroup.LayoutParams params = mapaLayout.getLayoutParams();
                params.height = altoMapa;
                mapaLayout.setLayoutParams(params);
                mapaLayout.requestLayout();


            }

            ViewGroup.MarginLayoutParams paramsMargenLista = (ViewGroup.MarginLayoutParams) listaFichas.getLayoutParams();
            // The list starts right under the map.
            paramsMargenLista.topMargin = altoMapa;
            listaFichas.setLayoutParams(paramsMargenLista);
            listaFichas.requestLayout();

            //Al terminar de situar la lista se centra el mapa en los marcadores
            listaFichas.post(() -> {
                // Posting to the list defers the camera fit until after the layout requested
                // above, so the bounds are fitted to the map's new size.
                centrarMarkers();
            });
        });
    }

    /**
     * Columns are read by index in procesarCursor (0 is the id, 6 the publication end date), so
     * their order must stay. Returns null for TIPO_LLEVAME and any unknown type; setLocale never
     * calls procesarCursor for TIPO_LLEVAME. For TIPO_TODO it also hides the list and gives the
     * map the full height.
     */
    private Cursor getCursor() {
        Cursor cursor = null;
        String[] projection = { "fichas.ficha_id",
                "nombre",
                "imagen_url",
                "telefono",
                "latitud",
                "longitud",
                "fechahastapublicacion"};
        switch (tipoMapa) {
            case TIPO_CATEGORIA:
                // Fichas of category idBase in the current language.
                cursor = getContentResolver().query( Fichas.buildFichaEnCategoria("" + idBase, Lang.getLanguage(this)),
                        projection, null, null, null);
                break;

            case TIPO_COMERCIOS:
                //En este caso llegan los ids categorias del padre
                cursor = getContentResolver().query( Fichas.buildFichaComerciosCercanos("" + idBase, Lang.getLanguage(this)),
                        projection, null, null, null);
                break;

            case TIPO_PROMOCION: //en este caso llega id del comercio
                // Promotions linked to ficha idBase.
                cursor = getContentResolver().query(FichasFichas.buildPromocionesComercioUri(idBase, Lang.getLanguage(this)),projection,null,null,null);
                break;
            case TIPO_RUTA:
                // Fichas that lie on route idBase, in the current language.
                cursor = getContentResolver().query(RutasFichas.buildFichasEnRutaUri(idBase, Lang.getLanguage(this)),projection,null,null,null);
                break;

            case TIPO_TODO: //por id idioma
                // All fichas in the current language, with an empty selection string.
                cursor = getContentResolver().query(Fichas.buildFichaUriIdioma(Lang.getLanguage(this)), projection, "", null, null);
                //En este caso no se muestra la lista
                listaFichas.setVisibility(View.GONE);
                //Ahora el mapa layout ocupa toda la pantalla
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mapaLayout.getLayoutParams();
                // Since the list is GONE, the map fills the height and dispatchTouchEvent passes
                // every event straight through.
                layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                mapaLayout.setLayoutParams(layoutParams);
                mapaLayout.requestLayout();
                break;

        }
        return cursor;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes any open menu panels each time the activity comes back to the foreground.
        MenuInicializer.cerrarTodaLaConfiguracion(menu);
    }

    /**
     * Runs once from the map callback, before setLocale. It loads route points and installs the
     * map's my-location, marker, location and click listeners.
     */
    private void inicializateViews () {

        MenuInicializer.initMenu(menu, MapaActivity.this);
        // The bar gets a blank title here; setLocale later sets the real title and back text.
        BarraInicializer.initBarra(barra, menu, " ", MapaActivity.this, null);
        //Mapa
        if(tipoMapa==TIPO_RUTA){
            // Points come sorted by "orden", so the line follows the route order; columns 0 and 1
            // are latitude and longitude.
            puntosRuta=new ArrayList<LatLng>();
            //Ahora Cojo los puntos del mapa para localizar sus coordenadas
            String[] projection = new String[]{
                    "latitud",
                    "longitud"};

            Cursor cursorPuntosRuta = getContentResolver().query(
                    RutasPuntos.buildPuntosEnRutas(idBase), projection , null , null , "orden");

            // An empty result leaves puntosRuta empty, and addRuta then draws nothing.
            if(cursorPuntosRuta.moveToFirst()){
                do{
                    puntosRuta.add((new LatLng(cursorPuntosRuta.getDouble(0),cursorPuntosRuta.getDouble(1))));
                }while(cursorPuntosRuta.moveToNext());
            }
            cursorPuntosRuta.close();

        }

        // Shows the user's position and the my-location button whose listener follows.
        mapa.setMyLocationEnabled(true);
        //Si clcikas el boton de mis posicion "mi posicion" debe comprobar muchas cosas para evitar problemas
        mapa.setOnMyLocationButtonClickListener(() -> {
            //Se establece el evento al botón de My Location.
            LocationManager locManager = (LocationManager) MapaActivity.this.getSystemService(LOCATION_SERVICE);

            // Three cases are checked in turn. GPS off offers the location settings. A missing
            // last known position, or one at exactly 0,0, shows the coverage message.
            boolean enabled = locManager.isProviderEnabled( LocationManager.GPS_PROVIDER);

            // With false, providers that are switched off are also considered, so currentLoc can
            // come from any provider's last known position.
            String locationProvider = locManager.getBestProvider(new Criteria(), false);
            Location currentLoc = locManager.getLastKnownLocation(locationProvider);

            /*Si el gps no está conectado sera nula*/
            if (!enabled) {
                // Dialogs use Config.actividadActual as their context, set in the map callback.
                AlertDialog.Builder builder = new AlertDialog.Builder(Config.actividadActual);
                builder.setMessage(Config.actividadActual.getString(R.string.active_gps_mapa));

                builder.setPositiveButton(MapaActivity.this.getString(R.string.activar), (dialog, id) -> {
                    dialog.dismiss();
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                });
                builder.setNegativeButton(MapaActivity.this.getString(R.string.cancelar), (dialog, id) -> dialog.dismiss());
                builder.show();
            } else {
                //Alcanza a saber que el gps está encendido pero igualmente sigue estando a nulo sino ha dado valor inicial
                if (currentLoc == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Config.actividadActual);
                    builder.setMessage(Config.actividadActual.getString(R.string.situese_en_zona_de_cobertura));
                    builder.setPositiveButton(MapaActivity.this.getString(R.string.aceptar), (dialog, id) -> {
                        dialog.dismiss();
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    });
                    builder.show();

                } else {
                    // A position whose latitude and longitude are both 0 is treated like having
                    // none.
                    if (currentLoc.getLongitude() == 0 && currentLoc.getLatitude() == 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Config.actividadActual);
                        builder.setMessage(Config.actividadActual.getString(R.string.situese_en_zona_de_cobertura));
                        builder.setPositiveButton(MapaActivity.this.getString(R.string.aceptar), (dialog, id) -> {
                            dialog.dismiss();
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        });
                        builder.show();

                    }
                }
            }
            // Returning false keeps the map's default behaviour of moving the camera to the user's
            // position.
            return false;
        });

        // The info window adapter is replaced on every marker click, just before showInfoWindow
        // builds the content for that marker.
        mapa.setOnMarkerClickListener(marker -> {
            mapa.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                @Override
                public View getInfoWindow(Marker arg0) {
                    // Returning null makes the map draw its default frame around getInfoContents.
                    return null;
                }

                @Override
                public View getInfoContents(Marker marker) {

                    View v = getLayoutInflater().inflate(R.layout.infowindow_layout, null);
                    // For list-based maps, the marker's index in datosMarker picks the row in
                    // datos. Example: with 3 rows, datosMarker is m0, m1, m2, then the user
                    // marker. Tapping the user marker gives n = 3, datos.get(3) throws, and the
                    // catch block labels it as the user's position.
                    if (tipoMapa != TIPO_LLEVAME) {
                        //Hay que saber cual es el marker seleccionado
                        for (int n = 0; n < datosMarker.size(); n++) {
                            if (marker.equals(datosMarker.get(n))) {
                                //Si no corresponde a ningun comercio es mi posicion
                                ImageView infoImage = (ImageView) v.findViewById(R.id.img_info_window);
                                TextView phoneInfo = (TextView) v.findViewById(R.id.txt_telefono_info_window);
                                try {
                                    // Only featured rows show image and phone; other rows hide
                                    // both views.
                                    if (datos.get(n).isDestacado()) {
                                        infoImage.setImageBitmap(MediaManager.getImage(datos.get(n).getImagenPath(), Config.actividadActual));
                                        phoneInfo.setText(datos.get(n).getTelefono());
                                    }
                                    else {
                                        infoImage.setVisibility(View.GONE);
                                        phoneInfo.setVisibility(View.GONE);
                                    }
                                    TextView tvInfo = (TextView) v.findViewById(R.id.txt_info_window);
                                    // Reached only when a row exists for this index, so the name
                                    // comes from that row.
                                    tvInfo.setText(datos.get(n).getNombre());
                                }
                                catch (Exception e) {
                                    infoImage.setVisibility(View.GONE);
                                    phoneInfo.setVisibility(View.GONE);
                                    TextView tvInfo = (TextView) v.findViewById(R.id.txt_info_window);
                                    tvInfo.setText(getString(R.string.mi_posicion));
                                }
                                break;
                            }
                        }
                    }
                    else {//Es un destino o yo mismo
                        // In TIPO_LLEVAME only the destination and user markers exist, told apart
                        // by comparing the title with the mi_posicion string.
                        ImageView infoImage = (ImageView) v.findViewById(R.id.img_info_window);
                        TextView phoneInfo = (TextView) v.findViewById(R.id.txt_telefono_info_window);
                        if (fichaDestino.isDestacado()) {
                            infoImage.setImageBitmap(MediaManager.getImage(fichaDestino.getImagenPath(), Config.actividadActual));
                            phoneInfo.setText(fichaDestino.getTelefono());
                        }
                        else {
                            infoImage.setVisibility(View.GONE);
                            phoneInfo.setVisibility(View.GONE);
                        }
                        TextView tvInfo = (TextView) v.findViewById(R.id.txt_info_window);
                        if (!marker.getTitle().equals(getString(R.string.mi_posicion))) {
                            tvInfo.setText(fichaDestino.getNombre());
                        }else{
                            tvInfo.setText(getString(R.string.mi_posicion));
                        }
                    }
                    return v;
                }
            });
            marker.showInfoWindow(); /*SUBIR EL PIN*/
            // Returning false lets the map also run its default marker handling.
            return false;
        });

        //Miro que tipo de mapa he de inicializar
        if(tipoMapa==TIPO_LLEVAME){
            // TIPO_LLEVAME installs its own one-shot location listener there.
            inicializarMapaLlevame();
        }

        else{
            // On the first location update for list-based maps, this fits the camera, draws the
            // route line, adds the user marker and fills in list distances. It then swaps in
            // locationChanged, so this block runs only once.
            mapa.setOnMyLocationChangeListener(location -> {
                centrarMarkers(location);
                addRuta();
                miLocation = location;

                if (miLocation != null) {
                    // The user marker is appended to datosMarker after the row markers, outside
                    // datos' index range.
                    datosMarker.add(mapa.addMarker(new MarkerOptions()
                            //La API me dice que primero la latitud y despues la longitud.
                            .position(new LatLng(miLocation.getLatitude(), miLocation.getLongitude()))
                            .title(getResources().getString(R.string.mi_posicion))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.user_location))));
                }
                ((AdapterListaMapa) listaFichas.getAdapter()).refreshDistances ( miLocation );
                // Later updates go to locationChanged.
                mapa.setOnMyLocationChangeListener(location2 -> locationChanged(location2));
            });
        }
        // A tap anywhere on the map toggles full screen.
        clickMapa = arg0 -> ampliarReducirMapa();
        mapa.setOnMapClickListener(clickMapa);
    }

    /*Metodo para cuando la localizacion vaya cambiando de posición*/
    private void locationChanged (Location location) {
        // Called for every location update after the first. miLocation is set first, so addMarkers
        // below places the user marker at the new position. Directions are redrawn only when a
        // route exists and the user is 50 m or more from its origin.
        miLocation = location;
        // Distances are refreshed only once an adapter exists.
        if ( listaFichas != null && listaFichas.getAdapter() != null ) {
            ((AdapterListaMapa) listaFichas.getAdapter()).refreshDistances ( location );
        }
        if(latlongOrigenActual!=null && latlongDestActual!=null){
            double nuevaLat=location.getLatitude();
            double nuevaLongi=location.getLongitude();

            float[] resultados=new float[1];
            // Example: a distance of 35 m leaves the map as it is. At 60 m the map is cleared,
            // markers and route line are re-added, the origin moves here and directions are
            // redrawn. The origin moves only on a redraw, so small steps add up; five 12 m steps
            // in a line reach 60 m.
            Location.distanceBetween(latlongOrigenActual.latitude,latlongOrigenActual.longitude,nuevaLat,nuevaLongi,resultados);
            float distanciasAMover=resultados[0];

            if(distanciasAMover>=50){
                //Ahora debe situarme en el nuevo origen y pintar nuevamente la ruta.
                mapa.clear();
                // mapa.clear() removed every marker and line, so they are rebuilt before the new
                // directions are drawn on top.
                addMarkers();
                addRuta();
                latlongOrigenActual=new LatLng(nuevaLat, nuevaLongi);
                // The last argument is false here, while the first draw after choosing a
                // destination passes true.
                GoogleDirectionForMap.dibujarRuta(mapa, latlongOrigenActual, latlongDestActual, false);
            }
        }
    }

    /**
     * Joins puntosRuta in order as one line and does nothing when the list is empty. Lines drawn
     * earlier stay on the map unless it has been cleared.
     */
    private void addRuta(){
        if(puntosRuta!=null && puntosRuta.size()>0){
            PolylineOptions path = new PolylineOptions();
            for(int i =0;i<puntosRuta.size();i++){
                path.add(puntosRuta.get(i));
            }
            // 3 px wide, red, and geodesic, so each segment follows the earth's curve.
            path.width(3).color(Color.RED).geodesic(true);
            mapa.addPolyline(path);
        }
    }

    /**
     * Builds bounds from the route points and from each row whose coordinates parse; rows that
     * fail are skipped by the empty catch. It then animates with 20 px padding. The camera moves
     * only when datos has rows; route points alone do not trigger it here.
     */
    private void centrarMarkers(Location location) {
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for(int f=0;f<puntosRuta.size();f++){
            builder.include(puntosRuta.get(f));
        }
        for(DatosListaMapa dato : datos){
            try {
                double catchNumericoLatitud = Double.parseDouble(dato.getLatitud());
                double catchNumericoLongitud = Double.parseDouble(dato.getLongitud());
                builder.include(new LatLng(catchNumericoLatitud,catchNumericoLongitud));
            } catch (Exception e) {}
        }

        if(datos.size()>0){
            mapa.animateCamera ( CameraUpdateFactory.newLatLngBounds(
                    builder.build(), 20 ));
        }
    }

    /*Centra el mapa en los puntos de la ruta y los comercios, o en el destino si no hay ninguno*/
    private void centrarMarkers() {


        // Same bounds as the overload, but the camera moves when either route points or rows
        // exist. With neither and no location yet, TIPO_LLEVAME without a destination loads one
        // through inicializarMapaLlevame. Any destination then becomes a one-point bounds. In
        // TIPO_LLEVAME datos and puntosRuta stay empty, so this fallback is how the camera reaches
        // the destination.
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for(int f=0;f<puntosRuta.size();f++){
            builder.include(puntosRuta.get(f));
        }
        for(DatosListaMapa dato : datos){
            try {
                double catchNumericoLatitud = Double.parseDouble(dato.getLatitud());
                double catchNumericoLongitud = Double.parseDouble(dato.getLongitud());
                builder.include(new LatLng(catchNumericoLatitud,catchNumericoLongitud));
            } catch (Exception e) {}
        }
        if(puntosRuta.size()>0 || datos.size()>0){
            mapa.animateCamera ( CameraUpdateFactory.newLatLngBounds(
                    builder.build(), 20 ));
        }

        else{
            // With a position already known and nothing to fit, the camera is left as it is.
            if(miLocation==null){
                if(fichaDestino==null && tipoMapa==TIPO_LLEVAME){
                    inicializarMapaLlevame();
                }
                if(fichaDestino!=null){//en el caso de que no hayas aceptado los permisos del gps
                    builder.include(new LatLng(Double.parseDouble(fichaDestino.getLatitud()), Double.parseDouble(fichaDestino.getLongitud())));
                    mapa.animateCamera ( CameraUpdateFactory.newLatLngBounds(
                            builder.build(), 20 ));
                }
            }
        }

    }

    /**
     * Toggles between the map filling the screen below the bar and its normal altoMapa height. The
     * list's top margin follows the map's height, so in full screen the list is pushed to the
     * bottom edge. Both branches reset the map's top margin to 0, undoing any shift from dragging.
     * For TIPO_TODO the layout is untouched, but the flag still flips.
     */
    private void ampliarReducirMapa() {

        if(!mapaFullScreen && tipoMapa != TIPO_TODO){
            //El mapa ocupa toda la pantalla bajo la barra
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mapaLayout.getLayoutParams();
            // Example: a 1920 px screen and a 150 px bar give a 1770 px map.
            layoutParams.height = Medidas.screenHeigtht(this)-barra.getHeight();
            layoutParams.topMargin = 0;
            mapaLayout.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) listaFichas.getLayoutParams();
            layoutParams2.topMargin = layoutParams.height; //esto para que se quede justo debajo el mapaLayout cuando se modifica el alto
            listaFichas.setLayoutParams(layoutParams2);

        }
        else if(tipoMapa != TIPO_TODO){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mapaLayout.getLayoutParams();
            layoutParams.height = altoMapa;
            layoutParams.topMargin = 0;
            mapaLayout.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) listaFichas.getLayoutParams();
            layoutParams2.topMargin = altoMapa; //esto para que se quede justo debajo el mapaLayout cuando se modifica el alto
            listaFichas.setLayoutParams(layoutParams2);
        }

        mapaFullScreen=!mapaFullScreen;
        // Scrolls the list back to its first row.
        listaFichas.setSelection(0);
    }

    /**
     * Hides the list, loads the destination, adds its marker, and installs a one-shot listener
     * that draws directions from the first location update. fichaLlevame is a final copy, so later
     * changes to fichaDestino do not affect that listener.
     */
    private void inicializarMapaLlevame(){

        listaFichas.setVisibility(View.GONE);
        //Obtenemos el id de la ficha para saber a donde nos debemos llevar
        fichaDestino=getDatosFichaLlevame();

        //la variable final para saber donde nos vamos llevar...

        final DatosListaMapa fichaLlevame=fichaDestino;
        mapa.setOnMyLocationChangeListener(location -> {

            // Coordinates that do not parse leave the route ends unset and draw no directions. The
            // finally block still swaps in locationChanged, which then has no route to update.
            try{
                double origenLat=location.getLatitude();
                double origenLongi=location.getLongitude();

                double destinoLat=Double.parseDouble(fichaLlevame.getLatitud());
                double destinoLongi=Double.parseDouble(fichaLlevame.getLongitud());

                latlongOrigenActual=new LatLng(origenLat, origenLongi);
                latlongDestActual=new LatLng(destinoLat, destinoLongi);

                miLocation = location;

                if (miLocation != null) {
                    datosMarker.add(mapa.addMarker(new MarkerOptions()
                            //La API me dice que primero la latitud y despues la longitud.
                            .position(new LatLng(miLocation.getLatitude(), miLocation.getLongitude()))
                            .title(getResources().getString(R.string.mi_posicion))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.user_location))));
                }
                // true on this first draw; locationChanged and pintarUltimaRutaDesdeHasta redraw
                // with false.
                GoogleDirectionForMap.dibujarRuta(mapa, latlongOrigenActual, latlongDestActual, true);

            }catch(NumberFormatException error){
            }
            finally{

                mapa.setOnMyLocationChangeListener(location2 -> locationChanged(location2));
            }
        });

        //Cogeremos el marker
        if(fichaDestino!=null){
            // Destination marker with the plain shop icon; unparsable coordinates leave it off the
            // map.
            try {
                double latitudMarcador = Double.parseDouble(fichaDestino.getLatitud());
                double longitudMarcador = Double.parseDouble(fichaDestino.getLongitud());
                mapa.addMarker(new MarkerOptions()
                        .position(new LatLng(latitudMarcador, longitudMarcador))
                        .title(fichaDestino.getNombre())
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.tienda_location)));
            } catch (NumberFormatException e) {
            }
        }

    }

    /**
     * Reads ficha idBase in the current language and returns null when no row matches. Column
     * indices follow the projection, so phone is 3 and image is 4, even though they are set in the
     * other order.
     */
    private DatosListaMapa getDatosFichaLlevame() {
        //Datos de la ficha de destino
        String[] projection = {
                "latitud",
                "longitud",
                "nombre",
                "telefono",
                "imagen_url",
                "ficha_id"};

        Cursor fichaLlevame = getContentResolver().query(
                Fichas.buildFichaUriIdiomaId(idBase + "", Lang.getLanguage(MapaActivity.this)),
                projection, null, null, null);

        DatosListaMapa datosMapa=null;
        if(fichaLlevame.moveToFirst()){
            datosMapa=new DatosListaMapa();
            datosMapa.setLatitud(fichaLlevame.getString(0));
            datosMapa.setLongitud(fichaLlevame.getString(1));
            datosMapa.setNombre(fichaLlevame.getString(2));
            datosMapa.setImagenPath(fichaLlevame.getString(4));
            datosMapa.setTelefono(fichaLlevame.getString(3));
            // The id is needed for the detail lookup below and for opening the ficha from its info
            // window.
            datosMapa.setIdFicha(fichaLlevame.getInt(5));
        }
        fichaLlevame.close();
        if(null != datosMapa){

            String[] campos = {
                    "ficha_detalle_id",
                    "tipo"
            };
            Cursor cursorFichaDetalle= getContentResolver().query(FichasDetalles.buildFichasDetallesDeFichaIdioma(datosMapa.getIdFicha(), Lang.getLanguage(getApplicationContext())), campos, null, null, null);
            // The ficha is featured when the type of any detail row, trimmed and lower-cased,
            // equals "destacada"; the loop stops at the first match.
            if(cursorFichaDetalle.moveToFirst()){
                do{
                    if(cursorFichaDetalle.getString(1).toLowerCase().trim().equals("destacada")){
                        datosMapa.setDestacado(true);
                        break;
                    }
                }while(cursorFichaDetalle.moveToNext());
            }
            cursorFichaDetalle.close();
        }
        return datosMapa;


    }

    /**
     * Turns getCursor's rows into datos, then builds the adapter over that same list and sets the
     * row-click handler. Each row is filtered by end date, marked as favourite or featured, and
     * kept only if it has coordinates.
     */
    private void procesarCursor(){

        Cursor fichasCercanas=getCursor();

        if(fichasCercanas.moveToFirst()){
            do{
                //Recupero el dia que caduca la ficha o evento para compararlo
                try {
                    // The date text with its dashes removed becomes an eight-digit number, and
                    // today is formatted the same way as yyyyMMdd. Year, month and day run from
                    // most to least significant, so numeric order matches date order. A null or
                    // unparsable date throws; the catch ignores it and the row is kept.
                    int fechaLimite= Integer.parseInt(fichasCercanas.getString(6).replace("-", ""));
                    int labora = Integer.parseInt(DateFormat.format("yyyyMMdd", new Date()).toString());

                    // The test is strictly greater, so a row is still shown on its last day. In a
                    // do-while, continue jumps to moveToNext, skipping this row.
                    if(labora>fechaLimite){//Si la fecha actual es mayor a la hora limite no la pongo
                        continue;
                    }
                }
                catch (Exception e){
                }

                DatosListaMapa d=new DatosListaMapa();
                d.setIdFicha(fichasCercanas.getInt(0));
                d.setNombre(fichasCercanas.getString(1));
                d.setImagenPath(fichasCercanas.getString(2));
                d.setTelefono(fichasCercanas.getString(3));
                d.setLatitud(fichasCercanas.getString(4));
                d.setLongitud(fichasCercanas.getString(5));

                try {

                    // Favourite lookup by ficha id with -1 as the category argument; any returned
                    // row marks it as a favourite.
                    Cursor esFavorito = getContentResolver().query(AstorgaDeCercaContract.Favoritos.buildFavoritoPorIdCategoriaFicha(-1, d.getIdFicha()), null, null, null, null);
                    //comprobar si esta en favoritos
                    if(esFavorito.moveToNext()){
                        d.setEsFavorito(true);
                    }
                    else{
                        d.setEsFavorito(false);
                    }
                    esFavorito.close();
                    String[] campos = {
                            "ficha_detalle_id",
                            "tipo"
                    };
                    //Si es destacada lo marco
                    Cursor cursorFichaDetalle= getContentResolver().query(FichasDetalles.buildFichasDetallesDeFichaIdioma(fichasCercanas.getInt(0), Lang.getLanguage(getApplicationContext())), campos, null, null, null);
                    if(cursorFichaDetalle.moveToFirst()){
                        do{
                            if(cursorFichaDetalle.getString(1).toLowerCase().trim().equals("destacada")){
                                d.setDestacado(true);
                                break;
                            }
                        }while(cursorFichaDetalle.moveToNext());
                    }
                    cursorFichaDetalle.close();
                    //Si tiene coordenadas la cargo
                    if(d.getLatitud()!=null && d.getLatitud().length()>0 && d.getLongitud()!=null && d.getLongitud().length()>0){
                        // Reached only when both coordinates are non-empty. An exception in any
                        // lookup above jumps past this add, so that row is dropped.
                        datos.add(d);
                    }
                }catch (Exception e){
                }
            }while(fichasCercanas.moveToNext());
        }
        fichasCercanas.close();
        // The adapter gets datos itself, so list positions and datos indices match for
        // setItemClickListener and refreshDistances.
        AdapterListaMapa adaptador = new AdapterListaMapa(this, 0, datos);
        listaFichas.setAdapter(adaptador);

        setItemClickListener();
    }

    /**
     * Rebuilds datosMarker from datos, then installs the info window click handler. Markers
     * already on the map are not removed here, and every caller clears the map first.
     */
    private void addMarkers() {
        // datosMarker is rebuilt in the same order as datos. Rows whose coordinates fail to parse
        // add a null entry in place of a marker.
        datosMarker=new ArrayList<Marker>();
        for(DatosListaMapa item : datos){
            //Chequeo si hubiese algún item con la latitud
            if(item.getLatitud()!=null && item.getLatitud().length()>0 && item.getLongitud()!=null && item.getLongitud().length()>0){
                try {
                    double catchNumericoLatitud = Double.parseDouble(item.getLatitud());
                    double catchNumericoLongitud = Double.parseDouble(item.getLongitud());

                    //Entonces al cargar los marcadores de cada tienda buscaré si está destacado
                    if(item.isDestacado()){//Debo mostrarlo en rimer plano!!!
                        // Featured rows get the featured icon unless their name is empty or equals
                        // the user-position label; the other branches use the plain shop icon.
                        if(!item.getNombre().equals("") && !item.getNombre().equals(getString(R.string.mi_posicion))){
                            datosMarker.add(mapa.addMarker(new MarkerOptions()
                                    //La API me dice que primero la latitud y despues la longitud.
                                    .position(new LatLng(catchNumericoLatitud, catchNumericoLongitud))
                                    .title(item.getNombre())
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.tienda_location_destacado))));
                        }
                        else{
                            datosMarker.add(mapa.addMarker(new MarkerOptions()
                                    //La API me dice que primero la latitud y despues la longitud.
                                    .position(new LatLng(catchNumericoLatitud, catchNumericoLongitud))
                                    .title(item.getNombre())
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.tienda_location))));
                        }
                    }
                    else{
                        datosMarker.add(mapa.addMarker(new MarkerOptions()
                                //La API me dice que primero la latitud y despues la longitud.
                                .position(new LatLng(catchNumericoLatitud, catchNumericoLongitud))
                                .title(item.getNombre())
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.tienda_location))));
                    }

                } catch (Exception e) {
                    //No pongo marker porque no tiene latitud y longitud
                    datosMarker.add(null);
                }
            }
        }
        // The user marker goes after all row markers, so its index is past the end of datos.
        if(miLocation != null){
            datosMarker.add(mapa.addMarker(new MarkerOptions()
                    //La API me dice que primero la latitud y despues la longitud.
                    .position(new LatLng(miLocation.getLatitude(), miLocation.getLongitude()))
                    .title(getResources().getString(R.string.mi_posicion))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.user_location))));

        }
        mapa.setOnInfoWindowClickListener(arg0 -> { //Al hacerle click a los marker que nos lleve a la ficha
            // TIPO_LLEVAME opens the destination's details. Other types find the marker's index
            // and open the matching row, passing its id as "ficha" and "mapa" as true.
            if(tipoMapa == TIPO_LLEVAME){

                Intent i = new Intent(Config.actividadActual, DetallesFichaActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt( "ficha", fichaDestino.getIdFicha());
                bundle.putBoolean("mapa", true);
                i.putExtras(bundle);
                Config.actividadActual.startActivity(i);
            }
            else {
                //Hay que saber cual es el marker seleccionado
                try {
                    // For the user marker, n reaches datos.size(), so datos.get throws and the
                    // empty catch makes that tap do nothing.
                    for(int n=0; n<datosMarker.size(); n++){
                        if(arg0.equals(datosMarker.get(n))){
                            //Abrimos la ficha
                            Intent i = new Intent(Config.actividadActual, DetallesFichaActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt( "ficha", datos.get(n).getIdFicha());
                            bundle.putBoolean("mapa", true);
                            i.putExtras(bundle);

                            Config.actividadActual.startActivity(i);
                            break;
                        }
                    }

                } catch (Exception e) {
                }
            }

        });
    }

    private void getViews () {
        mapaLayout = (FrameLayout) findViewById ( R.id.mapa_mapa );
        // The container and the map fragment are both found by the same id, R.id.mapa_mapa.
        mapaFragment = (SupportMapFragment) getSupportFragmentManager ().findFragmentById ( R.id.mapa_mapa );
        listaFichas = (ListView) findViewById ( R.id.lista_mapa );
        listaFichas.setDivider(null);
        menu = (MultipleSlidingPaneLayout) findViewById ( R.id.sliding_panels );
        barra = (LinearLayout) findViewById ( R.id.action_bar );
    }

    /*Con los datos que le manden podré saber que tipo de mapa mostrar*/
    private void getDatosBundle () {
        // getExtras() must return a bundle. Absent ints default to -1, and a missing filter string
        // is null.
        Bundle intent = getIntent ().getExtras ();
        tipoMapa = intent.getInt ( TIPO_TAG, -1 );
        idBase = intent.getInt ( ID_TAG, -1 );

        tipoAtras = intent.getInt ( TIPO_ATRAS, -1 );
        idAtras = intent.getInt ( ID_ATRAS, -1 );
        filtroAtras = intent.getString(FILTRO_ATRAS);
    }

    @Override
    public void setLocale() {

        // Returns early when the language is unchanged, so repeated calls leave rows and markers
        // as they are.
        if ( idiomaActualActivity.equals(Lang.getLanguage(this)) ) {
            return;
        }

        Config.actividadActual=MapaActivity.this;

        //Limpio todo lo existente hasta ahora
        datos = new ArrayList<DatosListaMapa>();

        /*Añado los marcadores dependiente del idioma seleccionado ahora mismo*/
        mapa.clear();

        // List-based types load rows before addMarkers, which reads datos. Directions are redrawn
        // only if the destination is still among the reloaded rows.
        if(tipoMapa!=TIPO_LLEVAME){
            procesarCursor();
            addMarkers();
            if(fichaDestino!=null){
                for(DatosListaMapa dato : datos){
                    if(dato.getIdFicha()==fichaDestino.getIdFicha()){
                        pintarUltimaRutaDesdeHasta();
                        break;
                    }
                }
            }
        }
        else{
            // TIPO_LLEVAME reloads the destination in the new language to get its marker title;
            // fichaDestino itself is not replaced. The last route is redrawn when one was set.
            DatosListaMapa fichaLlevame=getDatosFichaLlevame();
            if(fichaLlevame != null){//Puedo ser null y no quiero un error
                try {
                    double catchNumericoLatitud = Double.parseDouble(fichaLlevame.getLatitud());
                    double catchNumericoLongitud = Double.parseDouble(fichaLlevame.getLongitud());
                    mapa.addMarker(new MarkerOptions()
                            //La API me dice que primero la latitud y despues la longitud.
                            .position(new LatLng(catchNumericoLatitud, catchNumericoLongitud))
                            .title(fichaLlevame.getNombre())
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.tienda_location)));
                } catch (NumberFormatException e) {
                    //No pongo marker porque no tiene latitud y longitud
                }
                pintarUltimaRutaDesdeHasta();
            }
        }

        //Ahora despues de todo y del ListView toca redibujar puntos de ruta, si es el caso
        addRuta();

        //Ahora debemos iniciar con nuestra barra, la cual titulaba con la categoria seleccionada
        String tituloBarra = getTituloBarra();
        //Se coge el texto de atras
        String textoAtras = getString ( R.string.atras );
        //se mete el titulo
        BarraInicializer.setLocale( barra , textoAtras, tituloBarra);

        // Recorded only after everything above has run, so an exception leaves the old language in
        // place.
        idiomaActualActivity = Lang.getLanguage( this );
    }

    /**
     * A row tap acts only while the map knows the user's location. It makes the row the
     * destination, enlarges the map if needed, redraws markers and route line on a cleared map,
     * and draws directions from the current location to the row.
     */
    private void setItemClickListener() {
        listaFichas.setOnItemClickListener((parent, view, position, id) -> {
            if(mapa.getMyLocation()!=null){
                //Marcar como el destino
                fichaDestino=datos.get(position);
                //Si el mapa no está a pantalla completa se amplía para ver la ruta
                if(!mapaFullScreen){
                    ampliarReducirMapa();
                }
                //Pinto el marker y dejo limpio el punto de ruta porque cambio de direccion
                mapa.clear();
                addMarkers();
                addRuta();
                //Recojo la latitud y longitud inicial
                double origenLat=mapa.getMyLocation().getLatitude();
                double origenLongi=mapa.getMyLocation().getLongitude();
                //Recojo donde voy a ir
                try {
                    // position indexes datos because the adapter was built on that list.
                    // Coordinates that fail to parse leave the map redrawn but without directions.
                    double destinoLat=Double.parseDouble(datos.get(position).getLatitud());
                    double destinoLongitud= Double.parseDouble(datos.get(position).getLongitud());

                    latlongOrigenActual=new LatLng(origenLat, origenLongi);
                    latlongDestActual=new LatLng(destinoLat, destinoLongitud);

                    GoogleDirectionForMap.dibujarRuta(mapa, latlongOrigenActual, latlongDestActual, true);
                } catch (NumberFormatException e) {
                }
            }
        });

    }

    /**
     * Redraws directions for the stored route ends after the map has been cleared; does nothing
     * until a route has been chosen.
     */
    private void pintarUltimaRutaDesdeHasta(){
        if(latlongDestActual!=null && latlongOrigenActual!=null){
            //vuelta a dibujar aqui.
            GoogleDirectionForMap.dibujarRuta(mapa, latlongOrigenActual, latlongDestActual, false);
        }
    }

    /**
     * Builds back text from tipoAtras and idAtras. Name lookups return " " when no row matches,
     * TIPO_ATRAS_FILTRO returns FILTRO_ATRAS as given, and unknown values, including -1, return
     * the "principal" string.
     */
    private String getTextoAtras(){
        String cadena=" ";

        //Obtengo la cadena idAtras
        switch (tipoAtras){
            case(TIPO_ATRAS_FICHA):{
                Cursor cursor = getContentResolver().query(AstorgaDeCercaContract.Fichas.buildFichaUriIdiomaId("" + idAtras, Lang.getLanguage(MapaActivity.this)),new String[]{"nombre"}, null,null,null);
                if ( cursor.moveToFirst() ) {
                    cadena = cursor.getString(0);
                }
                break;
            }
            case(TIPO_ATRAS_CATEGORIA):{
                //Nombre de la categoria de la que venimos
                Cursor cursor= getContentResolver().query(AstorgaDeCercaContract.Categorias.buildCategoriaIdIdiomaUri(Lang.getLanguage(MapaActivity.this),idAtras),new String[] {"nombre"},null,null,null);
                if(cursor.moveToFirst()){
                    cadena=cursor.getString(0);
                }
                break;
            }
            case(TIPO_ATRAS_FAVORITOS):{
                cadena=getString(R.string.favoritos); break;
            }
            case(TIPO_ATRAS_FILTRO):{
                cadena =filtroAtras; break;
            }
            case(TIPO_ATRAS_CONCURSOS):{
                cadena=getString(R.string.concursos); break;
            }
            case(TIPO_ATRAS_ENCUESTAS):{
                cadena=getString(R.string.encuestas); break;
            }
            case(TIPO_ATRAS_PROMOCIONES):{
                cadena=getString(R.string.promociones_cercanas);break;
            }

            case(TIPO_ATRAS_PROMOCIONES_FICHAS):{
                Cursor cursor = getContentResolver().query(AstorgaDeCercaContract.Fichas.buildFichaUriIdiomaId("" + idAtras, Lang.getLanguage(this)),new String[]{"nombre"}, null,null,null);
                if ( cursor.moveToFirst() ) {
                    // The promotions label is joined directly to the ficha name, with nothing
                    // added between them.
                    cadena = getString(R.string.promocionesDe) + cursor.getString(0);
                }
                break;
            }
            default:{//Si ha producido algún error me llevo a al principio principal
                cadena=getString(R.string.principal);
                break;
            }
        }
        return cadena;
    }

    /**
     * Chooses the bar title by tipoMapa. Category, destination, promotion and route maps use a
     * name looked up by idBase; nearby shops and the full map use fixed strings. The result is " "
     * when no row matches or the type is unknown.
     */
    private String getTituloBarra(){
        String cadena=" ";
        //Cargar la cadena deseada
        switch(tipoMapa){
            case(TIPO_CATEGORIA):{
                //Nombre de la categoria mostrada
                Cursor cursor= getContentResolver().query(AstorgaDeCercaContract.Categorias.buildCategoriaIdIdiomaUri(Lang.getLanguage(MapaActivity.this),idBase),new String[] {"nombre"},null,null,null);
                if(cursor.moveToFirst()){
                    cadena=cursor.getString(0);
                }
                cursor.close(); /*SIEMPRE HAY QUE CERRAR LOS CURSORES*/
                break;
            }
            case(TIPO_COMERCIOS):{
                cadena = getString(R.string.comercios_cercanos);
                break;
            }
            case(TIPO_LLEVAME):{
                Cursor cursor = getContentResolver().query(AstorgaDeCercaContract.Fichas.buildFichaUriIdiomaId("" + idBase, Lang.getLanguage(MapaActivity.this)),new String[]{"nombre"}, null,null,null);
                if ( cursor.moveToFirst() ) {
                    cadena = cursor.getString(0);
                }
                cursor.close();
                break;
            }
            case(TIPO_TODO):{
                cadena = getString(R.string.mapa);
                break;
            }
            case(TIPO_PROMOCION):{
                Cursor cursor = getContentResolver().query(AstorgaDeCercaContract.Fichas.buildFichaUriIdiomaId("" + idBase, Lang.getLanguage(MapaActivity.this)),new String[]{"nombre"}, null,null,null);
                if ( cursor.moveToFirst() ) {
                    cadena = cursor.getString(0);
                }
                cursor.close();
                break;
            }
            case(TIPO_RUTA):{
                Cursor cursor= getContentResolver().query(AstorgaDeCercaContract.Rutas.buildRutasIdiomaUri(Lang.getLanguage(MapaActivity.this),idBase),new String[] {"nombre"},null,null,null);
                if(cursor.moveToFirst()){
                    cadena=cursor.getString(0);
                }
                cursor.close();
                break;
            }
        }

        return cadena;
    }


    /**
     * Handles the list drag. A gesture belongs to the list when it starts below the list's top
     * edge or is already in progress. getTop is relative to the parent, so the bar and status-bar
     * heights are added to compare it with the raw screen Y.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // With the list hidden (TIPO_LLEVAME, TIPO_TODO) there is nothing to drag.
        if ( listaFichas.getVisibility () == View.GONE ) {
            return super.dispatchTouchEvent ( ev );
        } else {
            //Si el panel de las lista se mueve en el eje y puede hacer x cosas para la lista
            if ((ev.getAction() == MotionEvent.ACTION_DOWN && ev.getRawY() > listaFichas.getTop() + barra.getHeight() + Medidas.statusBarHeigtht(this)) || tocandoLista) {
                //Ahora si el menu está completamente abierto no deve de mover la lista
                if (menu.getPanelesTotalmenteDesplazados() < 1) {
                    // The list may be dragged while menu.getPanelesTotalmenteDesplazados() is
                    // below 1; otherwise events take the normal dispatch.
                    tocandoLista = true;
                }else{
                    return super.dispatchTouchEvent ( ev );
                }

                //Al tocar la lista y que el menu no esté abierto podremos mover la lista si el menu está totalmente visible
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listaFichas.getLayoutParams ();

                switch ( ev.getAction() ) {
                    case MotionEvent.ACTION_DOWN: {
                        // The down event still reaches the children so a tap can complete later;
                        // returning true keeps the gesture here.
                        super.dispatchTouchEvent ( ev );
                        posicionToqueAnterior = ev.getRawY ();
                        seMueveLaLista = false;
                        return true;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        float deltaDrag = ev.getRawY ();
                        View c = listaFichas.getChildAt ( 0 );
                        // The list's scroll offset: the rows above the first visible one times the
                        // first child's height, plus how far that child is cut off. Zero means the
                        // list is at its top, the only state in which a downward drag moves the
                        // list instead of scrolling it.
                        int scrolly = -c.getTop () + listaFichas.getFirstVisiblePosition () * c.getHeight ();
                        //aqui comprobamos que se mueva un ratio para saber que queremos mover la lista
                        if ( posicionToqueAnterior < ev.getRawY () && layoutParams.topMargin < posListaMax && scrolly == 0 ) {//bajamos a la lista
                            // A downward drag moves the list only at its top and while its margin
                            // is below posListaMax. Movement starts after more than 30 px from the
                            // reference point; after that, every event applies. Returning true
                            // while still under the threshold keeps the small move from the list.
                            if ( seMueveLaLista || Math.abs ( deltaDrag - posicionToqueAnterior ) > 30 ) {
                                seMueveLaLista = true;
                                layoutParams.topMargin = (int)(layoutParams.topMargin + (deltaDrag - posicionToqueAnterior));
                                // Clamped so the list never goes lower than the map's normal
                                // height.
                                if ( layoutParams.topMargin > posListaMax ) {
                                    layoutParams.topMargin = Math.round ( posListaMax );
                                }
                                listaFichas.setLayoutParams ( layoutParams );
                                //movemos el mapa para arriba.
                                RelativeLayout.LayoutParams layoutParamsMapa = (RelativeLayout.LayoutParams) mapaLayout.getLayoutParams();
                                // The map follows at half speed. With altoMapa 1000 and a list
                                // margin of 600, the map margin is -(500 - 300) = -200; at margin
                                // 1000 it is 0.
                                layoutParamsMapa.topMargin = -((altoMapa / 2) - (layoutParams.topMargin / 2));
                                mapaLayout.setLayoutParams(layoutParamsMapa);

                                posicionToqueAnterior = deltaDrag;
                            }
                            return true;
                        } else if ( posicionToqueAnterior > ev.getRawY () && layoutParams.topMargin > posListaMin ) {//subimos

                            // An upward drag is bounded by posListaMin and works at any scroll
                            // position.
                            if ( seMueveLaLista || Math.abs ( deltaDrag - posicionToqueAnterior ) > 30 ) {
                                seMueveLaLista = true;
                                layoutParams.topMargin = (int) (layoutParams.topMargin + (deltaDrag - posicionToqueAnterior));
                                if ( layoutParams.topMargin < posListaMin ) {
                                    // Clamped so the list top never rises above the point where
                                    // the whole list fits.
                                    layoutParams.topMargin = posListaMin;
                                }
                                listaFichas.setLayoutParams ( layoutParams );
                                //movemos el mapa para abajo.
                                RelativeLayout.LayoutParams layoutParamsMapa = (RelativeLayout.LayoutParams) mapaLayout.getLayoutParams();
                                layoutParamsMapa.topMargin = -((altoMapa / 2) - (layoutParams.topMargin / 2));
                                mapaLayout.setLayoutParams(layoutParamsMapa);

                                posicionToqueAnterior = deltaDrag;
                            }
                            return true;
                        } else if ( seMueveLaLista || Math.abs ( deltaDrag - posicionToqueAnterior ) > 30 ) {//clickamos en la lista
                            // When neither drag applies, for example while the list is scrolled,
                            // the reference point follows the finger once it has moved 30 px. The
                            // event goes on to the list so it can scroll.
                            posicionToqueAnterior = deltaDrag;
                        }
                        return super.dispatchTouchEvent ( ev );
                    }
                    case MotionEvent.ACTION_CANCEL: {

                        super.dispatchTouchEvent ( ev );
                        // Gesture over; the next ACTION_DOWN decides again whether the list is
                        // touched.
                        tocandoLista = false;
                        return false;
                    }
                    case MotionEvent.ACTION_UP: {
                        //Si la lista no se ha desplazado que haga la accion up
                        if ( !seMueveLaLista ) {
                            // The up event reaches the list only when no drag happened, so ending
                            // a drag does not count as a row tap.
                            super.dispatchTouchEvent ( ev );
                        }
                        tocandoLista = false;
                        return false;
                    }
                    default: {
                        // Other actions, such as extra pointers, reset the reference point and are
                        // consumed only during a drag.
                        posicionToqueAnterior = ev.getRawY ();
                        return seMueveLaLista;
                    }
                }
            }
        }
        return super.dispatchTouchEvent ( ev );
    }

    @Override
    public void onBackPressed(){
        // Back first closes an open menu panel; the default back handling runs only when
        // menu.cerrarPanel() returns false.
        if(!menu.cerrarPanel()){
            super.onBackPressed();
        }
    }

}
