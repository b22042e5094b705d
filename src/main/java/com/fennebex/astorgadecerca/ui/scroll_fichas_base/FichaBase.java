package com.fennebex.astorgadecerca.ui.scroll_fichas_base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Implementación de una ficha de la lista, hereda de RelativeLayout por lo que para hacer objetos
 * internos habria que utilizar RelativeLayout.
 *
 */
public class FichaBase extends RelativeLayout {
    /**
     * This value is only stored here; nothing in this class reads it.
     */
    protected float altoTotal;

    public FichaBase(Context context, AttributeSet at){
        super(context,at);
    }

    public FichaBase(Context context){
        super(context);
    }

    public float getAltoTotal(){
        return altoTotal;
    }

    public void setAltoTotal(float altoTotal) {
        this.altoTotal = altoTotal;
    }

    /**
     * This does nothing by default; subclasses override these hooks to animate.
     */
    public void animacionMostrar(float p){

    }

    public void animacionMovimiento(float p){

    }

}
