/*
 * Holds one parent category's id, title, colour, icon, description and background image, all set
 * once in the constructor and read only through getters.
 */
package com.fennebex.astorgadecerca.util;

public class CategoriaPadre {
	
	int id_padre;
	String titulo, descripcion, icono, imagenFondo;
	int color;
	
	/**
	 * The argument order differs from the field order, and copia passes its values in this same
	 * order.
	 */
	public CategoriaPadre(int id_padre, String titulo, int color, String icono, String descripcion, String imagenFondo){
		this.id_padre=id_padre;
		this.titulo = titulo;
		this.color=color;
		this.icono = icono;
		this.descripcion = descripcion;
		this.imagenFondo =imagenFondo;
	}

	public  String getImagenFondo(){
		return imagenFondo;
	}
	
	public int getid_padre(){
		return id_padre;
	}
	
	public String getDescripcion(){
		return descripcion;
	}
	
	public String getTitulo(){
		return titulo;
	}
	
	public int getColor(){
		return color;
	}
	
	public String getIcono(){
		return icono;
	}

	/**
	 * Builds a new object from the argument's getters, not from this instance's own fields, and
	 * the new object shares the argument's strings.
	 */
	public CategoriaPadre copia(CategoriaPadre cat) {
		return new CategoriaPadre(cat.getid_padre(),cat.getTitulo(),cat.getColor(),cat.getIcono(), cat.getDescripcion(),cat.getImagenFondo());
	}
}
