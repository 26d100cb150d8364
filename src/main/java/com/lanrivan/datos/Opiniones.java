/*
 * Plain data holder filled through setters and read through getters, with no checks or derived
 * values.
 */
package com.lanrivan.datos;

/**
 * Una opinión sobre un restaurante, con sus notas de rapidez, calidad y precio.
 */
public class Opiniones {

	/**
	 * Decimal overall rating, while the three per-aspect scores are whole numbers.
	 */
	private double valoracion;
	/**
	 * Kept as text exactly as given; nothing here parses or orders it.
	 */
	private String fecha;
	private String opinion;
	private String user;
	/**
	 * rapidez, calidad and precio are 0 until set, and no range is enforced.
	 */
	private int rapidez;
	private int calidad;
	private int precio;

	public Opiniones() {
	}

	public void setValoracion(double valoracion) {
		this.valoracion = valoracion;
	}

	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public String getOpinion() {
		return opinion;
	}

	public void setOpinion(String opinion) {
		this.opinion = opinion;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public int getRapidez() {
		return rapidez;
	}

	public void setRapidez(int rapidez) {
		this.rapidez = rapidez;
	}

	public int getCalidad() {
		return calidad;
	}

	public void setCalidad(int calidad) {
		this.calidad = calidad;
	}

	public int getPrecio() {
		return precio;
	}

	public void setPrecio(int precio) {
		this.precio = precio;
	}
}
