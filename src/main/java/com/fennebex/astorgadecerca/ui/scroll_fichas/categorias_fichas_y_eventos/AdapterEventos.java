package com.fennebex.astorgadecerca.ui.scroll_fichas.categorias_fichas_y_eventos;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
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
 * Adaptador de fichas para los eventos
 */
public class AdapterEventos extends AdapterSegundaPantallaBase {

	/**
	 * Constructor por defecto
	 * @param datos Datos a inicializar
	 * @param context Contexto
	 */
	public AdapterEventos(
			ArrayList<CategoriasYFichas> datos,
			Context context) {
		super(datos, context);
	}

	/**
	 * Devuelve la ficha correspondiente a un evento determinado
	 */
	@Override
	public FichaBase getFicha(int index, Context context) {
		// Obtenemos los datos que se asignaran a la ficha
		final CategoriasYFichas datos_ficha = getDatos().get(index);
		
		// Inflamos la vista desde su layout xml
		final FichaCategoriasYFichas ficha = (FichaCategoriasYFichas)
							LayoutInflater.from(context).inflate(
							R.layout.item_evento, null);

		// Only a tipo equal to CATEGORIA, ignoring case, relabels the go-to button with the map
		// text.
		if( datos_ficha.getTipo().compareToIgnoreCase("CATEGORIA") == 0 )
			((TextView)ficha.findViewById(R.id.texto_llevame_ficha)).setText(R.string.mapa);
		
		// Ponemos el titulo
		ficha.setTitulo(datos_ficha.getTitulo());
		
		// Descripcion de la ficha
		ficha.setDescripcion(datos_ficha.getDescripcion());
		
		// Dia, mes y anio del evento
		ficha.setDiaEvento(datos_ficha.getDia());
		// Month and year go on two lines. An empty month and year leave only the line break.
		ficha.setFechaEvento(datos_ficha.getMes() + "\n" + datos_ficha.getAnio());

		// Fondo blanco para los eventos
		ficha.setBackgroundColor(Color.WHITE);
				
		// Al clicar en el boton de compartir se comparte
		// el evento con otras aplicaciones
		ficha.setCompartirClickListener( (View view) -> {
			// Shares the title and the description the card is showing, one per line.
			String msg = ficha.getTitulo() + "\n" + ficha.getDescripcion();
	        Intent share = new Intent(android.content.Intent.ACTION_SEND);
	        share.setType("text/plain");
	        share.putExtra(android.content.Intent.EXTRA_TEXT, msg);
	        getContext().startActivity(share);
		});

		ficha.setLlevameClickListener( (View v) -> {
			// The listener is read at click time, and a null listener ignores the click.
			if (llevameListener != null)
				llevameListener.onLlevame(datos_ficha);
		});

		// Al clicar en el boton de Llamar nos envia
		// al marcador de llamadas con el numero
		ficha.setLlamameClickListener( (View v) -> {
			// Opens the dialer with the number filled in and does not place the call.
			Intent dial = new Intent(Intent.ACTION_DIAL);
			dial.setData(Uri.parse("tel:" + datos_ficha.getTelefono()));
			getContext().startActivity(dial);
		});
		
		// Si el evento es marca como favorito lo elimina de favoritos y viceversa
		ficha.setFavoritoClickListener( (View view) -> {
			// Toggles from the state loaded by the query below. The button flips whether or not
			// the provider changed a row.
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
				ContentValues valores;

				// Marcamos la ficha como favoritos (insertamos en la BD)
				valores = new ContentValues();
				// Any tipo other than FICHA, ignoring case, is stored as a category. The unused id
				// column gets 0, while lookups pass -1 for it.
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
		// Any row in the cursor marks the card as favourite.
		ficha.setEsFavorito(cur.moveToFirst());
		cur.close();
		
		// Aparecera el boton verde de llevame o no dependiendo de si... la categoria/ficha
		// tiene puntos GPS
		if( datos_ficha.getTipo().compareToIgnoreCase("ficha") == 0 ){
			// Non-fichas skip this check. A null posicionGPS or a bare ":" leaves the button
			// hidden.
			if( datos_ficha.getPosicionGPS() != null && datos_ficha.getPosicionGPS().compareToIgnoreCase(":") != 0 )
				ficha.findViewById(R.id.llevame_ficha).setVisibility(View.VISIBLE);
		} else {
			// Here every tipo that is not FICHA, not only CATEGORIA, uses the category query for
			// the current language.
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
		
		// No date-based colouring is applied here, so the background stays white.
		return ficha;
	}

}
