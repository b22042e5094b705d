/*
 * Carries one ficha's values as a Serializable bean, so the whole object can travel through Java
 * serialization. Setters copy values as given, and nothing here checks that fechaCompletaIni
 * agrees with anioIni, mesIni and diaIni. getMesIniNumero is the one derived value: it maps the
 * stored month name back to a number through Util.getMesEnTexto, so its result depends on the
 * Context passed in.
 */
package com.fennebex.astorgadecerca.util;

import android.content.Context;

import java.io.Serializable;

/**
 * Data of one ficha, read from the fichas table. fechaCompletaIni/Fin are yyyyMMdd numbers, mesIni
 * and mesFin the month names given by Util.getMesEnTexto, horaIni and horaFin "H:mm". aviso tells
 * whether an alarm is set for the event.
 */
public class DatosFicha implements Serializable {

	/**
	 * Stays 0 until setId is called.
	 */
	private int id;
	private String titulo, texto, imagen, latitud, longitud, direccion, eMail, telefono, tipo;
	/**
	 * Numeric order matches date order, because the year fills the highest digits, then the month,
	 * then the day.
	 */
	private int fechaCompletaIni, fechaCompletaFin;
	private String anioIni, mesIni, diaIni, horaIni, anioFin, mesFin, diaFin, horaFin, lugar;
	/**
	 * False for a newly built object until setAviso(true).
	 */
	private boolean aviso;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getTexto() {
		return texto;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	public String getImagen() {
		return imagen;
	}

	public void setImagen(String imagen) {
		this.imagen = imagen;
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

	public String getDireccion() {
		return direccion;
	}

	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}

	public String geteMail() {
		return eMail;
	}

	public void seteMail(String eMail) {
		this.eMail = eMail;
	}

	public String getTelefono() {
		return telefono;
	}

	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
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

	public String getAnioIni() {
		return anioIni;
	}

	public void setAnioIni(String anioIni) {
		this.anioIni = anioIni;
	}

	/**
	 * The value must be exactly the string Util.getMesEnTexto returns for that month, or
	 * getMesIniNumero finds no match.
	 */
	public void setMesIni(String mesIni) {
		this.mesIni = mesIni;
	}

	/**
	 * The month of mesIni as 1..12, found by comparing it with each name Util.getMesEnTexto gives
	 * in the current language; 0 when it matches none.
	 */
	public int getMesIniNumero(Context context) {
		// Months are tried in order 1..12 and the first equal name wins. A mesIni equal to the
		// name given for 3 returns 3 after two failed comparisons.
		for (int mes = 1; mes <= 12; mes++) {
			// equals is called on the generated name, not on mesIni, so a null mesIni gives no
			// match rather than an exception.
			if (Util.getMesEnTexto(context, mes).equals(mesIni)) {
				return mes;
			}
		}
		// 0 lies outside 1..12, so callers must check for it before using the result as a month.
		return 0;
	}

	public String getDiaIni() {
		return diaIni;
	}

	public void setDiaIni(String diaIni) {
		this.diaIni = diaIni;
	}

	public String getHoraIni() {
		return horaIni;
	}

	public void setHoraIni(String horaIni) {
		this.horaIni = horaIni;
	}

	public String getAnioFin() {
		return anioFin;
	}

	public void setAnioFin(String anioFin) {
		this.anioFin = anioFin;
	}

	/**
	 * mesFin has no numeric lookup here; it follows the same naming rule as mesIni.
	 */
	public void setMesFin(String mesFin) {
		this.mesFin = mesFin;
	}

	public String getDiaFin() {
		return diaFin;
	}

	public void setDiaFin(String diaFin) {
		this.diaFin = diaFin;
	}

	public String getHoraFin() {
		return horaFin;
	}

	public void setHoraFin(String horaFin) {
		this.horaFin = horaFin;
	}

	public String getLugar() {
		return lugar;
	}

	public void setLugar(String lugar) {
		this.lugar = lugar;
	}

	public boolean isAviso() {
		return aviso;
	}

	public void setAviso(boolean aviso) {
		this.aviso = aviso;
	}
}
