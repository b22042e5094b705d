package com.fennebex.astorgadecerca.ui.lista_simple;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.util.Medidas;
import com.fennebex.astorgadecerca.util.Typefaces;
import com.fennebex.astorgadecerca.util.Util;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * List of MiCompra entries on the same row layout as the phone list, adding a price and an image.
 * A new row is inflated on every call.
 */
public class AdapterMisCompras extends ArrayAdapter<MiCompra> {
	
	// Clase global deLista pasada de cierta clase, en este caso un ArrayList
	private ArrayList<MiCompra> items;


		public AdapterMisCompras(Context context, int textViewResourceId, ArrayList<MiCompra> objects) {
			super(context, textViewResourceId, objects);
		
			// Holds the same list that was passed to super, so items.get(position) and
			// getItem(position) give the same entry.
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
			Nombre.setText(items.get(position).getNombre());
											
			// Definimos el typeface de la fuente, tamaño color y demás anteriormente definidas 
			// En el class Typefaces
			Nombre.setTypeface(Typefaces.getNormalTypeface());
			Nombre.setTextSize(getContext().getResources().getDimension(R.dimen.tamano_letra_atras_barra)); 
			Nombre.setTextColor(getContext().getResources().getColor(R.color.morado_claro));
			Nombre.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.tamano_titulo_ficha_mapa));
			
			// Obtenemos el elemento que llama Descripcion anteriorment del XML Inflado
			TextView Descripcion = (TextView) v.findViewById(R.id.txt_desc_telefono);
			// The text is truncated to the screen width minus 50 px. Because this runs before the
			// setTextSize call below, it measures with the text size from the layout.
			Descripcion.setText(Util.Ellipsize(items.get(position).getDescripcion(), Typefaces.getNormalTypeface(), Descripcion.getTextSize(), Medidas.screenWidth(getContext())- 50));
			
			// Definimos el typeface de la fuente, tamaño color y demás anteriormente definidas 
			// En el class Typefaces
			Descripcion.setTypeface(Typefaces.getNormalTypeface());
			Descripcion.setTextColor(getContext().getResources().getColor(R.color.gris));
			Descripcion.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.tamano_Sub_bolsa_ficha_mapa));
			
			// Obtenemos el elemento que llama Precio anteriorment del XML Inflado
			TextView Precio = (TextView) v.findViewById(R.id.txt_precio_lista_simple);
			// Shows the price followed by the euro sign. It is truncated with the description's
			// text size and the same width limit.
			Precio.setText(Util.Ellipsize(items.get(position).getPrecio() +"€", Typefaces.getNormalTypeface(), Descripcion.getTextSize(), Medidas.screenWidth(getContext())- 50));
			
			// Definimos el typeface de la fuente, tamaño color y demás anteriormente definidas 
			// En el class Typefaces
			Precio.setTypeface(Typefaces.getNormalTypeface());
			Precio.setTextColor(getContext().getResources().getColor(R.color.gris));
			// The price and image views are made visible here. The other adapters that share this
			// layout never touch them.
			Precio.setVisibility(View.VISIBLE);
			
			// Obtenemos el elemento que llama img_item_lista_simple anteriorment del XML Inflado y le colocamos la imagén.
		    final ImageView imagen = (ImageView) v.findViewById(R.id.img_item_lista_simple);
		    
        	// Carga en background de la imagen a mostrar
         	Picasso.with(getContext()).load(getItem(position).getUrlimagen())
       																//La Imagen no se dezvanece
    		                                                        .noFade()
    		                                                        //Ponemos un tamaño optimo para la imagen
																	.resize(Medidas.screenWidth(getContext()),
																			Math.round(getContext().getResources().getDimension(R.dimen.alto_imagen_actividad_ficha)))
																	//Colocamos una imagen por defecto mientras se buscar la imagen en Internet
																 .placeholder(R.drawable.icon_image_loader)
																 // Se carga en el ImageView
																 .into( imagen, new com.squareup.picasso.Callback() {
																	 // The image is resized to the full screen width by
																	 // alto_imagen_actividad_ficha without fading. On
																	 // failure the lost-image icon replaces the
																	 // placeholder.
																	 @Override
																	 public void onSuccess() {  }

																	 @Override
																	 public void onError() {
																		 // Imagen por defecto si no se ha podido cargar
																		 imagen.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_image_lost));
																	 }
																 });
              // Made visible right away so the placeholder shows while the load is still running.
              imagen.setVisibility(View.VISIBLE);
			
			// Retornamos la vista
			return v;
		
		}

		@Override
		public int getCount() {
			// se saca el total de elementos de la lista
			return super.getCount();
		}
}
