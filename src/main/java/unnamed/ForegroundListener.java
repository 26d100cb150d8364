/*
 * Callback that ForegroundTracker invokes once on each switch between background and foreground.
 */
package unnamed;

interface ForegroundListener {
	void onForeground();
	void onBackground();
}
