/*
 * Card variant that overrides the padding hooks, including the one setIcono calls, with empty
 * bodies, so it behaves as Ficha does.
 */
package com.fennebex.astorgadecerca.util;

import android.content.Context;
import android.util.AttributeSet;

public class FichaFichas extends Ficha {
	
	@Override
	public void colocarPaddingCabeza () {
	}
	
	@Override
	public void colocarPaddingCabezaValorDer (float newpadding) {
	}
	
	@Override
	public void colocarPaddingCabezaValorIzq (float newpadding) {
	}
	
	public FichaFichas(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
