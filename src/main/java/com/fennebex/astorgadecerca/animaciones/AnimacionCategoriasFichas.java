/*
 * Animates a Ficha vertically by rewriting the top margin in the layout params it is given, moving
 * linearly from a start value to an end value over 250 ms when fast or 500 ms otherwise. On each
 * frame the same progress fraction can also go to the Ficha's head padding method, right or left
 * variant, and then a new layout is requested.
 */
package com.fennebex.astorgadecerca.animaciones;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.fennebex.astorgadecerca.util.Ficha;
import com.fennebex.astorgadecerca.util.VisorCategoriasFichas;

public class AnimacionCategoriasFichas extends Animation {
	private Ficha view;
	RelativeLayout.LayoutParams param;
	float valorIni, valorFin, ahora, yBase, distancia;
	VisorCategoriasFichas v;
	boolean movercabeza, moverDerecha;

	public AnimacionCategoriasFichas(Ficha view, float valorIni,
			float valorFin, RelativeLayout.LayoutParams param,
			VisorCategoriasFichas v, boolean rapida, boolean movercabeza, boolean moverDerecha) {
		if (rapida) {
			this.setDuration(250);
		} else {
			this.setDuration(500);
		}
		this.view = view;
		this.param = param;
		this.valorIni = valorIni;
		this.valorFin = valorFin;
		// Computed once so each frame only scales it. For example, 100 to 40 gives -60, so at a
		// fraction of 0.5 the margin is 70.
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
		

		ahora = valorIni + (distancia * interpolatedTime);
		
		// Rounds to the nearest pixel. The change only shows if param is the object attached to
		// the view being laid out.
		param.topMargin = Math.round(ahora) ;
	
		// Moving right only counts when movercabeza is true. Without movercabeza, no padding
		// changes whatever moverDerecha holds.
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
