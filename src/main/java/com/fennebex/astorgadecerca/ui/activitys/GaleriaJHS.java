package com.fennebex.astorgadecerca.ui.activitys;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennebex.astorgadecerca.Config;
import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.adapters.galeriaJHS.GaleriaAdapter;
import com.fennebex.astorgadecerca.adapters.galeriaJHS.PageAdapter;
import com.fennebex.astorgadecerca.adapters.galeriaJHS.PagerGaleria;
import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract;
import com.fennebex.astorgadecerca.services.SyncService;
import com.fennebex.astorgadecerca.ui.list_horizontal_galeria.ListViewHorizontal;
import com.fennebex.astorgadecerca.ui.menu_base.MultipleSlidingPaneLayout;
import com.fennebex.astorgadecerca.util.BarraInicializer;
import com.fennebex.astorgadecerca.util.DatosFicha;
import com.fennebex.astorgadecerca.util.Lang;
import com.fennebex.astorgadecerca.util.MarginAnimations;
import com.fennebex.astorgadecerca.util.MediaManager;
import com.fennebex.astorgadecerca.util.Medidas;
import com.fennebex.astorgadecerca.util.MenuInicializer;
import com.fennebex.astorgadecerca.util.Typefaces;
import com.fennebex.astorgadecerca.util.Util;
import com.fennebex.astorgadecerca.util.WIFIInternetConnectionDetector;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Clase que controla la galería donde se pueden ver las imágenes a pantalla completa
 */

public class GaleriaJHS extends FragmentActivity implements TieneIdioma{
    //LAYOUT
    private RelativeLayout capaToquesGaleria;
    private RelativeLayout capaToquesGaleriaEntera;
    private ListViewHorizontal galeria;
    private RelativeLayout.LayoutParams parametrosGaleria;
    private LinearLayout barra;
    private PagerGaleria pager;
    private MultipleSlidingPaneLayout menu;

    //VARIABLES
    public static final String ID_GALERIA_TAG = "id_galeria";
    public static final String GALERAIA_ORIGEN_TAG = "origen_galeria";
    public static final String IMG_INICIO_TAG = "id_imagen_inicio";
    public static final String ID_FICHA_TAG = "id_ficha";
    public static final String ID_PADRE_TAG = "id_padre";
    private int idGaleria; //ID de la galería a cargar
    private int idFicha;
    private int origen = -1; //Variable que determina si se ha llegado a la galería desde una ficha (origen = 0) o desde el mosaico (origen = 1)
    private int inicio = -1; //Variable para determinar la imagen con la que iniciará la galería si se ha entrado desde el mosaico
    /**
     * Static and public, so the last value set is shared by every instance. It is read when the
     * bar is re-localised.
     */
    public static String nombreGaleria = ""; //Variable para determinar el nombre de la galería
    private DatosFicha ficha;
    private ArrayList<String> objetosLista;
    private boolean bordesOcultos;
    private LinearLayout linearSinc;
    private TextView txtSinc;
    private GestureDetector simpleClickDetector;

    //VARIABLES PAGER:
    private boolean moviendoGaleria;
    private boolean moviendoPager;

    private Point inicioToquePager;
    private boolean pagerMovido;

    //VARIABLES UTILES:
    private String idiomaActualActivity = "";

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        MediaManager.liberarEspacio(Long.MAX_VALUE);

