/*
 * Holds one menu category, with a name, a description and a live product list that callers fill
 * through getProductos, since that list has no setter.
 */
package com.lanrivan.datos;

import java.util.ArrayList;

/**
 * Una categoría de la carta con sus productos.
 */
public class Categoria {

	private String name;
	private String descripcion;
	private ArrayList<Producto> productos = new ArrayList<Producto>();

	public Categoria() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public ArrayList<Producto> getProductos() {
		return productos;
	}
}
