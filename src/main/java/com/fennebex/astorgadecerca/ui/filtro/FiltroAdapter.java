package com.fennebex.astorgadecerca.ui.filtro;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.util.Typefaces;
import com.fennebex.astorgadecerca.util.Util;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * Adaptador para la lista de filtro.
 */
public class FiltroAdapter extends ArrayAdapter<String> {

    /**
     * A soft reference, so the held view may be cleared. The click handler checks get() before
     * restyling it.
     */
    private SoftReference<TextView> viewFiltroAct;
    private String filtroAct;

    private onFilterListener onFilterListener;

    /**
     * Constructor por defecto.
     * @param context El contexto.
     * @param resource El recurso.
     * @param objects Lista de filtros.
     */
    public FiltroAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
    }

    /**
     * Pinta la lista de los filtros de la actividad.
     * Pinta el filtro actual de otro color.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new TextView is built on every call and convertView is ignored, so no view carries
        // state or a listener from another row.
        TextView texto = new TextView(getContext());

        texto.setOnClickListener(v -> {
            // Cargar filtro
            TextView filtro = (TextView)v;
            //primero se quita del anterior
            if (viewFiltroAct.get() != null) {
                // The selected filter is shown as uppercase text on morado_claro. The previous one
                // goes back to lowercase on a transparent background.
                viewFiltroAct.get().setText(filtroAct.toLowerCase());
                viewFiltroAct.get().setBackgroundColor(getContext().getResources().getColor(R.color.transparente));
            }
            //y se pone en el seleccionado
            filtroAct = filtro.getText().toString();
            filtro.setBackgroundColor(getContext().getResources().getColor(R.color.morado_claro));
            filtro.setText(filtroAct.toUpperCase());
            viewFiltroAct = new SoftReference<>(filtro);

            if (onFilterListener != null)
                onFilterListener.onFilter(texto.getText().toString());                        }
        );

        //dar formato personalizado al texto
        texto.setTypeface(Typefaces.getNormalTypeface());
        float tamanyoTexto = getContext().getResources().getDimension(R.dimen.tamano_texto_filtro);
        // getDimension already returns pixels, so the size is set in PX to avoid scaling it a
        // second time.
        texto.setTextSize(TypedValue.COMPLEX_UNIT_PX, tamanyoTexto);
        texto.setTextColor(Color.rgb(255,255,255));

        if (getCount() > 4) {
            texto.setPadding(0,0,0,0);
        } else
            texto.setPadding(0,0,0,0);
        texto.setGravity(Gravity.CENTER);
        texto.setClickable(true);

        //si el filtro de la actividad coincide con el item en concreto se pinta de otro color
        if (viewFiltroAct == null) {
            //cogemos el primer filtro que se pinte como el filtro principal
            viewFiltroAct = new SoftReference<>(texto);
            // Only the first getView call sets this, so the first position painted becomes current
            // even if it is not position 0.
            filtroAct = getItem(position);
        }

        if (filtroAct != null && filtroAct.compareToIgnoreCase(getItem(position)) == 0) {
            viewFiltroAct = new SoftReference<>(texto);
            texto.setText(getItem(position).toUpperCase());
            texto.setBackgroundColor(getContext().getResources().getColor(R.color.morado_claro));
        } else {
            texto.setText(getItem(position).toLowerCase());
            texto.setBackgroundColor(getContext().getResources().getColor(R.color.transparente));
        }

        //devolver la vista del filtro
        int margin = 0;
        // Width is measured on the uppercase text plus "W", so the cell still fits when selection
        // turns it uppercase. With margin 0 the width is just the ceiling.
        float ancho = Util.anchoTexto(texto.getText().toString().toUpperCase()+"W", texto.getTypeface(), texto.getTextSize());
        texto.setLayoutParams(new ViewGroup.LayoutParams(
                (int)Math.ceil( ancho + margin + margin),
                ViewGroup.LayoutParams.MATCH_PARENT));

        return texto;
    }

    /**
     * Calcula el ancho de todos lo filtros.
     * @return El ancho en píxeles.
     */
    public int anchoTextosTodosFiltros() {
        //calcular ancho de todos los filtros sumados
        int anchoTotal = 0;
        int cantidadFiltros = getCount();
        float tamanyoTexto = getContext().getResources().getDimension(R.dimen.tamano_texto_filtro);
        for (int i = 0; i < cantidadFiltros; i++) {
            // Same formula as getView, so the total matches the sum of the cells. For example,
            // 80.2, 95.0 and 60.7 give 81 + 95 + 61 = 237.
            anchoTotal += (int)Math.ceil(Util.anchoTexto(getItem(i).toUpperCase()+"W", Typefaces.getNormalTypeface(),tamanyoTexto));
        }

        //añadir margenes de las celdas
        anchoTotal = (int) (anchoTotal + (getContext().getResources().getDimension(R.dimen.margen_elementos_filtro)
                + getContext().getResources().getDimension(R.dimen.margen_elementos_filtro)));

        return anchoTotal;

    }

    /**
     * Establecer el listener de click de los items de la lista de filtros.
     * @param onFilterListener El listener.
     */
    public void setOnFilterListener(onFilterListener onFilterListener) {
        this.onFilterListener = onFilterListener;
    }
}
