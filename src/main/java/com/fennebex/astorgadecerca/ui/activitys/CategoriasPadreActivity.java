/*
 * Shows the app's top-level categories as cards in a ScrollFichas and opens
 * CategoriasFichasFiltroActivity_new for the tapped one, setting the shared bar colour first.
 * onCreate registers for GCM when Play Services is available and shows the welcome,
 * content-download and promotions dialogs in a chain on first use, or applies the saved
 * nearby-promotions setting directly. It then starts SyncService syncs, and when a ficha id is
 * pending it opens that ficha once the sync ends. setLocale rebuilds the card list in the current
 * language and shows category -15 only while one of its fichas is within its date range. The
 * static startService and stopService methods share one ComprobarCoordenadas instance across
 * calls.
 */
package com.fennebex.astorgadecerca.ui.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennebex.astorgadecerca.Config;
import com.fennebex.astorgadecerca.Localizacion.ComprobarCoordenadas;
import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.gcm.GMCUtils;
import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract;
import com.fennebex.astorgadecerca.services.SyncService;
import com.fennebex.astorgadecerca.ui.lista_categorias_fichas.CategoriasYFichas;
import com.fennebex.astorgadecerca.ui.menu_base.MultipleSlidingPaneLayout;
import com.fennebex.astorgadecerca.ui.scroll_fichas.categorias_padre.AdapterCategoriasPadre;
import com.fennebex.astorgadecerca.ui.scroll_fichas.categorias_padre.CategoriaPadre;
import com.fennebex.astorgadecerca.ui.scroll_fichas_base.FichaBase;
import com.fennebex.astorgadecerca.ui.scroll_fichas_base.FichaClickListener;
import com.fennebex.astorgadecerca.ui.scroll_fichas_base.ScrollFichas;
import com.fennebex.astorgadecerca.util.BarraInicializer;
import com.fennebex.astorgadecerca.util.DialogBienvenida;
import com.fennebex.astorgadecerca.util.Lang;
import com.fennebex.astorgadecerca.util.MediaManager;
import com.fennebex.astorgadecerca.util.MenuInicializer;
import com.fennebex.astorgadecerca.util.PlayServicesUtils;
import com.fennebex.astorgadecerca.util.Typefaces;
import com.fennebex.astorgadecerca.util.Util;

import java.util.ArrayList;
import java.util.Calendar;

public class CategoriasPadreActivity extends Activity implements TieneIdioma {

    /**
     * Sliding side panels; onBackPressed asks them to close before leaving the screen.
     */
    private MultipleSlidingPaneLayout menu;
    /**
     * Card scroller whose adapter data list is rebuilt by setLocale; click positions index into
     * that list.
     */
    private ScrollFichas scrollCategorias;
    /**
     * Language code last applied by setLocale.
     */
    private String idiomaActualActivity = "";
    private boolean sincronizando = false;
    /**
     * linearSinc is the "syncing" banner, shown or hidden from SyncService.sincronizando and
     * hidden when a sync ends.
     */
    private LinearLayout linearSinc, barra;
    private TextView txtSinc;

