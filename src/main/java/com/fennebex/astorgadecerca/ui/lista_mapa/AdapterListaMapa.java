package com.fennebex.astorgadecerca.ui.lista_mapa;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennebex.astorgadecerca.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 *
 * La finalidad de esta clase es la de adaptar una lista de entrada con los datos de una lista de salida. 
 * Cada entrada de la lista de salida corresponde a una de las entradas de la lista de entrada. La principal 
 * tarea de la clase es la de completar los valores que queremos colocar en los elementos dentro de la lista 
 * visual a pintar (fila_ficha.xml) y hacer lo mismo en el momento en que cambien algún valor de la lista 
 * de entrada relacionado con los datos que cubrimos en fila_ficha.xml .
 *
 */
public class AdapterListaMapa extends ArrayAdapter<DatosListaMapa> {

    /**
     * Last known device position. It stays null until refreshDistances is called, and while it is
     * null every row shows a distance of 0 m.
     */
    private Location posicionActual;

    /**
     * The textViewResourceId only goes to ArrayAdapter, because getView always inflates fila_ficha
     * itself.
     */
    public AdapterListaMapa(Context context, int textViewResourceId,
            List<DatosListaMapa> datosListaMapa) {
        super(context, textViewResourceId, datosListaMapa);
    }

    /**
     * Añade las entradas de datoEntrada en la lista de salida (lista visual)
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        
    	// Patrón ViewHolder
        final ViewHolder holder;
        
        // Comprobación de patrón ViewHolder
        // Cada vez que necesitemos crear o cargar una entrada en la lista de salida (lista visual) 
        // Se comprobará si existe un ViewHolder que coincida con el descriptor de la entrada. 
        // En ese caso lo reutilizamos, en caso contrario creamos uno.
        if (convertView == null) {
        	
        	// Cargamos un layout
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.fila_ficha,
                    null);
            
            // creamos el objeto descriptor de entrada de la lista de salida (lista Visual)
            holder = new ViewHolder();

            // Cargamos cada uno de los componentes de un elemento del layout en el ViewHolder para poder manejarlos posteriormente
            holder.separador = convertView.findViewById(R.id.separador);
            holder.contenedorFondo = convertView.findViewById(R.id.contenedor_fondo);
            holder.imagen = (ImageView) convertView.findViewById(R.id.imagen_ficha);
            holder.titulo = (TextView) convertView.findViewById(R.id.texto_ficha);
            holder.subtitulo = (TextView) convertView.findViewById(R.id.subtexto_ficha);
            holder.separadorSegundo = convertView.findViewById(R.id.separador_segundo);
            
            // The holder is stored in the tag so that a recycled row can skip the findViewById
            // lookups.
            convertView.setTag(holder);
            
        } else {
            // A recycled view was inflated and tagged in the branch above, so its tag holds the
            // holder.
            holder = (ViewHolder) convertView.getTag();
        }

        //Obtengo la fila.
        DatosListaMapa ficha = getItem(position);

        // Setap visual del layout
        holder.separador.setVisibility(TextView.VISIBLE);
        // Even positions get white and odd positions get grey. Every visual property is set on
        // each call because a recycled row still has the previous row's state.
        holder.contenedorFondo.setBackgroundColor((position % 2 == 0) ? getContext().getResources().getColor(R.color.blanco) : getContext().getResources().getColor(R.color.gris_onpressed_lista));
        holder.titulo.setTextColor(getContext().getResources().getColor(R.color.negro));
        holder.subtitulo.setTextColor(getContext().getResources().getColor(R.color.morado_claro));
        // El segundo separador solo se muestra en la última fila
        holder.separadorSegundo.setVisibility((position != getCount() - 1) ? View.GONE : View.VISIBLE);
        
        // Carga en background de la imagen a mostrar
     	String imagePath = ficha.getImagenPath(); 	
     	
     	// Picasso loads the image asynchronously and shows the placeholder meanwhile. Reusing the
     	// same ImageView replaces the earlier request bound to it. The image is resized to the
     	// square dimension and then center-cropped.
     	Picasso.with(getContext())
				        .load(imagePath)
				        .resizeDimen(R.dimen.tamano_imagen_fila_lista_mapa, R.dimen.tamano_imagen_fila_lista_mapa)
				        .centerCrop()
				        .placeholder(R.drawable.icon_image_loader)
				        .into(holder.imagen, new com.squareup.picasso.Callback() {
				            @Override
				            public void onSuccess() { }
				 
				            @Override
				            public void onError() {
				            	// If the load fails, the lost-image icon is shown. The holder is
				            	// final so that this callback can reach it.
				            	holder.imagen.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_image_lost));				           
				            }
				        });
     	
        //Nombre
        holder.titulo.setText(ficha.getNombre());

        // Calculo Distancia
        calcularDistancia(ficha, holder.subtitulo);
        
    	return convertView;
    }

	/**
	 * Calcula la distancia de la ficha respecto a la posisición actual 
	 * @param ficha Ficha a evaluar
	 * @param tv texto donde se muestra la distancia
	 */
    private void calcularDistancia(DatosListaMapa ficha, TextView tv) {
    	//Distancia de 0 metros
        float [] results = new  float[1];

        // Calculo de distancia
        if(posicionActual!=null){

            // The results array starts at 0. If there is no position, or a coordinate is missing
            // or does not parse, the row shows 0 m.
            double latitudFicha;
            double longitudFicha;
            try{
	            latitudFicha = Double.parseDouble(ficha.getLatitud());
	            longitudFicha = Double.parseDouble(ficha.getLongitud());
	            
	            // distanceBetween writes the distance in metres into results[0].
	            Location.distanceBetween(posicionActual.getLatitude(), 
	            		                 posicionActual.getLongitude(), 
	                         			 latitudFicha, 
	                         			 longitudFicha , 
	                         			 results);
            }catch(Exception ex){
            	//Si se produce un error no se hace nada, la distancia será 0
            }
        }

        float resultsDistance = results[0];

        String distanceText;
        
        // Convertir distancia a cadena
        if(resultsDistance>=1000){
            // For example, 1534.6 m becomes "1.53 Km". String.format uses the default locale, so
            // the decimal separator may be a comma.
            float d = resultsDistance/1000;
            distanceText = String.format("%.2f Km", d);
        }else{
            // This rounds to whole metres, so 999.6 m shows as "1000 m" because it is still below
            // the 1000 threshold.
            distanceText = String.format("%.0f m", resultsDistance);
        }
        
        // Les colocamos el distanceText en el TextView subtitulo.
        tv.setText( getContext().getString(R.string.distancia) + distanceText );
    }

    /**
     * Recalcular distancia de la ficha con respecto a la posición  del dispositivo. 
     * Guarda la localización en la clase actual para poder ser usada al pintar las filas. 
     * Lanzará la notificación correspondiente para que el listview de la actividad 
     * actualice sus entradas y recalcular las distancias .
     * @param location posición actual del dispositivo
     */
	public void refreshDistances(Location location) {
		// The position is stored before notifying, so the redrawn rows read the new value. Passing
		// null makes every row show 0 m again.
		this.posicionActual=location;
        notifyDataSetChanged();
	}

    /**
     * Caches the child views of one fila_ficha row.
     */
    private class ViewHolder {
        private View separador;
        private View contenedorFondo;
        private ImageView imagen;
        private TextView  titulo;
        private TextView  subtitulo;
        private View separadorSegundo;
    }
}
