package com.fennebex.astorgadecerca.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.ui.menu_base.MultipleSlidingPaneLayout;

public class BarraInicializer {

	public static int color = Color.parseColor("#511A5F");

	/**
	 * Metodo para inicializar la barra superior
	 * 
	 * @param barra - (LinearLayout) la barra superior
	 * @param slidingPaneLayout - (MultipleSlidingPaneLayout) el panel deslizable
	 * @param textoAtras - (String) Si no viene a 'null' mostramos la flecha de atras y ocultamos el logo
	 * @param actividad - (Activity) La actividad donde estamos
	 * @param titulo - (String) El texto que queramos que aparezca como titulo. Si viene a 'null' ponemos el texto actual del titulo de la vista
	 */
	public static void initBarra(LinearLayout barra, final MultipleSlidingPaneLayout slidingPaneLayout, String textoAtras, final Activity actividad, String titulo){
		final Resources resources = barra.getContext().getResources();
		barra.setBackgroundColor(actividad.getResources().getColor(R.color.action_bar));
		// The lookups below assume the action_bar layout, so any other view is rejected with
		// IllegalArgumentException.
		if(barra.getId()!=R.id.action_bar){
			throw new IllegalArgumentException("El objeto "+barra+" no tiene el id adecuado. Tiene que tener el id \"action_bar\"");
		}
		//Mostramos el botón de atrás si ese lo que viene en textoAtras
		if(textoAtras!=null){
			TextView texto_barra = (TextView)barra.findViewById(R.id.texto_atras_barra);
			texto_barra.setTypeface(Typefaces.getNormalTypeface());
			// The back label is always blanked; only the arrow area is shown and the logo hidden.
			texto_barra.setText("");
			LinearLayout atras = (LinearLayout)barra.findViewById(R.id.atras_barra);
			atras.setVisibility(View.VISIBLE);
			ImageView icono_atras = (ImageView)barra.findViewById(R.id.icono_barra);
			icono_atras.setVisibility(View.GONE);
			atras.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Back delegates to the activity, so its own onBackPressed handling applies.
					actividad.onBackPressed();
				}
			});
		}
		TextView titulo_barra = (TextView)barra.findViewById(R.id.titulo_barra);
		titulo_barra.setTypeface(Typefaces.getHelveticaCnThTypeface());
		// With no title given, the text already in the layout is kept and re-fitted.
		if(titulo==null || titulo.isEmpty()){
			if(titulo_barra!=null && titulo_barra.getText()!=null){
				titulo = titulo_barra.getText().toString();
			}
		}
		if(titulo!=null && !titulo.isEmpty()){
			// Room for the title is the screen width minus one button width on each side. Example:
			// a 1080 px screen with 150 px buttons leaves 780 px.
			int ancho_maximo = (int)(resources.getDisplayMetrics().widthPixels - (resources.getDimension(R.dimen.ancho_botones_barra)*2));
			titulo_barra.setText(Util.Ellipsize(titulo, titulo_barra.getTypeface(), titulo_barra.getTextSize(), ancho_maximo));
		}
		// The menu button always opens the sliding panel, whether or not back is shown.
		ImageButton boton_menu = (ImageButton)barra.findViewById(R.id.menu_barra);
		boton_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slidingPaneLayout.abrirPanel();
			}
		});
	}

	/**
	 * Seteamos los textos de una barra para cambiar el idioma
	 * @param barra
	 * @param textoAtras
	 * @param titulo
	 */
	public static void setLocale(LinearLayout barra, String textoAtras, String titulo){
		final Resources resources = barra.getContext().getResources();
		if(barra==null || barra.getId()!=R.id.action_bar){
			throw new IllegalArgumentException("El objeto "+barra+" no tiene el id adecuado. Tiene que tener el id \"action_bar\"");
		}
		if(textoAtras!=null && textoAtras!=""){
			TextView texto_barra = (TextView)barra.findViewById(R.id.texto_atras_barra);
			if(texto_barra!=null){
				texto_barra.setText("");
			}
		}
		TextView titulo_barra = (TextView)barra.findViewById(R.id.titulo_barra);
		// Unlike initBarra, views missing from the layout are skipped, and a missing title falls
		// back to the app name.
		if(titulo_barra!=null){
			if(titulo==null || titulo.isEmpty()){
				titulo = barra.getContext().getString(R.string.app_name);
			}
			if(titulo!=null && titulo!=""){
				int ancho_maximo = (int)(resources.getDisplayMetrics().widthPixels - (resources.getDimension(R.dimen.ancho_botones_barra)*2));
				titulo_barra.setText(Util.Ellipsize(titulo, titulo_barra.getTypeface(), titulo_barra.getTextSize(), ancho_maximo));
			}
		}
		barra.getContext();
		TextView badge = (TextView)barra.findViewById(R.id.badge_barra);
	}
}
