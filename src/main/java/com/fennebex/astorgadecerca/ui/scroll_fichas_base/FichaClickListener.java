/*
 * Abstract callback that subclasses implement to receive a selected ficha's number and its view.
 */
package com.fennebex.astorgadecerca.ui.scroll_fichas_base;

public abstract class FichaClickListener {
    public abstract void fichaSeleccionada(int numFicha,FichaBase view);
}
