/*
 * Builds a filter panel in code: a row of two equal-width buttons above a shared ListView, a
 * calendar area and an "any date" bar. The first button opens the list filled with itemsUno. The
 * second opens either the list filled with itemsDos or, in event mode, the calendar. The flags
 * isClickPrimero and isClickSegundo record which panel is open, and every click handler updates
 * them together with panel visibility and the clickable state of the root layout. Choosing an
 * entry or a date sets the button text and passes the chosen text to onFilterListener (first
 * button) or onFilterOrderListener (second button). Callers take the panel from getView; itemsDos
 * stays null until setEventos(false) or setItemsDos fills it.
 */
package com.fennebex.astorgadecerca.ui.filtros_con_spinners;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbenix.calendario.mymodule.app.CaldroidFragment;
import com.lanbenix.calendario.mymodule.app.CaldroidListener;
import com.fennebex.astorgadecerca.Config;
import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.ui.filtro.onFilterListener;
import com.fennebex.astorgadecerca.util.Typefaces;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/***
 * Grupo de dos filtros con botones: el primero despliega una lista de items,
 * el segundo despliega una lista de ordenación o, si es de eventos, un calendario de fechas.
 */
public class CustomSpinnerFiltro {


    /**
     * Root vertical layout. Its children are added in constructor order: the button row, a 1px
     * horizontal divider, listaFiltrado, the calendar frame and textLimpiar.
     */
    LinearLayout linearGeneral;
    Button cmdPrimero;
    Button cmdSegundo;
    LinearLayout contenedorBotones;
    TextView textLimpiar;
    /**
     * Used to build every view and to reach the support FragmentManager for the calendar fragment,
     * so it must be a FragmentActivity.
     */
    FragmentActivity context;
    //el primer listado
    ArrayList<String> itemsUno;
    //el segundo listado, el de ordenación
    ArrayList<String> itemsDos;

    /**
     * A single ListView serves both buttons; the open flag decides whether a tapped position
     * indexes itemsUno or itemsDos.
     */
    ListView listaFiltrado;
    /**
     * At most one of the two flags is left true by the click handlers: opening one button's panel
     * clears the other flag.
     */
    boolean isClickPrimero;
    boolean isClickSegundo;
    public onFilterListener onFilterListener;
    private onFilterOrderListener onFilterOrderListener;
    //si el filtro es de eventos, entonces la segunda lista es el filtro por fecha
    boolean eventos;
    /**
     * Container for the calendar fragment, hidden until the second button is pressed in event
     * mode.
     */
    FrameLayout fragmentLayout;
    CaldroidFragment calendarView;
    /**
     * Pattern for the text shown on the second button and sent to the order listener when a date
     * is picked: two-digit day, two-digit month and four-digit year, separated by hyphens.
     */
    SimpleDateFormat formatter;

    /**
     * Last entry picked in each list, passed to the adapter when that list is reopened. Both start
     * empty, and choosing from the first list clears filtroAbierto.
     */
    String entidadAbierta = "";
    String filtroAbierto = "";


    /**
     * The builder calls must run in this order: crearView creates linearGeneral, which the others
     * add to; crearCalendario creates textLimpiar, which crearListeners needs.
     */
    public CustomSpinnerFiltro(FragmentActivity context, ArrayList<String> itemsUno) {
        this.context = context;
        this.itemsUno = itemsUno;
        formatter = new SimpleDateFormat("dd-MM-yyyy");
        crearView();
        crearBotones();
        crearLista();
        crearCalendario();
        crearListeners();

        linearGeneral.requestLayout();
    }

