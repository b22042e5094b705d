/*
 * Serves CategoriasYFichas entries through the AdapterPadreCategorias contract: each call builds a
 * new event-style view with an opaque white background, and the type is taken from the data. The
 * header height is 50.
 */
package com.fennebex.astorgadecerca.adapters;

import android.app.Activity;

import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.ui.scroll_fichas.categorias_fichas_y_eventos.CategoriasYFichas;
import com.fennebex.astorgadecerca.util.FichaFichas;

import java.util.List;

public class AdapterCategoriasyFichas extends AdapterPadreCategorias {

    List<CategoriasYFichas> datos;
    Activity context;
    FichaFichas ficha;

    public AdapterCategoriasyFichas(Activity context, List<CategoriasYFichas> datos){
        this.datos=datos;
        this.context=context;
    }

    @Override
    public FichaFichas getCategoria(int pos){
        // A new view is inflated for each position; pos must be a valid index into datos.
        ficha= (FichaFichas) context.getLayoutInflater().inflate(R.layout.item_evento, null);
        ficha.setID(datos.get(pos).getId());
        ficha.setBackgroundColor(0xffffffff);
        ficha.setIcono(datos.get(pos).getIcono());
        ficha.setTitulo(datos.get(pos).getTitulo());
        ficha.setDescripcion(datos.get(pos).getDescripcion());
        ficha.setTipo(datos.get(pos).getTipo());
        return ficha;

    }

    @Override
    public float getAltoCabecera(){
        return 50;
    }

    @Override
    public int numCategorias(){
        return datos.size();
    }

}
