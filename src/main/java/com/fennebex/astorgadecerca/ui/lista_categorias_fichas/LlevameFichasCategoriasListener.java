/*
 * Callback whose one method receives the item whose details were requested.
 */
package com.fennebex.astorgadecerca.ui.lista_categorias_fichas;

public abstract class LlevameFichasCategoriasListener {
    public abstract void onDetallesClick(CategoriasYFichas ficha);
}
