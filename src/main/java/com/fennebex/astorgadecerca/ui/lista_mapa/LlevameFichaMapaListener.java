/*
 * Callback that subclasses implement to act on a selected record.
 */
package com.fennebex.astorgadecerca.ui.lista_mapa;

public abstract class LlevameFichaMapaListener {

    public abstract void onDetallesClick(DatosListaMapa mOpcionSeleccionada);

}
