/*
 * A card view that shows a title, a description, an event day and date, and four clickable action
 * rows (favorite, llevame/map, call, share). Its child views are looked up once, lazily, by the
 * first getter or setter that runs. animacionMostrar does not trigger that lookup, so it changes
 * nothing until some getter or setter has been called. The date box is shown or hidden from the
 * combined day and date text. Favorite state lives only in the enabled flag of the favorite image,
 * inverted.
 */
package com.fennebex.astorgadecerca.ui.scroll_fichas.categorias_fichas_y_eventos;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.ui.scroll_fichas_base.FichaBase;
import com.fennebex.astorgadecerca.util.Util;
import com.fennebex.astorgadecerca.util.Typefaces;

public class FichaCategoriasYFichas extends FichaBase {

	private TextView titulo;
	private TextView descripcion;
	private TextView diaEvento;
	private TextView fechaEvento;
	private LinearLayout layoutFecha;
	
	private LinearLayout favorito;
	private TextView textoFavorito;
	private ImageView imagenFavorito;
	
	private LinearLayout mapa;
	private TextView textoMapa;
	
	private LinearLayout telefono;
	private TextView textoTelefono;
	
	private LinearLayout compartir;
	private TextView textoCompartir;
	
	//para las animaciones
	private float diaMax = getContext().getResources().getDimension(R.dimen.tamano_dia_evento_grande);
	/**
	 * These are pixel sizes read in field initializers, which run after the FichaBase constructor
	 * returns, so getContext() is already set. animacionMostrar interpolates the day and date text
	 * sizes between the min and max values.
	 */
	private float diaMin = getContext().getResources().getDimension(R.dimen.tamano_dia_evento_pequeno);
	private float fechaMax = getContext().getResources().getDimension(R.dimen.tamano_fecha_evento_grande);
	private float fechaMin = getContext().getResources().getDimension(R.dimen.tamano_fecha_evento_pequeno);
	
	public FichaCategoriasYFichas(Context context, AttributeSet attrs) {
		super(context, attrs);
	
	}

	public FichaCategoriasYFichas(Context context) {
		super(context);
	}

	/**
	 * Set at the end of initConponentes, so the lookups run only once. A view that is missing at
	 * that moment stays null afterwards, and every accessor then skips it.
	 */
	private boolean elementosIniciados = false;
	/**
	 * Uses findViewById, so it must run after the card's layout has been inflated. The four action
	 * containers are dereferenced without a null check, so the layout must contain them. The text
	 * views are checked for null before their typeface is set.
	 */
	private void initConponentes() {
		diaEvento = (TextView)findViewById(R.id.dia_evento_ficha);
		if(diaEvento!=null) diaEvento.setTypeface(Typefaces.getTitleTypeface());
		
		fechaEvento = (TextView)findViewById(R.id.fecha_evento_ficha);
		if(fechaEvento!=null) fechaEvento.setTypeface(Typefaces.getNormalTypeface());

		titulo = (TextView)findViewById(R.id.titulo_ficha);
		if(titulo!=null) titulo.setTypeface(Typefaces.getTitleTypeface());

		descripcion = (TextView)findViewById(R.id.texto_ficha);
		if(descripcion!=null) descripcion.setTypeface(Typefaces.getNormalTypeface());
		
		layoutFecha = (LinearLayout)findViewById(R.id.layout_fecha_evento_ficha);
		
		favorito = (LinearLayout)findViewById(R.id.favoritos_ficha);
		favorito.setClickable(true);
		textoFavorito = (TextView)findViewById(R.id.texto_favoritos_ficha);
		if(textoFavorito!=null) textoFavorito.setTypeface(Typefaces.getNormalTypeface());
		imagenFavorito = (ImageView)findViewById(R.id.imagen_favoritos_ficha);
		
		mapa = (LinearLayout)findViewById(R.id.llevame_ficha);
		mapa.setClickable(true);
		textoMapa = (TextView)findViewById(R.id.texto_llevame_ficha);
		if(textoMapa!=null) textoMapa.setTypeface(Typefaces.getNormalTypeface());
		
		telefono = (LinearLayout)findViewById(R.id.llamar_ficha);
		telefono.setClickable(true);
		textoTelefono = (TextView)findViewById(R.id.texto_llamar_ficha);
		if(textoTelefono!=null) textoTelefono.setTypeface(Typefaces.getNormalTypeface());
		
		compartir = (LinearLayout)findViewById(R.id.compartir_ficha);
		compartir.setClickable(true);
		textoCompartir = (TextView)findViewById(R.id.texto_compartir_ficha);
		if(textoCompartir!=null) textoCompartir.setTypeface(Typefaces.getNormalTypeface());

		elementosIniciados = true;
	}
	
/******Eventos******/
	//para el efecto evento en categoria principal
@Override
	public void animacionMostrar(float porcentaje) {
		//expando el tamaño del dia y la fecha
		if(porcentaje > 1) porcentaje = 1;
		// Clamps the fraction to [0,1], which keeps every interpolated size between its min and
		// max. For example, 1.3 becomes 1, and the day text is then exactly diaMax.
		if(porcentaje < 0) porcentaje = 0;
		
		if(diaEvento!=null && fechaEvento!=null){
			// Linear interpolation between the min and max sizes. If diaMin is 20px and diaMax is
			// 40px, a fraction of 0.25 gives 20*0.25+20 = 25px.
			diaEvento.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((diaMax-diaMin)*porcentaje)+diaMin);
			fechaEvento.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((fechaMax-fechaMin)*porcentaje)+fechaMin);
			
