package com.lanrivan.datos;

import java.util.ArrayList;
import java.util.List;

/**
 * Sirve para tres cosas: un producto o menú de la carta (type "producto" o "menu", con sus
 * secciones), un componente dentro de una sección, y una línea de la cesta (con cantidad y
 * opciones elegidas).
 */
public class Producto {

	private String id;
	private String nombre;
	private String descripcion;
	private String type;
	private String info;
	/**
	 * Example: price 7.50 with cantidad 3 gives 2.50 each. A cantidad of 0 would make that double
	 * division give Infinity or NaN.
	 */
	private double price;
	/**
	 * Empieza en 1: la carta no trae cantidad y el precio unitario se calcula dividiendo por ella.
	 */
	private int cantidad = 1;
	/**
	 * Neither list has a setter, so both start empty and are never null.
	 */
	private List<Seccion> secciones = new ArrayList<Seccion>();
	private List<Opcion> opciones = new ArrayList<Opcion>();

	public Producto() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getCantidad() {
		return cantidad;
	}

	public void setCantidad(int cantidad) {
		this.cantidad = cantidad;
	}

	/**
	 * La lista viva: la carta le añade las secciones directamente.
	 */
	public List<Seccion> getSecciones() {
		return secciones;
	}

	/**
	 * La lista viva de opciones elegidas; vacía para los productos de la carta.
	 */
	public List<Opcion> getOpciones() {
		return opciones;
	}
}
