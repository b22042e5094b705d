/*
 * An abstract callback whose single method receives a CategoriasYFichas; subclasses supply the
 * reaction.
 */
package com.fennebex.astorgadecerca.ui.scroll_fichas.categorias_fichas_y_eventos;

public abstract class OnLlevameListener {
	public abstract void onLlevame(CategoriasYFichas categoria);
}
