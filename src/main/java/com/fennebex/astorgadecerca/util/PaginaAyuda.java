/*
 * Holds the content of one help page: a title, three text blocks and four drawables, with the
 * second image position split into two. The fields are package-private and all have public
 * setters, so code in this package can read or change them directly. Nothing is validated, and
 * null is accepted for any field.
 */
package com.fennebex.astorgadecerca.util;

import android.graphics.drawable.Drawable;

public class PaginaAyuda {

    String titulo;
    String texto1;
    String texto2;
    String texto3;
    Drawable imagen_1;
    Drawable imagen_2_1;
    Drawable imagen_2_2;
    Drawable imagen_3;

    /**
     * Arguments map one-to-one, in order, onto the fields, and the references are stored exactly
     * as passed. There is no no-argument constructor, so every instance is built with all eight
     * values supplied, even if some are null.
     */
    public PaginaAyuda(String titulo, String texto1, String texto2, String texto3, Drawable imagen_1,
                       Drawable imagen_2_1, Drawable imagen_2_2, Drawable imagen_3) {
        this.titulo = titulo;
        this.texto1 = texto1;
        this.texto2 = texto2;
        this.texto3 = texto3;
        this.imagen_1 = imagen_1;
        this.imagen_2_1 = imagen_2_1;
        this.imagen_2_2 = imagen_2_2;
        this.imagen_3 = imagen_3;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getTexto1() {
        return texto1;
    }

    public void setTexto1(String texto1) {
        this.texto1 = texto1;
    }

    public String getTexto2() {
        return texto2;
    }

    public void setTexto2(String texto2) {
        this.texto2 = texto2;
    }

    public String getTexto3() {
        return texto3;
    }

    public void setTexto3(String texto3) {
        this.texto3 = texto3;
    }

    public Drawable getImagen_1() {
        return imagen_1;
    }

    public void setImagen_1(Drawable imagen_1) {
        this.imagen_1 = imagen_1;
    }

    public Drawable getImagen_2_1() {
        return imagen_2_1;
    }

    public void setImagen_2_1(Drawable imagen_2_1) {
        this.imagen_2_1 = imagen_2_1;
    }

    public Drawable getImagen_2_2() {
        return imagen_2_2;
    }

    public void setImagen_2_2(Drawable imagen_2_2) {
        this.imagen_2_2 = imagen_2_2;
    }

    public Drawable getImagen_3() {
        return imagen_3;
    }

    public void setImagen_3(Drawable imagen_3) {
        this.imagen_3 = imagen_3;
    }
}
