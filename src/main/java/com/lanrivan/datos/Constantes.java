package com.lanrivan.datos;

/**
 * Static fields last as long as the process. After a restart, ABRIR_RESTAURANTE_ID is "-99" again.
 */
public class Constantes {

	/**
	 * Restaurante que hay que abrir al llegar una notificación; "-99" significa ninguno. No es
	 * final: LanriVanActivity lo escribe al recibir el push y el listado lo vuelve a "-99".
	 */
	public static String ABRIR_RESTAURANTE_ID = "-99";

	/* Claves de las preferencias por defecto donde se guarda el token de acceso de Twitter. */
	public static final String PREFERENCE_TWITTER_OAUTH_TOKEN = "TWITTER_OAUTH_TOKEN";
	/**
	 * The token and the secret are stored separately, and both are needed to sign requests.
	 */
	public static final String PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET = "TWITTER_OAUTH_TOKEN_SECRET";

	/* Credenciales de la aplicación en Twitter (valores de ejemplo) y URL de vuelta del login. */
	public static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	/**
	 * In OAuth, the sign-in page redirects here once the user authorizes, carrying the verifier in
	 * the query.
	 */
	public static final String TWITTER_CALLBACK_URL = "http://www.callback-site.example";
}
