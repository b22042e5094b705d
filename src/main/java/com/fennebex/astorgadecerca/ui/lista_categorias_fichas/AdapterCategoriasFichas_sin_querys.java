/*
 * Shows a list of rows of several kinds, chosen by each row's tipo string, mixed with header rows
 * whose id is -1. An invisible spacer row at adapter position 0 pushes every item one position
 * down the list. The unfiltered items live in elementosBase and the ArrayAdapter's own list holds
 * what is shown. getFilter rebuilds the shown list from elementosBase by text and by the date set
 * through setFecha, while getFilterOrden swaps in listaItemsOrden instead. getView binds each row:
 * it reads promotion details from a content provider, loads thumbnails with Picasso and slides the
 * open row sideways, and event rows get a bell that schedules a broadcast through AlarmManager.
 */
package com.fennebex.astorgadecerca.ui.lista_categorias_fichas;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fennebex.astorgadecerca.Config;
import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract;
import com.fennebex.astorgadecerca.recivers.ReciverAlarmEvento;
import com.fennebex.astorgadecerca.ui.activitys.CategoriasFichasFiltroActivity_new;
import com.fennebex.astorgadecerca.ui.lista_mapa.FilaListaMapa;
import com.fennebex.astorgadecerca.util.DateTime;
import com.fennebex.astorgadecerca.util.Lang;
import com.fennebex.astorgadecerca.util.Medidas;
import com.fennebex.astorgadecerca.util.Typefaces;
import com.fennebex.astorgadecerca.util.Util;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Items whose getId() is -1 are drawn as headers showing getDescripcion(); every other item is
 * drawn as a content row whose look depends on its lowercased tipo, its destacado flag and the
 * static CategoriasFichasFiltroActivity_new.descripcionNormal switch.
 */
public class AdapterCategoriasFichas_sin_querys extends ArrayAdapter<CategoriasYFichas> {

    /**
     * The full list that every filter pass starts from; it is never the list ArrayAdapter
     * displays, so filtering can remove rows without losing them.
     */
    private ArrayList<CategoriasYFichas> elementosBase;
    /**
     * The list that getFilterOrden publishes as-is; it must be set through setListaItemsOrden
     * before that filter runs.
     */
    public ArrayList<CategoriasYFichas> listaItemsOrden;
    /**
     * A copy of the last result of getFilter, taken on the filtering thread before the result is
     * published.
     */
    public ArrayList<CategoriasYFichas> listaItemsFilter;

    private AdapterView.OnItemClickListener onItemClickListener;

    private SoftReference<FilaListaMapa> elementoAbierto;
    private SoftReference<FilaListaMapa> ultimoElementoPan;
    /**
     * Height in pixels of the spacer row at position 0: 200 dp converted for the screen density,
     * so on a 3x screen it is 600 px.
     */
    private int altoFalso;
    /**
     * When true, the next tap on a row's inner layout is swallowed and the flag is cleared,
     * instead of being reported to onItemClickListener.
     */
    public boolean longClick=false;

    private LlevameFichasCategoriasListener onLlevameListener;

    /**
     * Date bound used by the filter, in the compact number form built in performFiltering; 0 turns
     * date filtering off.
     */
    int fecha=0;
    /**
     * Last text constraint, lowercased and stored by performFiltering, so setFecha can reapply the
     * same text.
     */
    String filtro="";
    /**
     * Second child of the row view that currently shows the open position; getView clears it when
     * that view is reused for another position.
     */
    public View viewAbierto;

    /**
     * Index into the shown items, not the adapter position, of the row drawn slid open; -1 means
     * no row is open.
     */
    private int posicionAbierta;

    boolean preguntarQuitarFavorito;
    public AdapterCategoriasFichas_sin_querys(Context context, int viewResourceId, boolean borrarFavoritos, ArrayList<CategoriasYFichas> items) {
        super(context, 0, items);
        // Copied because ArrayAdapter keeps items as its backing list, and clear() in
        // publishResults empties that list; the copy keeps the full set for later passes.
        this.elementosBase = new ArrayList<CategoriasYFichas>(items);
        this.posicionAbierta=-1;
        elementoAbierto=new SoftReference<FilaListaMapa>(null);
        ultimoElementoPan=new SoftReference<FilaListaMapa>(null);
        altoFalso = (int) Util.dpToPixel(200, context);
        this.preguntarQuitarFavorito=borrarFavoritos;

    }

    public String getFiltro() {
        return filtro;
    }

    public void setFiltro(String filtro) {
        this.filtro = filtro;
    }

    public int getFecha() {
        return fecha;
    }

    public void setFecha(int fecha) {
        this.fecha = fecha;
        // Refilters at once with the stored text, so a date change and the current text constraint
        // always apply together.
        getFilter().filter(filtro);
    }

    public ArrayList<CategoriasYFichas> getListaItemsOrden() {
        return listaItemsOrden;
    }

    public void setListaItemsOrden(ArrayList<CategoriasYFichas> listaItemsOrden) {
        this.listaItemsOrden = listaItemsOrden;
    }

    public ArrayList<CategoriasYFichas> getListaItems() {
        return elementosBase;
    }