        //Formato de píxeles de la ventana
        getWindow().setFormat(PixelFormat.RGBA_8888);
        //Modifica la ventana para poder mostrar el layout de la actividad galería
        setContentView( R.layout.galeria_jhs );
        //Enviar un referencia de la actividad al config
        Config.actividadActual = this;
        //Inicializamos la lista
        objetosLista = new ArrayList<String>();
        //Procesamos el intent inicial
        procesarIntent();
        //Obtenemos las vistas de xml y las incializamos
        getViews();
        initViews();
        //Inicializamos los gráficos, barra, menu etc.
        iniciarElementosGraficos();
    }

    //Procesa el intent
    private void procesarIntent(){
        //Obtenemos el intent para sacar los datos necesarios y pasarlos al fragmento
        Intent intent = getIntent();
        // -1 when the extra is missing, and it is then passed as is to the gallery query.
        idGaleria = intent.getIntExtra(ID_GALERIA_TAG, -1);
        idFicha = intent.getIntExtra(ID_FICHA_TAG, -1);
        //Obtenemos la ficha para mostrar los datos
        String[] proyeccion = {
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
                "lugar"
        };
        // The fields are read from the "id_ficha_atras" extra, not from idFicha. A missing extra
        // queries id -1, the cursor has no rows, and ficha stays null.
        Cursor fichaCursor = getContentResolver().query(AstorgaDeCercaContract.Fichas.buildFichaUriIdiomaId(String.valueOf(intent.getIntExtra("id_ficha_atras", -1)), Lang.getLanguage(this)), proyeccion, null, null, null);
        if (fichaCursor != null && fichaCursor.moveToFirst()) {
            ficha = new DatosFicha();
            ficha.setId(fichaCursor.getInt(0));
            ficha.setTitulo(fichaCursor.getString(1));
            ficha.setTexto(fichaCursor.getString(2));
            ficha.setImagen(fichaCursor.getString(3));
            ficha.setLatitud(fichaCursor.getString(4));
            ficha.setLongitud(fichaCursor.getString(5));
            ficha.setDireccion(fichaCursor.getString(6));
            ficha.seteMail(fichaCursor.getString(7));
            ficha.setTelefono(fichaCursor.getString(8));
            ficha.setTipo(fichaCursor.getString(9));

            // Column 10 must be non-null text with at least three dash-separated numeric parts.
            // Otherwise the split, the index or parseInt throws, and onCreate fails.
            String[] fecha = fichaCursor.getString(10).split("-");

            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, Integer.parseInt(fecha[0]));
            calendar.set(Calendar.MONTH, Integer.parseInt(fecha[1]) - 1);
            calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(fecha[2]));

            // Joins the three parts as text before parsing, so "2015", "03", "07" gives 20150307.
            // This only orders correctly if month and day are zero-padded: "2015-3-7" would give
            // 201537.
            ficha.setFechaCompletaIni(Integer.parseInt(fecha[0] + fecha[1] + fecha[2]));
            ficha.setAnioIni(String.valueOf(calendar.get(Calendar.YEAR)));
            ficha.setMesIni(Util.getMesEnTexto(this, Integer.parseInt(fecha[1])));
            ficha.setDiaIni(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));

            fecha = fichaCursor.getString(11).split("-");

            calendar.set(Calendar.YEAR, Integer.parseInt(fecha[0]));
            calendar.set(Calendar.MONTH, Integer.parseInt(fecha[1]) - 1);
            calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(fecha[2]));

            ficha.setFechaCompletaFin(Integer.parseInt(fecha[0] + fecha[1] + fecha[2]));
            ficha.setAnioFin(String.valueOf(calendar.get(Calendar.YEAR)));
            ficha.setMesFin(Util.getMesEnTexto(this, Integer.parseInt(fecha[1])));
            ficha.setDiaFin(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));

            ficha.setHoraIni(fichaCursor.getString(12));
            ficha.setHoraFin(fichaCursor.getString(13));
            ficha.setLugar(fichaCursor.getString(14));
        }
        if (fichaCursor != null)
            fichaCursor.close();
        //Obtenemos la variable origen junto con la imagen de inicio
        origen = intent.getIntExtra(GALERAIA_ORIGEN_TAG, 0);
        inicio = intent.getIntExtra(IMG_INICIO_TAG, 0);
    }

    private void descargarMedias(int id){
        //Si solo se debe sincronizar en wifi hay que comprobar la conexion
        WIFIInternetConnectionDetector wifiInternetConnectionDetector = new WIFIInternetConnectionDetector(getApplicationContext());
        //Tenemos que cargar los textos e imagenes si el usuario lo ha seleccionado o si es wifi
        if (Util.getContenidoAdicionalSiempre(this) || (!Util.getContenidoAdicionalSiempre(this) && wifiInternetConnectionDetector.checkMobileInternetConn())) {
            linearSinc = (LinearLayout) findViewById(R.id.linear_sincronizando);
            txtSinc = (TextView) findViewById(R.id.txt_sincronizando);
            txtSinc.setTypeface(Typefaces.getNormalTypeface());

            //Creamos el intent para el inicio de sincronización
            Intent syncItemsIntent = new Intent(this, SyncService.class);
            //Preparar parametros del intent.
            Bundle paquete = new Bundle();
            paquete.putInt("tipo", 0);
            paquete.putInt("tipo_media", 1); // Tipo de media
            // From a ficha the sync is asked for the ficha's images, otherwise for the given id.
            if(origen == 0)
                //Enviamos al intent el id de la ficha a sincronizar para póder pedir las imagenes
                paquete.putInt("id", idFicha);
            else
                paquete.putInt("id", id);
            linearSinc.setVisibility(View.GONE);
            final GaleriaJHS jhs = this;
            // The listener is set through a static setter. Its callback may arrive off the UI
            // thread, hence runOnUiThread before touching the adapters.
            SyncService.setSyncEndListener(new com.fennebex.astorgadecerca.services.SyncEndListener() {
                @Override
                public void onSyncEnd(boolean terminado) {
                    jhs.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(origen == 0){ //Si nos hemos pulsado una imagen desde una ficha
                                recargarImagenes(); //RELOAD
                            }else{ //Si nos hemos pulsado una imagen desde el mosaico
                                recargarAdapters();
                            }
                        }
                    });
                }
            });
            //Lanzamos el intent
            syncItemsIntent.putExtras(paquete);
            startService(syncItemsIntent);
            if(!SyncService.sincronizando)
                linearSinc.setVisibility(View.GONE);
        }
    }

    private void recargarAdapters(){
        //Asignamos al adaptador de la galería debajo de la imagen con su listener en caso de que el usuario desee cambiar de imagen
        galeria.setAdapter(new GaleriaAdapter(this, 0, MosaicoActivity.listaImagenes, this)); //RELOAD - Porque es una referencia estática
        final GaleriaJHS jhs = this;
        galeria.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //Verificamos que no es la misma imagen
                if (jhs.pager.getCurrentItem() != position) jhs.pager.setCurrentItem(position, true);
            }
        });
        //Asignamos el adaptador del pager que contendrá un fragmento con una imagen en cada una de las páginas
        PageAdapter adapter = new PageAdapter(getSupportFragmentManager(), MosaicoActivity.listaImagenes, pager); //RELOAD - Porque es una referencia estática
        //Asignamos el adaptador al pager
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int param) {
            }

            public void onPageScrolled(int param, float param2, int param3) {
            }

            public void onPageSelected( int position ) {
                try {
                    //Cambiamos el ítem seleccionado de la galería debajo de la imagen
                    ((GaleriaAdapter) galeria.getAdapter()).selectItem(position, galeria);
                    //Centramos la galería en la nueva posición
                    float anchura = galeria.getChildAt(0).getMeasuredWidth();
                    //Variable temporal con posición y descentrado
                    float decentrado = ((float) (position) * anchura) - (galeria.getWidth() / 2) + (anchura / 2);
                    //Hacemos scroll
                    galeria.scrollTo(Math.round(decentrado));
                }catch(Exception e){

                }
            }
        });
        // Posted so that setCurrentItem runs after the pager has taken the new adapter and been
        // laid out. It only jumps when the activity was opened from the mosaic.
        pager.post(new Runnable() {
            @Override
            public void run() {
                //Si se ha llegado desde el mosaico directamente a la imagen se pasa al pager para que se vea de entrada la imagen
                if ( jhs.origen == 1 )
                    jhs.pager.setCurrentItem(jhs.inicio);
            }
        });
    }

    private void recargarImagenes(){
        // Obtenemos el número de imagenes que tiene la galería seleccionada
        objetosLista = new ArrayList<String>();
        //Añadimos al principio la imagen de la ficha
        if(ficha != null)
            objetosLista.add(ficha.getImagen());
        Cursor cGalerias = this.getContentResolver().query(AstorgaDeCercaContract.Galerias.buildGaleriaPorIdIdioma(idGaleria, Lang.getLanguage(this)),
                new String[]{"galerias.galeria_id"}, null, null, null);
        // Only the first matching gallery row is used.
        if (cGalerias.moveToFirst()) {
            String id_galeria = cGalerias.getInt(0) + "";
            //Obtenemos las imagenes
            Cursor cImgs = getContentResolver().query(AstorgaDeCercaContract.Media.buildMediaGaleriaImagenUri(id_galeria),
                    new String[]{"url"}, null, null, null);
            if (cImgs.moveToFirst()) {
                do {
                    objetosLista.add(cImgs.getString(0));
                } while (cImgs.moveToNext());
            }
            //No olvidar cerrar los cursores
            cImgs.close();
        }
        cGalerias.close();
        //Asignamos al adaptador de la galería debajo de la imagen con su listener en caso de que el usuario desee cambiar de imagen
        galeria.setAdapter(new GaleriaAdapter(this, 0, objetosLista, this));
        final GaleriaJHS jhs = this;
        galeria.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //Verificamos que no es la misma imagen
                if (jhs.pager.getCurrentItem() != position) jhs.pager.setCurrentItem(position, true);
            }
        });
        //Si solo hay una imagen no hace falta la galería debajo de la imagen
        if (objetosLista.size() == 1) galeria.setVisibility(View.GONE);
        //Asignamos el adaptador del pager que contendrá un fragmento con una imagen en cada una de las páginas
        try {
            PageAdapter adapter = new PageAdapter(getSupportFragmentManager(), objetosLista, pager);
            //Asignamos el adaptador al pager
            pager.setAdapter(adapter);
        }catch(Exception e){

        }
        //Coordinamos el cambio de imagen
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int param) {
            }

            public void onPageScrolled(int param, float param2, int param3) {
            }

            public void onPageSelected( int position ) {
                //Cambiamos el ítem seleccionado de la galería debajo de la imagen
                ((GaleriaAdapter) galeria.getAdapter()).selectItem(position, galeria);
                //Centramos la galería en la nueva posición
                float anchura = galeria.getChildAt(0).getMeasuredWidth();
                //Variable temporal con posición y descentrado
                float decentrado = ((float) (position) * anchura) - (galeria.getWidth() / 2) + (anchura / 2);
                //Hacemos scroll
                galeria.scrollTo(Math.round(decentrado));
            }
        });
    }

    private void initViews() {
        //Ajustamos el ancho de la galería debajo de la imagen
        ViewGroup.LayoutParams params = galeria.getLayoutParams();
        // Full screen width, which the centring arithmetic in onPageSelected takes as the strip
        // width.
        params.width = Medidas.screenWidth(this);
        galeria.setLayoutParams(params);
        //PARA EL MOVIMIENTO DEL PAGER:
        capaToquesGaleria.setClickable(true);
        capaToquesGaleriaEntera.setClickable(true);
        final GaleriaJHS jhs = this;
        //Asignamos un evento de toque a la capa de toques para la galería que va por encima de la imagen
        capaToquesGaleriaEntera.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return jhs.onTouchLinearGaleria(event);
            }
        });
        capaToquesGaleria.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return jhs.onTouchLinearGaleria(event);
            }
        });
        //DETECTOR DE PULSACIONES PARA OCULTAR/MOSTRAR LA BARRA SUPERIOR Y LA GALERIA INFERIOR
        simpleClickDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                jhs.ocultarBordes(false);
                return false;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                jhs.switchCapasToque();
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                jhs.switchBackCapasToque();
                return false;
            }
        });
        //Llamar como primera accion, inicializará la variable parametrosGaleria
        getSetParams();

    }

    //Vuelve a activar la capa de toques de la galería inferior si los bordes están visibles.
    private void switchBackCapasToque(){
        // Does nothing while the bars are hidden, because then the full-screen layer must stay
        // active.
        if(!bordesOcultos) {
            //Cambiamos la vitibilidad de las capas de toques
            capaToquesGaleria.setVisibility(View.VISIBLE);
            capaToquesGaleriaEntera.setVisibility(View.GONE);
        }
    }

    //Activa la capa de toques que cubre toda la pantalla si los bordes están visibles.
    private void switchCapasToque(){
        // Does nothing while the bars are hidden, for the same reason as switchBackCapasToque.
        if(!bordesOcultos) {
            //Cambiamos la vitibilidad de las capas de toques
            capaToquesGaleria.setVisibility(View.GONE);
            capaToquesGaleriaEntera.setVisibility(View.VISIBLE);
        }
    }

    private void ocultarBordes(boolean force){
        // The flag flips only when an animation actually started, so a refused animation leaves
        // the state unchanged.
        if(animarBordes(force))
            bordesOcultos = !bordesOcultos;
    }

    //Este algoritmo oculta la barra o la muestra
    private boolean animarBordes(boolean force){
        //Solo se anima cuando el móvil está en orientación vertical
        if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT && !force) return false;
        //Variables para determinar la visibilidad y la posición Y a la que se moverán las capas al aparecer/desaparecer
        int visivilidadCapaFinal, visivilidadCapaEnteraFinal, visivilidadGaleriaFinal, visivilidadBarraFinal;
        int alturaGaleria, alturaBarra;
        //Definimos la variable que controlará la visibilidad del border inferior
        int alturaBorderInferior = 5;
        if(!bordesOcultos) {
            //Ocultamos los bordes
            alturaGaleria = -galeria.getHeight();
            alturaBarra = -barra.getHeight();
            visivilidadCapaFinal = View.GONE;
            visivilidadCapaEnteraFinal = View.VISIBLE;
            visivilidadGaleriaFinal = View.GONE;
            visivilidadBarraFinal = View.GONE;
        }else{
            //Mostramos los bordes
            galeria.setVisibility(View.VISIBLE);
            barra.setVisibility(View.VISIBLE);
            alturaGaleria = 0;
            alturaBarra = 0;
            visivilidadCapaFinal = View.VISIBLE;
            visivilidadCapaEnteraFinal = View.GONE;
            visivilidadGaleriaFinal = View.VISIBLE;
            visivilidadBarraFinal = View.VISIBLE;
        }
        // Both gallery targets are offset by 5. With a 120 px gallery the hidden target is -115
        // and the shown target is 5.
        alturaGaleria += alturaBorderInferior;
        final int v1 = visivilidadCapaFinal;
        final int v2 = visivilidadCapaEnteraFinal;
        final int v3 = visivilidadGaleriaFinal;
        final int v4 = visivilidadBarraFinal;
        //Preparamos las animaciones
        MarginAnimations.AnimacionMargenBottom animacionG = new MarginAnimations.AnimacionMargenBottom(galeria, alturaGaleria);
        // Keep this duration equal to the bar's duration, because the end listener sits on the
        // gallery animation alone.
        animacionG.setDuration(200);
        MarginAnimations.AnimacionMargenTop animacionB = new MarginAnimations.AnimacionMargenTop(barra, alturaBarra);
        animacionB.setDuration(200);
        // Only the gallery animation has a listener. Both animations last 200 ms, so all final
        // visibilities are applied once, when they finish together.
        animacionG.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //Asignamos las visibilidades
                capaToquesGaleria.setVisibility(v1);
                capaToquesGaleriaEntera.setVisibility(v2);
                galeria.setVisibility(v3);
                barra.setVisibility(v4);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        //Inicializamos las animaciones
        galeria.startAnimation(animacionG);
        barra.startAnimation(animacionB);
        //Indicamos con un return true que se ha producido el borde:
        return true;
    }

    private boolean onTouchLinearGaleria(MotionEvent event) {
        if(!bordesOcultos) {
            //Obtenemos las alturas de la galería y de la capa alrededor de esta
            int galeriaH = galeria.getHeight();
            int capaToquesH = capaToquesGaleria.getHeight();
            // Touches below this Y go to the bottom gallery and the rest go to the pager. For
            // example, a 1000 px touch layer with a 120 px gallery sends Y > 880 to the gallery.
            int topDeParteGaleria = capaToquesH - galeriaH;
            //Verificamos si se debe llamar al toque de la Galería
            if ((event.getY() > topDeParteGaleria || moviendoGaleria) && !moviendoPager) {
                dispatchGaleria(event);
            }

            //Hacemos lo mismo para el pager
            if ((event.getY() <= topDeParteGaleria || moviendoPager) && !moviendoGaleria){
                dispatchPager(event);
            }
        }else{
            // With the bars hidden the gallery is off screen, so every touch goes to the pager.
            dispatchPager(event);
        }

        // Always consumes the event, because the touch layer forwards events itself instead of
        // letting them fall through.
        return true;
    }

    //Para determinar que el cursor de está moviendo en el pager.
    private void dispatchPager(MotionEvent event){
        try {
            switch(event.getActionMasked()){
                case MotionEvent.ACTION_DOWN:
                    Point inicioToque = new Point(Math.round(event.getX()), Math.round(event.getY()));
                    inicioToquePager = inicioToque;

                    moviendoPager = true;

                    pager.dispatchTouchEvent(event);
                    simpleClickDetector.onTouchEvent(event);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    moviendoPager = false;
                    pager.dispatchTouchEvent(event);
                    if(!pagerMovido){
                        simpleClickDetector.onTouchEvent(event);
                    }else{
                        // After a drag the same event object is rewritten to ACTION_CANCEL before
                        // the gesture detector sees it, so a swipe never fires a tap or toggles
                        // the bars. The pager has already received the original ACTION_UP on the
                        // line above, so this order must stay.
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        simpleClickDetector.onTouchEvent(event);
                    }
                    // Reset for the next gesture, whichever branch ran.
                    pagerMovido = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    Point actual = new Point(Math.round(event.getX()), Math.round(event.getY()));
                    // The pager counts as dragged once the finger is more than 10 dp from where it
                    // went down; this is what separates a swipe from a tap in the ACTION_UP
                    // branch.
                    if(Util.distanciaEntrePuntos(inicioToquePager, actual) > Util.dpToPixel(10.0F, this))
                        pagerMovido = true;

                    pager.dispatchTouchEvent(event);
                    break;

                default:
                    pager.dispatchTouchEvent(event);
            }
        } catch (IllegalArgumentException e) {
            // El pager A VECES lanza estas excepciones y NO SE COMO EVITARLO
        }
    }

    //Para determinar que el cursor de está moviendo en la galeria.
    private void dispatchGaleria(MotionEvent event){
        //Indicamos que se esta moviendo la galería
        if(event.getActionMasked() == MotionEvent.ACTION_DOWN)moviendoGaleria = true;
        // Ends the gallery's hold on the gesture, so later touches above the boundary go back to
        // the pager.
        if(event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL)moviendoGaleria = false;
        //Pasamos el evento a la galería
        galeria.dispatchTouchEvent(event);
    }

    private void getSetParams(){
        //Cargamos el parametros,"parametrosGaleria" de su LayoutParams para poder modificar los márgenes
        parametrosGaleria = ((RelativeLayout.LayoutParams) galeria.getLayoutParams());
        //Una vez modificados los cargamos gracias al método setLayoutParams de su View
        galeria.setLayoutParams(parametrosGaleria);
    }

    private void getViews() {
        capaToquesGaleria = (RelativeLayout) findViewById( R.id.capa_toques_galeria );
        capaToquesGaleriaEntera = (RelativeLayout) findViewById(R.id.capa_toques_galeria_entera);
        galeria = (ListViewHorizontal) findViewById( R.id.scroll_galeria );
        barra = (LinearLayout) findViewById( R.id.action_bar );
        menu = (MultipleSlidingPaneLayout) findViewById( R.id.sliding_panels );
        pager = (PagerGaleria) findViewById(R.id.view_pager_galeria);
    }

    private void iniciarElementosGraficos(){
        //Inicializamos la barra teniendo en cuenta el padre si hubiese.
        BarraInicializer.initBarra(barra, menu,
                getResources().getString(R.string.atras), this, getString(R.string.app_name));
        //Esta activity necesita el menu, en una tablet TODAS las activitys lo muestran, el menu ya está inflado tan solo hay que
        //inicializarlo pero como en esta activity no se pueden seleccionar nuevas actividades hay que quitarle la capacidad
        //de seleccionar paneles.
        menu.setNumPanelesDeslizables(0);
        //Iniciamos el menu para poder ver su contenido debajo del deslizante.
        MenuInicializer.initMenu(menu, this);
    }

    //Overrides de la clase.
    @Override
    protected void onResume(){
        super.onResume();
        //El menu se puede haber quedado abierto en una rotacion de pantalla.
        MenuInicializer.cerrarTodaLaConfiguracion(menu);
        setLocale();
    }

    @Override
    public void setLocale(){
        //Cambiamos el idioma en caso de que hiciera falta
        if(TextUtils.equals(idiomaActualActivity, Lang.getLanguage(this))){
            return;
        }
        MenuInicializer.setLocale(menu);
        setBarraLocale();
        if(origen == 0){ //Si nos hemos pulsado una imagen desde una ficha
            recargarImagenes();
        }else{ //Si nos hemos pulsado una imagen desde el mosaico
            recargarAdapters();
        }
        // Stored only after the reload, so if the reload throws it is retried on the next resume.
        idiomaActualActivity = Lang.getLanguage(this);
    }

    private void setBarraLocale(){
        String titulo = getString(R.string.atras);
        BarraInicializer.setLocale(barra, titulo, nombreGaleria);//el boton es el titulo
        MenuInicializer.setLocale(menu);
    }

    @Override
    public void onBackPressed(){
        //Si el botón físico de atrás no se puede controlar actua como al pulsar en el cuadrado de atrás de la barra.
        if(!menu.cerrarPanel()){ //El menu debe estár cerrado
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-selects the current page with a smooth scroll after the configuration change.
        pager.setCurrentItem(pager.getCurrentItem(), true);

        // Landscape always starts with the bars hidden. force is needed because animarBordes
        // otherwise animates only in portrait.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && !bordesOcultos){
            ocultarBordes(true);
        }
    }
}
