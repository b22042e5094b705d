package com.fennebex.astorgadecerca.ui.scroll_fichas.categorias_fichas_y_eventos;

import android.app.AlertDialog;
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
 * Adaptador de fichas para los favoritos
 */
public class AdapterFavoritos extends AdapterSegundaPantallaBase {

	/**
	 * Constructor por defecto
	 * @param datos Datos a mostrar
	 * @param context Contexto
	 */
	public AdapterFavoritos(ArrayList<CategoriasYFichas> datos,
			Context context) {
		super(datos, context);
	}

	/**
	 * Devuelve una ficha dentro de la lista de favoritos
	 */
	@Override
	public FichaBase getFicha(int index, Context context) {
		// Obtenemos los datos que se asignaran a la ficha
		final CategoriasYFichas datos_ficha = getDatos().get(index);

		// Inflamos la vista desde su layout xml
		final FichaCategoriasYFichas ficha = (FichaCategoriasYFichas)
				LayoutInflater.from(context).inflate(
						R.layout.item_categorias_fichas, null);
		
		// Only a tipo equal to CATEGORIA, ignoring case, relabels the go-to button with the map
		// text.
		if( datos_ficha.getTipo().compareToIgnoreCase("CATEGORIA") == 0 )
			((TextView)ficha.findViewById(R.id.texto_llevame_ficha)).setText(R.string.mapa);
		
		// Ponemos el titulo
		ficha.setTitulo(datos_ficha.getTitulo());

		// Descripcion de la ficha
		ficha.setDescripcion(datos_ficha.getDescripcion());

		// Al clicar en el boton de compartir se comparte
		// el evento con otras aplicaciones
		ficha.setCompartirClickListener( (View view) -> {
			// Shares the title and the description the card is showing, one per line.
			String msg = ficha.getTitulo() + "\n" + ficha.getDescripcion();
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_TEXT, msg);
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

		// Al clicar en favorito se pide confirmacion y se elimina de favoritos
		ficha.setFavoritoClickListener( (View view) -> {
			// Creamos un dialogo y lo configuramos
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// The dialog uses the context passed to getFicha, so that context has to be able to
			// host a window.
			builder.setTitle(context.getString(R.string.advertencia));
			builder.setMessage(context.getString(R.string.advertencia_borrado_favorito));

			// Los botones y sus listeners
			builder.setPositiveButton(context.getString(android.R.string.yes),
					(dialog, which) -> {
						Uri uri_borrado;

						// La Uri a borrar depende de si es una categoria o ficha, y
						// los campos que rellenemos
						if(datos_ficha.getTipo().compareToIgnoreCase("FICHA") == 0)
							uri_borrado = AstorgaDeCercaContract.Favoritos.buildFavoritoPorIdCategoriaFicha(-1, datos_ficha.getId());
						else
							uri_borrado = AstorgaDeCercaContract.Favoritos.buildFavoritoPorIdCategoriaFicha(datos_ficha.getId(), -1);

						// Borramos el favorito y lo quitamos de la lista mostrada
						context.getContentResolver().delete(uri_borrado, null, null);
						// Removing the item from both lists and notifying takes the card off
						// screen. For that reason the favourite button is never toggled in this
						// adapter.
						remove(datos_ficha);
					});
			// Choosing No only dismisses the dialog, and nothing is deleted.
			builder.setNegativeButton(context.getString(android.R.string.no),
					(dialog, which) -> {

					});

			// Mostramos el dialogo
			builder.create().show();
		});

		// Every card here is shown as favourite without querying the provider, so the list is
		// expected to hold only favourites.
		ficha.setEsFavorito(true);

		// Aparecera el boton verde de llevame o no dependiendo de si... la categoria/ficha
		// tiene puntos GPS
		if( datos_ficha.getTipo().compareToIgnoreCase("ficha") == 0 ){
			// A null posicionGPS or a bare ":" leaves the button hidden, because only VISIBLE is
			// ever set.
			if( datos_ficha.getPosicionGPS() != null && datos_ficha.getPosicionGPS().compareToIgnoreCase(":") != 0 )
				ficha.findViewById(R.id.llevame_ficha).setVisibility(View.VISIBLE);
		} else {
			// Every tipo that is not FICHA uses the category query for the current language.
			Cursor cursor = context.getContentResolver().query(
					AstorgaDeCercaContract.CategoriasFichas.buildCategoriasFichasConGPS(Lang.getLanguage(context), datos_ficha.getId()),
					null, null, null, null);
			if( cursor.moveToFirst() )
				ficha.findViewById(R.id.llevame_ficha).setVisibility(View.VISIBLE);
			cursor.close();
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
				// Reached for any tipo other than categoria that has no date.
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
			// Reached when any of dia, mes or anio is non-empty, and the getters never return
			// null.
			ficha.setBackgroundColor(context.getResources().getColor(R.color.fondo_evento));
			ficha.findViewById(R.id.barra_ficha)
					.setBackgroundColor(context.getResources().getColor(R.color.verde_barra));
			((TextView)ficha.findViewById(R.id.titulo_ficha))
					.setTextColor(context.getResources().getColor(R.color.verde_barra));

		}

		return ficha;
	}

}
