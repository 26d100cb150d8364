/*
 * Holds a saved address as plain fields. Util.addressToLocation fills it from the current Address,
 * setting every text field to "" rather than null. Util.cargarUltimaDireccion turns it back into
 * an Address.
 */
package com.lanrivan.datos;

/**
 * Una dirección guardada (fila de las tablas de localizaciones de BaseDatos).
 */
public class Localizacion {

	/**
	 * Stays 0 when the source Address has no latitude or longitude, and cargarUltimaDireccion
	 * still copies that 0 onto the rebuilt Address.
	 */
	private double latitud;
	private double longitud;
	private String cp;
	private String calle;
	private String numero;
	/**
	 * Address lines joined with ", "; cargarUltimaDireccion splits this on commas again, one
	 * address line per part.
	 */
	private String direccion;
	private String poblacion;
	private String provincia;

	public Localizacion() {
	}

	public double getLatitud() {
		return latitud;
	}

	public void setLatitud(double latitud) {
		this.latitud = latitud;
	}

	public double getLongitud() {
		return longitud;
	}

	public void setLongitud(double longitud) {
		this.longitud = longitud;
	}

	public String getCp() {
		return cp;
	}

	public void setCp(String cp) {
		this.cp = cp;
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

	public String getDireccion() {
		return direccion;
	}

	public void setDireccion(String direccion) {
		this.direccion = direccion;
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
}