    /**
     * Replaces the base list by reference, without copying; rows already shown stay until a filter
     * runs again.
     */
    public void setListaItems(ArrayList<CategoriasYFichas> items) {
        this.elementosBase = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Adapter position 0 is the spacer, so item i is shown at position i+1 and getItem is
        // called with position-1; -1 here marks the spacer.
        final int posicionInterna=position-1;
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.item_simple_pruebas, null);
        }
        final LinearLayout general = (LinearLayout) v.findViewById(R.id.linear_general_item_lista);
        final LinearLayout franja = (LinearLayout) v.findViewById(R.id.franja_izquierda_item_lista);
        final FrameLayout imagenFrame = (FrameLayout) v.findViewById(R.id.imagen_item_lista);
        final ImageView imagen = (ImageView) v.findViewById(R.id.img_item_lista);
        final ImageView mascara = (ImageView) v.findViewById(R.id.img_mascara_item_lista);
        final LinearLayout fecha = (LinearLayout) v.findViewById(R.id.fecha_item_lista);
        final TextView dia = (TextView) v.findViewById(R.id.dia_fecha_item_lista);
        final TextView mes = (TextView) v.findViewById(R.id.mes_fecha_item_lista);
        final LinearLayout textos = (LinearLayout) v.findViewById(R.id.textos_item_lista);
        final TextView textoTitulo = (TextView) v.findViewById(R.id.texto_titulo_item_lista);
        final LinearLayout subtituloLayout = (LinearLayout) v.findViewById(R.id.linear_subtitulo);
        final TextView textoSubtitulo = (TextView) v.findViewById(R.id.texto_subtitulo_item_lista);
        final TextView textoAviso = (TextView) v.findViewById(R.id.texto_aviso_item_lista);
        final ImageView flecha = (ImageView) v.findViewById(R.id.flecha_item_lista);
        final TextView textoPrecio = (TextView) v.findViewById(R.id.precio_item_lista);
        final FrameLayout campanaGeneral = (FrameLayout) v.findViewById(R.id.campana_general);
        final LinearLayout campana = (LinearLayout) v.findViewById(R.id.campana_item_lista);
        final TextView textoCampana = (TextView) v.findViewById(R.id.texto_campana_item_lista);
        final TextView textoAvisado = (TextView) v.findViewById(R.id.texto_avisado);
        final TextView textoCabecera = (TextView) v.findViewById(R.id.texto_cabecera_item);
        final LinearLayout llamar = (LinearLayout) v.findViewById(R.id.linear_llamar_item);
        final LinearLayout llevame = (LinearLayout) v.findViewById(R.id.linear_llevame_item);
        final LinearLayout favorito = (LinearLayout) v.findViewById(R.id.linear_favorito_item);
        final LinearLayout compartir = (LinearLayout) v.findViewById(R.id.linear_compartir_item);
        final TextView txtLlamar = (TextView) v.findViewById(R.id.txt_llamar_item);
        final TextView txtLlevame = (TextView) v.findViewById(R.id.txt_llevame_item);
        final TextView txtCompartir = (TextView) v.findViewById(R.id.txt_compartit_item);
        final TextView txtFavorito = (TextView) v.findViewById(R.id.txt_favorito_item);
        final ImageView iconFavorito =(ImageView) v.findViewById(R.id.icon_favorito_item);

        txtLlamar.setTypeface(Typefaces.getNormalTypeface());
        txtLlevame.setTypeface(Typefaces.getNormalTypeface());
        txtCompartir.setTypeface(Typefaces.getNormalTypeface());
        txtFavorito.setTypeface(Typefaces.getNormalTypeface());
        textoCampana.setTypeface(Typefaces.getNormalTypeface());
        textoCabecera.setTypeface(Typefaces.getNormalTypeface());

        // The spacer takes altoFalso as its height, falling back to the alto_filtro dimension only
        // when altoFalso is 0.
        if(posicionInterna==-1){
            if(altoFalso==0){
                v.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) getContext().getResources().getDimension(R.dimen.alto_filtro)));
            }else{
                v.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        altoFalso));
            }
            // INVISIBLE rather than GONE, so the spacer still takes up its height at the top of
            // the list.
            v.setVisibility(View.INVISIBLE);
            textoCabecera.setVisibility(View.GONE);
            return v;
        }else{
            Boolean poniendoNegrita=false;
            Boolean tachado=false;
            String avisoTexto="",flechaImagen="",textoPrecioActual="",textoDescripcion="";
            CategoriasYFichas p = getItem(posicionInterna);

            // Tracks the open row's view: when this position is the open one its second child is
            // remembered; when a recycled view that held the open row now shows another position,
            // the reference is dropped.
            if (posicionInterna  == posicionAbierta) {
                viewAbierto = ((ViewGroup) v).getChildAt(1);
            } else {
                if (((ViewGroup) v).getChildAt(1) == viewAbierto) {
                    viewAbierto = null;
                }
            }
            v.setVisibility(View.VISIBLE);
            if(p.getId()!=-1) {
                // The height is set on every bind because a recycled view may last have been the
                // spacer or a header with another height.
                v.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        Math.round(getContext().getResources().getDimension(R.dimen.alto_fila_lista_mapa))));

                //CABECERA Y RESTO
                general.setVisibility(View.VISIBLE);
                textoCabecera.setVisibility(View.GONE);

                //CASOS ESPECIALES
                String tipo = p.getTipo().toLowerCase().trim();
                // Only the tipo "basico" counts as a basic listing, and "promocionbolsa" as a
                // promotion; an event is matched against the localized evento string, lowercased.
                Boolean fichaBolsa=tipo.equals("basico");
                Boolean promocionBolsa=tipo.equals("promocionbolsa");
                Boolean eventoBolsa=tipo.equals(getContext().getString(R.string.evento).toLowerCase());
                String imgFinal="";
                String diaTexto="";
                String mesTexto="";

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) general.getLayoutParams();

                // The open row's inner layout is pushed right by its own width minus the stripe
                // width, the image size and 10 px; with width 1080, stripe 20 and image 200 the
                // margin is 850 px, and all other rows get 0.
                if(posicionInterna ==posicionAbierta){
                    params.leftMargin = (int) (general.getWidth() - getContext().getResources().getDimension(R.dimen.ancho_franja_item_lista) - getContext().getResources().getDimension(R.dimen.tamano_imagen_fila_lista_mapa) - 10);
                }else{
                    params.leftMargin=0;
                }

                general.setLayoutParams(params);
                //CONFIGURACION
                if(eventoBolsa){
                    imgFinal="borrar";
                    // A getFechaCompletaFin() of 0 means the event has no end date and shows its
                    // start day and month; a different end date shows no date column, and "-1" in
                    // both texts is the marker that hides it.
                    if(p.getFechaCompletaFin()!=0){
                        if(p.getFechaCompletaFin()!=p.getFechaCompletaIni()){
                            diaTexto="-1";
                            mesTexto="-1";
                        }else{
                            diaTexto=p.getDiaIni();
                            mesTexto=p.getMesIni();
                            // For a one-day event without a start hour, the first entity becomes
                            // the subtitle only when it is non-empty and descripcionNormal is on.
                            if(p.getHoraIni().length()==0&&
                                    p.getEntidades()[0].toLowerCase().trim().length()>0&&
                                    CategoriasFichasFiltroActivity_new.descripcionNormal){
                                textoDescripcion=p.getEntidades()[0];
                            }
                        }
                    }else{
                        diaTexto=p.getDiaIni();
                        mesTexto=p.getMesIni();
                    }
                }else{//FICHA BASICO Y PROMOCION
                    AssetManager assetManager = getContext().getAssets();

                    try {
                        // Non-event rows use a thumbnail: a missing path loads the lost-image
                        // asset, otherwise the last path segment is looked up under the mini
                        // assets folder.
                        if(p.getImagenPath()==null){
                            imgFinal="file:///android_asset/imagenes/icon_image_lost.png";
                        }else {
                            // Opening and closing the asset only checks that it exists; for a path
                            // a/b/foto.jpg the file imagenes/mini/foto.jpg is tried, and an
                            // IOException falls back to loading the item's full path.
                            assetManager.open("imagenes/mini/" + p.getImagenPath().split("/")[p.getImagenPath().split("/").length - 1]).close();
                            imgFinal = "file:///android_asset/imagenes/mini/" + p.getImagenPath().split("/")[p.getImagenPath().split("/").length - 1];
                        }
                    } catch (IOException e) {
                        imgFinal=p.getImagenPath();
                    }
                    diaTexto="-1";
                    mesTexto="-1";
                }

                // Basic listings skip this block, so their action views keep whatever visibility
                // the recycled row already had; the others are made non-clickable here so they do
                // not take taps themselves.
                if(!fichaBolsa) {
                    if (p.getTelefono() != null && p.getTelefono().length() > 0) {
                        llamar.setVisibility(View.VISIBLE);
                        llamar.setClickable(false);
                    } else {
                        llamar.setVisibility(View.GONE);
                    }
                    // The navigate action needs both latitude and longitude non-null and
                    // non-empty.
                    if (p.getLatitud() != null && p.getLongitud() != null && p.getLatitud().length() > 0 && p.getLongitud().length() > 0) {
                        llevame.setVisibility(View.VISIBLE);
                        llevame.setClickable(false);
                    } else {
                        llevame.setVisibility(View.GONE);
                    }
                    favorito.setVisibility(View.VISIBLE);
                    favorito.setClickable(false);
                    if(p.getEsFavorito()){
                        iconFavorito.setImageResource(R.drawable.lista_favoritos_blanco_on);
                    }else{
                        iconFavorito.setImageResource(R.drawable.lista_favoritos_blanco);
                    }
                    compartir.setVisibility(View.VISIBLE);
                    compartir.setClickable(false);
                }
                // Green is the default price colour; the promotion branch may replace it with red,
                // orange or 0.
                int colorPrecio=getContext().getResources().getColor(R.color.verde_bolsa);
                if(promocionBolsa){
                    String unidadesLimite = "",actual="",unidadesRestantes="",pvIni="";
                    // Reads the promotion's detail rows for this item id and the current language;
                    // column 1 is the detail name and column 2 its text.
                    Cursor cursor = getContext().getContentResolver().query
                            (AstorgaDeCercaContract.FichasDetalles.buildFichasDetallesDeFichaIdioma(p.getId(), Lang.getLanguage(getContext())),
                                    new String[]{
                                            "ficha_detalle_id",
                                            "nombre",
                                            "texto",
                                            "tipo"
                                    },
                                    null,
                                    null,
                                    null);
                    if (cursor.moveToFirst()) {
                        do {
                            // Known names are actual, unidadeslimite, unidadesrestantes (matched
                            // case-insensitively), pvp, aviso and flecha; other names are ignored.
                            if (cursor.getString(1).equals("actual")) {
                                actual += getContext().getResources().getString(R.string.actual) + ": " + cursor.getString(2) + "\n";
                            } else if (cursor.getString(1).equals("unidadeslimite")) {
                                unidadesLimite += getContext().getResources().getString(R.string.unidades_limite) + ": " + cursor.getString(2) + "\n";
                            } else if (cursor.getString(1).toLowerCase().equals("unidadesrestantes")) {
                                unidadesRestantes += getContext().getResources().getString(R.string.unidades_limite) + ": " + cursor.getString(2) + "\n";
                            } else if (cursor.getString(1).equals("pvp")) {
                                pvIni = getContext().getResources().getString(R.string.pvp) + ": " + cursor.getString(2) + " €";
                            } else if (cursor.getString(1).equals("aviso")) {
                                avisoTexto = cursor.getString(2);
                            } else if (cursor.getString(1).equals("flecha")) {
                                flechaImagen = cursor.getString(2);
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    // Each value was stored as label, colon, value and newline; splitting on ":"
                    // and trimming keeps only the text between the first and second colon, so
                    // "Actual: 12\n" yields "12".
                    if(!actual.trim().equals(""))
                        actual = actual.split(":")[1].trim();
                    if(!unidadesLimite.trim().equals(""))
                        unidadesLimite = unidadesLimite.split(":")[1].trim();
                    if(!unidadesRestantes.trim().equals(""))
                        unidadesRestantes= unidadesRestantes.split(":")[1].trim();

                    // In normal description mode the subtitle shows the pvp text struck through,
                    // next to the current price.
                    if (CategoriasFichasFiltroActivity_new.descripcionNormal) {
                        tachado=true;
                        textoDescripcion=pvIni;
                    }

                    try {
                        // The share of remaining units picks the colour: 10 of 40 gives 25, so
                        // red; 20 of 40 gives 50, so orange; 30 of 40 gives 75, so green.
                        double result=(Double.parseDouble(unidadesRestantes)*100)/Double.parseDouble(unidadesLimite);
                        if (result < 34) {
                            colorPrecio = getContext().getResources().getColor(R.color.rojo_bolsa);
                        } else if (result < 67) {
                            colorPrecio = getContext().getResources().getColor(R.color.naranja_bolsa);
                        } else {
                            colorPrecio = getContext().getResources().getColor(R.color.verde_bolsa);
                        }
                        textoPrecioActual = actual + "€";
                    } catch (Exception e) {
                        colorPrecio = 0;
                        textoPrecioActual = actual + "€";
                    }

                }else if(!eventoBolsa){
                    // For other non-event rows the subtitle is the first entity if it has text;
                    // otherwise a tipo containing "categor" gets a bold title and no subtitle, and
                    // anything else shows its tipo.
                    if (!p.getEntidades()[0].toLowerCase().trim().equals("")) {
                        if (CategoriasFichasFiltroActivity_new.descripcionNormal) {
                            textoDescripcion = p.getEntidades()[0];
                        }
                    }else if(tipo.contains("categor")){
                        textoDescripcion="";
                        poniendoNegrita=true;
                    }else{
                        if (CategoriasFichasFiltroActivity_new.descripcionNormal) {
                            textoDescripcion = p.getTipo();
                        }
                    }
                }else{//EVENTO
                    if(p.getFechaCompletaFin()!=0){
                        if(p.getFechaCompletaFin()!=p.getFechaCompletaIni()){
                            Log.e("PRUEBAS",(""+p.getFechaCompletaFin()).substring(4,6)+" = "+(""+p.getFechaCompletaFin()).substring(4,6)+"\n"
                                    + p.getAnioFin()+" = "+p.getAnioIni());
                            // A multi-day event within one month and year reads as day to day of
                            // the end month; otherwise both days get their months, built from the
                            // del, al and de strings.
                            if((""+p.getFechaCompletaFin()).substring(4,6).equals((""+p.getFechaCompletaIni()).substring(4,6)) && p.getAnioFin().equals(p.getAnioIni())) {
                                textoDescripcion = getContext().getString(R.string.del) + " " + p.getDiaIni() + " " + getContext().getString(R.string.al) + " " + p.getDiaFin() + " " + getContext().getString(R.string.de) + " " + p.getMesFin();
                            }else{
                                textoDescripcion = getContext().getString(R.string.del) + " " + p.getDiaIni() + " " + getContext().getString(R.string.de) + " " + p.getMesIni() + " " + getContext().getString(R.string.al) + " " + p.getDiaFin() + " " + getContext().getString(R.string.de) + " " + p.getMesFin();
                            }
                        }else{
                            // A one-day event prefers its start hour, then its first entity, then
                            // the category or tipo rules used for other rows.
                            if (!p.getHoraIni().equals("")) {
                                if (CategoriasFichasFiltroActivity_new.descripcionNormal)
                                    textoDescripcion = getContext().getString(R.string.hora) + " " + p.getHoraIni();
                            } else if (!p.getEntidades()[0].toLowerCase().trim().equals("")) {
                                if (CategoriasFichasFiltroActivity_new.descripcionNormal){
                                    textoDescripcion = p.getEntidades()[0];
                                }
                            }else if(tipo.contains("categor")){
                                if (CategoriasFichasFiltroActivity_new.descripcionNormal)
                                    textoDescripcion="";
                                poniendoNegrita=true;
                            }else{
                                if (CategoriasFichasFiltroActivity_new.descripcionNormal)
                                    textoDescripcion = p.getTipo();
                            }
                        }
                    }else{
                        if (!p.getHoraIni().equals("")) {
                            if (CategoriasFichasFiltroActivity_new.descripcionNormal)
                                textoDescripcion = getContext().getString(R.string.hora) + " " + p.getHoraIni();
                        } else if (!p.getEntidades()[0].toLowerCase().trim().equals("")) {
                            if (CategoriasFichasFiltroActivity_new.descripcionNormal)
                                textoDescripcion = p.getEntidades()[0];
                        } else if(tipo.contains("categor")){
                            if (CategoriasFichasFiltroActivity_new.descripcionNormal)
                                textoDescripcion="";
                            poniendoNegrita=true;
                        }else{
                            if (CategoriasFichasFiltroActivity_new.descripcionNormal)
                                textoDescripcion = p.getTipo();
                        }
                    }
                    // Events never show a notice text, arrow or price.
                    avisoTexto="";
                    flechaImagen="";
                    textoPrecioActual="";
                }

                general.setClickable(true);
                final int posicion = posicionInterna;
                final View viewContent = v;
                // The whole inner layout acts as the row's click target and reports the shown
                // index, not the adapter position, to onItemClickListener.
                general.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View vi) {
                        // A tap that ends a long click only resets the flag, so the listener is
                        // not called twice for one gesture.
                        if(!longClick) {
                            if (onItemClickListener != null)
                                onItemClickListener.onItemClick((AdapterView) parent, viewContent, posicion, viewContent.getId());
                        }else{
                            longClick=false;
                        }
                    }
                });




                // Featured items get the destacado backgrounds and mask; all others use the grey
                // set.
                int fondoTxt;
                int fondoMascara;
                int fondoGeneral;
                if(p.isDestacado()) {
                    fondoTxt = R.drawable.item_fondo_lista_destacado;
                    fondoMascara = R.drawable.item_mascara_destacado;
                    fondoGeneral = R.drawable.item_fondo_lista_destacado;
                }else{
                    fondoTxt = R.drawable.item_fondo_lista_gris;
                    fondoMascara = R.drawable.item_mascara;
                    fondoGeneral = R.drawable.item_fondo_lista_gris;
                }

                // In distance mode the subtitle is always replaced by the distance in kilometres
                // with two decimals, so 1234 becomes 1.23 Km, with the default locale's decimal
                // separator.
                if(!CategoriasFichasFiltroActivity_new.descripcionNormal){
                    textoDescripcion=String.format("%.2f", (p.getDistancia() / 1000.0))+" Km";
                }

                // The stripe is rosa_barra for featured items, barra_texto_categoria for tipo
                // "categoria", morado_claro for any tipo other than "ficha", and 0, which draws as
                // transparent, for "ficha".
                int colorFranja;
                if(p.isDestacado()){
                    colorFranja = getContext().getResources().getColor(R.color.rosa_barra);
                } else {
                    if (p.getTipo().compareToIgnoreCase("categoria") == 0) {
                        colorFranja = getContext().getResources().getColor(R.color.barra_texto_categoria);
                    } else if(p.getTipo().compareToIgnoreCase("ficha") != 0){
                        colorFranja = getContext().getResources().getColor(R.color.morado_claro);
                    } else {
                        colorFranja = 0;
                    }
                }

                franja.setVisibility(View.VISIBLE);
                franja.setBackgroundColor(colorFranja);

                // The "borrar" marker set for events hides the image frame entirely.
                if(imgFinal.equals("borrar")){
                    imagenFrame.setVisibility(View.GONE);
                }else{
                    imagenFrame.setVisibility(View.VISIBLE);
                    // The thumbnail is resized to a square of the row image size and
                    // centre-cropped, with the no_image placeholder shown until it loads.
                    Picasso.with(getContext())
                            .load(imgFinal)
                            .resize((int) getContext().getResources().getDimension(R.dimen.tamano_imagen_fila_lista_mapa), (int) getContext().getResources().getDimension(R.dimen.tamano_imagen_fila_lista_mapa))
                            .centerCrop()
                            .noFade()
                            .placeholder(R.drawable.no_image)
                            .into(imagen);
                }

                // With no date column, events get a fixed text width of screen width minus stripe
                // width, row height and 41 px, while other rows take the leftover space by weight.
                if(diaTexto.equals("-1")&&mesTexto.equals("-1")){
                    fecha.setVisibility(View.GONE);
                    LinearLayout.LayoutParams llParams=(LinearLayout.LayoutParams)textos.getLayoutParams();
                    if(eventoBolsa){
                        llParams.weight=0;
                        llParams.width=(int)(Medidas.screenWidth(getContext())-getContext().getResources().getDimension(R.dimen.ancho_franja_item_lista)-getContext().getResources().getDimension(R.dimen.alto_fila_lista_mapa)-41);
                    }else{
                        llParams.weight=1;
                        llParams.width=0;
                    }
                    textos.setLayoutParams(llParams);
                }else{
                    LinearLayout.LayoutParams llParams=(LinearLayout.LayoutParams)textos.getLayoutParams();
                    llParams.weight=1;
                    llParams.width=0;
                    textos.setLayoutParams(llParams);
                    fecha.setVisibility(View.VISIBLE);
                    dia.setText(diaTexto);
                    // The month is cut to its first three characters, so Septiembre shows as Sep.
                    mes.setText(mesTexto.length()>3?mesTexto.substring(0,3):mesTexto);
                    dia.setTypeface(Typefaces.getTitleTypeface());
                    mes.setTypeface(Typefaces.getNormalTypeface());
                }

                textoTitulo.setText(p.getTitulo());
                // The typeface is set in both cases because a recycled title may still be bold
                // from another row.
                if(poniendoNegrita){
                    textoTitulo.setTypeface(Typefaces.getNormalTypeface(),Typeface.BOLD);
                }else{
                    textoTitulo.setTypeface(Typefaces.getNormalTypeface(),Typeface.NORMAL);
                }

                if (textoDescripcion.trim().equals("")) {
                    subtituloLayout.setVisibility(View.GONE);
                } else {
                    subtituloLayout.setVisibility(View.VISIBLE);
                    textoSubtitulo.setText(textoDescripcion);
                    textoSubtitulo.setTypeface(Typefaces.getNormalTypeface());
                    // The strike-through flag is set or cleared on every bind because a recycled
                    // TextView keeps its paint flags.
                    if (tachado) {
                        textoSubtitulo.setPaintFlags(textoSubtitulo.getPaintFlags() | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        textoSubtitulo.setPaintFlags(textoSubtitulo.getPaintFlags() & ~android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                }

                general.setBackgroundResource(fondoGeneral);
                textos.setBackgroundResource(fondoTxt);
                mascara.setImageResource(fondoMascara);

                if (flechaImagen.trim().equals("")) {
                    flecha.setVisibility(View.GONE);
                } else {
                    flecha.setVisibility(View.VISIBLE);
                    // Only mas, igual and menos pick a drawable; any other non-empty value leaves
                    // the drawable the recycled view already held.
                    if (flechaImagen.trim().equals("mas")) {
                        flecha.setImageDrawable(getContext().getResources().getDrawable(R.drawable.bolsa_1));
                    } else if (flechaImagen.trim().equals("igual")) {
                        flecha.setImageDrawable(getContext().getResources().getDrawable(R.drawable.bolsa_0));
                    } else if (flechaImagen.trim().equals("menos")) {
                        flecha.setImageDrawable(getContext().getResources().getDrawable(R.drawable.bolsa_2));
                    }
                }

                // Event rows show the bell area; once an alert is set, only the notified label
                // remains and the bell is hidden.
                if (eventoBolsa) {
                    campanaGeneral.setVisibility(View.VISIBLE);
                    if (getItem(posicion).isAviso()) {
                        textoAvisado.setTypeface(Typefaces.getNormalTypeface());
                        campana.setVisibility(View.GONE);
                    } else {
                        campana.setVisibility(View.VISIBLE);
                        campana.setOnClickListener(view -> {
                            // Config.puedeClick is a shared static flag that keeps a second tap
                            // from opening another dialog; the dialog's buttons and cancel
                            // listener set it back to true.
                            if(Config.puedeClick) {
                                Config.puedeClick=false;
                                clickAvisame(p, view);
                            }
                        });
                    }
                } else {
                    campanaGeneral.setVisibility(View.GONE);
                }

                textoPrecio.setTypeface(Typefaces.getNormalTypeface());
                // The price label is hidden when the price text is blank, which holds for every
                // row that is not a promotion.
                if(textoPrecioActual.trim().equals("")){
                    textoPrecio.setVisibility(View.GONE);

                }else{
                    textoPrecio.setVisibility(View.VISIBLE);
                    textoPrecio.setText(textoPrecioActual);
                    textoPrecio.setBackgroundColor(colorPrecio);

                }


                textoAviso.setTypeface(Typefaces.getNormalTypeface());
                // The notice text is set even when empty, so a recycled row does not keep an
                // earlier notice.
                textoAviso.setText(avisoTexto);

                textoCabecera.setVisibility(View.GONE);
                v.setVisibility(View.VISIBLE);

                Log.e("GETVIEW", "SALIR1: ");
                return v;
            }else{
                //CABECERA
                v.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        Math.round(getContext().getResources().getDimension(R.dimen.alto_cabecera_lista_mapa))));
                // A header hides the content layout and shows only its description text at the
                // header height.
                general.setVisibility(View.GONE);
                textoCabecera.setVisibility(View.VISIBLE);

                textoCabecera.setText(p.getDescripcion());
                textoCabecera.setTypeface(Typefaces.getNormalTypeface());


                // The following item is read from elementosBase, the unfiltered list; when it is
                // also a header, this header text is hidden and given zero height.
                if(posicionInterna+1< elementosBase.size()){
                    if(elementosBase.get(posicionInterna+1).getId()==-1){
                        textoCabecera.setVisibility(View.GONE);
                        textoCabecera.setLayoutParams(new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                0));
                    }else{
                        textoCabecera.setVisibility(View.VISIBLE);
                        textoCabecera.setLayoutParams(new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                Math.round(getContext().getResources().getDimension(R.dimen.alto_cabecera_lista_mapa))));
                    }
                }else{
                    textoCabecera.setVisibility(View.VISIBLE);
                    textoCabecera.setLayoutParams(new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            Math.round(getContext().getResources().getDimension(R.dimen.alto_cabecera_lista_mapa))));
                }
                // This check runs after the one above and sets visibility and height again, so it
                // decides the result: only a header at the last index of elementosBase is hidden.
                if (posicionInterna == elementosBase.size() - 1 && elementosBase.get(posicionInterna).getId() == -1) {
                    textoCabecera.setVisibility(View.GONE);
                    textoCabecera.setLayoutParams(new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            0));
                }else{
                    textoCabecera.setVisibility(View.VISIBLE);
                    textoCabecera.setLayoutParams(new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            Math.round(getContext().getResources().getDimension(R.dimen.alto_cabecera_lista_mapa))));
                }

                Log.e("GETVIEW", "SALIR2: ");
                // With at most one item beside the spacer, a header that is the parent of events
                // in the first row is hidden.
                if(getCount()<=2&&p.isPadreEventos()&&position==1)
                    textoCabecera.setVisibility(View.GONE);
                return v;
            }
        }

    }
    /**
     * The picker's maximum date is the event's start day, so an alert cannot be set after the
     * event starts; the month is taken from characters 4 and 5 of the decimal form of
     * getFechaCompletaIni().
     */
    private void clickAvisame(CategoriasYFichas p, View view) {
        DatePicker dP = new DatePicker(getContext());
        dP.setMaxDate(new DateTime(Integer.parseInt(p.getAnioIni()),Integer.parseInt((""+p.getFechaCompletaIni()).substring(4,6)),Integer.parseInt(p.getDiaIni())).inMiliseconds());
        TimePicker tP = new TimePicker(getContext());
        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.addView(dP);
        ll.addView(tP);
        // An item without an alert gets the dialog; an item that already has one has its alarm
        // cancelled and is marked as having none.
        if (!p.isAviso()) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
            dialog.setTitle(R.string.programar_alerta);
            dialog.setView(ll);
            dialog.setPositiveButton(android.R.string.ok, (dialog1, which) -> {
                Calendar c = Calendar.getInstance();
                // Both Calendar and DatePicker.getMonth count months from zero, so the picked
                // values pass straight through, with seconds set to 0.
                c.set(dP.getYear(), dP.getMonth(), dP.getDayOfMonth(), tP.getCurrentHour(), tP.getCurrentMinute(), 0);
                lanzarAlarma(p, c.getTimeInMillis());
                p.setAviso(true);
                // Hides the bell that was tapped, so the same row cannot open the dialog again
                // while it is shown.
                view.setVisibility(View.GONE);
                Config.puedeClick=true;
            });
            dialog.setNegativeButton(android.R.string.cancel, (dialog1, which) -> {
                Config.puedeClick=true;
                p.setAviso(false);
            });
            AlertDialog alert = dialog.create();
            alert.setCanceledOnTouchOutside(true);
            // Covers cancelling by back press or a touch outside, which reach neither button, so
            // the click flag is freed in those cases too.
            alert.setOnCancelListener(dialog1 -> Config.puedeClick=true);
            alert.show();
        } else {
            cancelarAlarma(p);
            p.setAviso(false);
        }
    }

    /**
     * The notification id and the PendingIntent request code are both the item id with a 1
     * appended, so this cancels what lanzarAlarma scheduled for the same item.
     */
    private void cancelarAlarma(CategoriasYFichas p) {
        AlarmManager am = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        NotificationManager noti = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent i = getAlarmIntent(p);
        noti.cancel(Integer.parseInt(p.getId() + "1"));
        am.cancel(i);
    }
    private void lanzarAlarma(CategoriasYFichas p,Long time){
        // Negative times are clamped to 0; AlarmManager fires a time already in the past at once.
        if(time<0) time=0L;
        AlarmManager am = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent i = getAlarmIntent(p);
        // RTC fires by wall-clock time and does not wake a sleeping device.
        am.set(AlarmManager.RTC, time, i);
    }

    private PendingIntent getAlarmIntent(CategoriasYFichas pro){
        Intent intent = new Intent(getContext(), ReciverAlarmEvento.class);
        // Starts from the extras of the hosting activity's intent, so the context must be an
        // Activity whose intent carries extras; the event title and id are added on top.
        Bundle bundle=((Activity)getContext()).getIntent().getExtras();
        bundle.putString("nombre_evento",pro.getTitulo());
        bundle.putInt("id_evento", pro.getId());
        intent.putExtras(bundle);

        // The request code is the id with a 1 appended, so id 42 gives 421; ids must stay below
        // 214748365 for this to fit in an int.
        return PendingIntent.getBroadcast(getContext(), Integer.parseInt(pro.getId() + "1"), intent, 0);
    }
    private void quitarFavoritoyBorrado(CategoriasYFichas p, ImageView iconFavorito) {
        AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.advertencia_borrado_favorito);
        AlertDialog dialog=builder.create();
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getContext().getString(android.R.string.cancel), (dialog1, which) -> {

        });
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getContext().getString(android.R.string.ok), (dialog1, which) -> {
            if(p.isEsFavorito()){
                posicionAbierta=-1;
                viewAbierto=null;
            }
            quitarFavorito(p,iconFavorito);
            remove(p);
            notifyDataSetChanged();
        });
        dialog.show();
    }
    private void quitarFavorito(CategoriasYFichas p,ImageView iconFavorito) {
        Uri uri;
        if (p.getTipo().compareToIgnoreCase("categoria") == 0) {
            uri = AstorgaDeCercaContract.Favoritos.buildFavoritoPorIdCategoriaFicha(p.getId(), -1);
        } else {
            uri = AstorgaDeCercaContract.Favoritos.buildFavoritoPorIdCategoriaFicha(-1, p.getId());
        }

        getContext().getContentResolver().delete(uri, null, null);
        p.setEsFavorito(false);
        iconFavorito.setImageResource(R.drawable.lista_favoritos_blanco);
    }

    /**
     * Only redraws the rows; it does not refilter or reload the items.
     */
    public void recargar(){
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Adds one for the spacer row at position 0, so an empty list still has a count of 1.
        return super.getCount()+1;
    }
    public void setOnLlevameListener(LlevameFichasCategoriasListener llevameListener) {
        this.onLlevameListener = llevameListener;
    }
    @Override
    public Filter getFilter() {
        // A new Filter is built on each call, so each caller gets its own filtering thread state,
        // while all of them share elementosBase, filtro and fecha.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<CategoriasYFichas> temporal = new ArrayList<CategoriasYFichas>();
                // The constraint must be non-null; it is lowercased and stored in filtro before
                // matching.
                String filtrooPalabra = constraint.toString().toLowerCase();
                filtro=filtrooPalabra.toString();

                for(int i=0;i<elementosBase.size();i++){
                    CategoriasYFichas e=elementosBase.get(i);
                    // Headers are always kept here, whatever the text, so the steps below can
                    // prune those left without items.
                    if (e.toString().toLowerCase().contains(filtrooPalabra.toString())||e.getId()==-1) {
                        temporal.add(e);
                    }
                }
                // Date filtering runs only when fecha is non-zero; headers are skipped, and
                // removing an element steps i back so the next one is not missed.
                if(getFecha()!=0){
                    for(int i=0;i<temporal.size();i++){
                        CategoriasYFichas cff=temporal.get(i);
                        if(cff.getId()!=-1){
                            // Builds a number from the last two digits of the year, characters 4
                            // and 5 of the full date's decimal form and the day text; an item with
                            // no end date uses its start as its end.
                            int fechaINI=Integer.parseInt(cff.getAnioIni().substring(2)+(""+cff.getFechaCompletaIni()).substring(4,6)+cff.getDiaIni());
                            int fechaFIN=cff.getFechaCompletaFin()==0?fechaINI:Integer.parseInt(cff.getAnioFin().substring(2)+(""+cff.getFechaCompletaFin()).substring(4,6)+cff.getDiaFin());
                            // An item is kept only when its range covers fecha, meaning it starts
                            // no later than fecha and ends no earlier.
                            if(fechaINI>getFecha()||fechaFIN<fecha){
                                temporal.remove(i);
                                i--;
                            }
                        }
                    }
                }
                // Every run of adjacent headers is collapsed to its last header. For example,
                // [H1, H2, H3, item] becomes [H3, item].
                for(int i=0;i<temporal.size()-1;i++) {
                    CategoriasYFichas cff = temporal.get(i);
                    CategoriasYFichas cff2 = temporal.get(i + 1);
                    if (cff.getId() == -1 && cff2.getId() == -1) {
                        temporal.remove(i);
                        i--;
                    }
                }
                // A header left at the end has no items below it and is dropped.
                if(!temporal.isEmpty() && temporal.get(temporal.size()-1).getId()==-1)
                    temporal.remove(temporal.size()-1);

                results.count = temporal.size();
                results.values = temporal;

                listaItemsFilter = new ArrayList<>(temporal);


                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // publishResults runs on the UI thread and replaces the shown list with the
                // result, leaving elementosBase unchanged.
                clear();
                addAll((ArrayList<CategoriasYFichas>) results.values);
                notifyDataSetChanged();
            }
        };
    }
    public Filter getFilterOrden() {
        // getFilterOrden ignores the constraint and applies no text or date rule; it only swaps
        // the shown rows for listaItemsOrden.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                return results;
            }
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                clear();
                // listaItemsOrden must be set through setListaItemsOrden before this filter runs.
                addAll(listaItemsOrden);
                notifyDataSetChanged();
            }
        };
    }



    /**
     * The listener is called from each row's inner layout, not from the list view, and gets the
     * shown index, which is one less than the list position.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

}
