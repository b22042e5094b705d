/*
 * Adapter for a spinner's filter strings. Each getView call inflates the item_spinner layout anew,
 * ignoring convertView, and styles its text with the shared normal typeface, a pixel text size and
 * a transparent background. The text colour branch depends on the abierta string and the
 * pintarPrimero flag given at construction.
 */
package com.fennebex.astorgadecerca.ui.filtros_con_spinners;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.util.Typefaces;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter de los spinners con filtros.
 */
public class AdapterSpinnerFiltro extends ArrayAdapter<String> {

    /**
     * Must not be null, because getView calls trim on it. A blank value takes the first branch in
     * getView.
     */
    private String abierta;
    private boolean pintarPrimero;
    private ArrayList<String> elementosBase;


    private AdapterView.OnItemClickListener onClickListener;

    public AdapterSpinnerFiltro(Context context, List<String> items, String abierta,
                                boolean pintarPrimero) {
        super(context,0, items);
        // Independent copy of the starting items, unaffected by later changes made through the
        // adapter.
        elementosBase = new ArrayList<String>(items);

        this.abierta = abierta;
        this.pintarPrimero = pintarPrimero;
    }

    /**
     * Método al que se invoca cada vez que se debe pintar un item en la lista.
     * @param position Posición del item a pintar.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        // convertView is not reused, so every row is inflated again.
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflate the layout.
        View view = inflater.inflate(R.layout.item_spinner, parent, false);

        //Cargar el texto en el layout.
        TextView txt = view.findViewById(R.id.txt_item_spinner);

        //dar formato personalizado al texto
        txt.setTypeface(Typefaces.getNormalTypeface());
        // The dimension is already in pixels, so COMPLEX_UNIT_PX keeps it from being scaled a
        // second time.
        float tamanyoTexto = getContext().getResources().getDimension(R.dimen.tamano_titulo_ficha_mapa);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, tamanyoTexto);
        txt.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        txt.setBackgroundColor(getContext().getResources().getColor(R.color.transparente));

        //todos los casos se pintan en blanco
        if (abierta.trim().equals("")) {
            if (pintarPrimero && position == 0) {
                txt.setTextColor(getContext().getResources().getColor(R.color.blanco));
            } else {
                txt.setTextColor(getContext().getResources().getColor(R.color.blanco));
            }
        } else {
            // Exact, case-sensitive match against abierta. A null item would throw here.
            if (getItem(position).equals(abierta)) {
                txt.setTextColor(getContext().getResources().getColor(R.color.blanco));
            } else {

                txt.setTextColor(getContext().getResources().getColor(R.color.blanco));
            }
        }

        // The item text is set unchanged, with no case conversion.
        txt.setText(getItem(position));

        return view;
    }



}
