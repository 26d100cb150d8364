/*
 * Holds one restaurant's listing as a plain mutable bean: name, rating, open flags, minimum order,
 * fee and time values kept as text, address, distance range, schedule, promotions and opinions.
 * Food categories and payment methods are stored as boolean flag arrays indexed by the integer
 * codes in TIPOS_COMIDA and FORMAS_PAGO_RESTAURANTE, and tipoComidaNombres maps the same food
 * codes to display labels. Setters store the objects and arrays they are given, and getters return
 * the live fields, so any caller holding a reference shares state with the instance.
 */
package com.lanrivan.datos;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class Restaurante {
	
	/*----------------------- TIPOS DE COMIDA --------------------------*/
	public interface TIPOS_COMIDA {
		/**
		 * Codes run from 1 to 14 and double as indexes into tipoComida and tipoComidaNombres;
		 * index 0 is never a code, which is why both hold 15 slots.
		 */
		public static final int ESPANOLA = 1;
		public static final int BOCADILLOS = 2;
		public static final int PIZZAS = 3;
		public static final int COMIDA_CHINA = 4;
		public static final int KEBAB = 5;
		public static final int OTROS = 6;
		public static final int COMIDA_INTERNACIONAL = 7;
		public static final int COMIDA_ITALIANA = 8;
		public static final int COMIDA_MEXICANA = 9;
		public static final int AMERICANA_HAMBURGUESAS = 10;
		public static final int ENSALADAS_VEGETARIANA = 11;
		public static final int COMIDA_ASIATICA = 12;
		public static final int SUSHI = 13;
		public static final int BEBIDAS_MAS = 14;
	}
	
	/*----------------------- FORMAS DEL PAGO SOPORTADAS -------------------*/
	public interface FORMAS_PAGO_RESTAURANTE {
		/**
		 * Codes 1 to 9 index formaDePago, whose 10 slots leave index 0 without a method.
		 */
		public static final int PAGO_EFECTIVO = 1;
		public static final int PAGO_VISA = 2;
		public static final int PAGO_TICKET_RESTAURANT = 3;
		public static final int PAGO_SODEXO = 4;
		public static final int PAGO_CHEQUE_GOURMET = 5;
		public static final int PAGO_MASTERCARD = 6;
		public static final int PAGO_AMERICAN_EXPRESS = 7;
		public static final int PAGO_PAYPAL = 8;
		public static final int PAGO_NEVEUROS = 9;
	}
	
	/**
	 * Indexed by a TIPOS_COMIDA code: tipoComidaNombres[TIPOS_COMIDA.PIZZAS] is
	 * tipoComidaNombres[3], which is "pizzas"; slot 0 holds an empty label so that code 1 lands on
	 * the first real name.
	 */
	public static String[] tipoComidaNombres = {"", "española/mediterránea", "bocadillos/sandwiches", "pizzas", "comida china",
        "kebab", "otros", "comida internacional", "comida italiana" , "comida mexicana", "americana y hamburguesas", 
        "ensaladas y vegetariana","comida asiatica" ,"sushi y comida japonesa" ,"bebidas y más"};
	
	private long restaurante_id;
	/**
	 * Kept as free text, separate from the tipoComida flags; nothing here ties the two together.
	 */
	private String tipoComidaPrincipal;
	private String nombre;
	private double rating;
	/**
	 * Plain flags set by their setters; no method in this class derives them from the other
	 * fields.
	 */
	private boolean isDomicilio, isRecoger;
	/**
	 * isAbierto is a general open flag, while tkOpen and dvOpen are separate flags for the TK and
	 * DV modes, set independently of it.
	 */
	private boolean isAbierto, tkOpen, dvOpen;
	/**
	 * The unsuffixed trio is a general set of values; the DV and TK trios below hold the same
	 * three kinds of value for each mode, all as unparsed strings.
	 */
	private String minEuros;
	private String gastoEnvio; 
	private String tiempo;
	private String minEurosDV;
	private String gastoEnvioDV;
	private String tiempoDV;
	private String minEurosTK;
	private String gastoEnvioTK;
	private String tiempoTK;
	/**
	 * Starts as "dv" and changes only through setTipoServicio.
	 */
	private String tipo_servicio = "dv";
	/**
	 * imagen holds an already loaded Drawable, while logo is a separate string field; setting one
	 * does not affect the other.
	 */
	private Drawable imagen;
	private String logo;
	/**
	 * Sized 15 to take codes 1 to 14 as direct indexes, e.g. tipoComida[TIPOS_COMIDA.SUSHI] is
	 * slot 13.
	 */
	private boolean[] tipoComida = new boolean[15];
	/**
	 * Sized 10 to take codes 1 to 9 as direct indexes, e.g.
	 * formaDePago[FORMAS_PAGO_RESTAURANTE.PAGO_PAYPAL] is slot 8.
	 */
	private boolean[] formaDePago = new boolean[10];
	private String direccion;
	private String localidad;
	private double distance;
	private double rangoMinimo;
	private double rangoMaximo;
	/**
	 * Held and returned as one object; this class places no rule on the sizes of its three levels.
	 */
	private String[][][] horario;
	/**
	 * Public and also reachable through getPromociones, so both paths see the same list.
	 */
	public ArrayList<Promocion> promociones = new ArrayList<Promocion>();
	
	/**
	 * Stored separately from rating; neither value is computed from the opinions list here.
	 */
	private double valoracionTotal;
	private ArrayList<Opiniones> opiniones = new ArrayList<Opiniones>();
	
	/**
	 * Leaves every food-type and payment flag false, so a new instance reports no category and no
	 * payment method until the arrays are filled or replaced.
	 */
	public Restaurante() {
		for(int i=0; i<this.tipoComida.length; i++) {
			this.tipoComida[i] = false;
		}
		
		for(int i=0; i<this.formaDePago.length; i++) {
			this.formaDePago[i] = false;
		}
	}
	
	public long getId() {
		return restaurante_id;
	}
	
	public void setId(long id) {
		this.restaurante_id = id;
	}
	
	public String getNombre() {
		return this.nombre;
	}
	
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	
	public String getTipoComidaPrincipal() {
		return this.tipoComidaPrincipal;
	}
	
	public void setTipoComidaPrincipal(String tipoComidaPrincipal) {
		this.tipoComidaPrincipal = tipoComidaPrincipal;
	}
	
	public double getRating() {
		return this.rating;
	}
	
	public void setRating(double rating) {
		this.rating = rating;
	}
	
	public boolean isDomicilio() {
		return this.isDomicilio;
	}
	
	public void setDomicilio(boolean isDomicilio) {
		this.isDomicilio = isDomicilio;
	}
	
	public boolean isRecoger() {
		return this.isRecoger;
	}
	
	public void setRecoger(boolean isRecoger) {
		this.isRecoger = isRecoger;
	}
	
	public boolean isAbierto() {
		return this.isAbierto;
	}
	
	public void setAbierto(boolean isAbierto) {
		this.isAbierto = isAbierto;
	}
	
	public boolean isTkOpen() {
		return tkOpen;
	}

	public void setTkOpen(boolean tkOpen) {
		this.tkOpen = tkOpen;
	}
	
	public boolean isDvOpen() {
		return dvOpen;
	}

	public void setDvOpen(boolean dvOpen) {
		this.dvOpen = dvOpen;
	}

	public String getMinEuros() {
		return minEuros;
	}

	public void setMinEuros(String minEuros) {
		this.minEuros = minEuros;
	}

	public String getGastoEnvio() {
		return gastoEnvio;
	}

	public void setGastoEnvio(String gastoEnvio) {
		this.gastoEnvio = gastoEnvio;
	}

	public String getTiempo() {
		return tiempo;
	}

	public void setTiempo(String tiempo) {
		this.tiempo = tiempo;
	}
	
	 
	public String getMinEurosDV() {
		return minEurosDV;
	}

	public void setMinEurosDV(String minEurosDV) {
		this.minEurosDV = minEurosDV;
	}

	public String getGastoEnvioDV() {
		return gastoEnvioDV;
	}

	public void setGastoEnvioDV(String gastoEnvioDV) {
		this.gastoEnvioDV = gastoEnvioDV;
	}

	public String getTiempoDV() {
		return tiempoDV;
	}

	public void setTiempoDV(String tiempoDV) {
		this.tiempoDV = tiempoDV;
	}

	public String getMinEurosTK() {
		return minEurosTK;
	}

	public void setMinEurosTK(String minEurosTK) {
		this.minEurosTK = minEurosTK;
	}

	public String getGastoEnvioTK() {
		return gastoEnvioTK;
	}

	public void setGastoEnvioTK(String gastoEnvioTK) {
		this.gastoEnvioTK = gastoEnvioTK;
	}

	public String getTiempoTK() {
		return tiempoTK;
	}

	public void setTiempoTK(String tiempoTK) {
		this.tiempoTK = tiempoTK;
	}

	public String getTipoServicio() {
		return tipo_servicio;
	}

	public void setTipoServicio(String tipo_servicio) {
		this.tipo_servicio = tipo_servicio;
	}

	public Drawable getImagen() {
		return imagen;
	}

	public void setImagen(Drawable imagen) {
		this.imagen = imagen;
	}
	
	public String getLogo() {
		return this.logo;
	}
	
	public void setLogo(String logo) {
		this.logo = logo;
	}

	/**
	 * Returns the live array, so writing getTipoComida()[code] = true marks that food type on this
	 * restaurant.
	 */
	public boolean[] getTipoComida() {
		return tipoComida;
	}

	/**
	 * Stores the caller's array itself; later writes by the caller show up here.
	 */
	public void setTipoComida(boolean[] mTipoComida) {
		this.tipoComida = mTipoComida;
	}

	public boolean[] getFormaDePago() {
		return formaDePago;
	}

	public void setFormaDePago(boolean[] formaDePago) {
		this.formaDePago = formaDePago;
	}

	public String getDireccion() {
		return direccion;
	}

	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}

	public String getLocalidad() {
		return localidad;
	}

	public void setLocalidad(String localidad) {
		this.localidad = localidad;
	}
	
	public double getDistance() {
		return this.distance;
	}
	
	public void setDistance(double distance) {
		this.distance = distance;
	}

	public double getRangoMinimo() {
		return rangoMinimo;
	}

	public void setRangoMinimo(double rangoMinimo) {
		this.rangoMinimo = rangoMinimo;
	}

	public double getRangoMaximo() {
		return rangoMaximo;
	}

	public void setRangoMaximo(double rangoMaximo) {
		this.rangoMaximo = rangoMaximo;
	}

	public String[][][] getHorario() {
		return horario;
	}

	public void setHorario(String[][][] horario) {
		this.horario = horario;
	}
	
	public double getValoracionTotal() {
		return valoracionTotal;
	}

	public void setValoracionTotal(double valoracionTotal) {
		this.valoracionTotal = valoracionTotal;
	}

	/**
	 * Returns the live list, so adding through it is the same as calling setOpinion.
	 */
	public ArrayList<Opiniones> getOpiniones() {
		return opiniones;
	}
	
	public void setOpiniones(ArrayList<Opiniones> opiniones) {
		this.opiniones = opiniones;
	}
	
	/**
	 * ArrayList.get throws IndexOutOfBoundsException for pos outside 0 to size minus one, so the
	 * null result only comes from a stored null element.
	 */
	public Opiniones getOpinion(int pos) {
		Opiniones result = null;
		if (this.opiniones.get(pos) != null) {
			result = this.opiniones.get(pos);
		}
		
		return result;
	}
	
	/**
	 * Appends rather than replacing; calling it twice with the same value adds two entries.
	 */
	public void setOpinion(Opiniones value) {
		this.opiniones.add(value);
	}

	public ArrayList<Promocion> getPromociones() {
		return promociones;
	}

	public void setPromociones(ArrayList<Promocion> promociones) {
		this.promociones = promociones;
	}
}
