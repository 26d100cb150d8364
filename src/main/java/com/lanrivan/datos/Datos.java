package com.lanrivan.datos;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferencias de la aplicación (un único fichero de SharedPreferences) y dos valores globales.
 */
public class Datos {

	/**
	 * Renaming the file starts from empty preferences: values saved under the old name are no
	 * longer read.
	 */
	private static final String FICHERO_PREFERENCIAS = "preferencias";

	/**
	 * Forma de pago del último pedido tramitado: 1 efectivo, 2 tickets, 3 tarjeta, 4 Neveuros,
	 * 5 PayPal. La escribe TramitarPedidoActivity y la lee PedidoConfirmadoActivity.
	 */
	public static int formaDePago;

	/**
	 * Se pone a true cuando la búsqueda de restaurantes agota su tiempo de espera; el listado lo
	 * vuelve a false después de avisar.
	 */
	public static boolean timeoutBusqRestaurantes = false;

	private static SharedPreferences getPreferencias(Context ctx) {
		// MODE_PRIVATE keeps the file readable only by this app.
		return ctx.getSharedPreferences(FICHERO_PREFERENCIAS, Context.MODE_PRIVATE);
	}

	/**
	 * Devuelve "" (nunca null) cuando la clave no existe, porque los llamantes usan equals y trim
	 * sobre el resultado sin comprobarlo.
	 */
	public static String getPreferencia(Context ctx, String clave) {
		String valor = getPreferencias(ctx).getString(clave, "");
		return (valor == null) ? "" : valor;
	}

	/**
	 * Un valor null borra la clave, así que después se lee como "".
	 */
	public static void setPreferencia(Context ctx, String clave, String valor) {
		SharedPreferences.Editor editor = getPreferencias(ctx).edit();
		if (valor == null) {
			editor.remove(clave);
		} else {
			editor.putString(clave, valor);
		}
		// commit writes synchronously on the calling thread, so a read right after it sees the new
		// value.
		editor.commit();
	}
}
