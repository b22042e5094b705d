package com.fennebex.astorgadecerca.ui.lista_simple;

/**
 * One other app: a ficha of tipo 'aplicaciones' with the "urlandroid" link of its details.
 */
public class OtraApp {

	private int id;
	private String nombre, descripcion, url;

	public OtraApp(int id, String nombre, String descripcion, String url) {
		this.id = id;
		this.nombre = nombre;
		this.descripcion = descripcion;
		this.url = url;
	}

	public String getNombre() {
		return nombre;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public String getUrl() {
		return url;
	}
}
