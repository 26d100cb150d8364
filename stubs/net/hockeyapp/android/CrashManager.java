/*
 * Stand-in for HockeySDK's CrashManager (crash reporting service). The served HockeySDK refuses
 * the app's placeholder app id at start, so this plain stand-in takes its place: it remembers the
 * registration and sends no crash reports anywhere.
 */
package net.hockeyapp.android;

import android.content.Context;

public class CrashManager {
	private static String appIdentifier;

	public static void register(Context context, String appIdentifier) {
		CrashManager.appIdentifier = appIdentifier;
	}

	public static String getAppIdentifier() {
		return appIdentifier;
	}
}