			//cambio el color de los textos
			diaEvento.setTextColor(Util.fusionarColores(Color.WHITE,this.getContext().getResources().getColor(R.color.morado_claro),porcentaje));
			// Both text colors are computed by Util.fusionarColores from white, the morado_claro
			// color and the same fraction, so day and date always share one color.
			fechaEvento.setTextColor(Util.fusionarColores(Color.WHITE,this.getContext().getResources().getColor(R.color.morado_claro),porcentaje));
			//cambio el color del fondo
			layoutFecha.setBackgroundColor(Util.fusionarColores(this.getContext().getResources().getColor(R.color.fondo_fecha_evento),Color.WHITE,porcentaje));
			
			//seteo el ancho de la fecha
			ViewGroup.LayoutParams lp = layoutFecha.getLayoutParams();
			float anchoMax = this.getContext().getResources().getDimension(R.dimen.ancho_fecha_evento_max);
			float anchoMin = this.getContext().getResources().getDimension(R.dimen.ancho_fecha_evento_min);
			// The date box width follows the same interpolation, rounded to whole pixels. With a
			// min of 60px, a max of 100px and a fraction of 0.5, the width is 80.
			lp.width = Math.round(((anchoMax-anchoMin)*porcentaje)+anchoMin);
			layoutFecha.setLayoutParams(lp);

			//seteo el margen del titulo
		    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) titulo.getLayoutParams();
		    // The title's top margin goes from 12dp at fraction 0 down to 0 at fraction 1. At
		    // density 2 and fraction 0.5, that is 0.5*24 = 12px.
		    mlp.topMargin = Math.round((1-porcentaje)*TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics()));
		    titulo.setLayoutParams(mlp);
			
			layoutFecha.requestLayout();
			titulo.requestLayout();
			
		}
		
		// This runs even when the date views are absent, so the description color still follows
		// the fraction.
		if(descripcion != null) 
			descripcion.setTextColor(Util.fusionarColores(Color.BLACK,Color.TRANSPARENT,porcentaje));
	}
	
