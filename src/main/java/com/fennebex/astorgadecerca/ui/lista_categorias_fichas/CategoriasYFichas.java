/*
 * Holds one list entry, either a category or an item, with its texts, image path, coordinates,
 * start and end date parts, times, flags and search terms. The adapter reads tipo to pick the row
 * layout and id -1 to spot entries kept through filtering. It uses toString as the text to search,
 * and the date parts to build the date keys. The date-part getters return "" instead of null, and
 * the id constructor starts both term arrays empty.
 */
package com.fennebex.astorgadecerca.ui.lista_categorias_fichas;

public class CategoriasYFichas {

	/**
	 * Default version string until setVersion is called.
	 */
	private String version = "0000-00-00";
	private int id, prioridad = 0;
	private String latitud = "", longitud = "", horaIni = "", horaFin = "";
	/**
	 * Integer full start and end dates; the adapter reads characters 4 and 5 of their decimal text
	 * as part of its date key.
	 */
	private int fechaCompletaIni = 0, fechaCompletaFin = 0;
	private String titulo, icono, descripcion, descripcionCorta, tipo, diaIni, mesIni, diaFin, mesFin, anioIni, anioFin, telefono, imagenPath, lugar;
	/**
	 * esFavorito is exposed through both getEsFavorito and isEsFavorito, which return the same
	 * field.
	 */
	private boolean esFavorito = false, destacado, padreEventos, categoria, abierto, animandose, aviso;
	private double distancia = 0;
	private String[] entidades, keywords;
	/**
	 * Defaults to 0 until setOrdenacionEnLista is called.
	 */
	private int ordenacionEnLista = 0;


	public String getLugar() {
		return lugar;
	}

	public void setLugar(String lugar) {
		this.lugar = lugar;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}


	public boolean isAbierto() {
		return abierto;
	}

	public void setAbierto(boolean abierto) {
		this.abierto = abierto;
	}

	public boolean isAviso() {
		return aviso;
	}

	public void setAviso(boolean aviso) {
		this.aviso = aviso;
	}

	public int getOrdenacionEnLista() {
		return ordenacionEnLista;
	}

	public void setOrdenacionEnLista(int ordenacionEnLista) {
		this.ordenacionEnLista = ordenacionEnLista;
	}

	public double getDistancia() {
		return distancia;
	}

	public void setDistancia(double distancia) {
		this.distancia = distancia;
	}

	public String getHoraIni() {
		return horaIni;
	}

	public void setHoraIni(String horaIni) {
		this.horaIni = horaIni;
	}

	public String getHoraFin() {
		return horaFin;
	}

	public void setHoraFin(String horaFin) {
		this.horaFin = horaFin;
	}

	public int getPrioridad() {
		return prioridad;
	}

	public void setPrioridad(int prioridad) {
		this.prioridad = prioridad;
	}

	public int getFechaCompletaIni() {
		return fechaCompletaIni;
	}

	public void setFechaCompletaIni(int fechaCompletaIni) {
		this.fechaCompletaIni = fechaCompletaIni;
	}

	public int getFechaCompletaFin() {
		return fechaCompletaFin;
	}

	public void setFechaCompletaFin(int fechaCompletaFin) {
		this.fechaCompletaFin = fechaCompletaFin;
	}

	public boolean isDestacado() {
		return destacado;
	}

	public boolean isCategoria() {
		return categoria;
	}

	public void setCategoria(boolean categoria) {
		this.categoria = categoria;
	}

	public void setDestacado(boolean destacado) {
		this.destacado = destacado;
	}

	/**
	 * Both term arrays start empty, so toString returns "" for a new item rather than reading a
	 * null array.
	 */
	public CategoriasYFichas(int id) {
		this.id = id;
		this.entidades = new String[0];
		this.keywords = new String[0];
		this.destacado = false;
	}


