/*
 * Shows a horizontal strip of text filters with a left arrow, the filter list and a right arrow,
 * in that order as children of this LinearLayout. setFiltros puts the strings in a FiltroAdapter
 * and forwards its clicks to the listener stored here. The arrows appear only while the summed
 * width of the filter texts is greater than this view's measured width, and this is checked again
 * on every measure pass. Each arrow click scrolls the list by one list width.
 */
package com.fennebex.astorgadecerca.ui.filtro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.ui.list_horizontal_galeria.ListViewHorizontal;

import java.util.List;

/**
 * Vista de filtros horizontal con flechas para desplazarse.
 */
public class Filtro extends LinearLayout{


    /**
     * Read when a filter is clicked rather than when it is wired, so it may be set before or after
     * setFiltros.
     */
    private onFilterListener filterListener;
    private ListViewHorizontal listaFiltros;

    private ImageView flechaDer;
    private ImageView flechaIz;
    /**
     * Width in pixels of each arrow, rounded from a dimension resource.
     */
    private int anchoFiltro;

    private int colorFiltro;

    public Filtro(Context context) {
        super(context);
        init();
    }

    public Filtro(Context context, AttributeSet attrs) {
        super(context,attrs);
        init();
    }

    /**
     * Inicializa la vista.
     */
    private void init() {

        //Definir ancho de la flecha
        anchoFiltro = Math.round(getContext().getResources().getDimension(R.dimen.ancho_flecha_filtro));

        //create flecha izquierda
        flechaIz = new ImageView(getContext());
        // Fixed arrow width and full height, so the arrow does not grow with the list.
        LayoutParams lpflechaIzquierda = new LayoutParams(anchoFiltro,
                LayoutParams.MATCH_PARENT);
        flechaIz.setLayoutParams(lpflechaIzquierda);
        flechaIz.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        flechaIz.setImageResource(R.drawable.flecha_izquierda);
        flechaIz.setOnClickListener(view -> {
            clickFlecha(true);
        });
        // Arrows start hidden until colocarFlechas finds that the texts overflow.
        flechaIz.setVisibility(View.GONE);
        addView(flechaIz);

        //create list view
        listaFiltros = new ListViewHorizontal(getContext());
        // Width 0 with weight 1 gives the list all the width left over between the two arrows.
        LayoutParams lpListFiltros = new LayoutParams(0,
                LayoutParams.MATCH_PARENT, 1);

        listaFiltros.setLayoutParams(lpListFiltros);
        addView(listaFiltros);

        //create flecha derecha
        flechaDer = new ImageView(getContext());
        LayoutParams lpflechaDerecha = new LayoutParams(anchoFiltro,
                LayoutParams.MATCH_PARENT);
        flechaDer.setLayoutParams(lpflechaDerecha);
        flechaDer.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        flechaDer.setImageResource(R.drawable.flecha_derecha);
        flechaDer.setOnClickListener(view -> {
            clickFlecha(false);
        });
        flechaDer.setVisibility(View.GONE);
        addView(flechaDer);

    }

    /**
     * Colocar las flechas si es necesario.
     */
    private void colocarFlechas() {

        // With no adapter set yet, the arrows keep their current visibility.
        if (listaFiltros.getAdapter() != null) {
            // This cast assumes the adapter came from setFiltros. Before the first measure,
            // getMeasuredWidth is 0, so any filter list with a positive total width shows the
            // arrows until onMeasure runs again.
            if (((FiltroAdapter)listaFiltros.getAdapter()).anchoTextosTodosFiltros() > getMeasuredWidth()) {
                //poner flechas
                flechaIz.setVisibility(View.VISIBLE);
                flechaDer.setVisibility(View.VISIBLE);
            } else {
                //quitar flechas
                flechaIz.setVisibility(View.GONE);
                flechaDer.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Controla el click en una flecha.
     * @param izquierda True si es la flecha izquierda, false si es la derecha.
     */
    private void clickFlecha(boolean izquierda) {
        if (izquierda) {
            // Target is the current scroll minus one list width, for example 300 - 500 = -200. The
            // value is passed as-is, and any clamping is left to scrollTo.
            listaFiltros.scrollTo(
                    Math.round(listaFiltros.getScroll() - listaFiltros.getMeasuredWidth()));
        } else {
            listaFiltros.scrollTo(
                    Math.round(listaFiltros.getScroll() + listaFiltros.getMeasuredWidth()));
        }
    }

    /**
     * Establece los filtros.
     * @param filtros Lista de filtros.
     */
    public void setFiltros(List<String> filtros) {
        // Each call builds a new adapter, so the selected filter held in the old adapter is lost.
        listaFiltros.setAdapter(new FiltroAdapter(getContext(),0, filtros));
        ((FiltroAdapter)listaFiltros.getAdapter()).setOnFilterListener(s -> {
            if (filterListener != null) {
                filterListener.onFilter(s);
            }
        });
        colocarFlechas();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs first so that getMeasuredWidth in colocarFlechas holds this pass's width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        colocarFlechas();

    }

    public void setFilterListener (onFilterListener filterListener) {
        this.filterListener = filterListener;
    }

}
