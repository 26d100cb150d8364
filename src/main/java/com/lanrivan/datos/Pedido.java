package com.lanrivan.datos;

/**
 * Un pedido del histórico (o el que se acaba de hacer). Estados: 2 pendiente de confirmación,
 * 3 confirmado, 4 pendiente de cancelación, 5 cancelado.
 */
public class Pedido {

	private String id;
	private String fecha;
	private String restaurante;
	private String idRestaurante;
	private String direccionRestaurante;
	private String localizacionRestaurante;
	private String imagenRestaurante;
	/**
	 * Starts at 0, outside states 2 to 5, until set.
	 */
	private int status;
	/**
	 * importe is a String while neveuros is a double, so combining them needs parsing first.
	 */
	private String importe;
	private double neveuros;
	private String direccionEnvio;
	/**
	 * "1".."5", como Datos.formaDePago. Empieza vacía y no null: se compara con equals antes de
	 * que el histórico la rellene.
	 */
	private String formaPago = "";
	/**
	 * "1" es recoger en el restaurante; cualquier otro valor, envío a domicilio. Empieza vacío y
	 * no null por la misma razón.
	 */
	private String tipoServicio = "";

	public Pedido() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	/**
	 * Callers use these spellings exactly; renaming them means changing every caller.
	 */
	public String getRestaruante() {
		return restaurante;
	}

	public void setRestaruante(String restaurante) {
		this.restaurante = restaurante;
	}

	public void setIdRestauruante(String idRestaurante) {
		this.idRestaurante = idRestaurante;
	}

	public String getDireccionRestaurante() {
		return direccionRestaurante;
	}

	public void setDireccionRestaurante(String direccionRestaurante) {
		this.direccionRestaurante = direccionRestaurante;
	}

	public void setLocalizacionRestaurante(String localizacionRestaurante) {
		this.localizacionRestaurante = localizacionRestaurante;
	}

	public String getImagenRestaurante() {
		return imagenRestaurante;
	}

	public void setImagenRestaurante(String imagenRestaurante) {
		this.imagenRestaurante = imagenRestaurante;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getImporte() {
		return importe;
	}

	public void setImporte(String importe) {
		this.importe = importe;
	}

	public double getNeveuros() {
		return neveuros;
	}

	public void setNeveuros(double neveuros) {
		this.neveuros = neveuros;
	}

	public String getDireccionEnvio() {
		return direccionEnvio;
	}

	public void setDireccionEnvio(String direccionEnvio) {
		this.direccionEnvio = direccionEnvio;
	}

	public String getFormaPago() {
		return formaPago;
	}

	/**
	 * This setter and setTipoServicio store what they are given. Pass "" rather than null to keep
	 * equals checks working.
	 */
	public void setFormaPago(String formaPago) {
		this.formaPago = formaPago;
	}

	public String getTipoServicio() {
		return tipoServicio;
	}

	public void setTipoServicio(String tipoServicio) {
		this.tipoServicio = tipoServicio;
	}
}
