/*
 * Resizes a LinearLayout's height toward a target over 250 ms, starting from the height in its
 * current LinearLayout params and writing an interpolated height back on every frame.
 */
package com.fennebex.astorgadecerca.animaciones;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class AnimacionMenuConfiguracion extends Animation {

	int inicial;
	Double distancia;
	LinearLayout linearLayout;
	Context context;

	/**
	 * Inflation constructor. It sets neither the layout nor the target, so only the other
	 * constructor prepares the fields that applyTransformation reads.
	 */
	public AnimacionMenuConfiguracion(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public AnimacionMenuConfiguracion(Context context, LinearLayout linearLayout, Double alturaFinal) {
		this.context = context;
		this.linearLayout = linearLayout;
		// Must be a pixel height, because the MATCH_PARENT and WRAP_CONTENT constants are negative
		// and would skew the distance.
		inicial = ((LinearLayout.LayoutParams) this.linearLayout
				.getLayoutParams()).height;
		distancia = alturaFinal - inicial;
		this.setDuration(250);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		

		LinearLayout.LayoutParams params;
		params = (LinearLayout.LayoutParams) this.linearLayout.getLayoutParams();
		// Double arithmetic, then truncation. A start of 0 and a target of 200.0 give a height of
		// 50 at a fraction of 0.25.
		params.height = (int) (inicial + distancia * interpolatedTime);
		linearLayout.setLayoutParams(params);
		linearLayout.requestLayout();
	}

}
