/*
 * Holds one purchase as plain mutable state. The ficha id is fixed when the object is built, and
 * name, description, image address, price and code are filled in afterwards by setters.
 */
package com.fennebex.astorgadecerca.ui.lista_simple;

/**
 * One purchase: a ficha of tipo 'miscompras' with the "precio" and "codigo" of its details.
 */
public class MiCompra {

	private int idFicha;
	/**
	 * Each text field starts null and stays null until its setter runs; precio is kept as text and
	 * never parsed here.
	 */
	private String nombre, descripcion, urlimagen, precio, codigo;

	public MiCompra(int idFicha) {
		this.idFicha = idFicha;
	}

	public int getIdFicha() {
		return idFicha;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public String getUrlimagen() {
		return urlimagen;
	}

	public void setUrlimagen(String urlimagen) {
		this.urlimagen = urlimagen;
	}

	public String getPrecio() {
		return precio;
	}

	public void setPrecio(String precio) {
		this.precio = precio;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}
}
