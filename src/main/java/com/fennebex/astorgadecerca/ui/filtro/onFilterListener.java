package com.fennebex.astorgadecerca.ui.filtro;

/**
 * Listener que controla el click en un filtro.
 */
public interface onFilterListener {

    /**
     * Método a llamar cuando se pulse un filtro.
     *
     * @param item Filtro pulsado.
     */
    void onFilter(String item);

}
