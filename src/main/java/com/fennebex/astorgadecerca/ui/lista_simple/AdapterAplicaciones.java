package com.fennebex.astorgadecerca.ui.lista_simple;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.util.Medidas;
import com.fennebex.astorgadecerca.util.Typefaces;
import com.fennebex.astorgadecerca.util.Util;

import java.util.ArrayList;

/**
 * List of OtraApp entries. Each call inflates a new item_telefono_interes row, and convertView is
 * never reused.
 */
public class AdapterAplicaciones extends ArrayAdapter<OtraApp> {
	
	// Clase global deLista pasada de cierta clase, en este caso un ArrayList
		private ArrayList<OtraApp> items;


		public AdapterAplicaciones(Context context, int textViewResourceId, ArrayList<OtraApp> objects) {
			super(context, textViewResourceId, objects);
		
			// Holds the same list that was passed to super, so rows are read from it by position.
			this.items = objects;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Definimos que cargue el XML de una lista llamada en este caso item_telefono_interes
			View v = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
					inflate(R.layout.item_telefono_interes, parent, false);
			
			// Definimos de los layoutParamns el tamaño de la lista, Todo el ancho y el alto 
			// definido en los recursos de dimensiones
			v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(getContext().getResources().getDimension(R.dimen.alto_fila_lista_mapa))));
			
			// Obtenemos el elemento que llama Nombre anteriorment del XML Inflado
			TextView Nombre = (TextView) v.findViewById(R.id.txt_tit_telefono);
			// The position maps straight to the list index because there is no header row here.
			Nombre.setText(items.get(position).getNombre());
			
			// Definimos el typeface de la fuente, tamaño color y demás anteriormente definidas 
			// En el class Typefaces
			Nombre.setTypeface(Typefaces.getNormalTypeface());
			Nombre.setTextColor(getContext().getResources().getColor(R.color.morado_claro));
			// The size is given in px because getDimension already returns pixels; the default
			// unit would scale it a second time.
			Nombre.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.tamano_titulo_ficha_mapa));
			
			// Obtenemos el elemento que llama Descripcion anteriorment del XML Inflado
			TextView Descripcion = (TextView) v.findViewById(R.id.txt_desc_telefono);
			// The text is truncated to the screen width minus 50 px, measured with the normal
			// typeface. It is measured before the setTextSize call below, so it uses the layout's
			// text size.
			Descripcion.setText(Util.Ellipsize(items.get(position).getDescripcion(), Typefaces.getNormalTypeface(), Descripcion.getTextSize(), Medidas.screenWidth(getContext())- 50));
			
			// Definimos el typeface de la fuente, tamaño color y demás anteriormente definidas 
			// En el class Typefaces
			Descripcion.setTypeface(Typefaces.getNormalTypeface());
			Descripcion.setTextColor(getContext().getResources().getColor(R.color.gris));
			Descripcion.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.tamano_Sub_bolsa_ficha_mapa));
			
			// Retornamos la vista
			return v;
		
		}	
		

		@Override
		public int getCount() {
			// se saca el total de elementos de la lista
			return super.getCount();
		}
}
