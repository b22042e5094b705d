package com.fennebex.astorgadecerca.ui.scroll_fichas.categorias_fichas_y_eventos;

/**
 * Categorias y Fichas para usarse en el array de categorias para la interfaz
 */
public class CategoriasYFichas {

	/**
	 * Id del objeto utilizado para buscar las fichas o categorias y sus atributos
	 */
	private int id;
	
	// Titulo de la categoria/ficha
	private String titulo;
	/**
	 * The adapters compare tipo against FICHA and CATEGORIA ignoring case, and any other value is
	 * treated as a ficha in some places and as a category in others.
	 */
	private String tipo;
	private String icono;
	private String telefono;
	private String descripcion;
	private String posicionGPS;
	private String dia;
	private String mes;
	private String anio;
	private String[] entidades;

	// Si ya es favorito de base no dentro del programa
	private boolean esFavorito;
	
	/**
	 * The id is set only in the constructor and in copia, and there is no setter.
	 */
	public int getId() {
		return id;
	}

	/**
	 * Constructor por defecto
	 * @param id No se le podra asignar un id distinto
	 */
	public CategoriasYFichas(int id) {
		super();

		this.id = id;
	}

	/**
	 * @return the titulo
	 */
	public String getTitulo() {
		return titulo;
	}
	/**
	 * @param titulo the titulo to set
	 */
	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	/**
	 * @return the icono
	 */
	public String getIcono() {
		return icono;
	}
	/**
	 * @param icono the icono to set
	 */
	public void setIcono(String icono) {
		this.icono = icono;
	}

	public String getDescripcion(){
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public String getTipo(){
		return tipo;
	}
	public void setTipo(String tipo){
		this.tipo = tipo;
	}

	/**
	 * dia, mes and anio return "" for null, which the adapters' isEmpty checks rely on. The other
	 * String getters can return null.
	 */
	public String getDia(){
		if(dia != null)
			return dia;
		else
			return "";
	}

	public void setDia(String dia){
		this.dia = dia;
	}

	public String getMes(){
		if(mes != null)
			return mes;
		else
			return "";
	}
	public void setMes(String mes) {
		this.mes = mes;
	}

	public String getAnio(){
		if(anio != null)
			return anio;
		else
			return "";
	}

	/**
	 * This flag is not read by the adapters, which query the provider to decide the favourite
	 * state.
	 */
	public boolean getEsFavorito(){
		return esFavorito;
	}

	public void setEsFavorito(boolean esFavorito) {
		this.esFavorito = esFavorito;
	}

	public String getPosicionGPS() {
		return posicionGPS;
	}

	public void setPosicionGPS(String posicionGPS){
		this.posicionGPS = posicionGPS;
	}
	
	/**
	 * @return the telefono
	 */
	public String getTelefono() {
		return telefono;
	}
	/**
	 * @param telefono the telefono to set
	 */
	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}

	/**
	 * @param anio the anio to set
	 */
	public void setAnio(String anio) {
		this.anio = anio;
	}

	public String[] getEntidades() {
		return entidades;
	}

	public void setEntidades(String[] entidades) {
		this.entidades = entidades;
	}
	
	/**
	 * Devuelve una copia de un CategoriaYFicha
	 * @param cyf CategoriaYFicha a copiar
	 * @return CategoriaYFicha copiada
	 */
	public static CategoriasYFichas copia(CategoriasYFichas cyf){
		// Creamos un objeto con el mismo id que el copiado
		CategoriasYFichas copia = new CategoriasYFichas(cyf.getId());

		// Copiamos los campos de fecha, icono, tipo y descripcion
		copia.anio = cyf.anio;
		// The fields are copied by reference, which is enough for immutable Strings.
		copia.mes = cyf.mes;
		copia.dia = cyf.dia;
		copia.icono = cyf.icono;
		copia.tipo = cyf.tipo;
		copia.descripcion = cyf.descripcion;
		copia.tipo = cyf.tipo;
		copia.id = cyf.id;
	
		// The copy leaves titulo, telefono, posicionGPS and entidades null and esFavorito false.
		return copia;
	}
}
