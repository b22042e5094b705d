/*
 * Builds one menu row: a square icon box followed by a white, vertically centred label, both sized
 * from dimension resources, with setters that remember the resource ids they applied.
 */
package com.fennebex.astorgadecerca.ui.botonera_pantalla_ficha;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.util.Typefaces;

public class BotonMenuFicha extends LinearLayout{
	private ImageView imagen;
	private TextView texto;
	private int textoId;
	private int imagenId;
	private View.OnClickListener clickListener;

	/**
	 * The icon is added first, so it sits on the left in this horizontal layout and is child 0,
	 * which setFavoritoActivo relies on.
	 */
	public BotonMenuFicha(Context context){
		super(context);
		setClickable(true);
		
		imagen = new ImageView(getContext());
		// establecemos el padding del icono
		int padding = Math.round(getResources().getDimension(R.dimen.padding_icono_boton_menu_ficha));
		imagen.setPadding(padding, padding, padding, padding);
		imagen.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		
		// The icon box is square, alto_botones_menu on each side, with margen_boton_menu_ficha on
		// its left and right.
		int largoBotones = Math.round(getResources().getDimension(R.dimen.alto_botones_menu));
		LinearLayout.LayoutParams lp =
				new LinearLayout.LayoutParams(largoBotones, largoBotones);
		int margen = Math.round(getResources().getDimension(R.dimen.margen_boton_menu_ficha));
		lp.leftMargin = margen;
		lp.rightMargin = margen;
		imagen.setLayoutParams(lp);
		addView(imagen);
		
		texto = new TextView(getContext());
		texto.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		texto.setTextColor(Color.rgb(255, 255, 255));
		texto.setGravity(Gravity.CENTER_VERTICAL);
		
		// Esto es para que en el editor de layouts de android studio funcione
		if (!isInEditMode())
			texto.setTypeface(Typefaces.getNormalTypeface());
		

		// getDimension already returns pixels, so the size is applied in px units rather than sp.
		texto.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
				getResources().getDimension(R.dimen.tamano_letra_menu_izquierdo));
		
		addView(texto);
	}
	
	public int getTextoId(){
		return textoId;
	}
	public int getImagenId(){
		return imagenId;
	}
	
	/**
	 * Keeps the id for getTextoId and sets the label; setLocale calls this again to reload the
	 * text in the current language.
	 */
	public void setTextoId(int textoId){
		this.textoId = textoId;
		texto.setText(textoId);
	}
	public void setImagenId(int imagenId){
		this.imagenId = imagenId;
		imagen.setImageResource(imagenId);
	}
}
