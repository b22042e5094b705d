/*
 * Builds the home screen: it loads the top-level categories for the current language from the
 * content provider, fills seven fixed tiles by hard-coded category id, and shows the remaining
 * categories as pages of a ViewPager slider. Taps on tiles, and taps on slider pages that arrive
 * as a local broadcast, go to categoriaPadreClick, which picks the target activity and bar colour;
 * three ids open clickCategoriaEspecial instead. On creation it also runs the first-run dialogs
 * that store content and promotion settings, starts statistics sync, and opens a pending ficha
 * once a sync ends. setLocale rebuilds tiles, slider and menu texts, and depends on init having
 * bound every view first.
 */
package com.fennebex.astorgadecerca.ui.activitys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.fennebex.astorgadecerca.Config;
import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.gcm.GMCUtils;
import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract;
import com.fennebex.astorgadecerca.services.SyncService;
import com.fennebex.astorgadecerca.ui.fragment.FragmentCategoriaPadre;
import com.fennebex.astorgadecerca.ui.lista_categorias_fichas.CategoriasYFichas;
import com.fennebex.astorgadecerca.ui.menu_base.MultipleSlidingPaneLayout;
import com.fennebex.astorgadecerca.ui.scroll_fichas.categorias_padre.CategoriaPadre;
import com.fennebex.astorgadecerca.util.BarraInicializer;
import com.fennebex.astorgadecerca.util.Lang;
import com.fennebex.astorgadecerca.util.MenuInicializer;
import com.fennebex.astorgadecerca.util.Typefaces;
import com.fennebex.astorgadecerca.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * Actividad principal de la aplicación. Donde se muestran las categorías padre en una lista y hay
 * un slider con imagen de fondo que cambia dependiendo de la categoría del slider que se vea.
 * Hay otra barra que tiene otras acciones, como abrir el menú lateral o ver las categorías
 * padre anterior y siguiente.
 */
public class ActivityPrincipal extends AppCompatActivity implements TieneIdioma {

    /**
     * Side menu panel. Its context is used to write settings and apply the language, and
     * onBackPressed closes it before leaving the activity.
     */
    private MultipleSlidingPaneLayout menu;

    /**
     * Seven fixed tiles. setLocale gives tiles 1, 2, 3 and 7 a title, subtitle and click target by
     * category id; tiles 4, 5 and 6 only get a click handler there.
     */
    private View contenedorCategoria1;
    private TextView tituloCategoria1;
    private TextView subtituloCategoria1;

    private View contenedorCategoria2;
    private TextView tituloCategoria2;
    private TextView subtituloCategoria2;

    private View contenedorCategoria3;
    private TextView tituloCategoria3;
    private TextView subtituloCategoria3;

    private View contenedorCategoria4;
    private TextView tituloCategoria4;

    private View contenedorCategoria5;
    private TextView tituloCategoria5;

    private View contenedorCategoria6;
    private TextView tituloCategoria6;

    private View contenedorCategoria7;
    private TextView tituloCategoria7;
    private TextView subtituloCategoria7;

    /**
     * The alpha of these buttons doubles as their enabled state: a click moves the pager only when
     * the alpha is exactly 1, 0.25 marks the first or last page, and 0 hides both when the slider
     * is empty.
     */
    private View botonAnterior;
    private View botonSiguiente;

    private ViewPager viewPager;

    /**
     * Categories with no fixed tile, in query order. It is null until setLocale first runs and is
     * rebuilt on each later call; the page listener and the broadcast receiver both read it.
     */
    private ArrayList<CategoriaPadre> categoriasPadreSlider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        GMCUtils.Register(this);
        super.onCreate(savedInstanceState);
        // Stores this activity in a static field of Config, so code elsewhere can reach the
        // current screen.
        Config.actividadActual = this;

        setContentView(R.layout.activity_principal_nueva);

        // init must run before setListeners and setLocale, because both use the view fields it
        // assigns.
        init();

        setListeners();

