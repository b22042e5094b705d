/*
 * Moves a Ficha up or down by interpolating the top margin of the given RelativeLayout params
 * between two values, over 250 or 500 ms. Each frame can also pass the progress fraction to the
 * Ficha's right or left head padding method before it asks for a relayout.
 */
package com.fennebex.astorgadecerca.animaciones;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.fennebex.astorgadecerca.util.Ficha;
import com.fennebex.astorgadecerca.util.VisorCategorias;

public class AnimacionCategoriasPadre extends Animation {
	private Ficha view;
	RelativeLayout.LayoutParams param;
	float valorIni, valorFin, ahora, yBase, distancia;
	VisorCategorias v;
	boolean movercabeza, moverDerecha;

	public AnimacionCategoriasPadre(Ficha view, float valorIni,
			float valorFin, RelativeLayout.LayoutParams param,
			VisorCategorias v, boolean rapida, boolean movercabeza, boolean moverDerecha) {
		if (rapida) {
			this.setDuration(250);
		} else {
			this.setDuration(500);
		}
		this.view = view;
		this.param = param;
		this.valorIni = valorIni;
		this.valorFin = valorFin;
		// Signed span, so a negative value moves the card up. For example, 0 to 80 puts the margin
		// at 20 at a fraction of 0.25.
		distancia = valorFin - valorIni;
		this.v = v;

		this.movercabeza = movercabeza;
		this.moverDerecha = moverDerecha;

	}

	@Override
	public void start() {
		super.start();

	}

	@Override
	protected void applyTransformation(float interpolatedTime,
			Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		

		// The fraction runs from 0 to 1, so the margin starts at valorIni and ends exactly at
		// valorFin.
		ahora = valorIni + (distancia * interpolatedTime);
		
		param.topMargin = Math.round(ahora) ;
	
		// The head padding is only touched when movercabeza is set, and the direction flag then
		// picks which method runs.
		if(movercabeza && moverDerecha){
			this.view.colocarPaddingCabezaValorDer(interpolatedTime);
		}else if(movercabeza){
		
			this.view.colocarPaddingCabezaValorIzq(interpolatedTime);
		}
		this.view.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return super.willChangeBounds();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

}
