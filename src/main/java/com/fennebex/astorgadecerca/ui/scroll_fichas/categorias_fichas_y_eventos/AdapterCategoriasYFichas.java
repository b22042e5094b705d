package com.fennebex.astorgadecerca.ui.scroll_fichas.categorias_fichas_y_eventos;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract;
import com.fennebex.astorgadecerca.ui.scroll_fichas_base.FichaBase;
import com.fennebex.astorgadecerca.util.Lang;

import java.util.ArrayList;

/**
 * Adaptador para las fichas de las categorias y las fichas que existan en
 * dicha categoria
 */
public class AdapterCategoriasYFichas extends AdapterSegundaPantallaBase {

	/**
	 * Constructor por defecto
	 * @param datos Datos a mostrar
	 * @param context Contexto
	 */
	public AdapterCategoriasYFichas(
			ArrayList<CategoriasYFichas> datos,
			Context context) {
		super(datos, context);
	}

	/**
	 * Devuelve la ficha correspondiente a una categoria
	 */
	@Override
	public FichaBase getFicha(int index, final Context context) {
		// Obtenemos los datos que se asignaran a la ficha
		final CategoriasYFichas datos_ficha = getDatos().get(index);
		
		// Inflamos la vista desde su layout xml
		final FichaCategoriasYFichas ficha = (FichaCategoriasYFichas)
							LayoutInflater.from(context).inflate(
							R.layout.item_categorias_fichas, null);

		// Only a tipo equal to CATEGORIA, ignoring case, relabels the go-to button with the map
		// text. Every other tipo keeps the label from the layout.
		if( datos_ficha.getTipo().compareToIgnoreCase("CATEGORIA") == 0 )
			((TextView)ficha.findViewById(R.id.texto_llevame_ficha)).setText(R.string.mapa);
		
		// Ponemos el titulo
		ficha.setTitulo(datos_ficha.getTitulo());
		
		// Descripcion de la ficha
		ficha.setDescripcion(datos_ficha.getDescripcion());
		
		// Al clicar en el boton de compartir se comparte 
		// el evento con otras aplicaciones
		ficha.setCompartirClickListener( (View view) -> {
			// Shares the text the card is showing, with the title and the description on separate
			// lines.
			String msg = ficha.getTitulo() + "\n" + ficha.getDescripcion(); 
	        Intent share = new Intent(android.content.Intent.ACTION_SEND);
	        share.setType("text/plain");
	        share.putExtra(android.content.Intent.EXTRA_TEXT, msg);
	        // Starts the activity with the adapter's stored context, not the context passed to
	        // getFicha.
	        getContext().startActivity(share);
		});

		// The listener is read at click time, so one set after the card was built still gets the
		// click. With no listener set, the click does nothing.
		ficha.setLlevameClickListener( (View v) -> {
			if (llevameListener != null)
				llevameListener.onLlevame(datos_ficha);
		});

		// Al clicar en el boton de Llamar nos envia 
		// al marcador de llamadas con el numero
		ficha.setLlamameClickListener( (View v) -> {
			// ACTION_DIAL opens the dialer with the number filled in and does not place the call.
			// A null telefono becomes the text "null" in the Uri.
			Intent dial = new Intent(Intent.ACTION_DIAL);
			dial.setData(Uri.parse("tel:" + datos_ficha.getTelefono()));
			getContext().startActivity(dial);
		});
		
		// Si el evento es marca como favorito lo elimina de favoritos y viceversa
		ficha.setFavoritoClickListener( (View view) -> {
			// Toggles from the state shown on the card, which the query below loads. The button
			// flips after the provider call whether or not any row changed.
			if( ficha.getEsFavorito() ){
				Uri uri_borrado;

				// La Uri a borrar depende de si es una categoria o ficha, y
				// los campos que rellenemos
				if(datos_ficha.getTipo().compareToIgnoreCase("FICHA") == 0)
					uri_borrado = AstorgaDeCercaContract.Favoritos.buildFavoritoPorIdCategoriaFicha(-1, datos_ficha.getId());
				else
					uri_borrado = AstorgaDeCercaContract.Favoritos.buildFavoritoPorIdCategoriaFicha(datos_ficha.getId(), -1);

				// Borramos el favorito
				context.getContentResolver().delete(uri_borrado, null, null);
			}
			else{
				// Only a tipo equal to FICHA, ignoring case, is stored as a ficha, and any other
				// tipo is stored as a category. The unused id column gets 0 here, while the lookup
				// and delete Uris pass -1 for it.
				ContentValues valores;

				// Marcamos la ficha como favoritos (insertamos en la BD)
				valores = new ContentValues();
				if(datos_ficha.getTipo().compareToIgnoreCase("FICHA") == 0){
					valores.put("categoria_id", 0);
					valores.put("FICHA_ID", datos_ficha.getId());
				} else {
					valores.put("categoria_id", datos_ficha.getId());
					valores.put("FICHA_ID", 0);
				}
				context.getContentResolver().insert(AstorgaDeCercaContract.Favoritos.CONTENT_URI, valores);
			}
				
			// Colocamos el boton como favorito o no favorito
			ficha.setEsFavorito( !ficha.getEsFavorito() );
		});
		
		// Buscamos si la ficha es favorita
		final String []PROJECTION_FAVORITOS = new String[]{"_id"};
		// Uses the same Uri shape as the delete, so a card counts as favourite when at least one
		// row matches.
		Uri uri;

		// La Uri a consultar depende de si es una categoria o ficha, y
		// los campos que rellenemos
		if(datos_ficha.getTipo().compareToIgnoreCase("FICHA") == 0)
			uri = AstorgaDeCercaContract.Favoritos.buildFavoritoPorIdCategoriaFicha(-1, datos_ficha.getId());
		else
			uri = AstorgaDeCercaContract.Favoritos.buildFavoritoPorIdCategoriaFicha(datos_ficha.getId(), -1);

		// Hacemos la consulta y guardamos el resultado
		Cursor cur = context.getContentResolver().query(uri,
				PROJECTION_FAVORITOS, null, null, null);
		// moveToFirst is true only when the cursor has a row, so any match marks the card as
		// favourite.
		ficha.setEsFavorito(cur.moveToFirst());
		cur.close();
		
		// Aparecera el boton verde de llevame o no dependiendo de si... la categoria/ficha
		// tiene puntos GPS
		if( datos_ficha.getTipo().compareToIgnoreCase("CATEGORIA") != 0 ){
			// Non-categories show the button only when posicionGPS is non-null and is not exactly
			// ":". A ":" string is treated as having no position. The code only ever sets VISIBLE,
			// so the hidden state comes from the freshly inflated layout.
			if( datos_ficha.getPosicionGPS() != null && datos_ficha.getPosicionGPS().compareToIgnoreCase(":") != 0 )
				ficha.findViewById(R.id.llevame_ficha).setVisibility(View.VISIBLE);
		} else {
			// For a category, the button depends on the provider returning at least one row for
			// that category in the current language.
			Cursor cursor_categorias = context.getContentResolver().query(
					AstorgaDeCercaContract.CategoriasFichas.buildCategoriasFichasConGPS(Lang.getLanguage(context), datos_ficha.getId()),
					null, null, null, null);
			if( cursor_categorias.moveToFirst() )
				ficha.findViewById(R.id.llevame_ficha).setVisibility(View.VISIBLE);
			cursor_categorias.close();
		}
		
		// Aparecera el boto rjo de llamada o no dependiendo de si... la categoria/ficha
		// tiene telefono
		if( datos_ficha.getTelefono() != null && datos_ficha.getTelefono().compareToIgnoreCase("") != 0 )
			ficha.findViewById(R.id.llamar_ficha).setVisibility(View.VISIBLE);
		
		// Si no tiene fecha se colorea como categoria o como ficha
		if( datos_ficha.getDia().isEmpty() && datos_ficha.getMes().isEmpty() && datos_ficha.getAnio().isEmpty() ){
			//Si no es una categoria sino una ficha
			if( datos_ficha.getTipo().compareToIgnoreCase("categoria") != 0 ){
				// Fondo de ficha, y la barra y el titulo en morado
				ficha.setBackgroundColor(context.getResources().getColor(R.color.fondo_ficha));
				// Reached for any tipo other than categoria, ignoring case, that has no date.
				ficha.findViewById(R.id.barra_ficha)
					.setBackgroundColor(context.getResources().getColor(R.color.morado_claro));
				((TextView)ficha.findViewById(R.id.titulo_ficha))
					.setTextColor(context.getResources().getColor(R.color.morado_claro));
			} else {
				// Si es una categoria se usan los colores de categoria
				ficha.setBackgroundColor(context.getResources().getColor(R.color.fondo_categoria));
				ficha.findViewById(R.id.barra_ficha)
					.setBackgroundColor(context.getResources().getColor(R.color.barra_texto_categoria));
				((TextView)ficha.findViewById(R.id.titulo_ficha))
					.setTextColor(context.getResources().getColor(R.color.barra_texto_categoria));
			}
		} else { // Si tiene fecha se colorea como evento
			// Reached when any of dia, mes or anio is non-empty. Those getters return "" instead
			// of null, so a missing date never throws here.
			ficha.setBackgroundColor(context.getResources().getColor(R.color.fondo_evento));
			ficha.findViewById(R.id.barra_ficha)
					.setBackgroundColor(context.getResources().getColor(R.color.verde_barra));
			((TextView)ficha.findViewById(R.id.titulo_ficha))
					.setTextColor(context.getResources().getColor(R.color.verde_barra));
		}
		
		// Every call inflates a new view, and no view is reused.
		return ficha;
	}

}
