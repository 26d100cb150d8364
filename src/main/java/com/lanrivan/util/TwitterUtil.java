package com.lanrivan.util;

import com.lanrivan.datos.Constantes;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Acceso a Twitter con las credenciales de la aplicación (Constantes): la fábrica de clientes y
 * el token para empezar el login OAuth.
 */
public class TwitterUtil {

	/**
	 * Created lazily by getInstance and kept for the life of the process, so the factory, the
	 * client and the cached request token are shared by every caller.
	 */
	private static TwitterUtil instance;

	private final TwitterFactory twitterFactory;
	private final Twitter twitter;
	private RequestToken requestToken;

	private TwitterUtil() {
		ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
		configurationBuilder.setOAuthConsumerKey(Constantes.TWITTER_CONSUMER_KEY);
		configurationBuilder.setOAuthConsumerSecret(Constantes.TWITTER_CONSUMER_SECRET);
		Configuration configuration = configurationBuilder.build();
		twitterFactory = new TwitterFactory(configuration);
		twitter = twitterFactory.getInstance();
	}

	/**
	 * Synchronized so that two threads arriving first do not each build an instance.
	 */
	public static synchronized TwitterUtil getInstance() {
		if (instance == null) {
			instance = new TwitterUtil();
		}
		return instance;
	}

	public TwitterFactory getTwitterFactory() {
		return twitterFactory;
	}

	/**
	 * Pide a Twitter un token de petición con la URL de vuelta de Constantes; null si falla. Hace
	 * una llamada de red, así que va fuera del hilo principal.
	 */
	public RequestToken getRequestToken() {
		// The token is fetched once and then reused. A failed call leaves it null, so the next
		// call goes to the network again.
		if (requestToken == null) {
			try {
				requestToken = twitter.getOAuthRequestToken(Constantes.TWITTER_CALLBACK_URL);
			} catch (TwitterException e) {
				e.printStackTrace();
			}
		}
		return requestToken;
	}
}
