package com.lanrivan.datos;

import java.util.ArrayList;

/**
 * Grupo de opciones de un producto o menú. Con type "simple" se elige un componente; con otro tipo
 * se eligen cantidades de varios. parent 0 hace que los precios se muestren como suplemento ("+").
 */
public class Seccion {

	private long id;
	/**
	 * A new Seccion has parent 0, so its prices show with "+" until setParent changes it.
	 */
	private int parent;
	private String type;
	private String name;
	private ArrayList<Producto> productos = new ArrayList<Producto>();

	public Seccion() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getParent() {
		return parent;
	}

	public void setParent(int parent) {
		this.parent = parent;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Los componentes de la sección; la lista viva.
	 */
	public ArrayList<Producto> getProductos() {
		return productos;
	}
}
