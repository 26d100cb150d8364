package com.lanrivan.activities;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Busca la posición del usuario con los proveedores GPS y de red a la vez. Entrega la primera
 * posición que llegue; si ninguno responde antes del tiempo límite, entrega la última posición
 * conocida más reciente, o null si no hay ninguna. El resultado llega una sola vez por búsqueda.
 */
public class MyLocation {

	/** Tiempo máximo de espera de una posición nueva, en milisegundos. */
	private static final long TIEMPO_ESPERA = 20000;

	/**
	 * The timer runs on the main thread, like the listeners registered with the main looper.
	 * entregar is therefore only ever run on one thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationManager locationManager;
	private LocationResult locationResult;
	private boolean gpsEnabled = false;
	private boolean networkEnabled = false;

	/**
	 * Empieza una búsqueda. Devuelve false, sin llamar a locationResult, cuando no hay ningún
	 * proveedor activo.
	 */
	public boolean getLocation(Context context, LocationResult result) {
		// Clears the previous search's listeners and timer so they cannot deliver to the new
		// result. The old result is then never called.
		parar();
		locationResult = result;
		if (locationManager == null) {
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}

		try {
			gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
			gpsEnabled = false;
		}
		try {
			networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
			networkEnabled = false;
		}

		if (!gpsEnabled && !networkEnabled) {
			return false;
		}

		try {
			if (gpsEnabled) {
				// Intervals of 0 ask for every fix; the first one ends the search anyway.
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listenerGps,
						Looper.getMainLooper());
			}
			if (networkEnabled) {
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listenerNetwork,
						Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			parar();
			return false;
		}

		// The timer starts only after registration succeeded.
		handler.postDelayed(ultimaPosicionConocida, TIEMPO_ESPERA);
		return true;
	}

	/** Quita los listeners y el temporizador de la búsqueda en curso. */
	private void parar() {
		handler.removeCallbacks(ultimaPosicionConocida);
		if (locationManager != null) {
			locationManager.removeUpdates(listenerGps);
			locationManager.removeUpdates(listenerNetwork);
		}
	}

	/** Entrega el resultado una sola vez y termina la búsqueda. */
	private void entregar(Location location) {
		// The result is cleared and the search stopped before calling back. A second fix then
		// finds nothing to deliver, and a new search started from gotLocation is not torn down.
		LocationResult result = locationResult;
		locationResult = null;
		parar();
		if (result != null) {
			result.gotLocation(location);
		}
	}

	private final LocationListener listenerGps = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			entregar(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	private final LocationListener listenerNetwork = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			entregar(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	/** Al acabar el tiempo: la última posición conocida más reciente de los dos proveedores. */
	private final Runnable ultimaPosicionConocida = new Runnable() {
		@Override
		public void run() {
			Location gps = null;
			Location network = null;
			try {
				if (gpsEnabled) {
					// Only the providers that were enabled when the search started are asked.
					gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				}
				if (networkEnabled) {
					network = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
			} catch (SecurityException e) {
			}

			if (gps != null && network != null) {
				// The newer fix by getTime wins; on a tie the network one is delivered.
				entregar(gps.getTime() > network.getTime() ? gps : network);
			} else if (gps != null) {
				entregar(gps);
			} else {
				// network may be null here, and then null is delivered.
				entregar(network);
			}
		}
	};

	/**
	 * Recibe el resultado de una búsqueda; location es null si no se pudo obtener ninguna.
	 */
	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}
}
