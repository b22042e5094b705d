/*
 * Shows a mixed list of categories and items (fichas) in a ListView, and narrows that list by
 * search text and by a date key. The constructor keeps its own base list, elementosBase. The text
 * filter reads from that list, and it survives the clear() that each filter publish performs,
 * while the adapter's own list holds only the rows on screen. getView picks one of two row layouts
 * by item type, except that when esBusqueda is set every row uses the ficha layout. setFiltro and
 * setFecha store the criteria that getFilter reads, and getFilterOrden replaces the rows with
 * listaItemsOrden.
 */
package com.fennebex.astorgadecerca.ui.lista_categorias_fichas;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract;
import com.fennebex.astorgadecerca.util.Lang;
import com.fennebex.astorgadecerca.util.Typefaces;
import com.fennebex.astorgadecerca.util.Util;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Item type 0 (tipo "CATEGORIA", compared case-insensitively) and type 1 (anything else) get
 * separate recycled views, so convertView always matches the layout of its type.
 */
public class AdapterCategoriasFichas extends ArrayAdapter<CategoriasYFichas> {

    /**
     * Set once in the constructor, to true if any starting item is a CATEGORIA; it then gives
     * every ficha row the purple style outside search mode.
     */
    private boolean fondoMorado;
    /**
     * Screen width in pixels, read once; category images are resized to half of it.
     */
    private int anchoPantalla;
    private ArrayList<CategoriasYFichas> elementosBase;
    private int fecha = 0;
    /**
     * Height in pixels of the spacer shown above the first row, worth 200dp.
     */
    private int altoFalso = 0;
    /**
     * Holds the lowercased text of the last filter run, so that setFecha can run the same text
     * again with the new date.
     */
    private String filtro = "";
    /**
     * When true, category items are drawn with the ficha layout and the alternating search
     * colours.
     */
    private boolean esBusqueda;

    public AdapterCategoriasFichas(Context context, int idTextoView, boolean buscando, ArrayList<CategoriasYFichas> items) {
        super(context, 0, items);
        // altoFalso is set before the super call returns any views, because getView reads it for
        // position 0.
        altoFalso = (int) Util.dpToPixel(200, context);
        // A copy: the list handed to super is the one that clear() in the filters empties.
        elementosBase = new ArrayList<>(items);

        // Stops at the first CATEGORIA found; for example [ficha, CATEGORIA, ficha] sets
        // fondoMorado at index 1.
        for (int i = 0; i < elementosBase.size(); i++) {
            if (elementosBase.get(i).getTipo().toUpperCase().equals("CATEGORIA")) {
                fondoMorado = true;
                break;
            }
        }

        // Uses the default display size, so on a 1080-pixel-wide screen category images load at
        // 540x540.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        anchoPantalla = width;
    }


    public String getFiltro() {
        return filtro;
    }

    public void setEsBusqueda(boolean esBusqueda) {
        this.esBusqueda = esBusqueda;
    }

    public void setFiltro(String filtro) {
        this.filtro = filtro;
    }

    public int getFecha() {
        return fecha;
    }

    /**
     * Both branches store the value as given, and 0 turns the date filter off in performFiltering.
     * The filter then runs again at once with the stored text, so the rows change asynchronously.
     */
    public void setFecha(int fecha) {
        if (fecha != 0){
            this.fecha = fecha;
        }
        else {
            this.fecha = 0;
        }

        getFilter().filter(filtro);
    }

    /**
     * Ordered list shown by getFilterOrden. It must be set through setListaItemsOrden before that
     * filter is run.
     */
    private ArrayList<CategoriasYFichas> listaItemsOrden;

    public ArrayList<CategoriasYFichas> getListaItemsOrden() {
        return listaItemsOrden;
    }

    public void setListaItemsOrden(ArrayList<CategoriasYFichas> listaItemsOrden) {
        this.listaItemsOrden = listaItemsOrden;
    }

    /**
     * Returns the base list that filtering reads, not the rows currently shown.
     */
    public ArrayList<CategoriasYFichas> getListaItems() {
        return elementosBase;
    }

