package com.lanrivan.datos;

/**
 * Promoción de un restaurante.
 */
public class Promocion {

	private String info;
	private String nombre;
	private String imagePromo;
	private String valor;
	/**
	 * Starts false, so a promotion is inactive until setActiva(true).
	 */
	private boolean activa = false;

	public Promocion() {
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getImagePromo() {
		return imagePromo;
	}

	public void setImagePromo(String imagePromo) {
		this.imagePromo = imagePromo;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	public boolean isActiva() {
		return activa;
	}

	public void setActiva(boolean activa) {
		this.activa = activa;
	}

	/**
	 * El nombre de la promoción; así se envía a analytics la lista de promociones de la ficha.
	 */
	@Override
	public String toString() {
		// With nombre unset this returns null, and a list of promotions prints it as "null".
		return nombre;
	}
}