    /**
     * Static, so the static startService and stopService calls reach the same instance whatever
     * activity object made the call.
     */
    private static ComprobarCoordenadas fetchCordinates;
    /**
     * stopService sets this reference to null.
     */
    public static Intent locatorService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Global tap gate. The card listener clears it on a tap and onResume sets it again, so
        // fast repeated taps start only one activity.
        Config.puedeClick = true;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_principal);
        // Captured by the lambdas and listeners below, which need the activity itself rather than
        // the anonymous class.
        final CategoriasPadreActivity thisActivity = this;

        linearSinc = (LinearLayout) findViewById(R.id.linear_sincronizando);
        txtSinc = (TextView) findViewById(R.id.txt_sincronizando);
        txtSinc.setTypeface(Typefaces.getNormalTypeface());

        // GCM registration is only attempted when the Play Services check returns true.
        if (PlayServicesUtils.checkGooglePlaySevices(this)) {
            //Register in the GCM
            GMCUtils.Register(this);
        }

        scrollCategorias = (ScrollFichas) findViewById(R.id.scroll);
        menu = (MultipleSlidingPaneLayout) findViewById(R.id.sliding_panels);
        // The menu must be initialised before initBarra, which receives it.
        MenuInicializer.initMenu(menu, this);
        scrollCategorias.setDuracionAnim(0.3f);

        //-----------Barra

        barra = (LinearLayout) findViewById(R.id.action_bar);

        //Color de la barra en esta pantalla
        BarraInicializer.color = getResources().getColor(R.color.morado_claro);
        BarraInicializer.initBarra(barra, menu, null, this, null);

        //----------Listener del Scroll de Categorias-----//
        scrollCategorias = ((ScrollFichas) findViewById(R.id.scroll));
        scrollCategorias.setFichaClickListener(new FichaClickListener() {

            @Override
            public void fichaSeleccionada(int posicion, FichaBase ficha) {
                if (Config.puedeClick) {
                    Config.puedeClick = false;
                    // posicion indexes the adapter's data list, which holds the CategoriaPadre
                    // items built in setLocale in "prioridad" order.
                    CategoriaPadre categoriaActual = (CategoriaPadre) ((AdapterCategoriasPadre) scrollCategorias.getAdapter()).getDatos().get(posicion);
                    Intent intent = new Intent(CategoriasPadreActivity.this, CategoriasFichasFiltroActivity_new.class);
                    Bundle bundle = new Bundle();
                    // The receiving activity reads the parent category id from the
                    // "categoria_padre" key.
                    bundle.putInt("categoria_padre", categoriaActual.getId());
                    // The shared bar colour is set before startActivity so the next screen's bar
                    // uses the category colour. Ids not listed keep the colour already set.
                    switch (categoriaActual.getId()){
                        //Turismo
                        case -12:BarraInicializer.color = getResources().getColor(R.color.barra_turismo);
                            break;
                        //Gastronomia
                        case -13:BarraInicializer.color = getResources().getColor(R.color.barra_gastronomia);
                            break;
                        //Hosteleria
                        case -16:BarraInicializer.color = getResources().getColor(R.color.barra_hosteleria);
                            break;
                        //Eventos
                        case -11:BarraInicializer.color = getResources().getColor(R.color.barra_eventos);
                            break;
                        //Comercio
                        case -10:BarraInicializer.color = getResources().getColor(R.color.barra_comercio);
                            break;
                        //Bolsa
                        case -15:BarraInicializer.color = getResources().getColor(R.color.barra_bolsa);
                            // Only category -15 adds the "opcionBolsa" flag to the extras.
                            bundle.putBoolean("opcionBolsa", true);
                            break;
                        //Promociones
                        case -14:BarraInicializer.color = getResources().getColor(R.color.barra_promociones);
                            break;
                    }
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        //-----------\Listener

        SyncService.setSyncEndListener(sincronizacion -> {
            // Rebuilds the cards once a sync finishes, so synced categories and the date check for
            // -15 show without leaving the screen.
            thisActivity.setLocale();
            linearSinc.setVisibility(View.GONE);
        });

        //------------Miramos el estado de la sincronizacion
        Config.actividadActual = this;
        // The banner starts in the state SyncService reports at creation time.
        if (SyncService.sincronizando) {
            linearSinc.setVisibility(View.VISIBLE);
        } else {
            linearSinc.setVisibility(View.GONE);
        }
        // When help is to be shown, the welcome dialog drives the first-use dialogs. Otherwise the
        // saved promotions setting is applied at once.
        if (Util.getMostrarAyuda(thisActivity)) {
            final DialogBienvenida b = new DialogBienvenida(thisActivity);
            b.setOnClickEntendido(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    b.dismiss();
                    // If the intent carries no extras, getExtras returns null and the call on it
                    // throws. The catch swallows that, and the download dialog has already been
                    // shown by then.
                    try {
                        mostrarDialogoDescargaContenido();
                        Bundle extras = getIntent().getExtras();
                        // A launch with "notificacionesPromociones" set offers to open the filter
                        // screen for nearby promotions.
                        if (extras.getBoolean("notificacionesPromociones", false)) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(Config.actividadActual);
                            alert.setMessage(Config.actividadActual.getString(R.string.mensaje_dialogo_promociones));
                            alert.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(CategoriasPadreActivity.this.menu.getContext(), CategoriasFichasFiltroActivity_new.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("promociones_cercanas", true);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            });
                            alert.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alert.show();
                        }
                    } catch (Exception e) {

                    }
                    // Runs after the try whatever happened inside it. The "entendido" button turns
                    // the welcome help off.
                    Util.setMostrarAyuda(Config.actividadActual, false);
                }
            });
            b.setOnClickCerrar(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    b.dismiss();
                    try {
                        mostrarDialogoDescargaContenido();
                        Bundle extras = getIntent().getExtras();
                        if (extras.getBoolean("notificacionesPromociones", false)) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(Config.actividadActual);
                            alert.setMessage(Config.actividadActual.getString(R.string.mensaje_dialogo_promociones));
                            alert.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(CategoriasPadreActivity.this.menu.getContext(), CategoriasFichasFiltroActivity_new.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("promociones_cercanas", true);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            });
                            alert.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alert.show();
                        }
                    } catch (Exception e) {

                    }
                    // The close button keeps the help flag true, so the welcome dialog appears
                    // again on the next creation.
                    Util.setMostrarAyuda(Config.actividadActual, true);
                }
            });
            b.show();
        } else {
            // Starts or cancels the coordinate checker from the stored preference, without asking.
            if (Util.getComprobarPromocionesCercanas(this)) {
                startService();
            } else {
                stopService();
            }
            try {
                Bundle extras = getIntent().getExtras();
                if (extras.getBoolean("notificacionesPromociones", false)) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(Config.actividadActual);
                    alert.setMessage(Config.actividadActual.getString(R.string.mensaje_dialogo_promociones));
                    alert.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            dialog.dismiss();
                            Intent intent = new Intent(CategoriasPadreActivity.this.menu.getContext(), CategoriasFichasFiltroActivity_new.class);
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("promociones_cercanas", true);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                    alert.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert.show();
                }
            } catch (Exception e) {

            }
        }

        //Sincronizacion de tipo 6
        Intent servicio = new Intent(this, SyncService.class);
        // A type 6 sync is requested on every creation, in either branch above.
        Bundle extras = new Bundle();
        extras.putInt("tipo", 6);
        servicio.putExtras(extras);
        startService(servicio);

        //Si hay una ficha pendiente de abrir, sincroniza y la abre al terminar
        if (Util.getComprobarFichaId(Config.actividadActual) != -1) {
            // Not cancellable, so only the sync-end listener below dismisses it.
            final ProgressDialog espera = new ProgressDialog(CategoriasPadreActivity.this);
            espera.setMessage(getString(R.string.sincronizando));
            espera.setCancelable(false);
            runOnUiThread(espera::show);

            //Sincronizacion de tipo 1
            Intent servicio1 = new Intent(this, SyncService.class);
            Bundle extras1 = new Bundle();
            extras1.putInt("tipo", 1);
            servicio1.putExtras(extras1);
            // A type 1 sync is requested only while a ficha is pending.
            startService(servicio1);

            SyncService.setSyncEndListener(sincronizacion -> {
                // The wait dialog cannot be cancelled, so it is dismissed here when the sync ends.
                espera.dismiss();
                linearSinc.setVisibility(View.GONE);
                // The id is read again when the sync ends because it may have changed in the
                // meantime.
                if (Util.getComprobarFichaId(Config.actividadActual) != -1) {
                    Log.e("Notificaciones", "mando a fichas detalles");
                    Intent intent = new Intent(thisActivity, DetallesFichaActivity.class);
                    Bundle extrasFicha = new Bundle();
                    extrasFicha.putInt("ficha", Util.getComprobarFichaId(Config.actividadActual));
                    intent.putExtras(extrasFicha);
                    // The stored id is reset to -1 before starting the detail screen, so a later
                    // sync end does not open the same ficha again.
                    Util.setComprobarFichaId(Config.actividadActual, -1);
                    startActivity(intent);
                    linearSinc.setVisibility(View.GONE);
                }
            });
        }
    }

    private void mostrarDialogoDescargaContenido() {
        // Only shown on first use. Either answer saves the download preference and then chains to
        // the promotions dialog; otherwise it goes straight to the promotions step.
        if (Util.getPrimeraVez(Config.actividadActual)) {
            // Uses Config.actividadActual as the dialog context. onCreate sets it to this
            // activity.
            AlertDialog.Builder alert = new AlertDialog.Builder(Config.actividadActual);
            alert.setMessage(Config.actividadActual.getString(R.string.descripcion_contenido_adicional));
            alert.setPositiveButton(getString(R.string.siempre), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int id) {
                    // "Siempre" stores true and "solo wifi" stores false for extra-content
                    // downloads.
                    Util.setContenidoAdicionalSiempre(CategoriasPadreActivity.this.menu.getContext(), true);
                    dialog.dismiss();
                    mostrarDialogoPromociones();
                }
            });
            alert.setNegativeButton(R.string.solo_wifi, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Util.setContenidoAdicionalSiempre(CategoriasPadreActivity.this.menu.getContext(), false);
                    dialog.dismiss();
                    mostrarDialogoPromociones();
                }
            });
            alert.show();
        } else {
            mostrarDialogoPromociones();
        }
    }

    /**
     * Same first-use check as the download dialog. On first use the user's choice is saved and
     * then applied. Otherwise the saved choice is applied at once.
     */
    private void mostrarDialogoPromociones() {
        if (Util.getPrimeraVez(Config.actividadActual)) {
            AlertDialog.Builder alert = new AlertDialog.Builder(Config.actividadActual);
            alert.setMessage(Config.actividadActual.getString(R.string.promociones_cercanas) + "\n" + Config.actividadActual.getString(R.string.texto_promociones_descripcion));
            alert.setPositiveButton(getString(R.string.activar), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int id) {
                    Util.setComprobarPromocionesCercanas(CategoriasPadreActivity.this.menu.getContext(), true);
                    dialog.dismiss();
                    // Reads back the value just saved, so the service matches the stored
                    // preference.
                    boolean comprobarPromocionesCercanas = Util.getComprobarPromocionesCercanas(Config.actividadActual);
                    try {
                        if (comprobarPromocionesCercanas) {
                            startService();
                        } else {
                            stopService();
                        }
                    } catch (Exception e) {
                    }
                }
            });
            alert.setNegativeButton(R.string.desactivar, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Util.setComprobarPromocionesCercanas(CategoriasPadreActivity.this.menu.getContext(), false);
                    dialog.dismiss();
                    boolean comprobarPromocionesCercanas = Util.getComprobarPromocionesCercanas(Config.actividadActual);
                    try {
                        if (comprobarPromocionesCercanas) {
                            startService();
                        } else {
                            stopService();
                        }
                    } catch (Exception e) {
                    }
                }
            });
            alert.show();
        } else {
            // Not the first use: apply the stored setting with no dialog.
            boolean comprobarPromocionesCercanas = Util.getComprobarPromocionesCercanas(Config.actividadActual);
            try {
                if (comprobarPromocionesCercanas) {
                    startService();
                } else {
                    stopService();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Drops the locatorService reference and cancels the current ComprobarCoordenadas. Returns
     * false if anything throws, for example when fetchCordinates is still null because
     * startService has not run yet.
     */
    public static boolean stopService() {
        try {
            if (locatorService != null) {
                locatorService = null;
            }

            fetchCordinates.cancelar();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Each call cancels a running ComprobarCoordenadas first, so only one listener sends positions.
     */
    public static boolean startService() {
        // The value returned by stopService is ignored, so a failed cancel does not stop a new
        // checker from starting.
        stopService();
        try {
            // A new instance is made on every start and kept in the static field so a later
            // stopService can cancel it.
            fetchCordinates = new ComprobarCoordenadas();
            fetchCordinates.execute();

            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    protected void onResume() {
        // Allows card taps again after coming back from the screen a tap opened.
        Config.puedeClick = true;
        MediaManager.liberarEspacio(Long.MAX_VALUE);
        MenuInicializer.cerrarTodaLaConfiguracion(menu);
        // Rebuilds the cards and the menu and bar texts, so a language change made elsewhere shows
        // on return.
        setLocale();
        // The sync banner follows SyncService.sincronizando again when coming back to this screen.
        if (SyncService.sincronizando) {
            linearSinc.setVisibility(View.VISIBLE);
        } else {
            linearSinc.setVisibility(View.GONE);
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // The back key first closes an open panel. It leaves the activity only when cerrarPanel
        // returns false.
        if (!menu.cerrarPanel()) {
            super.onBackPressed();
        }
    }

    //Cargamos los datos del idioma del menu
    @Override
    public void setLocale() {
        // Column order matters: index 0 is the id, 2 the start date and 3 the end date, read as
        // "yyyy-mm-dd" strings.
        String[] projection = {"fichas.ficha_id", "fichas.nombre", "fichas.fechainicio", "fichas.fechafin"};
        // Only the fichas of category -15 in the current language are loaded, to decide whether
        // that category is visible.
        Cursor cursor = getContentResolver().query(AstorgaDeCercaContract.Fichas.buildFichaEnCategoria("-15", Lang.getLanguage(this)),
                projection, null, null, null);
        //La categoria -15 solo se muestra si alguna de sus fichas esta vigente hoy
        boolean puedeVerCategoriaRara = false;
        // With no rows the flag stays false and category -15 is left out.
        if (cursor.moveToFirst()) {
            do {
                // A start date of "1900-01-01" keeps this at 0, the lowest value, so the lower
                // bound always passes.
                int fechaInicio = 0;
                CategoriasYFichas ficha = new CategoriasYFichas(cursor.getInt(0));
                if (cursor.getString(2).compareToIgnoreCase("1900-01-01") != 0) {
                    String[] fechaI = cursor.getString(2).split("-");
                    Calendar calendarFecha = Calendar.getInstance();
                    calendarFecha.set(Calendar.YEAR, Integer.parseInt(fechaI[0]));
                    calendarFecha.set(Calendar.MONTH, Integer.parseInt(fechaI[1]) - 1);
                    calendarFecha.set(Calendar.DAY_OF_MONTH, Integer.parseInt(fechaI[2]));
                    // Digits are joined as written, so "2023-05-07" gives 20230507.
                    ficha.setFechaCompletaIni(Integer.parseInt(fechaI[0] + fechaI[1] + fechaI[2]));
                    ficha.setAnioIni(String.valueOf(calendarFecha.get(Calendar.YEAR)));
                    ficha.setMesIni(Util.getMesEnTexto(this, Integer.parseInt(fechaI[1])));
                    String dia = String.valueOf(calendarFecha.get(Calendar.DAY_OF_MONTH));
                    // The day is padded to two digits: "7" and "07" both become "07", while "15"
                    // stays as it is.
                    ficha.setDiaIni(Integer.parseInt(fechaI[2]) < 10 ? "0" + Integer.parseInt(fechaI[2]) : fechaI[2]);
                    // Two-digit year, month and day, for example "2023-05-07" gives "23" + "05" +
                    // "07" = 230507.
                    fechaInicio = Integer.parseInt(ficha.getAnioIni().substring(2) + String.valueOf(ficha.getFechaCompletaIni()).substring(4, 6) + ficha.getDiaIni());
                }
                int fechaFin = Integer.MAX_VALUE;
                // "1900-01-01" marks a missing end date; fechaFin then stays at its maximum, so
                // the upper bound always passes.
                if (cursor.getString(3).compareToIgnoreCase("1900-01-01") != 0) {
                    String[] fechaF = cursor.getString(3).split("-");
                    Calendar calendarFecha = Calendar.getInstance();
                    calendarFecha.set(Calendar.YEAR, Integer.parseInt(fechaF[0]));
                    calendarFecha.set(Calendar.MONTH, Integer.parseInt(fechaF[1]) - 1);
                    calendarFecha.set(Calendar.DAY_OF_MONTH, Integer.parseInt(fechaF[2]));
                    ficha.setFechaCompletaFin(Integer.parseInt(fechaF[0] + fechaF[1] + fechaF[2]));
                    ficha.setAnioFin(String.valueOf(calendarFecha.get(Calendar.YEAR)));
                    ficha.setMesFin(Util.getMesEnTexto(this, Integer.parseInt(fechaF[1])));
                    ficha.setDiaFin(String.valueOf(calendarFecha.get(Calendar.DAY_OF_MONTH)));
                    // Characters 2 and 3 of the year: "2023" gives "23".
                    String fecha1 = "" + fechaF[0].charAt(2) + fechaF[0].charAt(3);
                    // For example, "2023-12-31" gives 231231, in the same shape as fechaInicio.
                    fechaFin = Integer.parseInt(fecha1 + String.valueOf(ficha.getFechaCompletaFin()).substring(4, 6) + fechaF[2]);
                }
                // Both bounds are inclusive. The loop stops at the first ficha whose range
                // contains today's value.
                if ((fechaInicio <= Util.myFechaFormato(this).fechaFormatoComparar()) && (fechaFin >= Util.myFechaFormato(this).fechaFormatoComparar())) {
                    puedeVerCategoriaRara = true;
                    break;
                }
            } while (cursor.moveToNext());
        }
        // Closed before the category query so only one cursor is open at a time.
        cursor.close();
        // Every card gets black text, whatever colour column the query returns.
        String colorTexto = "#000000";
        String[] proyeccion = {"categoria_id", "nombre", "descripcion", "imagenicono_url", "colorcategoria_id",
                "imagenportada_url"};

        // A parent id of 0 picks the top-level categories, ordered by "prioridad".
        Cursor cursorCategorias = getContentResolver().query(AstorgaDeCercaContract.Categorias.buildCategoriaUri(Lang.getLanguage(this)), proyeccion, "categoriapadre_id = ?", new String[]{"0"}, "prioridad");

        ArrayList<CategoriaPadre> valores = new ArrayList<CategoriaPadre>();
        if (cursorCategorias.moveToFirst()) {
            do {
                // Every category other than -15 is kept. -15 is kept only when a ficha passed the
                // date check above.
                if (puedeVerCategoriaRara && (cursorCategorias.getInt(0) == -15) || (cursorCategorias.getInt(0) != -15)) {
                    valores.add(new CategoriaPadre(cursorCategorias.getInt(0), cursorCategorias.getString(1), Color.parseColor(colorTexto), cursorCategorias.getString(3), cursorCategorias.getString(2), cursorCategorias.getString(5)));
                }
            } while (cursorCategorias.moveToNext());
        }

        if (cursorCategorias != null && !cursorCategorias.isClosed()) {
            cursorCategorias.close();
        }
        // The current card index is kept across the adapter swap so the view does not jump back to
        // the first card.
        int posActual = 0;
        if (scrollCategorias != null) {
            posActual = scrollCategorias.getFichaActual();
        }
        scrollCategorias.setScrollFichasSource(new AdapterCategoriasPadre(valores, this));
        // The false argument presumably restores the position without animation.
        scrollCategorias.SetFicha(posActual, false);
        MenuInicializer.setLocale(menu);
        BarraInicializer.setLocale(barra, null, null);
        // Recorded last, after the cards, menu and bar have all been redrawn in this language.
        idiomaActualActivity = Lang.getLanguage(this);
    }
}
