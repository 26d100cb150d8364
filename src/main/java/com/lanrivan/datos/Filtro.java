package com.lanrivan.datos;

/**
 * Filtro de la lista de restaurantes, aplicado en el cliente. La posición 0 de cada array
 * significa "cualquiera"; las demás son los códigos de FORMAS_PAGO_RESTAURANTE (1..9) y de
 * TIPOS_COMIDA (1..14) de Restaurante.
 */
public class Filtro {

	/** Sin límite de pedido mínimo. */
	private static final int SIN_MIN_EUROS = 1000;
	/** Sin límite de tiempo de entrega. */
	private static final int SIN_MIN_TIEMPO = 360;

	/**
	 * Set only by callers. isFiltroInicial does not read it, and nothing keeps it in step with the
	 * other fields.
	 */
	private boolean anyFilter = false;
	/**
	 * paraDomicilio and paraRecoger only take part when this switch is on. isFiltroInicial looks
	 * at the switch alone.
	 */
	private boolean filtroTipoServicioOn = false;
	private boolean paraDomicilio = false;
	private boolean paraRecoger = false;
	private boolean lugaresAbiertos = false;
	private boolean sinGastosEnvio = false;
	/**
	 * The sentinels mean "no limit", so a real limit of exactly 1000 euros or 360 minutes cannot
	 * be expressed.
	 */
	private int minEuros = SIN_MIN_EUROS;
	private int minTiempo = SIN_MIN_TIEMPO;
	/**
	 * The arrays are sized so codes 1..9 and 1..14 index directly, with 0 free for "cualquiera".
	 */
	private boolean[] formaDePago = new boolean[10];
	private boolean[] tipoComida = new boolean[15];

	public Filtro() {
		this.formaDePago[0] = true;
		this.tipoComida[0] = true;
	}

	/**
	 * True cuando el filtro no cambia nada respecto al inicial. Un array con la posición 0 marcada
	 * ("cualquiera") cuenta como inicial aunque tenga otras marcadas, porque entonces las demás no
	 * filtran.
	 */
	public boolean isFiltroInicial() {
		// For example, formaDePago {true, true, false, ...} still counts as inicial, because
		// position 0 is marked.
		return !filtroTipoServicioOn
				&& !lugaresAbiertos
				&& !sinGastosEnvio
				&& minEuros == SIN_MIN_EUROS
				&& minTiempo == SIN_MIN_TIEMPO
				&& formaDePago[0]
				&& tipoComida[0];
	}

	public boolean isAnyFilter() {
		return anyFilter;
	}

	public void setAnyFilter(boolean anyFilter) {
		this.anyFilter = anyFilter;
	}

	public boolean isFiltroTipoServicioOn() {
		return filtroTipoServicioOn;
	}

	public void setFiltroTipoServicioOn(boolean filtroTipoServicioOn) {
		this.filtroTipoServicioOn = filtroTipoServicioOn;
	}

	public boolean isParaDomicilio() {
		return paraDomicilio;
	}

	public void setParaDomicilio(boolean paraDomicilio) {
		this.paraDomicilio = paraDomicilio;
	}

	public boolean isParaRecoger() {
		return paraRecoger;
	}

	public void setParaRecoger(boolean paraRecoger) {
		this.paraRecoger = paraRecoger;
	}

	public boolean isLugaresAbiertos() {
		return lugaresAbiertos;
	}

	public void setLugaresAbiertos(boolean lugaresAbiertos) {
		this.lugaresAbiertos = lugaresAbiertos;
	}

	public boolean isSinGastosEnvio() {
		return sinGastosEnvio;
	}

	public void setSinGastosEnvio(boolean sinGastosEnvio) {
		this.sinGastosEnvio = sinGastosEnvio;
	}

	public int getMinEuros() {
		return minEuros;
	}

	public void setMinEuros(int minEuros) {
		this.minEuros = minEuros;
	}

	public int getMinTiempo() {
		return minTiempo;
	}

	public void setMinTiempo(int minTiempo) {
		this.minTiempo = minTiempo;
	}

	/**
	 * El array vivo (10 posiciones): las pantallas de filtros escriben en él directamente.
	 */
	public boolean[] getFormaDePago() {
		return formaDePago;
	}

	/**
	 * El array vivo (15 posiciones): las pantallas de filtros escriben en él directamente.
	 */
	public boolean[] getTipoComida() {
		return tipoComida;
	}
}
