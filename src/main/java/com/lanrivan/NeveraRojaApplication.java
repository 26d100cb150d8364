/*
 * Sets up process-wide state when the app starts: it starts the eMMa session and push system and
 * AppsFlyer tracking, reads the server base URLs from string resources, and creates empty shared
 * objects and two typefaces loaded from assets. The public static fields act as global state that
 * the activities read and write directly: URL_ENV prefixes each request URL, and usuario holds the
 * logged-in user. Because they are filled in onCreate, which Android runs before any activity
 * starts, screens can rely on them being non-null. getTracker lazily builds one analytics Tracker
 * per TrackerName and caches it.
 */
package com.lanrivan;

import android.app.Application;
import android.graphics.Typeface;
import android.location.Address;
import android.widget.TabHost;

import com.appsflyer.AppsFlyerLib;
import com.global.foodpanda.android.FoodpandaApplication;
import com.solvalio.android.eMMa;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.lanrivan.activities.LanriVanActivity;
import com.lanrivan.datos.CartaRestaurante;
import com.lanrivan.datos.CestaDeCompra;
import com.lanrivan.datos.Filtro;
import com.lanrivan.datos.FormaPagoOnline;
import com.lanrivan.datos.Pedido;
import com.lanrivan.datos.Promocion;
import com.lanrivan.datos.Restaurante;
import com.lanrivan.datos.Usuario;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

public class NeveraRojaApplication extends FoodpandaApplication {
 public static TabHost tabHost;
 public static CookieStore cookieStore;
 public static double gpsLat;
 public static double gpsLng;
 public static String URL_ENV;
 public static String URL_FINAL;
 public static Filtro filtro;
 public static Typeface tfAdelleBasic;
 public static Typeface tfPTSansNarrow;
 
 public static Address myAddress;
 public static Address tmpAddress;
 public static List<Address> addresses;
 
 /**
  * AccederActivity marks the user as logged in after a status-0 login response only when this list
  * is non-null.
  */
 public static List<Cookie> loginCookies; 
 
 public static List<Cookie> cookies; 
 
 public static Usuario usuario;
 public static CestaDeCompra cestadeCompras;
 public static Pedido pedido;
 public static CartaRestaurante carta;
 public static Restaurante restaurante;
 public static FormaPagoOnline pagoOnline;
 public static Promocion promoAplicada;

 
 @Override
 public void onCreate() {
	 super.onCreate();
 
 // Credenciales para el SDK de eMMa. Credenciales de la cuenta
	eMMa.starteMMaSession(this, getString(R.string.emmakey));
	eMMa.startPushSystem(this,LanriVanActivity.class);
     
    AppsFlyerLib.setAppsFlyerKey(getString(R.string.appsflyerkey));
    AppsFlyerLib.setCurrencyCode("EUR");
    AppsFlyerLib.setUseHTTPFalback(true);
    AppsFlyerLib.sendTracking(getApplicationContext());
	 
	// Request URLs are built by appending an endpoint path resource to this value, e.g. URL_ENV +
	// url_login.
	URL_ENV = getString(R.string.entorno_pro);
	URL_FINAL = getString(R.string.url_pro);
	// Both addresses use a Spanish locale and exist from startup, so code that fills them does not
	// need a null check first.
	myAddress = new Address(new Locale("es"));
	tmpAddress = new Address(new Locale("es"));
	filtro = new Filtro();
	usuario = new Usuario();
	pedido = new Pedido();
	pagoOnline= new FormaPagoOnline();
	// Fonts are loaded once here so each screen can call setTypeface without reading assets again.
	tfAdelleBasic = Typeface.createFromAsset(getAssets(),"AdelleBasic_Bold.otf");
	tfPTSansNarrow = Typeface.createFromAsset(getAssets(),"PT_Sans_Narrow_Web_Regular.ttf");
 }
 
 /**
  * Cache of built trackers, keyed by TrackerName; access goes through the synchronized getTracker.
  */
 HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

 public enum TrackerName {
		APP_TRACKER, // Tracker used only in this app.
		GLOBAL_TRACKER, // Tracker used by all the apps from a company. eg: roll-up tracking.
		ECOMMERCE_TRACKER, // Tracker used by all ecommerce transactions from a company.
 }

 /**
  * The first request for a name builds the tracker and later requests return the same instance;
  * synchronized keeps two threads from creating two trackers for one name.
  */
 synchronized public Tracker getTracker(TrackerName trackerId) {
 	if (!mTrackers.containsKey(trackerId)) {	
 		GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
		Tracker t = null;
 		if (trackerId == TrackerName.APP_TRACKER) {
 			// The app tracker is built from a key string, while the other two are built from XML
 			// configuration resources.
 			t = analytics.newTracker(getString(R.string.gakey));
        } else if (trackerId == TrackerName.GLOBAL_TRACKER) {
			t = analytics.newTracker(R.xml.global_tracker);
        } else {
 			t = analytics.newTracker(R.xml.ecommerce_tracker);
 		}
 		mTrackers.put(trackerId, t);

 	}
 	return mTrackers.get(trackerId);
 }
 
}