    /**
     * Creates the calendar fragment and its frame, then the "any date" bar, and appends both to
     * the root layout in that order, below the list.
     */
    private void crearCalendario() {
        calendarView = new CaldroidFragment();
        fragmentLayout = new FrameLayout(context);
        fragmentLayout.setBackgroundColor(Config.actividadActual.getResources().getColor(R.color.fondo_categoria3));
        fragmentLayout.setId(R.id.framelayout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        fragmentLayout.setLayoutParams(params);
        fragmentLayout.setVisibility(View.GONE);
        // commit() only schedules the transaction, so the fragment is placed into the frame with
        // id R.id.framelayout later, once that id can be found in the activity's views.
        FragmentTransaction transaction = context.getSupportFragmentManager().beginTransaction();

        // On a date tap, the calendar and the bar are hidden, the second-button flag is cleared
        // and the formatted date goes both to the button and to the order listener.
        calendarView.setCaldroidListener(new CaldroidListener() {
            @Override
            public void onSelectDate(java.util.Date date, View view) {


                cmdSegundo.setText(formatter.format(date));
                fragmentLayout.setVisibility(View.GONE);
                textLimpiar.setVisibility(View.GONE);
                linearGeneral.setBackgroundColor(Config.actividadActual.getResources().getColor(R.color.fondo_categoria3));
                isClickSegundo = false;

                linearGeneral.setClickable(false);
                //Aqui se notifica la fecha seleccionada en el calendario
                if (onFilterOrderListener!=null)
                    onFilterOrderListener.onFilter(formatter.format(date));

            }
        });
        // Tells the calendar fragment to start its weeks on Monday.
        Bundle bundle = new Bundle();
        bundle.putInt("startDayOfWeek",Calendar.MONDAY);

        calendarView.setArguments(bundle);

        transaction.add(fragmentLayout.getId(), calendarView);
        transaction.commit();
        // The frame is added after the transaction is built but before it runs, so the container
        // is in the hierarchy when the fragment attaches.
        linearGeneral.addView(fragmentLayout);

        // The "any date" bar sits under the calendar and is shown and hidden together with it.
        // Tapping it resets the date filter.
        textLimpiar = new TextView(context);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        textLimpiar.setLayoutParams(params1);

        textLimpiar.setText(context.getString(R.string.cualquier_fecha));
        textLimpiar.setTypeface(Typefaces.getNormalTypeface());
        textLimpiar.setTextColor(Config.actividadActual.getResources().getColor(R.color.blanco));
        textLimpiar.setTextSize(TypedValue.COMPLEX_UNIT_PX,Config.actividadActual.getResources().getDimension(R.dimen.tamano_titulo_ficha_mapa));
        textLimpiar.setClickable(true);
        textLimpiar.setPadding(5,30,5,30);
        textLimpiar.setGravity(Gravity.CENTER);
        textLimpiar.setVisibility(View.GONE);
        textLimpiar.setBackgroundColor(Config.actividadActual.getResources().getColor(R.color.action_bar));
        linearGeneral.setBackgroundColor(Config.actividadActual.getResources().getColor(R.color.fondo_categoria3));

        linearGeneral.addView(textLimpiar);
    }


    /***
     * Crear el view
     */
    private void crearView (){
        // The guard keeps a second call from replacing the root layout that the other views were
        // already added to.
        if (linearGeneral==null){
            linearGeneral = new LinearLayout(context);
            linearGeneral.setFocusable(true);
            // RelativeLayout params suggest the caller places the returned view inside a
            // RelativeLayout.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
            linearGeneral.setLayoutParams(params);
            linearGeneral.setOrientation(linearGeneral.VERTICAL);

        }

    }

    /// Si tiene eventos, si tiene consigo los dias los debe remarcar
    public void setListaDiasDeEventos (String [] listaDias) {

        // Each string is parsed as day-month-year with hyphens. An entry that fails to parse is
        // printed and skipped, and every parsed day gets the highlight colour in the calendar. An
        // empty array changes nothing.
        for (int i=0;i<listaDias.length;i++) {

            String diaEvento = listaDias[i];

            SimpleDateFormat dt = new SimpleDateFormat("dd-MM-yyyy");
            Date dia = null;
            try {
                dia = dt.parse(diaEvento);
                System.out.println(dia);
            } catch (ParseException e) {
                e.printStackTrace();
            }


            if (dia != null && calendarView != null) {
                calendarView.setTextColorForDate(R.color.fondo_categoria3_pressed,dia);

            }
        }
    }



    /***
     * crear los botones de los dos filtros
     */
    private void crearBotones() {
        // Width 0 with weight 1 on both buttons splits the row evenly around the 1px vertical
        // separator.
        if (contenedorBotones==null){
            contenedorBotones = new LinearLayout(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)context.getResources().getDimension(R.dimen.alto_fila_lista_filtro));
            contenedorBotones.setLayoutParams(params);
            contenedorBotones.setOrientation(LinearLayout.HORIZONTAL);
            contenedorBotones.setBackgroundColor(context.getResources().getColor(R.color.fondo_categoria3));
            linearGeneral.addView(contenedorBotones);

            //primer boton
            cmdPrimero = new Button(context);

            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,(float)1.0);
            cmdPrimero.setLayoutParams(params1);

            cmdPrimero.setTypeface(Typefaces.getNormalTypeface());
            cmdPrimero.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.tamano_titulo_ficha_mapa));
            cmdPrimero.setGravity(Gravity.CENTER);
            cmdPrimero.setBackgroundColor(context.getResources().getColor(R.color.fondo_categoria3));
            cmdPrimero.setTextColor(context.getResources().getColor(R.color.blanco));
            cmdPrimero.setMaxLines(1);
            cmdPrimero.setSingleLine(true);
            cmdPrimero.setEllipsize(TextUtils.TruncateAt.END);
            contenedorBotones.addView(cmdPrimero);

            //separacion
            ImageView separacion = new ImageView(context);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(1,LinearLayout.LayoutParams.MATCH_PARENT);
            separacion.setLayoutParams(params2);
            separacion.setBackgroundColor(context.getResources().getColor(R.color.color_diviones_spinners));

            contenedorBotones.addView(separacion);

            //segundo boton
            cmdSegundo = new Button(context);
            LinearLayout.LayoutParams params3= new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,(float)1.0);
            cmdSegundo.setLayoutParams(params3);

            cmdSegundo.setTypeface(Typefaces.getNormalTypeface());
            cmdSegundo.setTextSize(TypedValue.COMPLEX_UNIT_PX,  context.getResources().getDimension(R.dimen.tamano_titulo_ficha_mapa));
            cmdSegundo.setGravity(Gravity.CENTER);
            cmdSegundo.setBackgroundColor(context.getResources().getColor(R.color.fondo_categoria3));
            cmdSegundo.setTextColor(context.getResources().getColor(R.color.blanco));
            contenedorBotones.addView(cmdSegundo);

            //separacion
            ImageView separacion2 = new ImageView(context);
            // Full-width 1px divider placed under the button row, not inside it.
            LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1);
            separacion2.setLayoutParams(params4);
            separacion2.setBackgroundColor(context.getResources().getColor(R.color.color_diviones_spinners));

            linearGeneral.addView(separacion2);
        }
    }

    /***
     * crear la lista con la que mostraremos los filtros
     */
    private void crearLista() {
        // Starts hidden and takes the remaining height when shown. The divider is transparent with
        // zero height, so rows sit flush.
        listaFiltrado = new ListView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        listaFiltrado.setLayoutParams(params);
        listaFiltrado.setVisibility(View.GONE);
        listaFiltrado.setBackgroundColor(context.getResources().getColor(R.color.action_bar));
        listaFiltrado.setDivider(context.getResources().getDrawable(R.drawable.transparent_divider));
        listaFiltrado.setDividerHeight(0);

        linearGeneral.addView(listaFiltrado);

    }




    /***
     * Crear los listeners de los botones
     */
    private void crearListeners (){
        // The lambdas go through this reference to read and write the instance state.
        final CustomSpinnerFiltro filtro = this;
        cmdPrimero.setOnClickListener(v -> {
            // Toggle: a closed first button opens its list and closes the second panel; an open
            // one hides the list.
            if (!filtro.isClickPrimero){

                filtro.isClickPrimero = true;
                filtro.isClickSegundo = false;

                // With itemsUno null the flag is still set to true, but no list appears.
                if(filtro.itemsUno!=null) {
                    AdapterSpinnerFiltro spinnerfilter = new AdapterSpinnerFiltro(filtro.context, filtro.itemsUno, filtro.entidadAbierta,true);
                    filtro.listaFiltrado.setAdapter(spinnerfilter);
                    filtro.listaFiltrado.setVisibility(View.VISIBLE);
                    filtro.linearGeneral.requestLayout();
                }

                // Hides the calendar and bar in case the second button had them open.
                if(filtro.calendarView!=null){
                    filtro.fragmentLayout.setVisibility(View.GONE);
                    filtro.textLimpiar.setVisibility(View.GONE);
                    filtro.linearGeneral.setBackgroundColor(Config.actividadActual.getResources().getColor(R.color.fondo_categoria3));

                }

                filtro.linearGeneral.setClickable(false);
            } else{

                filtro.isClickPrimero=false;
                filtro.isClickSegundo=false;

                filtro.linearGeneral.setClickable(false);

                filtro.listaFiltrado.setVisibility(View.GONE);
                filtro.linearGeneral.requestLayout();

            }
        });

        // Tapping the second button first closes the first list, then toggles its own panel.
        cmdSegundo.setOnClickListener(v -> {

            if(filtro.eventos)
                filtro.cmdSegundo.equals(context.getString(R.string.cualquier_fecha));

            //Si la lista del primer boton estaba abierta, se cierra
            if (filtro.isClickPrimero){
                filtro.isClickPrimero =false;
                filtro.listaFiltrado.setVisibility(View.GONE);
            }

            // Opening shows the calendar in event mode; otherwise it shows itemsDos, marked with
            // filtroAbierto, in the shared list.
            if (!filtro.isClickSegundo){

                //Al pulsar si hay calendario se mostrara el calendario,
                //si no habra lista
                filtro.isClickSegundo = true;
                if(filtro.eventos){
                    filtro.env_mostrarCalendario();
                } else {

                    if (filtro.itemsDos!=null){
                        AdapterSpinnerFiltro spinnerfilter = new AdapterSpinnerFiltro(filtro.context,filtro.itemsDos,filtro.filtroAbierto,false);
                        filtro.listaFiltrado.setAdapter(spinnerfilter);
                        filtro.listaFiltrado.setVisibility(View.VISIBLE);
                        filtro.linearGeneral.requestLayout();
                    }
                }
            } else {
                //Al pulsarle se cierra la lista o se quita el calendario
                if(filtro.listaFiltrado!=null)
                    filtro.listaFiltrado.setVisibility(View.GONE);

                // Closing hides whichever second panel is showing and resets the root layout to
                // non-clickable.
                filtro.linearGeneral.setBackgroundColor(Config.actividadActual.getResources().getColor(R.color.fondo_categoria3));
                if(filtro.calendarView!=null) {
                    filtro.fragmentLayout.setVisibility(View.GONE);
                    filtro.textLimpiar.setVisibility(View.GONE);
                    filtro.linearGeneral.setBackgroundColor(Config.actividadActual.getResources().getColor(R.color.fondo_categoria3));
                }

                filtro.isClickSegundo=false;
                filtro.linearGeneral.setClickable(false);


            }
            filtro.linearGeneral.requestLayout();
        });

        //clicks en la lista
        listaFiltrado.setOnItemClickListener((parent, view, position, id) -> {

            if (filtro.isClickPrimero) {
                filtro.isClickPrimero = false;
                filtro.cmdPrimero.setText(filtro.itemsUno.get(position));

                //aviso al listener
                if (onFilterListener!=null)
                    onFilterListener.onFilter(filtro.itemsUno.get(position));

                // Remembering the first choice lets the adapter mark it on reopen, and clearing
                // filtroAbierto drops the previous order choice.
                filtro.entidadAbierta = filtro.itemsUno.get(position);
                filtro.filtroAbierto="";

            }else if (filtro.isClickSegundo) {
                filtro.isClickSegundo = false;
                filtro.linearGeneral.setClickable(false);
                // In event mode the button text and listener are left to the calendar handler;
                // only filtroAbierto is recorded here.
                if(!filtro.eventos){
                    filtro.cmdSegundo.setText(filtro.itemsDos.get(position));
                    //Ejecuto el listener
                    if (onFilterOrderListener !=null)
                        onFilterOrderListener.onFilter(filtro.itemsDos.get(position));
                }
                filtro.filtroAbierto = filtro.itemsDos.get(position);
            }

            filtro.listaFiltrado.setVisibility(View.GONE);
            filtro.linearGeneral.requestLayout();
        });

        // Resets the date filter: the button shows the any-date label and the listener receives
        // that same label, so listeners can tell "no date" apart from a formatted date.
        textLimpiar.setOnClickListener(v -> {
            filtro.cmdSegundo.setText(Config.actividadActual.getResources().getString(R.string.cualquier_fecha));
            filtro.fragmentLayout.setVisibility(View.GONE);
            filtro.textLimpiar.setVisibility(View.GONE);
            filtro.linearGeneral.setBackgroundColor(Config.actividadActual.getResources().getColor(R.color.fondo_categoria3));
            ///Si se quitan todas las fechas
            if(filtro.onFilterOrderListener !=null)
                filtro.onFilterOrderListener.onFilter(filtro.cmdSegundo.getText().toString());
            filtro.isClickSegundo = false;

            filtro.linearGeneral.setClickable(false);
        });

    }




    //GETTERS AND SETTERS

    public ArrayList<String> getItemsUno() {
        return itemsUno;
    }

    /**
     * Replaces the first list and shows its first entry on the button, or "No hay" when the list
     * is empty. The listener is not called.
     */
    public void setItemsUno(ArrayList<String> itemsUno) {
        this.itemsUno = itemsUno;
        //pongo por defecto el primero
        if (itemsUno.size()!=0)
            cmdPrimero.setText(itemsUno.get(0));
        else
            cmdPrimero.setText("No hay");
        cmdPrimero.requestLayout();

    }

    /// Establecer el array sin establecer el boton
    public void setItemsUnoSin(ArrayList<String> itemsUno) {
        this.itemsUno = itemsUno;
        cmdPrimero.requestLayout();

    }

    public ArrayList<String> getItemsDos() {
        return itemsDos;
    }

    /**
     * Shows the first entry on the button when there is one; an empty list leaves the text as it
     * was.
     */
    public void setItemsDos(ArrayList<String> itemsDos) {
        this.itemsDos = itemsDos;
        //pongo por defecto el primero
        if (itemsDos.size()!=0)
            cmdSegundo.setText(itemsDos.get(0));
        cmdSegundo.requestLayout();
    }

    public LinearLayout getView() {
        return linearGeneral;
    }

    public void setFilterListener(onFilterListener listener){
        this.onFilterListener = listener;
    }
    public void setFilterOrderListener (onFilterOrderListener listener){
        this.onFilterOrderListener = listener;
    }

    public boolean isEventos() {
        return eventos;
    }

    /// Te establece si llevara o no un filtro de fecha,
    /// si es verdadero ... el segundo filtro será un calendario
    public void setEventos(boolean eventos) {

        // Outside event mode the second list becomes a two-entry ordering list: distance, then
        // name.
        if (!eventos){
            itemsDos = new ArrayList<>();

            cmdSegundo.setText(context.getString(R.string.ordenar_filtro));
            itemsDos.add (context.getString(R.string.distancia_filtro));
            itemsDos.add (context.getString(R.string.nombre_filtro));
            // setItemsDos then shows the first entry, the distance label, on the button.
            setItemsDos(itemsDos);

        }   else{
            // In event mode itemsDos is not touched; the button starts with the any-date label.
            cmdSegundo.setText(context.getString(R.string.cualquier_fecha));
        }

        this.eventos = eventos;
    }

    /**
     * The root layout is clickable only while the calendar is open; every closing path sets it
     * back to false.
     */
    private void env_mostrarCalendario(){
        fragmentLayout.setVisibility(View.VISIBLE);
        textLimpiar.setVisibility(View.VISIBLE);

        linearGeneral.setBackgroundColor(Config.actividadActual.getResources().getColor(R.color.fondo_categoria3));

        linearGeneral.requestLayout();
        linearGeneral.setClickable(true);

    }

    /**
     * Closes both panels and clears both flags, leaving the selections and button texts as they
     * are.
     */
    public void cerrarFiltros (){
        isClickSegundo = false;
        isClickPrimero = false;
        listaFiltrado.setVisibility(View.GONE);
        linearGeneral.setClickable(false);

        if(calendarView!=null){
            fragmentLayout.setVisibility(View.GONE);
            textLimpiar.setVisibility(View.GONE);
            linearGeneral.setBackgroundColor(Config.actividadActual.getResources().getColor(R.color.fondo_categoria3));

        }

        linearGeneral.setClickable(false);
    }

    public boolean isClickPrimero() {
        return isClickPrimero;
    }

    public void setClickPrimero(boolean clickPrimero) {
        isClickPrimero = clickPrimero;
    }

    public boolean isClickSegundo() {
        return isClickSegundo;
    }

    public void setClickSegundo(boolean clickSegundo) {
        isClickSegundo = clickSegundo;
    }


    public void setTextoBoton1 (String txt){
        cmdPrimero.setText(txt);
    }

    public void setTextoBoton2 (String txt){
        cmdSegundo.setText(txt);
    }

    /**
     * Requires itemsDos to hold at least one entry. Entry 0 becomes the from-date label followed
     * by fecha, and the list is rebuilt and shown with it.
     */
    public void setFechaDesde (String fecha){

        itemsDos.set(0,context.getString(R.string.fecha_desde)+fecha);

        AdapterSpinnerFiltro spinnerfilter = new AdapterSpinnerFiltro(context,itemsDos,filtroAbierto,false);
        listaFiltrado.setAdapter(spinnerfilter);
        listaFiltrado.setVisibility(View.VISIBLE);
        linearGeneral.requestLayout();

    }


    /**
     * Requires itemsDos to hold at least two entries. Resets entries 1 and 0 to the plain to-date
     * and from-date labels, sets the button to any-date and rebuilds the list without showing it.
     */
    public void setTodasFechas (){

        itemsDos.set(1,context.getString(R.string.fecha_hasta));
        itemsDos.set(0,context.getString(R.string.fecha_desde));
        cmdSegundo.setText(context.getString(R.string.cualquier_fecha));

        AdapterSpinnerFiltro spinnerfilter = new AdapterSpinnerFiltro(context,itemsDos,filtroAbierto,false);
        listaFiltrado.setAdapter(spinnerfilter);
        listaFiltrado.setVisibility(View.GONE);
        linearGeneral.requestLayout();

    }

    /**
     * Reloads the bar text from resources, and only in event mode, since that is the only mode in
     * which the bar is shown.
     */
    public void setLocale (){
        if (eventos)
            textLimpiar.setText(context.getString(R.string.cualquier_fecha));
    }


}
