package com.lanrivan.datos;

import java.util.ArrayList;

/**
 * La cesta del servidor tal como la ve el cliente; Util.obtenerCestaCompras la crea a partir del
 * JSON. El tipo de servicio (domicilio o recoger) y el cupón los decide el cliente.
 *
 * Estados (status): 0 se puede pedir, 1 no llega al pedido mínimo, 2 restaurante cerrado,
 * 3 dirección no válida, 4 el restaurante no sirve en esa zona, 514/523 no hay Neveuros suficientes.
 */
public class CestaDeCompra {

	/**
	 * Values for tipo_servicio. setTipo_servicio stores any int without checking it.
	 */
	public static final int SERVICIO_A_DOMICILIO = 0;
	public static final int SERVICIO_A_RECOGER = 1;

	private long restaurante_id;
	private String restaurante_nombre;
	/**
	 * There is no setter: the list is created with the basket and changed only through
	 * getProductos.
	 */
	private ArrayList<Producto> productos = new ArrayList<Producto>();
	private int tipo_servicio = SERVICIO_A_DOMICILIO;
	/**
	 * Forma de pago guardada: 1 efectivo, 2 tickets, 3 tarjeta, 4 Neveuros, 5 PayPal.
	 */
	private int metodo_pago;
	/**
	 * 1 cuando el usuario dejó guardados los datos de su tarjeta o PayPal, si no 0.
	 */
	private int reference_transaction;
	/**
	 * Starts at 0, the "can order" state, until the server value is set.
	 */
	private int status;
	/**
	 * These are doubles, so sums can carry binary rounding: 0.1 + 0.2 gives 0.30000000000000004.
	 */
	private double total;
	private double gastos_envio;
	private double discount;
	private String direccionEntrega;
	private DireccionCesta direccion = new DireccionCesta();
	private boolean hasCupon = false;

	public CestaDeCompra() {
	}

	/**
	 * La lista viva de líneas; una cesta nueva está vacía.
	 */
	public ArrayList<Producto> getProductos() {
		return productos;
	}

	public long getRestaurante_id() {
		return restaurante_id;
	}

	public void setRestaurante_id(long restaurante_id) {
		this.restaurante_id = restaurante_id;
	}

	public String getRestaurante_nombre() {
		return restaurante_nombre;
	}

	public void setRestaurante_nombre(String restaurante_nombre) {
		this.restaurante_nombre = restaurante_nombre;
	}

	public int getTipo_servicio() {
		return tipo_servicio;
	}

	public void setTipo_servicio(int tipo_servicio) {
		this.tipo_servicio = tipo_servicio;
	}

	public int getMetodo_pago() {
		return metodo_pago;
	}

	public void setMetodo_pago(int metodo_pago) {
		this.metodo_pago = metodo_pago;
	}

	public int getReference_transaction() {
		return reference_transaction;
	}

	public void setReference_transaction(int reference_transaction) {
		this.reference_transaction = reference_transaction;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public double getTotal() {
		return total;
	}

	public void setTotal(double total) {
		this.total = total;
	}

	public double getGastos_envio() {
		return gastos_envio;
	}

	public void setGastos_envio(double gastos_envio) {
		this.gastos_envio = gastos_envio;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public String getDireccionEntrega() {
		return direccionEntrega;
	}

	public void setDireccionEntrega(String direccionEntrega) {
		this.direccionEntrega = direccionEntrega;
	}

	/**
	 * Nunca null: una cesta nueva trae una dirección con todos los textos vacíos.
	 */
	public DireccionCesta getDireccion() {
		return direccion;
	}

	public void setDireccion(DireccionCesta direccion) {
		this.direccion = direccion;
	}

	public void setHasCupon(boolean hasCupon) {
		this.hasCupon = hasCupon;
	}
}
