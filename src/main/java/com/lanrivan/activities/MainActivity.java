/*
 * A base activity that other screens extend: it locks the screen to portrait, starts the
 * monitoring libraries across the lifecycle callbacks, and manages one loading dialog. It also
 * holds static location state that every instance shares. turnGPSOn registers a single listener
 * with three providers and seeds currentLocation from the newer last-known fix. Each later fix
 * passes isBetterLocation and the accuracy thresholds before its coordinates are written to
 * NeveraRojaApplication.gpsLat/gpsLng. turnGPSOff, which runs when the user leaves the screen,
 * unregisters the listener, so turnGPSOn must be called again to resume tracking.
 */
package com.lanrivan.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.adjust.sdk.Adjust;
import com.solvalio.android.eMMa;
import com.lanrivan.NeveraRojaApplication;
import com.lanrivan.R;
import com.lanrivan.datos.Datos;
import com.lanrivan.tasks.oneclick.RepetirPedidoTask;
import com.newrelic.agent.android.NewRelic;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

public class MainActivity extends Activity {
	private ProgressDialog dialogo;
	/**
	 * Static, so all screens read the same fix. It stays null until turnGPSOn seeds it or the
	 * listener accepts a first fix.
	 */
	public static Location currentLocation;
	/**
	 * The listener and manager are kept static so turnGPSOff can remove the exact listener that
	 * turnGPSOn registered.
	 */
	private static LocationListener location;
	private static LocationManager mLocation;
	private MyLocation myLocation = new MyLocation();
	private Handler handlerTasks;
	boolean locEncontrada = false;
	Handler handler = new Handler();
	Double lat;
	Double lng;
	boolean totalResultados = false;
	RepetirPedidoTask repetirPedidoTask;
	Context ctx;
	
	 
	@Override
	protected void onResume() {
		super.onResume();
		Adjust.onResume(this);
		ctx = this;
		checkForCrashes();
		checkForUpdates();	    
        
	}
	
	private void checkForCrashes() {
	    CrashManager.register(this, "YOUR_HOCKEYAPP_APP_ID");
	}


	private void checkForUpdates() {
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		 //ponemos la orientación vertical.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		NewRelic.withApplicationToken("YOUR_NEWRELIC_APP_TOKEN").start(this.getApplication());
		
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the dialog window from staying attached after the activity is
		// gone.
		if(dialogo != null){			
			dialogo.dismiss();
			dialogo = null;
		}
	}
	
	@Override
	public void onAttachedToWindow() {
	}
	
	@Override
	public void onUserLeaveHint() {
		super.onUserLeaveHint();
		// Leaving through the home button hides the loading dialog and stops all location updates.
		quitarDialogoCarga();		
		turnGPSOff(this);		
	}
	

