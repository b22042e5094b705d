/*
 * Holds the id, title, icon, description and type string of one entry, all set once in the
 * constructor and read through getters.
 */
package com.fennebex.astorgadecerca.util;

public class CategoriasYFichas {
	
	int id_padre;
	String titulo, descripcion, icono, tipo;
	
	public String getTipo() {
		return tipo;
	}

	public int getid_padre(){
		return id_padre;
	}
	
	public CategoriasYFichas(int id_padre, String titulo, String icono, String descripcion, String tipo){
		this.id_padre=id_padre;
		this.titulo = titulo;
		this.icono = icono;
		this.descripcion = descripcion;
		this.tipo = tipo;
	}

	public String getDescripcion(){
		return descripcion;
	}
	
	public String getTitulo(){
		return titulo;
	}
	
	/**
	 * No colour is stored, so every instance returns -1.
	 */
	public int getColor(){
		return -1;
	}
	
	public String getIcono(){
		return icono;
	}

	/**
	 * Copies the argument, not this instance, into a new object that shares its strings.
	 */
	public CategoriasYFichas copia(CategoriasYFichas cat) {
		return new CategoriasYFichas(cat.getid_padre(),cat.getTitulo(),cat.getIcono(), cat.getDescripcion(), cat.getTipo());
	}
}