    /**
     * Replaces the base list only; the rows shown stay the same until a filter runs.
     */
    public void setListaItems(ArrayList<CategoriasYFichas> listaItems) {
        this.elementosBase = listaItems;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getTipo().toUpperCase().equals("CATEGORIA") ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CategoriasYFichas item = getItem(position);

        int viewType = getItemViewType(position);

        // A type-0 item draws as a category only outside search mode; in search mode it falls
        // through to the ficha layout.
        if (viewType == 0 && !esBusqueda) {
            final ViewHolderCategoria viewHolder;

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.fila_categoria, null);
                viewHolder = new ViewHolderCategoria();

                viewHolder.altoCabeceraFalsa = convertView.findViewById(R.id.alto_cabecera_falsa);
                viewHolder.contenedorFondoCategoria = (View) convertView.findViewById(R.id.contenedor_fondo_categoria);
                viewHolder.textoLetra = (TextView) convertView.findViewById(R.id.texto_letra);
                viewHolder.textoTitulo = (TextView) convertView.findViewById(R.id.texto_titulo);
                viewHolder.textoSubtitulo = (TextView) convertView.findViewById(R.id.texto_subtitulo);
                viewHolder.imagenCategoria = (ImageView) convertView.findViewById(R.id.imagen_categoria);
                viewHolder.iconoCategoria = (ImageView) convertView.findViewById(R.id.icono_categoria);

                //Cambiamos el tipo de fuente
                viewHolder.textoLetra.setTypeface(Typefaces.getNormalTypeface());
                viewHolder.textoTitulo.setTypeface(Typefaces.getNormalTypeface());
                viewHolder.textoSubtitulo.setTypeface(Typefaces.getNormalTypeface());

                convertView.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolderCategoria) convertView.getTag();
            }

            // A null or empty title becomes a single space, so the substring(0, 1) that takes the
            // initial letter always has a character to read.
            String titulo = item.getTitulo() != null ? item.getTitulo().toUpperCase() : null;

            // Si viene null ponemos un espacio.
            if (titulo == null || titulo.length() < 1) {
                titulo = " ";
            }

            viewHolder.textoLetra.post(new Runnable() {
                public void run() {

                }
            });

            // A recycled view may have been row 0, so every row resets the spacer: 200dp and
            // visible at position 0, height 0 and gone elsewhere.
            viewHolder.altoCabeceraFalsa.getLayoutParams().height = position == 0 ? altoFalso : 0;
            viewHolder.altoCabeceraFalsa.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

            String letra = titulo.substring(0, 1).toUpperCase();
            int recurso;

            // Backgrounds cycle every three rows; for example position 4 gives 4 % 3 = 1, which is
            // boton_categoria6.
            switch (position % 3) {
                case 0: recurso = R.drawable.boton_categoria3_background; break;
                case 1: recurso = R.drawable.boton_categoria6_background; break;
                case 2: recurso = R.drawable.boton_categoria2_background; break;
                default: recurso = R.drawable.boton_categoria6_background; break;
            }

            viewHolder.contenedorFondoCategoria.setBackgroundResource(recurso);
            viewHolder.textoLetra.setText(letra);
            viewHolder.textoTitulo.setText(titulo.toString());
            viewHolder.textoSubtitulo.setText(Html.fromHtml(item.getDescripcion()));

            // Cambiamos el tamaño que tendrá la imagen, la mitad del ancho de pantalla.
            Picasso.with(getContext())
            .load(item.getImagenPath())
            .resize(anchoPantalla / 2, anchoPantalla / 2)
            .centerCrop()
            .into(viewHolder.imagenCategoria);

            //Cogemos el icono
            String[] columns;
            Cursor cursor;

            //Obtenemos el icono id
            columns = new String[] { "imagenicono_id"
            };
            // Two content-provider lookups, both in the current language: first the category's
            // imagenicono_id, then the url of the media image with that id. Every branch closes
            // its cursor and hides the icon when either lookup returns nothing.
            cursor = getContext().getContentResolver().query(AstorgaDeCercaContract.Categorias.buildCategoriaIdIdiomaUri(Lang.getLanguage(getContext()), item.getId()), columns, null, null, null);

            //Tenemos el icono, cogemos el path del icono ahora
            if (cursor != null && cursor.moveToFirst()) {
                String iconoId = cursor.getString(0);
                cursor.close();

                //Obtenemos el icono
                columns = new String[]{
                        "url"
                };
                cursor = getContext().getContentResolver().query(AstorgaDeCercaContract.Media.buildMediaIdIdiomaUri(iconoId, Lang.getLanguage(getContext()), "image"), columns, null, null, null);

                //Cargamos la imagen
                if (cursor != null && cursor.moveToFirst()) {
                    //Mostramos el icono y ponemos la imagen en el mismo
                    viewHolder.iconoCategoria.setVisibility(View.VISIBLE);
                    Picasso.with(getContext())
                    .load(cursor.getString(0))
                    .into(viewHolder.iconoCategoria);

                    cursor.close();
                }
                else {
                    if (cursor != null) {
                        cursor.close();
                    }
                    //Sin imagen, ocultamos el icono
                    viewHolder.iconoCategoria.setVisibility(View.GONE);
                }
            }
            else {
                if (cursor != null) {
                    cursor.close();
                }
                //La ponemos invisible, no tiene icono
                viewHolder.iconoCategoria.setVisibility(View.GONE);
            }
        }
        else {
            final ViewHolderFicha viewHolder;

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.fila_ficha, null);
                viewHolder = new ViewHolderFicha();

                viewHolder.altoCabeceraFalsa = convertView.findViewById(R.id.alto_cabecera_falsa);
                viewHolder.separador = (View) convertView.findViewById(R.id.separador);
                viewHolder.contenedorFondo = (View) convertView.findViewById(R.id.contenedor_fondo);
                viewHolder.imagenFicha = (ImageView) convertView.findViewById(R.id.imagen_ficha);
                viewHolder.textoTitulo = (TextView) convertView.findViewById(R.id.texto_ficha);
                viewHolder.subextoTitulo = (TextView) convertView.findViewById(R.id.subtexto_ficha);
                viewHolder.separadorSegundo = (View) convertView.findViewById(R.id.separador_segundo);

                //Cambiamos el tipo de fuente
                viewHolder.textoTitulo.setTypeface(Typefaces.getNormalTypeface());
                viewHolder.subextoTitulo.setTypeface(Typefaces.getNormalTypeface());

                convertView.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolderFicha) convertView.getTag();
            }

            // Same spacer reset as for category rows, because ficha views are recycled too.
            viewHolder.altoCabeceraFalsa.getLayoutParams().height = position == 0 ? altoFalso : 0;
            viewHolder.altoCabeceraFalsa.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

            viewHolder.textoTitulo.setText(item.getTitulo());
            viewHolder.subextoTitulo.setText(Html.fromHtml(item.getDescripcionCorta()));

            if (!esBusqueda) {
                // Every ficha row becomes purple with white text, and the bottom separator shows
                // only on the last row.
                if (fondoMorado) {
                    viewHolder.separador.setVisibility(View.GONE);
                    viewHolder.separador.setBackgroundColor(getContext().getResources().getColor(R.color.fondo_categoria7));
                    viewHolder.contenedorFondo.setBackgroundColor(getContext().getResources().getColor(R.color.morado_claro));
                    viewHolder.textoTitulo.setTextColor(getContext().getResources().getColor(R.color.blanco));
                    viewHolder.subextoTitulo.setTextColor(getContext().getResources().getColor(R.color.blanco));
                    viewHolder.separadorSegundo.setVisibility(position != getCount() - 1 ? View.GONE : View.VISIBLE);
                }
                else {
                    // esCategoria becomes true when the previous or next row has view type 1 (a
                    // non-CATEGORIA item). The row then gets the white and grey alternating style;
                    // otherwise it gets the purple one. For example, in [CATEGORIA, ficha,
                    // CATEGORIA] the ficha at position 1 has two type-0 neighbours and turns
                    // purple.
                    boolean esCategoria = false;

                    //Cogemos la posición anterior
                    int diferencia = position - 1;
                    if (diferencia >= 0) {
                        int tipo = getItemViewType(diferencia);
                        esCategoria = tipo == 1;
                    }

                    //Cogemos la posición siguiente
                    diferencia = position + 1;
                    if (!esCategoria && diferencia < getCount()) {
                        int tipo = getItemViewType(diferencia);
                        esCategoria = tipo == 1;
                    }

                    // With a single row there are no neighbours, so the row's own type is checked;
                    // in this branch that type is 1, which picks the alternating style.
                    if (!esCategoria && getCount() == 1) {
                        int tipo = getItemViewType(0);
                        esCategoria = tipo == 1;
                    }

                    if (esCategoria) {
                        viewHolder.separador.setVisibility(View.GONE);
                        // Even positions are white and odd positions grey, so position 3 gets
                        // gris_onpressed_lista.
                        viewHolder.contenedorFondo.setBackgroundColor(position % 2 == 0 ? getContext().getResources().getColor(R.color.blanco) : getContext().getResources().getColor(R.color.gris_onpressed_lista));
                        viewHolder.textoTitulo.setTextColor(getContext().getResources().getColor(R.color.negro));
                        viewHolder.subextoTitulo.setTextColor(getContext().getResources().getColor(R.color.morado_claro));
                        viewHolder.separadorSegundo.setVisibility(position != getCount() - 1 ? View.GONE : View.VISIBLE);
                    }
                    else {
                        viewHolder.separador.setVisibility(View.GONE);
                        viewHolder.contenedorFondo.setBackgroundColor(getContext().getResources().getColor(R.color.morado_claro));
                        viewHolder.textoTitulo.setTextColor(getContext().getResources().getColor(R.color.blanco));
                        viewHolder.subextoTitulo.setTextColor(getContext().getResources().getColor(R.color.blanco));
                        viewHolder.separadorSegundo.setVisibility(View.GONE);
                    }
                }
            }
            else {
                viewHolder.separador.setVisibility(View.GONE);
                viewHolder.contenedorFondo.setBackgroundColor(position % 2 == 0 ? getContext().getResources().getColor(R.color.blanco) : getContext().getResources().getColor(R.color.gris_onpressed_lista));
                viewHolder.textoTitulo.setTextColor(getContext().getResources().getColor(R.color.negro));
                viewHolder.subextoTitulo.setTextColor(getContext().getResources().getColor(R.color.morado_claro));
                viewHolder.separadorSegundo.setVisibility(position != getCount() - 1 ? View.GONE : View.VISIBLE);
            }

            //Cogemos el tamaño de la imagen
            int tamanoImagen = (int) Util.dpToPixel(100, getContext());

            //Cargamos la imagen de la ficha
            Picasso.with(getContext())
                    .load(item.getImagenPath())
                    .placeholder(R.drawable.no_image)
                    .resize(tamanoImagen, tamanoImagen)
                    .centerCrop()
                    .into(viewHolder.imagenFicha, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    viewHolder.imagenFicha.setImageResource(R.drawable.no_image);
                }
            });
        }

        return convertView;
    }

    /**
     * Redraws the current rows without filtering again.
     */
    public void recargar() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return super.getCount();
    }


    /**
     * Each call builds a new Filter. Android runs performFiltering on a worker thread and
     * publishResults on the UI thread.
     */
    @Override
    public Filter getFilter() {
        //FILTRO PRINCIPAL QUE OBTIENE LOS VALORES DE BUSQUEDA
        Filter filtro = new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                final ArrayList<CategoriasYFichas> listaFiltrada = new ArrayList<>();

                // Text matching is case-insensitive: both sides are lowercased. An empty
                // constraint matches every item, because contains("") is true.
                CharSequence textoReferencia = constraint.toString().toLowerCase();

                // Stored so that setFecha and getFiltro see the text currently applied.
                AdapterCategoriasFichas.this.filtro = textoReferencia.toString();

                for (int i = 0; i < elementosBase.size(); i++) {
                    CategoriasYFichas item = elementosBase.get(i);

                    // An item matches when its entidades and keywords text contains the search
                    // text. Items with id -1 are always kept, whatever the text.
                    if (item.toString().toLowerCase().contains(textoReferencia.toString()) || item.getId() == -1) {
                        listaFiltrada.add(item);
                    }
                }

                if (getFecha() != 0) {
                    for (int i = 0; i < listaFiltrada.size(); i++) {
                        CategoriasYFichas item = listaFiltrada.get(i);

                        // Builds comparable integer keys from the year's characters after the
                        // second, characters 4 to 5 of the full-date number and the day. For
                        // example, anioIni "2016", fechaCompletaIni 20160315 and diaIni "15" give
                        // "16" + "03" + "15" = 160315.
                        if (item.getId() != -1) {
                            String fechaIni = "";
                            fechaIni += item.getAnioIni().substring(2);
                            fechaIni += ("" + item.getFechaCompletaIni()).substring(4, 6);
                            fechaIni += item.getDiaIni();
                            int fechaRefIni = Integer.parseInt(fechaIni);

                            String fechaFin = "";
                            fechaFin += item.getAnioFin().substring(2);
                            fechaFin += ("" + item.getFechaCompletaFin()).substring(4, 6);
                            fechaFin += item.getDiaFin();
                            int fechaRefFin = Integer.parseInt(fechaFin);

                            // An item is dropped when it starts after the chosen key or ends
                            // before it; i-- keeps the loop from skipping the element that shifts
                            // into index i.
                            if (fechaRefIni > getFecha() || fechaRefFin < fecha) {
                                listaFiltrada.remove(i);
                                i--;
                            }
                        }
                    }
                }

                // Removes the first of each pair of adjacent id -1 entries.
                for (int i = 0; i < listaFiltrada.size() - 1; i++) {
                    CategoriasYFichas item = listaFiltrada.get(i);
                    CategoriasYFichas itemMasUno= listaFiltrada.get(i + 1);

                    //si los 2 son ids -1 es que faltaban las fichas
                    if (item.getId() == -1 && itemMasUno.getId() == -1) {
                        listaFiltrada.remove(i);
                        i--;
                    }
                }

                // A trailing id -1 entry is dropped too. For example, [-1, a, -1, -1, b, -1]
                // becomes [-1, a, -1, b, -1] after the pair pass, then [-1, a, -1, b].
                if (listaFiltrada.get(listaFiltrada.size() - 1).getId() == -1) {
                    listaFiltrada.remove(listaFiltrada.size() - 1);
                }

                results.count = listaFiltrada.size();
                results.values = listaFiltrada;

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // clear() empties only the adapter's own list; elementosBase is a separate list,
                // so later filters still see every item.
                clear();
                if (results != null && results.values != null) {
                    addAll((ArrayList<CategoriasYFichas>) results.values);
                }

                notifyDataSetChanged();
            }
        };

        return filtro;
    }


    /**
     * performFiltering does no work here; publishResults replaces the rows with listaItemsOrden on
     * the UI thread, ignoring any text or date filter.
     */
    public Filter getFilterOrden() {
        //Filtro que vuelve a cargar la lista ordenada
        Filter filtro = new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                clear();
                addAll(listaItemsOrden);

                notifyDataSetChanged();
            }
        };

        return filtro;
    }


    /**
     * Caches the category row's child views in the row's tag so that recycled rows skip
     * findViewById.
     */
    private class ViewHolderCategoria {
        private View altoCabeceraFalsa;
        private View contenedorFondoCategoria;
        private TextView textoTitulo;
        private TextView textoSubtitulo;
        private TextView textoLetra;
        private ImageView imagenCategoria;
        private ImageView iconoCategoria;
    }

    /**
     * Caches the ficha row's child views in the row's tag; textoTitulo and subextoTitulo hold the
     * title and short description.
     */
    private class ViewHolderFicha {
        private View altoCabeceraFalsa;
        private View separador;
        private View contenedorFondo;
        private TextView textoTitulo;
        private TextView subextoTitulo;
        private ImageView imagenFicha;
        private View separadorSegundo;
    }
}
