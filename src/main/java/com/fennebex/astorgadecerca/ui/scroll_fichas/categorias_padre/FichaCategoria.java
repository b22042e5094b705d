/*
 * A card for a parent category, with a title, a description, an icon and a background image. Each
 * child view is looked up on first use by its getter or setter, and onMeasure also resolves the
 * title and description, so they are available to the animation after the first measure.
 * animacionMostrar enlarges the title and shifts it right as the fraction grows, and fades in the
 * icon and description only in the second half of the range. onMeasure sets the title and
 * description right margins to a tenth of the card's width.
 */
package com.fennebex.astorgadecerca.ui.scroll_fichas.categorias_padre;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.ui.scroll_fichas_base.FichaBase;
import com.fennebex.astorgadecerca.util.Typefaces;

public class FichaCategoria extends FichaBase {

	private TextView titulo;
	private TextView descripcion;
	private ImageView icono;
	private ImageView imagenFondo;
	
	/**
	 * Reloaded from resources on every animacionMostrar call; they are not read anywhere else.
	 */
	private float margenMaximo;
	private float margenMinimo;
	
	private float tamanoMaximo;
	private float tamanoMinimo;
	
	public FichaCategoria(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FichaCategoria(Context context) {
		super(context);
	}
	
	public String getTitulo() {
		// The lookup and typeface setup run only on first access; later calls reuse the field.
		if(titulo == null){
			titulo = (TextView)findViewById(R.id.titulo_categoria);
			titulo.setTypeface(Typefaces.getTitleTypeface());
		}
		return titulo.getText().toString();
	}
	public void setTitulo(String titulo) {
		if(this.titulo==null){
			this.titulo = (TextView)findViewById(R.id.titulo_categoria);
			this.titulo.setTypeface(Typefaces.getTitleTypeface());
		}
		this.titulo.setText(titulo);
	}
	
	public String getDescripcion() {
		if(descripcion == null){
			descripcion = (TextView)findViewById(R.id.descripcion_categoria);
			// The description also gets the title typeface, here and in its setter and in
			// onMeasure.
			descripcion.setTypeface(Typefaces.getTitleTypeface());
		}
		return descripcion.getText().toString();
	}
	public void setDescripcion(String descripcion) {
		if(this.descripcion == null){
			this.descripcion = (TextView)findViewById(R.id.descripcion_categoria);
			this.descripcion.setTypeface(Typefaces.getTitleTypeface());
		}
		this.descripcion.setText(descripcion);
	}
	
	public void setIcono(Drawable icono){
		if(this.icono == null){
			this.icono = (ImageView)findViewById(R.id.icono_categoria);
		}
		this.icono.setImageDrawable(icono);
	}
	public ImageView getIcono(){
		if(this.icono == null){
			this.icono = (ImageView)findViewById(R.id.icono_categoria);
		}
		return this.icono;
	}
	
	public void setImagenFondo(Drawable imagen){
		if(this.imagenFondo == null){
			this.imagenFondo = (ImageView)findViewById(R.id.imagen_categoria);
		}
		this.imagenFondo.setImageDrawable(imagen);
	}
	
	public ImageView getImagenFondo(){
		if(this.imagenFondo == null){
			this.imagenFondo = (ImageView)findViewById(R.id.imagen_categoria);
		}
		return this.imagenFondo;
	}
	
	/**
	 * Requires the icon view to be resolved first (through setIcono or getIcono). After recycle
	 * the bitmap can no longer be drawn, so call this only once the card is no longer displayed.
	 */
	public void recicleIcon(){
		if(icono.getDrawable() instanceof BitmapDrawable){
			((BitmapDrawable)icono.getDrawable()).getBitmap().recycle();
		}
	}
	
	/**
	 * Same rule as recicleIcon, but for the background image resolved by setImagenFondo or
	 * getImagenFondo.
	 */
	public void recicleImage(){
		if(imagenFondo.getDrawable() instanceof BitmapDrawable){
			((BitmapDrawable)imagenFondo.getDrawable()).getBitmap().recycle();
		}
	}
	
/******Animacion******/
	@Override
	public void animacionMostrar(float porcentaje) {
		
		
		// The fraction is not clamped here, so each interpolation below extrapolates for values
		// outside [0,1].
		if(titulo!=null){
			//expando el tamaño y el margen del titulo
			margenMaximo = this.getContext().getResources().getDimension(R.dimen.tamano_icono_categoria);
			margenMinimo =this.getContext().getResources().getDimension(R.dimen.margen_titulo_categoria);
			
			tamanoMaximo = this.getContext().getResources().getDimension(R.dimen.tamano_titulo_grande_categoria);
			tamanoMinimo = this.getContext().getResources().getDimension(R.dimen.tamano_titulo_categoria);
			
			titulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((tamanoMaximo-tamanoMinimo)*porcentaje)+tamanoMinimo);

			//seteo el margen del titulo
		    RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) titulo.getLayoutParams();
		    // Truncated by the int cast, not rounded. With a min of 16px, a max of 48px and a
		    // fraction of 0.5, the margin is (int)(32*0.5+16) = 32.
		    rlp.leftMargin = (int)(((margenMaximo - margenMinimo)*porcentaje)+margenMinimo);
		    titulo.setLayoutParams(rlp);			
		}
		
		if(icono!=null){
			// Maps the fraction so alpha stays 0 up to 0.5 and then rises to 255 at 1. For
			// example, 0.75 gives (int)382.5 - 255 = 127.
			int valorAlfa = ((int)(((float)porcentaje)*510.0f))-255;
			if(valorAlfa <= 0) valorAlfa = 0;
			icono.setAlpha(valorAlfa);
		}
		
		if(descripcion!=null){
			int valorAlfa = ((int)(((float)porcentaje)*510.0f))-255;
			if(valorAlfa <= 0) valorAlfa = 0;
			// Keeps the current RGB and replaces only the alpha, so repeated calls do not compound
			// the fade.
			int elColor = descripcion.getCurrentTextColor();
			descripcion.setTextColor(Color.argb(valorAlfa, Color.red(elColor), Color.green(elColor), Color.blue(elColor)));
		}
		
	}
	
	@Override
	public void animacionMovimiento(float posicion) {
		super.animacionMovimiento(posicion);
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    // Resolving these views here lets animacionMostrar act even if no setter has run yet.
	    if(titulo == null){
			titulo = (TextView)findViewById(R.id.titulo_categoria);
			titulo.setTypeface(Typefaces.getTitleTypeface());
		}
	    if(descripcion == null){
			descripcion = (TextView)findViewById(R.id.descripcion_categoria);
			descripcion.setTypeface(Typefaces.getTitleTypeface());
		}
	    
	    //arreglo el margen derecho
	    RelativeLayout.LayoutParams lp;
	    lp = (RelativeLayout.LayoutParams)titulo.getLayoutParams();
	    // Uses the width from the measure just completed. For example, a width of 720px gives a
	    // right margin of 72px.
	    lp.rightMargin = Math.round(((float)this.getMeasuredWidth())/10.0f);
	    lp = (RelativeLayout.LayoutParams)descripcion.getLayoutParams();
	    lp.rightMargin = Math.round(((float)this.getMeasuredWidth())/10.0f);
	}
}
