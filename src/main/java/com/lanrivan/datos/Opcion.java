package com.lanrivan.datos;

/**
 * Una opción elegida para un producto de la cesta (un componente de una de sus secciones), con el
 * precio que añade.
 */
public class Opcion {

	/**
	 * The extra price this option adds; it is 0.0 unless set.
	 */
	private double precio;

	public Opcion() {
	}

	public double getPrecio() {
		return precio;
	}

	public void setPrecio(double precio) {
		this.precio = precio;
	}
}
