package com.fennebex.astorgadecerca.ui.scroll_fichas_base;

import android.content.Context;
import android.database.DataSetObserver;

import java.util.ArrayList;

/**
 * Clase base para crear un adaptador para el fichaScroll.
 * Se usa para definir el comportamiento de la lista.
 */
public abstract class AdapterFichasBase {

    /** No contarlo directamente por si se necesita porcentaje.
     *  proporcionArriba = abs(GetCabecerasEncima()) / (abs(GetCabecerasEncima()) + abs(getCabecerasDebajo()))
     *  la proporcion debajo es 1-proporcionArriba
     *  */
    protected abstract int getCabecerasDebajo();
    protected abstract int GetCabecerasEncima();

    /** Si las cabeceras no caben en una lista finita se reparten proporcionalmente entre las fichas disponibles. */
    public int getCabecerasEncimaCalculadas(){
        int nCabecerasDebajo=Math.abs(getCabecerasDebajo());
        int nCabecerasEncima=Math.abs(GetCabecerasEncima());
        int cabecerasTotales=nCabecerasDebajo+nCabecerasEncima;
        // Only finite lists are trimmed: one card is kept for the current position, and the
        // headers are shared among the remaining getCount()-1 slots.
        if(cabecerasTotales+1>getCount() && !getEsInfinito()){
            int fichasMostradas = getCount()-1;
            // The product is divided as a double and then rounded. For example, 3 above, 2 below
            // and getCount() 4 give 3 slots and round(3*3/5.0) = 2 above.
            nCabecerasEncima=(int)Math.round((double)nCabecerasEncima*fichasMostradas/cabecerasTotales);
        }
        return nCabecerasEncima;
    }

    public int getCabecerasDebajoCalculadas(){
        int nCabecerasDebajo=Math.abs(getCabecerasDebajo());
        int nCabecerasEncima=Math.abs(GetCabecerasEncima());
        int cabecerasTotales=nCabecerasEncima+nCabecerasDebajo;
        if(cabecerasTotales+1>getCount() && !getEsInfinito()){
            int fichasMostradas = getCount()-1;
            // This is the remainder of the same formula as the one above, so above plus below
            // always equals the slots. For example, 3 slots and 2 above leave 1 below.
            nCabecerasDebajo = fichasMostradas -(int)Math.round((double)nCabecerasEncima*fichasMostradas/cabecerasTotales);
        }
        return nCabecerasDebajo;
    }

    /** Se usa para definir cual es la ficha que se quiere mostrar de la lista.
     *
     * @param numFicha el numero de la ficha.
     * @param ctx contexto donde se mostrará.
     * @return la ficha que se quiere mostrar.
     */
    public abstract FichaBase getFicha(int numFicha, Context ctx);

    /** Obtener cuanto mide una ficha de alto, sirve para definir el tamaño de las fichas del scroll.
     *
     * @return un número definiendo el tamaño de las fichas, -1 para mantener el tamaño original de
     * la ficha, o un valor en [0.0 a 1.0] definiendo que proporcion debe ocupar la ficha
     */
    public abstract float getAltoCabecera();

    /**
     *
     * @return Si el comportamiento de la lista es como un todo continuo, para que la ficha -1
     * apunte a la ficha n y realice el mismo comportamiento no necesitando copias.
     */
    public abstract boolean getEsInfinito();

    /** Indica si se debería permitir animar el movimiento de la vista (si se usan las plantillas
     * deberia estar activado).
     */
    public abstract boolean getPermitirAnimacionMov();

    /**
     *
     * @return Todas las fichas que se deberían mostrar.
     */
    public abstract int getCount();

    public abstract void detruirFicha(int num,FichaBase viewActual);

    /**
     * Observers are notified in the order they were added, and an observer added twice is notified
     * twice. An onChanged that adds or removes observers during notification makes the ArrayList
     * iteration throw.
     */
    ArrayList<DataSetObserver> observers=new ArrayList<>();

    public void addDatasetObserver(DataSetObserver ob){
        observers.add(ob);
    }

    public void removeDatasetObserver(DataSetObserver ob){
        observers.remove(ob);
    }

    public void notifiDatasetChange(){
        for (DataSetObserver d:observers){
            d.onChanged();
        }
    }
}
