/*
 * Fills a list with TelefonoDeInteres rows showing name and description, preceded by a blank
 * spacer row of height altoFalso. getCount reports one more than the list size, and getView shifts
 * each position down by one, so list index 0 appears at row 1. Every call inflates a fresh row,
 * and convertView is never reused.
 */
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
import com.fennebex.astorgadecerca.util.Typefaces;

import java.util.ArrayList;

public class AdapterTelefonosInteres extends ArrayAdapter<TelefonoDeInteres> {
	
	private ArrayList<TelefonoDeInteres> items;
	/**
	 * Height in pixels of the leading blank row, as passed to the constructor.
	 */
	int altoFalso;


	public AdapterTelefonosInteres(Context context, int textViewResourceId, int altoFalso, ArrayList<TelefonoDeInteres> objects) {
		super(context, textViewResourceId, objects);
	
		this.items = objects;
		this.altoFalso = altoFalso;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// La primera fila es un hueco vacío de alto altoFalso
		int pos= position-1;
		// Row 0 is the spacer: a plain full-width View altoFalso high that reads no data; for any
		// other row, position 3 for example shows items.get(2).
		if(pos == -1){
			View v = new View(getContext());
			v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, altoFalso));
			return v;
		}
		
		View v = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
				inflate(R.layout.item_telefono_interes, parent, false);
		
		// Fixed row height from a dimension resource, rounded to whole pixels.
		v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(getContext().getResources().getDimension(R.dimen.alto_fila_lista_mapa))));
		
		TextView Nombre = (TextView) v.findViewById(R.id.txt_tit_telefono);
		Nombre.setText(items.get(pos).getNombre());
		Nombre.setTypeface(Typefaces.getNormalTypeface());
		Nombre.setTextColor(getContext().getResources().getColor(R.color.morado_claro));
		// COMPLEX_UNIT_PX because getDimension already returns pixels; the plain setTextSize would
		// treat the value as sp and scale it again.
		Nombre.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.tamano_titulo_ficha_mapa));
		
		TextView Descripcion = (TextView) v.findViewById(R.id.txt_desc_telefono);
		Descripcion.setText(items.get(pos).getDescripcion());
		Descripcion.setTypeface(Typefaces.getNormalTypeface());
		Descripcion.setTextColor(getContext().getResources().getColor(R.color.gris));
		Descripcion.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.tamano_Sub_bolsa_ficha_mapa));
		
		
		return v;
	
	}

	/**
	 * The extra row is the spacer: with three items the list shows four rows and getView receives
	 * positions 0 to 3.
	 */
	@Override
	public int getCount() {
		//se le añade 1 por que tenemos que comernos el tamaño de 1 fila
		return super.getCount()+1;
	}
	
	
	
	

}
