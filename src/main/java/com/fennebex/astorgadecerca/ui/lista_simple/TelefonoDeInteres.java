package com.fennebex.astorgadecerca.ui.lista_simple;

/**
 * One phone of interest: a ficha of tipo 'telefono' with its name, description and number.
 */
public class TelefonoDeInteres {

	private int id;
	private String nombre, descripcion;
	private int telefono;

	public TelefonoDeInteres(int id, String nombre, String descripcion, int telefono) {
		this.id = id;
		this.nombre = nombre;
		this.descripcion = descripcion;
		this.telefono = telefono;
	}

	public String getNombre() {
		return nombre;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public int getTelefono() {
		return telefono;
	}
}
