/*
 * Shows the credits screen with the sliding menu and the top bar. onCreate inflates the layout,
 * looks up the views, wires the menu and bar and sets the fonts. onResume collapses the menu and
 * applies the translated texts through setLocale, so the texts follow a language change made while
 * the screen was in the background.
 */
package com.fennebex.astorgadecerca.ui.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennebex.astorgadecerca.Config;
import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.ui.menu_base.MultipleSlidingPaneLayout;
import com.fennebex.astorgadecerca.util.BarraInicializer;
import com.fennebex.astorgadecerca.util.MediaManager;
import com.fennebex.astorgadecerca.util.MenuInicializer;
import com.fennebex.astorgadecerca.util.Typefaces;

public class CreditosActivity extends Activity implements TieneIdioma{
    private MultipleSlidingPaneLayout menu;
    private LinearLayout barra;
    private TextView financiado;
    private TextView patrocinado;
    private TextView disenado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaManager.liberarEspacio(Long.MAX_VALUE);
        setContentView(R.layout.activity_info);
        // The views must be looked up first, because iniciarViews and setLocale use these fields.
        getViews();
        iniciarViews();

        Config.actividadActual = this;

    }

    @Override
    protected void onResume() {
        super.onResume();
        MenuInicializer.cerrarTodaLaConfiguracion(menu);
        // The texts are set on each resume rather than once in onCreate, so they reflect the
        // language that is current at that moment.
        setLocale();
    }



    @Override
    public void onBackPressed() {
        // Back first closes an open panel; the activity is left only when cerrarPanel reports that
        // nothing was closed.
        if(!menu.cerrarPanel())
            super.onBackPressed();
    }

    private void iniciarViews() {
        MenuInicializer.initMenu(menu, this);
        // The bar starts with blank texts; setLocale fills in the back label and the title when
        // the screen resumes.
        BarraInicializer.initBarra(barra, menu," ",this," ");
        //Configuramos las fuentes
        financiado.setTypeface(Typefaces.getNormalTypeface());
        patrocinado.setTypeface(Typefaces.getNormalTypeface());
        disenado.setTypeface(Typefaces.getNormalTypeface());
    }

    private void getViews() {
        menu        = (MultipleSlidingPaneLayout) findViewById(R.id.sliding_panels);
        barra       = (LinearLayout)              findViewById(R.id.action_bar);
        financiado  = (TextView)                 findViewById(R.id.financiado);
        patrocinado = (TextView)                 findViewById(R.id.patrocinado);
        disenado    = (TextView)                 findViewById(R.id.disenado_programado);
    }

    @Override
    public void setLocale() {
        //Añadimos los textos traducidos a las views
        financiado.setText(getString(R.string.financiado_por));
        patrocinado.setText(getString(R.string.patrocinado_por));
        disenado.setText(getString(R.string.Disenado_y_programado_por));

        MenuInicializer.setLocale(menu);
        BarraInicializer.setLocale(barra, getString(R.string.atras), getString(R.string.creditos));
    }
}
