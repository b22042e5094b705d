/*
 * Holds one parent category: an id, a title, a color, a description, and the icon and background
 * image names that the adapter passes to MediaManager.getImage. It exposes only getters, so fields
 * are fixed after construction.
 */
package com.fennebex.astorgadecerca.ui.scroll_fichas.categorias_padre;

public class CategoriaPadre {
	private int id_padre;
	private String titulo;
	private int color;
	private String icono;
	private String descripcion;
	private String imagenFondo;
	
	public CategoriaPadre(int id_padre,String titulo, int color, String icono, String descripcion, String imagenFondo){
		this.id_padre = id_padre;
		this.titulo = titulo;
		this.color = color;
		this.icono = icono;
		this.descripcion = descripcion;
		this.imagenFondo = imagenFondo;
	}
	
	public String getImagenFondo() {
		return imagenFondo;
	}
	public int getId() {
		return id_padre;
	}
	public String getDescripcion() {
		return descripcion;
	}
	public String getTitulo() {
		return titulo;
	}

	public int getColor() {
		return color;
	}

	public String getIcono() {
		return icono;
	}

	/**
	 * Ignores this instance and builds a new one from the argument's values; the strings
	 * themselves are shared, not copied.
	 */
	public CategoriaPadre copia(CategoriaPadre otra){
		return new CategoriaPadre(otra.getId(), otra.getTitulo(), otra.getColor(),otra.getIcono(),otra.getDescripcion(),otra.getImagenFondo());
	}
	
}
