package com.lanrivan.datos;

/**
 * URLs de la pasarela de pago que devuelve la confirmación del pedido: la página de pago y las
 * direcciones a las que vuelve cuando el pago sale bien o mal.
 */
public class FormaPagoOnline {

	/**
	 * All three start null until the order confirmation sets them.
	 */
	private String urlPago;
	private String urlPagoOk;
	private String url_pago_nok;

	public FormaPagoOnline() {
	}

	public String getUrlPago() {
		return urlPago;
	}

	public void setUrlPago(String urlPago) {
		this.urlPago = urlPago;
	}

	public String getUrlPagoOk() {
		return urlPagoOk;
	}

	public void setUrlPagoOk(String urlPagoOk) {
		this.urlPagoOk = urlPagoOk;
	}

	public void setUrl_pago_nok(String url_pago_nok) {
		this.url_pago_nok = url_pago_nok;
	}
}