        // setLocale runs here and again once the call queued by init on subtitleCategoria7 runs,
        // so the category query is done twice on start.
        setLocale();

        // While the help flag is set, the first-run dialogs decide the settings instead.
        // mostrarDialogoDescargaContenido clears that flag only when getPrimeraVez is true, so
        // later starts take one of the branches below.
        if (Util.getMostrarAyuda(this)) {
            mostrarDialogoDescargaContenido();
        } else if (Util.getComprobarPromocionesCercanas(this)) {
            // Later starts report the position, or stop reporting it, as the user set it.
            CategoriasPadreActivity.startService();
        } else {
            CategoriasPadreActivity.stopService();
        }

        // A "promociones" push asks whether to open the nearby promotions list.
        if (getIntent().getBooleanExtra("notificacionesPromociones", false)) {
            // Accepting opens the filter list with promociones_cercanas set to true; cancelling
            // just closes the dialog.
            new AlertDialog.Builder(this).setMessage(getString(R.string.mensaje_dialogo_promociones))
                    .setPositiveButton(getString(R.string.aceptar), (dialog, id) -> startActivity(new Intent(this, CategoriasFichasFiltroActivity_new.class).putExtra("promociones_cercanas", true)))
                    .setNegativeButton(R.string.cancelar, null).show();
        }

        //Sincronizacion de tipo 6: envía las estadísticas guardadas
        startService(new Intent(this, SyncService.class).putExtra("tipo", 6));

