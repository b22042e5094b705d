/*
 * Holds one record for the map list: id, name, image path, coordinates kept as text, phone, and
 * favourite and featured flags, each reached through plain getters and setters. The coordinate
 * getters return cleaned text ready for numeric parsing, and two checks report whether a phone or
 * a position is present.
 */
package com.fennebex.astorgadecerca.ui.lista_mapa;

public class DatosListaMapa {
	private int idFicha;
    private String nombre;
    private String imagenPath;
    private String longitud;
    private String latitud;
    private String telefono;
    private boolean esFavorito;
    private boolean destacado;

    public boolean isEsFavorito() {
        return esFavorito;
    }

    public boolean isDestacado() {
        return destacado;
    }

    public void setDestacado(boolean destacado) {
        this.destacado = destacado;
    }

    public int getIdFicha() {
        return idFicha;
    }

    public void setIdFicha(int idFicha) {
        this.idFicha = idFicha;
    }

    /**
     * A phone counts as present when it is non-null and non-empty; text made only of spaces still
     * counts.
     */
    public boolean isTieneTelefono() {
    	return this.telefono!=null && this.telefono.length()>0;
    }
    
    /**
     * Both coordinates must be non-null and non-empty; a single missing one makes this false.
     */
    public boolean isTienePosicion() {
    	return this.latitud!=null && this.latitud.length()>0 && this.longitud!=null && this.longitud.length()>0;
    }

    public boolean isFavorito(){
    	return this.esFavorito;
    }
    
    public void setEsFavorito(boolean es_favorito) {
		this.esFavorito = es_favorito;
	}
	
	public String getTelefono() {
		return telefono;
	}
	
	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}
	
	public String getLatitud() {
    	// Turns character 0xA0, which trim() alone would not strip, into an ordinary space before
    	// trimming, so only copies at the ends disappear; throws NullPointerException if latitud
    	// was never set.
    	return latitud.replace(String.valueOf((char) 0xA0), " ").trim();
	}
	
	public void setLatitud(String latitud2) {
		this.latitud = latitud2;
	}
	
    public String getLongitud() {
		// Same cleanup as getLatitud, with the same NullPointerException when longitud is unset.
		return longitud.replace(String.valueOf((char) 0xA0), " ").trim(); 
	}
	
	public void setLongitud(String longitud) {
		this.longitud = longitud;
	}
	
	public String getImagenPath() {
		return imagenPath;
	}
	public void setImagenPath(String imagen_path) {
		this.imagenPath = imagen_path;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
}
