/*
 * Contract for category adapters: a view for each position, a header height and an item count.
 */
package com.fennebex.astorgadecerca.adapters;

import android.view.View;

public abstract class AdapterPadreCategorias {

    public abstract View getCategoria(int pos);

    public abstract float getAltoCabecera();

    public abstract int numCategorias();

}
