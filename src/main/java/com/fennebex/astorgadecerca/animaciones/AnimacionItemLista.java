/*
 * Slides a view sideways by adding a growing share of a fixed distance to the FrameLayout left
 * margin the view had when the animation was built.
 */
package com.fennebex.astorgadecerca.animaciones;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

public class AnimacionItemLista extends Animation {

	int margenInicial;
	float distancia;
	View capaSuperior;

	public AnimacionItemLista(View capaSuperior, float distancia) {
		this.capaSuperior = capaSuperior;
		this.distancia = distancia;
		// Read once, so every frame offsets from the same start. The cast throws unless the view
		// already has FrameLayout params.
		margenInicial = ((FrameLayout.LayoutParams) this.capaSuperior
				.getLayoutParams()).leftMargin;

	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);

		FrameLayout.LayoutParams params;
		params = (FrameLayout.LayoutParams) capaSuperior.getLayoutParams();

		// The cast truncates toward zero. With a start of 0 and a distance of -300, the margin is
		// -150 at a fraction of 0.5.
		params.leftMargin = (int) (margenInicial + distancia * interpolatedTime);

		capaSuperior.setLayoutParams(params);
		capaSuperior.requestLayout();
	}

}
