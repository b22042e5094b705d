/*
 * Plain data holder for one statistics record: an indicator, a date-time kept as text, a device,
 * an origin type, an entity type and id, and a version number. Each field has a getter and a
 * setter, and none of them checks its value.
 */
package com.fennebex.astorgadecerca.util;

public class Estadistica {
	private String indicador;
	/**
	 * Stored as text, and this class applies no format to it.
	 */
	private String fechaHora;
	private String dispositivo;
	
	private int origenTipo;
	
	private String entidadTipo;
	
	private int entidadId;
	
	public void setVersion(int version) {
		this.version = version;
	}

	private int version;

	public String getDispositivo() {
		return dispositivo;
	}

	public void setDispositivo(String dispositivo) {
		this.dispositivo = dispositivo;
	}

	public int getVersion() {
		return version;
	}

	public String getIndicador() {
		return indicador;
	}

	public void setIndicador(String indicador) {
		this.indicador = indicador;
	}

	public String getFechaHora() {
		return fechaHora;
	}

	public void setFechaHora(String fechaHora) {
		this.fechaHora = fechaHora;
	}

	public int getOrigenTipo() {
		return origenTipo;
	}

	public void setOrigenTipo(int origenTipo) {
		this.origenTipo = origenTipo;
	}

	public String getEntidadTipo() {
		return entidadTipo;
	}

	public void setEntidadTipo(String entidadTipo) {
		this.entidadTipo = entidadTipo;
	}

	public int getEntidadId() {
		return entidadId;
	}

	public void setEntidadId(int entidadId) {
		this.entidadId = entidadId;
	}
}
