/*
 * Stand-in for HockeySDK's CrashManager (crash reporting service). The served HockeySDK refuses
 * the app's placeholder app id at start, so this plain stand-in takes its place: it sends no
 * crash reports anywhere.
 */
package net.hockeyapp.android;

import android.content.Context;

public class CrashManager {

	/**
	 * Empty here, unlike HockeySDK's register, which installs an uncaught-exception handler.
	 */
	public static void register(Context context, String appIdentifier) {
	}
}