/******Gets y Sets******/
	public String getDiaEvento() {
		// Returns "" when the day view is absent, so callers never get null.
		if(!elementosIniciados) initConponentes(); 
		if(diaEvento != null)
			return diaEvento.getText().toString();
		else
			return "";
	}
	public void setDiaEvento(String diaEvento) {
		if(!elementosIniciados) initConponentes();
		if(this.diaEvento!=null){
			this.diaEvento.setText(diaEvento);
			if(layoutFecha!=null){
				// Shows the date box when the current date text is neither "\n" nor empty, or when
				// the new day is non-empty; otherwise it sets the box to GONE. Because
				// getFechaEvento returns "\n" when there is no date view, a missing view counts as
				// no date.
				if( (getFechaEvento().compareTo("\n")!=0 && getFechaEvento().length()>=1) || (diaEvento!=null && diaEvento.length()>=1) ) layoutFecha.setVisibility(View.VISIBLE);
				else layoutFecha.setVisibility(View.GONE);
			}
		}
	}
	public String getFechaEvento() {
		if(!elementosIniciados) initConponentes();
		if(fechaEvento!=null)
			return fechaEvento.getText().toString();
		else
			return "\n";
	}
	public void setFechaEvento(String fechaEvento) {
		if(!elementosIniciados) initConponentes();
		if(this.fechaEvento!=null){
			this.fechaEvento.setText(fechaEvento);
			
			if(layoutFecha!=null){
				// getDiaEvento never returns null, so the first test reduces to "day is
				// non-empty". Here any new date other than exactly "\n", including an empty one,
				// keeps the box visible.
				if( (getDiaEvento() != null && getDiaEvento().length() >= 1) || fechaEvento.compareTo("\n")!=0 ) layoutFecha.setVisibility(View.VISIBLE);
				else layoutFecha.setVisibility(View.GONE);
			}
		}
	}
	public String getTitulo() {
		if(!elementosIniciados) initConponentes();
		if(titulo!=null)
			return titulo.getText().toString();
		else
			return "";
	}
	public void setTitulo(String titulo) {
		if(!elementosIniciados) initConponentes();
		if(this.titulo!=null){
			this.titulo.setText(titulo);
		}
	}
	public String getDescripcion() {
		if(!elementosIniciados) initConponentes();
		if(descripcion!=null)
			return descripcion.getText().toString();
		else
			return "";
	}
	public void setDescripcion(String descripcion) {
		if(!elementosIniciados) initConponentes();
		if(this.descripcion!=null){
			this.descripcion.setText(descripcion);
		}
	}
	
	/**
	 * Each listener goes on the whole container row, not on its text or image.
	 */
	public void setFavoritoClickListener(OnClickListener l){
		if(!elementosIniciados) initConponentes();
		if(this.favorito!=null){
			this.favorito.setOnClickListener(l);
		}
	}
	public void setLlevameClickListener(OnClickListener l){
		if(!elementosIniciados) initConponentes();
		if(this.mapa!=null){
			this.mapa.setOnClickListener(l);
		}
	}
	public void setLlamameClickListener(OnClickListener l){
		if(!elementosIniciados) initConponentes();
		if(this.telefono!=null){
			this.telefono.setOnClickListener(l);
		}
	}
	public void setCompartirClickListener(OnClickListener l){
		if(!elementosIniciados) initConponentes();
		if(this.compartir!=null){
			this.compartir.setOnClickListener(l);
		}
	}
	
	/**
	 * A favorite is marked by disabling the image, so the enabled state is the inverse of the
	 * flag.
	 */
	public void setEsFavorito(boolean favoto){
		if(!elementosIniciados) initConponentes();
		if(this.imagenFavorito!=null){
			this.imagenFavorito.setEnabled(!favoto);
		}
	}
	
	/**
	 * Reads the flag back by inverting the image's enabled state; it returns false when the image
	 * is absent.
	 */
	public boolean getEsFavorito(){
		if(!elementosIniciados) initConponentes();
		if(this.imagenFavorito!=null){
			return !this.imagenFavorito.isEnabled();
		}
		return false;
	}
}