	@Override
	protected void onStart() {
		super.onStart();
		//Inicializamos emma
		eMMa.onStart(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Adjust.onPause();
		// Passing true lets the running repeat-order task be interrupted, not only flagged as
		// cancelled.
		if(repetirPedidoTask != null)
			repetirPedidoTask.cancel(true);
		UpdateManager.unregister();
	}
	
	@Override
	protected void onStop() {
		super.onStop();		
		//Destruimos la instancia de emma
		eMMa.onStop(this);		
		
	}
	
	/**
	 * Mostramos el dialogo de carga
	 */
	public void mostrarDialogoCarga(String msg) {	
		// Dismissing the old dialog first keeps a single dialog on screen; the new one is
		// indeterminate and not cancelable, so back cannot close it.
		quitarDialogoCarga();		
		dialogo = ProgressDialog.show(this, null, msg, true, false);
	}	

	/**
	 * Quitamos el dialogo de carga de pantalla.
	 */
	protected void quitarDialogoCarga() {		
		// If dismiss throws, the reference is dropped. After a normal dismiss the reference is
		// kept, so a later call only checks isShowing.
		try {
			if (dialogo != null && dialogo.isShowing())
				dialogo.dismiss();
		} catch (Exception e) {
			dialogo = null;
		}
	}
	
	public static void turnGPSOn(final Context context){
		try{
			location = new LocationListener() {
				
				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}
				
				@Override
				public void onProviderEnabled(String provider) {
				}
				
				@Override
				public void onProviderDisabled(String provider) {
				}
				
				@Override
				public void onLocationChanged(Location location) {
						// This may first replace currentLocation with this very object, which is
						// why the delta below can be 0.
						makeUseOfNewLocation(location);
						// A fix is accepted when it is at most 20 m less accurate than the current
						// one; a larger accuracy figure means a worse fix. Its accuracy is copied
						// with its coordinates, so the next fix is weighed against the one now
						// held. When makeUseOfNewLocation has just replaced currentLocation with
						// this same object, the delta is 0 and it is copied onto itself.
						if(location.getAccuracy() - currentLocation.getAccuracy() <= 20){
							NeveraRojaApplication.gpsLat = location.getLatitude();
							NeveraRojaApplication.gpsLng = location.getLongitude();
							currentLocation.setLatitude(location.getLatitude());
							currentLocation.setLongitude(location.getLongitude());
							currentLocation.setAccuracy(location.getAccuracy());
						}else{
							// Fixes 20 to 100 m worse are accepted exactly like better ones. For
							// example, with current accuracy 10 m, a 90 m fix (delta 80) is taken
							// and a 150 m fix (delta 140) is dropped.
							if(location.getAccuracy() - currentLocation.getAccuracy() <= 100){
								NeveraRojaApplication.gpsLat = location.getLatitude();
								NeveraRojaApplication.gpsLng = location.getLongitude();
								currentLocation.setLatitude(location.getLatitude());
								currentLocation.setLongitude(location.getLongitude());
								currentLocation.setAccuracy(location.getAccuracy());
							}
						}	
				}
			};
			
			mLocation = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// Updates arrive at most every 1000 ms and only after 10 m of movement, from GPS,
			// network and passive providers, all through the same listener.
			mLocation.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, location);
			mLocation.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 10, location);
			mLocation.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 1000, 10, location);
			// If neither provider has a last-known fix, this is null and the next line throws. The
			// catch absorbs it, leaving gpsLat/gpsLng unchanged.
			currentLocation = getUltimaLocalizacion();
			NeveraRojaApplication.gpsLat = currentLocation.getLatitude();
			NeveraRojaApplication.gpsLng = currentLocation.getLongitude();
		}catch(Exception e){
			e.fillInStackTrace();
		}
	}
	
	/**
	 * A missing fix counts as time 0, and the GPS fix wins only when it is strictly newer. GPS at
	 * 1000 against network at 900 returns GPS; equal times return network; two nulls return null.
	 */
	private static Location getUltimaLocalizacion(){
		
		Location locationGPS = mLocation.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location locationNet = mLocation.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		long GPSLocationTime = 0;
		if (null != locationGPS) { GPSLocationTime = locationGPS.getTime(); }
		long NetLocationTime = 0;
		if (null != locationNet) {
		    NetLocationTime = locationNet.getTime();
		}
		if ( 0 < GPSLocationTime - NetLocationTime ) {
		    return locationGPS;
		}
		else {
			return locationNet;
		}
	}
	
	
	/**
	 * On acceptance, the listener's own Location object becomes currentLocation, not a copy.
	 */
	private static void makeUseOfNewLocation(Location location) {
	    if ( isBetterLocation(location) ) {
	        currentLocation = location;
			NeveraRojaApplication.gpsLat = currentLocation.getLatitude();
			NeveraRojaApplication.gpsLng = currentLocation.getLongitude();
	      }
	}
	
	/** Determines whether one Location reading is better than the current Location fix
	  * @param location  The new Location that you want to evaluate
	  */
	protected static boolean isBetterLocation(Location location){
		// A fix is rejected only when it is strictly less accurate and either at least 100 m worse
		// or from another provider. The delta is cut to int, so a fix 0.5 m worse counts as equal
		// and is accepted. Example: current 10 m on GPS, new 50 m on network gives delta 40 from a
		// different provider, so it is rejected; from GPS it would be accepted.
		boolean b;
		if (currentLocation == null){
			//Un caso sencillo, para el caso de la primera localización. 
			b = true;
		}else{
			// Check whether the new location fix is more or less accurate
			
			int accuracyDelta = (int)(location.getAccuracy() - currentLocation.getAccuracy());
				
			boolean isLessAccurate = accuracyDelta > 0;
			boolean isMoreAccurate = accuracyDelta < 0;
			boolean isSignificantlyLessAccurate = accuracyDelta >= 100;
			
			boolean isFromSameProvider = isSameProvider(location.getProvider(),  currentLocation.getProvider());
			
			if (!isMoreAccurate && isLessAccurate && (isSignificantlyLessAccurate || !isFromSameProvider)) {
			    b = false;
			}else{
				b = true;
			}
		}
		return b;
	}
	
	/** Checks whether two providers are the same */
	private static boolean isSameProvider(String provider1, String provider2) {
	    // A null new provider always counts as a different provider.
	    if (provider1 == null) {
	      return false;
	    }
	    return provider1.equals(provider2);
	}
	
	public static void turnGPSOff(Context context){
		try{
			// Clearing both fields makes a second call do nothing.
			if(mLocation != null){
				mLocation.removeUpdates(location);
				mLocation = null;
				location = null;
			}			
		}catch(Exception e){
			
		}
	}
	
	public AlertDialog getDialogoSalir(){
		// Attached to the negative button, it does nothing, so the dialog just closes.
		android.content.DialogInterface.OnClickListener aceptarL = new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				
			}
		};
		
		// Attached to the positive button, it marks the user logged out, stores "false" under
		// "sesion" and closes the activity.
		android.content.DialogInterface.OnClickListener cancelarL = new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				NeveraRojaApplication.usuario.setLogged(false);
				Datos.setPreferencia(MainActivity.this, "sesion", "false");
				MainActivity.this.finish();				
			}
		};
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this)
		.setIcon(R.drawable.ic_launcher)
		.setTitle(getString(R.string.confirmacion))
		.setMessage(getString(R.string.salir_aplicacion))
		.setNegativeButton(getString(R.string.negativo), aceptarL)		
		.setPositiveButton(getString(R.string.afirmativo), cancelarL);
		// The dialog is only built here; the caller shows it.
		return alert .create();
	}
	
	public void getLocation(){
		// Needs currentLocation to be non-null, so turnGPSOn must already have found a fix.
		NeveraRojaApplication.gpsLat = currentLocation.getLatitude();
		NeveraRojaApplication.gpsLng = currentLocation.getLongitude();
	}
	
	public MyLocation getMyLocation() {
		return myLocation;
	}

	public void setMyLocation(MyLocation myLocation) {
		this.myLocation = myLocation;
	}
}
