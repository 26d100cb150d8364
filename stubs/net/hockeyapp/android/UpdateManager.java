/*
 * Stand-in for HockeySDK's UpdateManager (in-app update checks of the crash service). It checks
 * for no updates; unregister has nothing to stop.
 */
package net.hockeyapp.android;

public class UpdateManager {

	public static void unregister() {
	}
}
