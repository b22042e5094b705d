package com.fennebex.astorgadecerca.ui.activitys;

public interface TieneIdioma {
	/**
	 * Método que usarán todas las Activitys que tengan texto visible por el
	 * usuario para permitir cambiar su idioma
	 * 
	 */
	void setLocale();
}