        //Si hay una ficha pendiente de abrir (push), sincroniza y la abre al terminar
        if (Util.getComprobarFichaId(this) != -1) {
            // The dialog cannot be cancelled (the last two arguments are false), so the user waits
            // until the sync end listener dismisses it.
            ProgressDialog espera = ProgressDialog.show(this, null, getString(R.string.sincronizando), false, false);
            startService(new Intent(this, SyncService.class).putExtra("tipo", 1));
            // The listener is set through a static method on SyncService after the type 1 sync has
            // been started. The stored id is read again inside it, and the ficha opens only if the
            // id is still not -1 when the sync ends.
            SyncService.setSyncEndListener(sincronizacion -> {
                espera.dismiss();
                if (Util.getComprobarFichaId(this) != -1) {
                    startActivity(new Intent(this, DetallesFichaActivity.class).putExtra("ficha", Util.getComprobarFichaId(this)));
                    // Reset to -1, so the same ficha is opened only once.
                    Util.setComprobarFichaId(this, -1);
                }
            });
        }
    }

    /**
     * Inicializa todos los componentes de la interfaz.
     */
    private void init() {
        //Register broadcast receiver to receive click events from viewpager
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("CATEGORIA_PADRE_VIEWPAGER_CLICK"));

        // initMenu runs here and again at the end of mostrarDialogoPromociones, which rebuilds the
        // menu after the first-run settings are stored.
        menu = (MultipleSlidingPaneLayout) findViewById(R.id.sliding_panels);
        MenuInicializer.initMenu(menu, this);

        botonAnterior = findViewById(R.id.boton_anterior);
        botonSiguiente = findViewById(R.id.boton_siguiente);

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        contenedorCategoria1 = findViewById(R.id.contenedor_categoria_1);
        tituloCategoria1 = (TextView) findViewById(R.id.titulo_categoria_1);
        subtituloCategoria1 = (TextView) findViewById(R.id.subtitulo_categoria_1);

        contenedorCategoria2 = findViewById(R.id.contenedor_categoria_2);
        tituloCategoria2 = (TextView) findViewById(R.id.titulo_categoria_2);
        subtituloCategoria2 = (TextView) findViewById(R.id.subtitulo_categoria_2);

        contenedorCategoria3 = findViewById(R.id.contenedor_categoria_3);
        tituloCategoria3 = (TextView) findViewById(R.id.titulo_categoria_3);
        subtituloCategoria3 = (TextView) findViewById(R.id.subtitulo_categoria_3);

        contenedorCategoria4 = findViewById(R.id.contenedor_categoria_4);
        tituloCategoria4 = (TextView) findViewById(R.id.titulo_categoria_4);

        tituloCategoria5 = (TextView) findViewById(R.id.titulo_categoria_5);
        contenedorCategoria5 = findViewById(R.id.contenedor_categoria_5);

        contenedorCategoria6 = findViewById(R.id.contenedor_categoria_6);
        tituloCategoria6 = (TextView) findViewById(R.id.titulo_categoria_6);

        contenedorCategoria7 = findViewById(R.id.contenedor_categoria_7);
        tituloCategoria7 = (TextView) findViewById(R.id.titulo_categoria_7);
        subtituloCategoria7 = (TextView) findViewById(R.id.subtitulo_categoria_7);

        // Every title and subtitle gets the same typeface; only tiles 1, 2, 3 and 7 have a
        // subtitle view.
        tituloCategoria1.setTypeface(Typefaces.getHelveticaCnThTypeface());
        subtituloCategoria1.setTypeface(Typefaces.getHelveticaCnThTypeface());

        tituloCategoria2.setTypeface(Typefaces.getHelveticaCnThTypeface());
        subtituloCategoria2.setTypeface(Typefaces.getHelveticaCnThTypeface());

        tituloCategoria3.setTypeface(Typefaces.getHelveticaCnThTypeface());
        subtituloCategoria3.setTypeface(Typefaces.getHelveticaCnThTypeface());

        tituloCategoria4.setTypeface(Typefaces.getHelveticaCnThTypeface());

        tituloCategoria5.setTypeface(Typefaces.getHelveticaCnThTypeface());

        tituloCategoria6.setTypeface(Typefaces.getHelveticaCnThTypeface());

        tituloCategoria7.setTypeface(Typefaces.getHelveticaCnThTypeface());
        subtituloCategoria7.setTypeface(Typefaces.getHelveticaCnThTypeface());

        // post queues setLocale on the UI thread, so it runs after onCreate has returned and after
        // the direct call there.
        subtituloCategoria7.post(this::setLocale);

    }

    /**
     * Establece todos los listeners de los componentes donde son necesarios.
     */
    private void setListeners() {
        // Opens the side menu; onBackPressed closes it again.
        findViewById(R.id.boton_abrir_menu).setOnClickListener((view) -> menu.abrirPanel());

        // A dimmed button ignores taps. For example, on page 0 this button has alpha 0.25, so
        // tapping it does not move the pager.
        botonAnterior.setOnClickListener((View v) -> {
            if (botonAnterior.getAlpha() == 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
            }
        });

        // Same rule as the previous button; on the last page the alpha is 0.25 and the pager stays
        // put.
        botonSiguiente.setOnClickListener((View v) -> {
            if (botonSiguiente.getAlpha() == 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            }
        });

        // onPageSelected dims whichever button would move past an end of the slider and fully
        // shows the other one.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                if (position == 0) {
                    botonAnterior.setAlpha(0.25f);
                    botonSiguiente.setAlpha(1f);
                } else if (position == categoriasPadreSlider.size() - 1) {
                    botonAnterior.setAlpha(1f);
                    botonSiguiente.setAlpha(0.25f);
                } else {
                    botonAnterior.setAlpha(1f);
                    botonSiguiente.setAlpha(1f);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
    }

    /**
     * Método llamado cuando se hace click en una categoría
     *
     * @param categoria en la que se ha hecho click
     */
    private void categoriaPadreClick(CategoriaPadre categoria) {
        // By default the category opens in the filter list; only id -11 replaces the intent with
        // ActivityEventos. The bundle built below goes on whichever intent is chosen.
        Intent i = new Intent(this, CategoriasFichasFiltroActivity_new.class);

        Bundle b = new Bundle();
        b.putInt("categoria_padre", categoria.getId());

        // Each known id sets the static BarraInicializer.color from a colour resource. For an id
        // not listed here, the colour stays at whatever the last assignment left, and that value
        // is passed on.
        switch (categoria.getId()) {
            case -10:
                BarraInicializer.color = getResources().getColor(R.color.barra_comercio);
                break;

            case -11:
                i = new Intent(this, ActivityEventos.class);
                BarraInicializer.color = getResources().getColor(R.color.barra_eventos);
                break;

            case -12:
                BarraInicializer.color = getResources().getColor(R.color.barra_turismo);
                break;

            case -13:
                BarraInicializer.color = getResources().getColor(R.color.barra_gastronomia);
                break;

            case -15:
                BarraInicializer.color = getResources().getColor(R.color.barra_bolsa);
                // Only id -15 adds the opcionBolsa flag to the extras.
                b.putBoolean("opcionBolsa", true);
                break;

            case -16:
                BarraInicializer.color = getResources().getColor(R.color.barra_hosteleria);
                break;
        }

        // The chosen colour is kept in the static field and also passed to the next activity as
        // color_fondo_categoria_padre.
        b.putInt("color_fondo_categoria_padre", BarraInicializer.color);
        i.putExtras(b);
        startActivity(i);
    }

    /**
     * Este broadcast receiver se usa para obtener las pulsaciones del SliderView, lo que
     * hace que se pueda abrir su categoría padre correspondiente
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before setLocale has built the list are ignored. A missing
            // id_padre extra reads as 0, and the id is compared with each slider category, opening
            // the one that matches.
            if (categoriasPadreSlider != null) {
                int idPadre = intent.getIntExtra("id_padre", 0);

                for (int i = 0; i < categoriasPadreSlider.size(); i++) {
                    CategoriaPadre cp = categoriasPadreSlider.get(i);
                    if (idPadre == cp.getId()) {
                        categoriaPadreClick(cp);
                    }
                }

            }
        }
    };

    /**
     * On the first run, it asks whether extra content may download always or only on Wi-Fi, and it
     * clears the help flag. Either answer stores the choice through the menu's context and then
     * moves on to mostrarDialogoPromociones. When getPrimeraVez is false, it shows nothing and
     * leaves the help flag set.
     */
    private void mostrarDialogoDescargaContenido() {

        if (Util.getPrimeraVez(this)) {

            Util.setMostrarAyuda(this, false);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.descripcion_contenido_adicional));

            //SIEMPRE
            builder.setPositiveButton(getString(R.string.siempre), (dialogInterface, i) -> {
                Util.setContenidoAdicionalSiempre(menu.getContext(), true);
                dialogInterface.dismiss();
                mostrarDialogoPromociones();
            });

            //SOLO WIFI
            builder.setNegativeButton(R.string.solo_wifi, (dialogInterface, i) -> {
                Util.setContenidoAdicionalSiempre(menu.getContext(), false);
                dialogInterface.dismiss();
                mostrarDialogoPromociones();
            });


            builder.show();
        }
    }

    /**
     * On the first run, it stores nearby-promotion checking as off. Otherwise it starts or stops
     * the position service to match the stored setting. In both cases the menu is rebuilt
     * afterwards.
     */
    private void mostrarDialogoPromociones() {

        if (Util.getPrimeraVez(this)) {

            Util.setComprobarPromocionesCercanas(menu.getContext(), false);
        } else {
            boolean comprobarPromocionesCercanas = Util.getComprobarPromocionesCercanas(this);

            // Any exception from starting or stopping the service is caught and dropped, so the
            // menu rebuild below still runs.
            try {

                if (comprobarPromocionesCercanas) {
                    CategoriasPadreActivity.startService();
                } else {
                    CategoriasPadreActivity.stopService();
                }
            } catch (Exception e) {
            }
        }

        // Built after the setting is stored, so the menu's switch shows it.
        MenuInicializer.initMenu(menu, this);
    }

    @Override
    protected void onDestroy() {
        // Unregister since the activity is about to be closed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open menu panel; the activity handles back only when cerrarPanel
        // returns false.
        if (!menu.cerrarPanel()) {
            super.onBackPressed();
        }
    }

    @Override
    public void setLocale() {
        // Applies the saved language to the menu's context before querying the categories in that
        // same language.
        String idiomaActual = Lang.getLanguage(this);
        Lang.setLanguage(menu.getContext(), idiomaActual);

        // Fetches the categories whose categoriapadre_id is "0", ordered by prioridad. The
        // projection fixes the indexes read below: 0 is the id, 1 the name, 2 the description, 3
        // the icon URL, 4 the colour id and 5 the cover URL.
        Cursor c = ((AppCompatActivity) ActivityPrincipal.this).getContentResolver().query(AstorgaDeCercaContract.Categorias.buildCategoriaUri(idiomaActual), new String[]{"categoria_id", "nombre", "descripcion", "imagenicono_url", "colorcategoria_id", "imagenportada_url"}, "categoriapadre_id = ?", new String[]{"0"}, "prioridad");
        ArrayList<CategoriaPadre> categoriasPadreTemp = new ArrayList<>();
        if (c != null && c.moveToFirst()) {
            do {
                // Builds each category from columns 0, 1, 3, 2 and 5, in that order, with
                // Color.BLACK as the colour; column 4 is not read.
                categoriasPadreTemp.add(new CategoriaPadre(c.getInt(0), c.getString(1), Color.BLACK, c.getString(3), c.getString(2), c.getString(5)));
            } while (c.moveToNext());
        }
        // Closes the cursor after all rows are copied into categoriasPadreTemp; an empty or null
        // result leaves that list empty.
        if (c != null && !c.isClosed()) c.close();

        // A new list on each call, so repeated setLocale calls rebuild the slider instead of
        // adding to it.
        categoriasPadreSlider = new ArrayList<>();
        for (int i = 0; i < categoriasPadreTemp.size(); i++) {
            CategoriaPadre cp = categoriasPadreTemp.get(i);
            int id = cp.getId();

            // Ids -10, -11, -12 and -13 fill tiles 7, 3, 2 and 1 with title, description and a
            // click target. Ids -97, -98 and -99 only wire tiles 5, 6 and 4 to
            // clickCategoriaEspecial. Any other id becomes a slider page.
            switch (id) {

                case -10:
                    // Tile 7 takes its title from a string resource instead of the category name,
                    // and it is the only subtitle parsed as HTML.
                    tituloCategoria7.setText(getString(R.string.establecimientos).toUpperCase());
                    subtituloCategoria7.setText(Html.fromHtml(cp.getDescripcion()));
                    contenedorCategoria7.setOnClickListener((View v) -> categoriaPadreClick(cp));
                    break;
                case -11:
                    tituloCategoria3.setText(cp.getTitulo().toUpperCase());
                    subtituloCategoria3.setText(cp.getDescripcion());
                    contenedorCategoria3.setOnClickListener((View v) -> categoriaPadreClick(cp));
                    break;
                case -12:
                    tituloCategoria2.setText(cp.getTitulo().toUpperCase());
                    subtituloCategoria2.setText(cp.getDescripcion());
                    contenedorCategoria2.setOnClickListener((View v) -> categoriaPadreClick(cp));
                    break;
                case -13:
                    tituloCategoria1.setText(cp.getTitulo().toUpperCase());
                    subtituloCategoria1.setText(cp.getDescripcion());
                    contenedorCategoria1.setOnClickListener((View v) -> categoriaPadreClick(cp));
                    break;
                case -97:
                    // The int id widens to the long parameter of clickCategoriaEspecial.
                    contenedorCategoria5.setOnClickListener((View v) -> clickCategoriaEspecial(id));
                    break;
                case -98:
                    contenedorCategoria6.setOnClickListener((View v) -> clickCategoriaEspecial(id));
                    break;
                case -99:
                    contenedorCategoria4.setOnClickListener((View v) -> clickCategoriaEspecial(id));
                    break;
                default:
                    categoriasPadreSlider.add(cp);
                    break;
            }
        }

        // The offscreen limit equals the page count, so every page stays loaded; for example, 5
        // pages keep 5 neighbours on each side. With no pages, no adapter is set and both buttons
        // get alpha 0, which also blocks their clicks.
        if (categoriasPadreSlider.size() > 0) {
            CategoriasPadrePageAdapter adapterPageAdapter = new CategoriasPadrePageAdapter(getSupportFragmentManager(), categoriasPadreSlider);
            viewPager.setOffscreenPageLimit(categoriasPadreSlider.size());
            viewPager.setAdapter(adapterPageAdapter);

        } else {
            botonSiguiente.setAlpha(0f);
            botonAnterior.setAlpha(0f);
        }

        // Refreshes the menu's texts for the language applied above.
        MenuInicializer.setLocale(menu);
    }

    /**
     * Clase mediante la cual se gestionan los fragmentos de categorías padre en el slider.
     */
    private class CategoriasPadrePageAdapter extends FragmentStatePagerAdapter {

        /**
         * The same list object as categoriasPadreSlider, passed in by setLocale.
         */
        private ArrayList<CategoriaPadre> categoriasPadre;

        public CategoriasPadrePageAdapter(FragmentManager fm, ArrayList<CategoriaPadre> categoriasPadre) {
            super(fm);
            this.categoriasPadre = categoriasPadre;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is a new fragment whose arguments carry the category id under id_padre
            // (the same key the broadcast receiver reads), plus the background image, the icon and
            // the upper-cased title.
            FragmentCategoriaPadre fragmentCategoriaPadre = new FragmentCategoriaPadre();

            Bundle bundle = new Bundle();
            bundle.putInt("id_padre", categoriasPadre.get(position).getId());
            bundle.putString("imagen_fondo", categoriasPadre.get(position).getImagenFondo());
            bundle.putString("icono", categoriasPadre.get(position).getIcono());
            bundle.putString("titulo", categoriasPadre.get(position).getTitulo().toUpperCase());

            fragmentCategoriaPadre.setArguments(bundle);

            return fragmentCategoriaPadre;
        }

        @Override
        public int getCount() {
            // The page count follows the list size, which onPageSelected also uses to find the
            // last page.
            return categoriasPadre.size();
        }

    }

    /**
     * Carga las fichas de una categoría especial y abre el detalle de la primera según su versión.
     */
    private void clickCategoriaEspecial(long idCategoria) {
        // Queries the items under this category for the current language and the current date, by
        // prioridad descending and then nombre ascending.
        Cursor fichasCursor = getContentResolver().query(AstorgaDeCercaContract.Items.buildItemsConPadreUri(Lang.getLanguage(this), String.valueOf(idCategoria), Util.getFechaActualEnString()), null, null, null, "prioridad DESC,nombre ASC");
        ArrayList<CategoriasYFichas> fichas = new ArrayList<>();

        if (fichasCursor.moveToFirst()) {
            do {
                // Rows whose column 2 holds "detalle" are skipped and never become fichas.
                if (!fichasCursor.getString(2).equals("detalle")) {
                    CategoriasYFichas ficha = new CategoriasYFichas(fichasCursor.getInt(0));

                    String[] camposDetalles = {"ficha_detalle_id", "tipo", "nombre"};

                    // Reads this ficha's detail rows in the current language to find out whether
                    // it is featured for this category.
                    Cursor detallesCursor = getContentResolver().query(AstorgaDeCercaContract.FichasDetalles.buildFichasDetallesDeFichaIdioma(ficha.getId(), Lang.getLanguage(this)), camposDetalles, null, null, null);

                    if (detallesCursor.moveToFirst()) {

                        do {
                            // A ficha is featured when a detail's tipo, trimmed and in any case,
                            // is "destacada" and its nombre parses to the category id; for
                            // example, a nombre of "-97" matches category -97. Because of &&,
                            // nombre is parsed only when the tipo matches.
                            if (detallesCursor.getString(detallesCursor.getColumnIndex("tipo")).toLowerCase().trim().equals("destacada") && idCategoria == Integer.parseInt(detallesCursor.getString(detallesCursor.getColumnIndex("nombre")))) {
                                ficha.setDestacado(true);
                                break;
                            }

                        } while (detallesCursor.moveToNext());
                    }
                    detallesCursor.close();

                    // The version is read by position (column 19) and later decides which ficha
                    // opens.
                    ficha.setVersion(fichasCursor.getString(19));

                    ficha.setDescripcion(fichasCursor.getString(fichasCursor.getColumnIndex("descripcion")));
                    ficha.setDescripcionCorta(fichasCursor.getString(fichasCursor.getColumnIndex("descripcioncorta")));
                    ficha.setTitulo(fichasCursor.getString(fichasCursor.getColumnIndex("nombre")));
                    ficha.setTipo(fichasCursor.getString(fichasCursor.getColumnIndex("tipo")));

                    ficha.setIcono(fichasCursor.getString(fichasCursor.getColumnIndex("imagen_id")));

                    // Compares the text with "0": "1" gives favourite, and "0" does not.
                    ficha.setEsFavorito(fichasCursor.getString(fichasCursor.getColumnIndex("favorito")).compareTo("0") > 0);

                    ficha.setTelefono(fichasCursor.getString(fichasCursor.getColumnIndex("telefono")));

                    ficha.setPrioridad(fichasCursor.getInt(fichasCursor.getColumnIndex("prioridad")));

                    ficha.setHoraIni(fichasCursor.getString(fichasCursor.getColumnIndex("horainicio")));
                    ficha.setHoraFin(fichasCursor.getString(fichasCursor.getColumnIndex("horafin")));

                    // The coordinates are stored only when both latitud and longitud are non-null
                    // and non-empty; otherwise neither is set.
                    if (fichasCursor.getString(fichasCursor.getColumnIndex("latitud")) != null && fichasCursor.getString(fichasCursor.getColumnIndex("longitud")) != null && fichasCursor.getString(fichasCursor.getColumnIndex("latitud")).length() > 0 && fichasCursor.getString(fichasCursor.getColumnIndex("longitud")).length() > 0) {
                        ficha.setLatitud(fichasCursor.getString(fichasCursor.getColumnIndex("latitud")));
                        ficha.setLongitud(fichasCursor.getString(fichasCursor.getColumnIndex("longitud")));
                    }
                    ficha.setPadreEventos(true);

                    ficha.setImagenPath(fichasCursor.getString(fichasCursor.getColumnIndex("portada_url")));

                    // Entities and keywords are stored as one string separated by the character
                    // U+2302. A null keywords column leaves an empty array, while entidades is
                    // split without a null check.
                    String[] entidades = fichasCursor.getString(fichasCursor.getColumnIndex("entidades")).split("\u2302");
                    String[] keywords = {};

                    if (fichasCursor.getString(fichasCursor.getColumnIndex("keywords")) != null) {
                        keywords = fichasCursor.getString(fichasCursor.getColumnIndex("keywords")).split("\u2302");
                    }

                    for (int i = 0; i < entidades.length; i++) {
                        entidades[i] = entidades[i];
                    }
                    ficha.setEntidades(entidades);

                    for (int i = 0; i < keywords.length; i++) {
                        keywords[i] = keywords[i];
                    }
                    ficha.setKeywords(keywords);

                    // Rows whose start date equals the sentinel string are left without start
                    // fields. Otherwise the year-month-day text is split on "-", and the month
                    // number chooses a localised month name.
                    if (fichasCursor.getString(fichasCursor.getColumnIndex("fechainicio")).compareToIgnoreCase("1900-01-01") != 0) {
                        String fechaIni[] = fichasCursor.getString(fichasCursor.getColumnIndex("fechainicio")).split("-");
                        Calendar time = Calendar.getInstance();
                        time.set(Calendar.YEAR, Integer.parseInt(fechaIni[0]));
                        // Calendar.MONTH empieza en 0
                        time.set(Calendar.MONTH, Integer.parseInt(fechaIni[1]) - 1);
                        time.set(Calendar.DAY_OF_MONTH, Integer.parseInt(fechaIni[2]));
                        ficha.setAnioIni(String.valueOf(time.get(Calendar.YEAR)));

                        String mes = "";
                        switch (Integer.parseInt(fechaIni[1])) {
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
                        ficha.setMesIni(mes);
                        // The day is padded to two digits: a part of "7" or "07" parses to 7 and
                        // is stored as "07", while "15" is kept as it is.
                        int diaint = Integer.parseInt(fechaIni[2]);
                        String dia = "";
                        if (diaint < 10) {
                            dia = "0" + Integer.parseInt(fechaIni[2]);
                        } else {
                            dia = fechaIni[2];
                        }
                        ficha.setDiaIni(dia);
                    }
                    if (fichasCursor.getString(fichasCursor.getColumnIndex("fechafin")).compareToIgnoreCase("1900-01-01") != 0) {
                        String[] fechaFin = fichasCursor.getString(fichasCursor.getColumnIndex("fechafin")).split("-");
                        Calendar time = Calendar.getInstance();
                        time.set(Calendar.YEAR, Integer.parseInt(fechaFin[0]));
                        // Calendar.MONTH empieza en 0
                        time.set(Calendar.MONTH, Integer.parseInt(fechaFin[1]) - 1);
                        time.set(Calendar.DAY_OF_MONTH, Integer.parseInt(fechaFin[2]));

                        // The three parts are joined as text before parsing, so zero-padded parts
                        // give a yyyymmdd integer, such as year, then "03", then "07".
                        ficha.setFechaCompletaFin(Integer.parseInt(fechaFin[0] + fechaFin[1] + fechaFin[2]));
                        ficha.setAnioFin(String.valueOf(time.get(Calendar.YEAR)));
                        // Unlike the start date, the end month comes from Util.getMesEnTexto, and
                        // the day comes from Calendar without padding; for example, day 7 becomes
                        // "7".
                        ficha.setMesFin(Util.getMesEnTexto(this, Integer.parseInt(fechaFin[1])));
                        ficha.setDiaFin(String.valueOf(time.get(Calendar.DAY_OF_MONTH)));
                    }
                    // Applies to fichas whose tipo equals the localised evento string (ignoring
                    // case), and to all fichas of category -11. Order 3 is used when the full
                    // start and end values differ, and order 1 when they are equal.
                    if (ficha.getTipo() != null && (ficha.getTipo().toLowerCase().equals(getString(R.string.evento).toLowerCase()) || idCategoria == -11)) {
                        if (ficha.getFechaCompletaFin() != ficha.getFechaCompletaIni()) {
                            ficha.setOrdenacionEnLista(3);
                        } else {
                            ficha.setOrdenacionEnLista(1);
                        }
                    }

                    // A ficha is dropped when its id matches the one added just before it, so
                    // consecutive rows with the same id count once; repeats that are not adjacent
                    // are kept.
                    if (fichas.size() > 0) {
                        if (fichas.get(fichas.size() - 1).getId() != ficha.getId()) {
                            fichas.add(ficha);
                        }
                    } else {
                        fichas.add(ficha);
                    }
                }

            } while (fichasCursor.moveToNext());

            if (fichas.size() > 0) {
                // Sorts by version string in ascending text order, so "10" comes before "9", and
                // then opens the first ficha.
                Collections.sort(fichas, (CategoriasYFichas ficha1, CategoriasYFichas ficha2) -> ficha1.getVersion().compareTo(ficha2.getVersion()));
                CategoriasYFichas item = fichas.get(0);

                if (item != null) {
                    Intent i = new Intent(this, DetallesFichaActivity.class);

                    Bundle b = new Bundle();
                    b.putInt("ficha", item.getId());
                    // categoria_padre_padre is added for any id other than -1; tiles 4, 5 and 6
                    // pass -99, -97 and -98, so they always add it.
                    if (idCategoria != -1) {
                        b.putInt("categoria_padre_padre", (int) idCategoria);
                    }
                    i.putExtras(b);
                    startActivity(i);
                }
            }
        }
        // Closes the item cursor whether or not any rows were read.
        fichasCursor.close();
    }
}
