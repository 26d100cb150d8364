package com.lanrivan.datos;

/**
 * Dirección y teléfono de entrega que el servidor guarda en la cesta. Los textos nunca son null
 * (los llamantes los pasan a URLEncoder sin comprobarlos): un dato que falta es "".
 */
public class DireccionCesta {

	/**
	 * Setters store what they are given. Callers must pass "" rather than null to keep the
	 * never-null rule.
	 */
	private String calle = "";
	private String numero = "";
	private String complemento = "";
	private String cp = "";
	private String poblacion = "";
	private String provincia = "";
	private String telefono = "";
	/**
	 * These start at 0.0, so an unset position reads as latitude 0, longitude 0 rather than as
	 * absent.
	 */
	private double lat;
	private double lng;

	public DireccionCesta() {
	}

	public String getCalle() {
		return calle;
	}

	public void setCalle(String calle) {
		this.calle = calle;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public String getComplemento() {
		return complemento;
	}

	public void setComplemento(String complemento) {
		this.complemento = complemento;
	}

	public String getCp() {
		return cp;
	}

	public void setCp(String cp) {
		this.cp = cp;
	}

	public String getPoblacion() {
		return poblacion;
	}

	public void setPoblacion(String poblacion) {
		this.poblacion = poblacion;
	}

	public String getProvincia() {
		return provincia;
	}

	public void setProvincia(String provincia) {
		this.provincia = provincia;
	}

	public String getTelefono() {
		return telefono;
	}

	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}
}
