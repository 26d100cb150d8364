package com.lanrivan.datos;

import java.util.ArrayList;

/**
 * La carta de un restaurante: sus categorías en el orden en que llegan.
 */
public class CartaRestaurante {

	private ArrayList<Categoria> categorias = new ArrayList<Categoria>();

	public CartaRestaurante() {
	}

	/**
	 * The live list, not a copy.
	 */
	public ArrayList<Categoria> getCategorias() {
		return categorias;
	}
}
