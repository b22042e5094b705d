package com.fennebex.astorgadecerca.ui.scroll_fichas.categorias_fichas_y_eventos;

import android.content.Context;
import android.view.WindowManager;

import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.ui.scroll_fichas_base.AdapterFichasBase;
import com.fennebex.astorgadecerca.ui.scroll_fichas_base.FichaBase;

import java.util.ArrayList;
import java.util.Arrays;

/** 
 * Adapter para todos las fichas mostradas en la segunda pantalla
 */
abstract public class AdapterSegundaPantallaBase extends AdapterFichasBase {
	
	// Datos a mostrar ya filtrados
	private ArrayList<CategoriasYFichas> datos;
	
	// Contexto
	private Context context;
	
	// Los datos de base dependiendo del constructor, necesario para clasificar los datos
	private ArrayList<CategoriasYFichas> datos_base;
	
	// Numero de cabeceras que hay por encima de la actual
	private int cabecerasEncima = -1;
	
	// Numero de cabeceras que hay por debajo de la actual
	private int cabecerasDebajo = -1;

	/**
	 * This field is protected so that subclass click handlers read its current value. Null means
	 * go-to clicks are ignored.
	 */
	protected OnLlevameListener llevameListener;
	
	/**
	 * Constructor por defecto del adapter
	 * @param datos Datos a mostrar
	 * @param context Contexto
	 */
	public AdapterSegundaPantallaBase(
			ArrayList<CategoriasYFichas> datos,
			Context context) {
		super();
		
		// Fijamos los datos de base y los duplicamos para el array de mostrar
		this.datos_base = datos;
		// datos_base is the caller's own list, not a copy, so remove() also shrinks the caller's
		// list. datos is a separate copy that filtering can replace.
		this.datos = new ArrayList<CategoriasYFichas>(this.datos_base);
		
		// Guardamos el contexto
		this.context = context;
	}

	/**
	 * Devuelve el numero de elmentos que se va a mostrar
	 */
	@Override
	public int getCount() { return datos.size(); }

	@Override
	public boolean getEsInfinito() { return false; }

	@Override
	public boolean getPermitirAnimacionMov() { return false; }

	/**
	 * Devuelve el alto de las cabeceras que se corresponde con la altura
	 * de cada una de las fichas
	 * @return El alto de las cabeceras (fichas)
	 */
	@Override
	public float getAltoCabecera() { 
		// The header height equals the height of a collapsed card.
		return context.getResources().getDimension(R.dimen.tamano_ficha_replegada); 
	}
	
	/**
	 * Devuelve el numero de cabeceras por encima del elmento actual
	 * @return Las cabeceras al inicio
	 */
	@Override
	protected int GetCabecerasEncima() {
		// Si es negativo no se ha calculado aun, y no conocemos el tamaño de la pantalla
		if( cabecerasEncima < 0 ){
			// Obtenemos los tamaños propios de la pantalla
			float tamano_ficha = context.getResources().getDimension(R.dimen.tamano_ficha_replegada);
			// The value -1 marks the count as not yet computed. It is computed once from the
			// display height and then cached, so later size changes are not picked up.
			float tamano_min_ficha = context.getResources().getDimension(R.dimen.tamano_min_ficha_desplegada);
			float alto_barra = context.getResources().getDimension(R.dimen.alto_barra);
			
			// Calculamos que hay justo debajo de la mitad del tamaño de la pantalla, ya que hay
			// tantas cabeceras por encima como por debajo
			cabecerasEncima = (int)Math.ceil( 
					(((WindowManager)context.getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay().getHeight() - alto_barra - tamano_min_ficha) /
					tamano_ficha / 2.0f );
		}
		return cabecerasEncima;
	}

	/**
	 * Devuelve el numero de cabeceras al final
	 * @return Las cabeceras al final
	 */
	@Override
	protected int getCabecerasDebajo() {
		// For example, with height 1920, bar 100, minimum card 600 and card 200:
		// (1920-100-600)/200/2 = 3.05. Truncating gives 3 here while the ceil above gives 4, so
		// the count above can exceed the count below by one.
		if( cabecerasDebajo < 0 ){
			// Obtenemos los tamaños propios de la pantalla
			float tamano_ficha = context.getResources().getDimension(R.dimen.tamano_ficha_replegada);
			float tamano_min_ficha = context.getResources().getDimension(R.dimen.tamano_min_ficha_desplegada);
			float alto_barra = context.getResources().getDimension(R.dimen.alto_barra);
			
			// Calculamos que hay justo debajo de la mitad del tamaño de la pantalla, ya que hay
			// tantas cabeceras por encima como por debajo
			cabecerasDebajo = (int)( 
					(((WindowManager)context.getSystemService(Context.WINDOW_SERVICE))
							.getDefaultDisplay().getHeight() - alto_barra - tamano_min_ficha) /
					tamano_ficha / 2.0f );
		}
		return cabecerasDebajo;
	}
	
	@Override
	public abstract FichaBase getFicha(int index, Context context);

	/**
	 * There is nothing to release, because every card is inflated fresh.
	 */
	@Override
	public void detruirFicha(int index, FichaBase vista) {
	}

	/**
	 * Devuelve los datos a mostrar, sin ser los datos iniciales sino
	 * los provenientes de clasificarlos segun un filtro
	 * @return Los datos para mostrar
	 */
	public ArrayList<CategoriasYFichas> getDatos(){ return datos; }
	
	/**
	 * Filtra las entidades segun la busqueda hecha en el campo de busqueda de la aplicacion
	 * @param entidad Entidad por la cual filtrar
	 */
	public void filtrarEntidades(String entidad){
		// A null entidad throws here. The match is against whole entries, not substrings, so
		// entities must be stored in lowercase to be found.
		entidad = entidad.toLowerCase();
		if( entidad.length() > 0 ){
			// Creamos un nuevo array para las entidades filtradas
			datos = new ArrayList<CategoriasYFichas>();
			
			// Recorremos nuestros datos en el array guardado en
			// datos base, con esto nos aseguramos de los datos que quedan dentro
			// del filtro
			for( CategoriasYFichas dato : datos_base ){
				// Items with null entidades are dropped whenever a filter is active.
				if( dato.getEntidades() != null ) {
					// Creamos una lista a partir del array de entidades de los datos
					ArrayList<String> bf = new ArrayList<String>(Arrays.asList(dato.getEntidades()));
					if (bf.contains(entidad)) {
						datos.add(dato);
					}
				}
			}
		} else {
			// An empty filter restores a fresh copy, so later removals from datos leave datos_base
			// alone.
			datos = new ArrayList<CategoriasYFichas>(datos_base);
		}
		
		// Notifies only after datos has been replaced, so the view reads the new list.
		notifiDatasetChange();
	}
	
	/**
	 * Devuelve el contexto
	 * @return El contexto
	 */
	public Context getContext(){ return context; }
	
	/**
	 * Removes the first matching element from both lists and redraws. Matching uses equals, which
	 * this class does not override, so only the same instance is found.
	 */
	public void remove(CategoriasYFichas dato){
		datos_base.remove(dato);
		datos.remove(dato);
		notifiDatasetChange();
	}

	/**
	 * Coloca una funcion listener cuando se quiera usar el boton
	 * "Llevame"
	 * @param llevameListener Listener a avisar al pulsar el boton
	 */
	public void setLlevameListener(OnLlevameListener llevameListener) {
		this.llevameListener = llevameListener;
	}
}