	/**
	 * Copies the fields assigned below. The entidades and keywords arrays are shared by reference,
	 * so changes to their elements show in both objects. Fields not assigned here, such as
	 * version, lugar, destacado, abierto, aviso and ordenacionEnLista, keep their declared
	 * defaults in the copy.
	 */
	public CategoriasYFichas(CategoriasYFichas original) {
		this.id = original.id;
		this.padreEventos = original.padreEventos;
		this.titulo = original.titulo;
		this.icono = original.icono;
		this.descripcion = original.descripcion;
		this.descripcionCorta = original.descripcionCorta;
		this.tipo = original.tipo;
		this.diaIni = original.diaIni;
		this.mesIni = original.mesIni;
		this.anioIni = original.anioIni;
		this.diaFin = original.diaFin;
		this.mesFin = original.mesFin;
		this.anioFin = original.anioFin;
		this.esFavorito = original.esFavorito;
		this.latitud = original.latitud;
		this.longitud = original.longitud;
		this.telefono = original.telefono;
		this.imagenPath = original.imagenPath;
		this.entidades = original.entidades;
		this.keywords = original.keywords;
		this.categoria = original.categoria;
		this.fechaCompletaIni = original.fechaCompletaIni;
		this.fechaCompletaFin = original.fechaCompletaFin;
		this.prioridad = original.prioridad;
		this.horaIni = original.horaIni;
		this.horaFin = original.horaFin;
		this.distancia = original.distancia;
	}

	public int getId() {
		return id;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getIcono() {
		return icono;
	}

	public void setIcono(String icono) {
		this.icono = icono;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public String getDescripcionCorta() {
		return descripcionCorta;
	}

	public void setDescripcionCorta(String descripcionCorta) {
		this.descripcionCorta = descripcionCorta;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	/**
	 * Like the other date-part getters, this returns "" for an unset value, so concatenating date
	 * keys never inserts "null".
	 */
	public String getDiaIni() {
		if (diaIni != null) {
			return diaIni;
		}
		else {
			return "";
		}
	}

	public void setDiaIni(String diaIni) {
		this.diaIni = diaIni;
	}

	public String getMesIni() {
		if (mesIni != null) {
			return mesIni;
		}
		else {
			return "";
		}
	}

	public void setMesIni(String mesIni) {
		this.mesIni = mesIni;
	}

	public String getAnioIni() {
		if (anioIni != null) {
			return anioIni;
		}
		else {
			return "";
		}
	}

	public boolean getEsFavorito() {
		return esFavorito;
	}

	public void setEsFavorito(boolean esFavorito) {
		this.esFavorito = esFavorito;
	}

	public String getLatitud() {
		return latitud;
	}

	public void setLatitud(String latitud) {
		this.latitud = latitud;
	}

	public String getLongitud() {
		return longitud;
	}

	public void setLongitud(String longitud) {
		this.longitud = longitud;
	}

	public String getTelefono() {
		return telefono;
	}

	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}

	public void setAnioIni(String anioIni) {
		this.anioIni = anioIni;
	}

	public String[] getEntidades() {
		return entidades;
	}

	public void setEntidades(String[] entidades) {
		this.entidades = entidades;
	}

	public String[] getKeywords() {
		return keywords;
	}

	public void setKeywords(String[] keywords) {
		this.keywords = keywords;
	}

	public String getImagenPath() {
		return imagenPath;
	}

	public void setImagenPath(String imagenPath) {
		this.imagenPath = imagenPath;
	}

	/**
	 * Builds the text that the adapter's filter searches: every entidad and then every keyword,
	 * each followed by a space. For example, entidades {"A"} and keywords {"b", "c"} give "A b c
	 * ".
	 */
	@Override
	public String toString() {
		String valor = "";

		for (int i = 0; i < entidades.length; i++) {
			valor += entidades[i] + " ";
		}

		for (int i = 0; i < keywords.length; i++) {
			valor += keywords[i] + " ";
		}

		return valor;
	}

	public boolean isPadreEventos() {
		return padreEventos;
	}

	public void setPadreEventos(boolean padreEventos) {
		this.padreEventos = padreEventos;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDiaFin() {
		if (diaFin != null) {
			return diaFin;
		}
		else {
			return "";
		}
	}

	public void setDiaFin(String diaFin) {
		this.diaFin = diaFin;
	}

	public String getMesFin() {
		if (mesFin != null) {
			return mesFin;
		}
		else {
			return "";
		}
	}

	public void setMesFin(String mesFin) {
		this.mesFin = mesFin;
	}

	public String getAnioFin() {
		if (anioFin != null) {
			return anioFin;
		}
		else {
			return "";
		}
	}

	public void setAnioFin(String anioFin) {
		this.anioFin = anioFin;
	}

	public boolean isEsFavorito() {
		return esFavorito;
	}
}
