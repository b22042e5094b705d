/*
 * Serves CategoriaPadre entries to whatever consumes AdapterPadreCategorias: each call builds a
 * new item view from the entry at that position, and the adapter reports a fixed header height of
 * 100.
 */
package com.fennebex.astorgadecerca.adapters;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.ui.scroll_fichas.categorias_padre.CategoriaPadre;
import com.fennebex.astorgadecerca.util.FichaCategorias;

import java.util.List;

public class AdapterCategorias extends AdapterPadreCategorias {

    List<CategoriaPadre> datos;
    Activity context;
    FichaCategorias ficha;
    TextView cabecera;
    TextView descripcion;
    ImageView icono;

    public AdapterCategorias(Activity context, List<CategoriaPadre> datos){
        this.datos=datos;
        this.context=context;
    }

    /**
     * Inflates a new view on every call with no reuse; the ficha field keeps only the most
     * recently built one. pos must be between 0 and size-1, or List.get throws. The type is always
     * "CATEGORIA", and the background image comes from the entry.
     */
    @Override
    public FichaCategorias getCategoria(int pos){
        ficha = (FichaCategorias) context.getLayoutInflater().inflate(R.layout.item_categorias_padre, null);
        ficha.setID(datos.get(pos).getId());
        ficha.setBackgroundColor(datos.get(pos).getColor());
        ficha.setIcono(datos.get(pos).getIcono());
        ficha.setTitulo(datos.get(pos).getTitulo());
        ficha.setDescripcion(datos.get(pos).getDescripcion());
        ficha.setTipo("CATEGORIA");
        ficha.setImagen(datos.get(pos).getImagenFondo());
        return ficha;
    }

    @Override
    public int numCategorias(){
        return datos.size();
    }

    @Override
    public float getAltoCabecera(){
        return 100;
    }

}
