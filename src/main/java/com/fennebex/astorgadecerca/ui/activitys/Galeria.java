package com.fennebex.astorgadecerca.ui.activitys;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.fennebex.astorgadecerca.Config;
import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract;
import com.fennebex.astorgadecerca.adapters.galeria.GaleriaAdapter;
import com.fennebex.astorgadecerca.ui.list_horizontal_galeria.ListViewHorizontal;
import com.fennebex.astorgadecerca.ui.menu_base.MultipleSlidingPaneLayout;
import com.fennebex.astorgadecerca.adapters.galeriaJHS.PageAdapter;
import com.fennebex.astorgadecerca.util.BarraInicializer;
import com.fennebex.astorgadecerca.util.Lang;
import com.fennebex.astorgadecerca.util.MediaManager;
import com.fennebex.astorgadecerca.util.MenuInicializer;

import java.util.ArrayList;

/**
 * Image gallery: a horizontal thumbnail list and a ViewPager share one list of URLs, so index N is
 * the same image in both.
 */
public class Galeria extends FragmentActivity implements TieneIdioma {
    public static final String ID_GALERIA_TAG = "id_galeria";
    public static final String ID_FICHA_ATRAS_TAG = "id_ficha_atras";
    int idGaleria;
    private int idFichaAtras;

    ArrayList<String> objetosLista;
    private ListViewHorizontal imagenesMini;

    private ViewPager imagenes;

    private String idiomaActualActivity="";

    private LinearLayout barra;
    private MultipleSlidingPaneLayout menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaManager.liberarEspacio(Long.MAX_VALUE);
        setContentView(R.layout.galeria);
        // Holds the image URLs in "orden" order, shared by both adapters.
        objetosLista = new ArrayList<>();    //array con los nombres de las imagenes

        getViews();
        // Order matters: getDatosBundle must run before initViews, which queries with idGaleria.
        getDatosBundle();
        initViews();
        Config.actividadActual = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MenuInicializer.cerrarTodaLaConfiguracion(menu); //Encogemos el menu
        setLocale();
    }

    private void getViews() {
        imagenesMini        = (ListViewHorizontal)       findViewById(R.id.lista_horizontal_galeria);
        imagenes            = (ViewPager)                findViewById(R.id.view_pager_galeria);
        menu                = (MultipleSlidingPaneLayout) findViewById(R.id.sliding_panels);
        barra               = (LinearLayout)             findViewById(R.id.action_bar);
    }

    private void initViews() {
        //Obtenemos los nombres de imagenes

        Cursor cur = getContentResolver().query(AstorgaDeCercaContract.Media.buildMediaGaleriaImagenUri(""+idGaleria), new String[]{"url"}, null, null, "orden");

        // An empty gallery leaves the list empty, and both adapters get zero items.
        if (cur.moveToFirst()) {
            do {
                objetosLista.add(cur.getString(0));

            } while (cur.moveToNext());
        }
        cur.close();

        //Lista horizontal con miniaturas
        GaleriaAdapter madapterListaI = new GaleriaAdapter(this, 0, objetosLista);
        imagenesMini.setAdapter(madapterListaI);
        imagenesMini.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            // Tapping a thumbnail moves the pager to the same index with a smooth scroll.
            imagenes.setCurrentItem(position,true);
        });
        //Cargamos la pageadapter para los fragments y lo asociamos con el viewpager
        PageAdapter pageAdapter=new PageAdapter(getSupportFragmentManager(),objetosLista,(com.fennebex.astorgadecerca.adapters.galeriaJHS.PagerGaleria) imagenes);
        imagenes.setAdapter(pageAdapter);

        imagenes.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pos) {
                //El tamaño de la miniatura
                float tamanoScroll = getResources().getDimension(R.dimen.tamano_imagen_mini_galeria);
                // This centres the selected thumbnail in the list. With a 100 px thumbnail, pos 3
                // and a 400 px list: 300 - 200 + 50 = 150, which puts thumbnail 3's centre (350)
                // at the middle of the view.
                float centradoSuave = pos*tamanoScroll;

                //Obtenemos el ancho de la lista
                int anchoLista = imagenesMini.getWidth();

                //Hacemos que se quede centrado
                centradoSuave -= (anchoLista/2);
                //Que tenga en cuenta el ancho de la imagen central
                centradoSuave += tamanoScroll/2;

                //Hacemos el scroll
                imagenesMini.scrollTo(Math.round(centradoSuave));
            }
        });
        MenuInicializer.initMenu(menu, this);
        BarraInicializer.initBarra(barra, menu, " ", this, " ");
    }

    private void getDatosBundle() {
        //Obtenemos los datos del bundle
        Bundle ext = getIntent().getExtras();
        // A missing extra leaves -1.
        this.idGaleria= ext.getInt(ID_GALERIA_TAG,-1);
        this.idFichaAtras = ext.getInt(ID_FICHA_ATRAS_TAG,-1);
    }

    //Este metodo obtiene el titulo de galeria en el idioma actual de la galeria y marca el idioma actual para futuras comporbaciones
    @Override
    public void setLocale() {
        //Comprobamos si ya se ha actualizado el idioma actual si es así el idioma no a cambiado
        if(idiomaActualActivity.equals(Lang.getLanguage(this)))
            //Si el idioma coincide no se actualizan las views
            return;

        //Obtenemos el titulo de la galeria
        Cursor cursor= this.getContentResolver().query(AstorgaDeCercaContract.Galerias.buildGaleriaPorIdIdioma(idGaleria,Lang.getLanguage(this)),new String[]{"nombre"},null,null,null);
        // titulo stays null when the gallery has no row for the current language.
        String titulo = null;
        if (cursor.moveToFirst()) {
            titulo = cursor.getString(0);
        }
        cursor.close();

        //Obtenemos el texto del boton atrás
        String btnAtras = getString(R.string.atras);
        // BarraInicializer receives the real title here, replacing the placeholder set in
        // initViews.
        BarraInicializer.setLocale(barra, btnAtras, titulo);
        MenuInicializer.setLocale(menu);

        //Guardamos el idioma actual
        idiomaActualActivity = Lang.getLanguage(this);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open panel, and leaves the gallery only when none was open.
        if(!menu.cerrarPanel())
            super.onBackPressed();
    }
}
