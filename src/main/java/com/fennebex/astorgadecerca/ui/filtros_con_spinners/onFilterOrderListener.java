package com.fennebex.astorgadecerca.ui.filtros_con_spinners;

//Listener que avisa fuera del CustomSpinnerFiltro del filtro de orden o fecha elegido
public abstract class onFilterOrderListener {


    /**
     * Receives the chosen order item, a dd-MM-yyyy date, or the "any date" label.
     */
    public abstract void onFilter(String filtro);
}
