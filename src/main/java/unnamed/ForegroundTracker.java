/*
 * Decides whether the app is in the foreground from activity lifecycle events and the screen
 * state, and tells a ForegroundListener about each switch. Each activity's resumed flag is kept in
 * a map keyed by weak references. A resume moves the app to the foreground at once. A pause clears
 * foregroundActive and dispatches a check that waits up to two seconds and enters the background
 * if no resume came. A stop or destroy that leaves no resumed activity, outside a configuration
 * change, enters the background directly. inBackground changes only under stateLock, and notifying
 * waitLock wakes a waiting check early.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.PowerManager;

import com.appsee.AppseeBackgroundUploader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ForegroundTracker {

	/**
	 * Cleared on pause and set on resume; the delayed check reads it under activityLock to tell
	 * whether a resume followed the pause.
	 */
	private boolean foregroundActive = true;
	/**
	 * Starts false, so a new tracker treats the app as in the foreground until the first switch.
	 */
	private boolean inBackground = false;
	private ForegroundListener listener = null;
	/**
	 * Weak keys let finished activities be collected, and entries whose activity is gone are
	 * pruned on the next update. The map is the lock for its own contents.
	 */
	private HashMap<WeakReference<Activity>, Boolean> activityStates = new HashMap<WeakReference<Activity>, Boolean>();
	private Object activityLock = new Object();
	private Object waitLock = new Object();
	private Object stateLock = new Object();
	private static ForegroundTracker instance;
	private LifecycleCallbacks lifecycleCallbacks = null;
	private PowerManager powerManager = null;

	private ForegroundTracker() {
		powerManager = (PowerManager)AppContext.getApplication().getSystemService(AppseeBackgroundUploader.g(""));
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void registerLifecycle() {
		// Registers at most once per tracker, and only on API levels that have lifecycle
		// callbacks.
		if(isSupported() && this.lifecycleCallbacks == null) {
			this.lifecycleCallbacks = new LifecycleCallbacks(this);
			AppContext.getApplication().registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
		}
	}

	public void checkScreenOff() {
		if(!powerManager.isScreenOn())
			enterBackground(AppseeBackgroundUploader.g(""));
	}

	public void onActivityChanged(Activity activity, boolean resumed) {
		updateActivityState(activity, resumed, false);
	}

	/**
	 * With A resumed, resuming B sets A to false and adds B as true, so at most one tracked
	 * activity is marked resumed. If B is later reported not resumed outside a configuration
	 * change, none is true and the app enters the background.
	 */
	final void updateActivityState(Activity activity, boolean resumed, boolean isOrientation) {
		Log2.log(new StringBuilder().insert(0, AppseeBackgroundUploader.g("")).append(activity.getClass().getName()).append(AppseeBackgroundUploader.g("")).append(resumed).toString(), 1);

		synchronized (activityStates) {
			List<WeakReference<Activity>> deadReferences = new ArrayList<WeakReference<Activity>>();
			boolean found = false;
			for(WeakReference<Activity> activityRef : activityStates.keySet()) {
				Activity simpleActivity = activityRef.get();
				if(simpleActivity != null) {
					if(simpleActivity.equals(activity)) {
						activityStates.put(activityRef, resumed);
						found = true;
					} else {
						// Activity stack should have only one item with 'ON' state.
						if(resumed) activityStates.put(activityRef, false);
					}
				} else {
					deadReferences.add(activityRef);
				}
			}

			for(WeakReference<Activity> simpleRef : deadReferences)
				activityStates.remove(simpleRef);
			// Added after the scan, because the map cannot gain keys while its key set is being
			// iterated.
			if(!found) activityStates.put(new WeakReference<Activity>(activity), resumed);
		}

		if(resumed){
			updateForeground(AppseeBackgroundUploader.g(""), true);
		}else {
			refreshBackground(isOrientation);
		}
	}

	private void setForegroundActive(boolean active) {
		synchronized (activityLock) {
			this.foregroundActive = active;
		}
	}

	/**
	 * Waits up to 2000 ms, less if waitLock is notified by a resume or a background switch. While
	 * an activity transition is pending it dispatches itself again; otherwise it enters the
	 * background if no resume has set foregroundActive in the meantime.
	 */
	public void checkBackgroundDelayed() throws Exception {
		if(inBackground) {
			Log2.log(AppseeBackgroundUploader.g(""), 1);
			return;
		}

		synchronized (waitLock) {
			waitLock.wait(2000);
		}
		if (ActivityTransition.getInstance().isPending()) {
			Log2.log(AppseeBackgroundUploader.g(""), 1);
			TaskDispatcher.dispatch(TaskDispatcher.Job.CHECK_BACKGROUND);
		} else {
			synchronized (activityLock) {
				if (!foregroundActive) {
					enterBackground(AppseeBackgroundUploader.g(""));
				}
			}
		}
	}

	private void refreshBackground(boolean isOrientation) {
		if(inBackground) return;

		// Any live activity still marked resumed keeps the app in the foreground, and a
		// configuration change never triggers the background state here.
		boolean anyRunning = false;
		synchronized (activityStates) {
			boolean isBackground;
			for(WeakReference<Activity> activityRef : activityStates.keySet()) {
				if(activityRef.get() != null) {
					isBackground = activityStates.get(activityRef);
					anyRunning |= isBackground;
				}
			}
		}
		if(!isOrientation && !anyRunning)
			enterBackground(AppseeBackgroundUploader.g(""));
	}

	/**
	 * stateLock makes the check and set of inBackground atomic, so the listener gets one
	 * onBackground per switch. The map is cleared so stale resumed flags cannot keep the app in
	 * the foreground later.
	 */
	private void enterBackground(String message) {
		synchronized (stateLock) {
			if(!inBackground) {
				inBackground = true;
				synchronized (waitLock) {
					waitLock.notify();
				}
				synchronized (activityStates) {
					activityStates.clear();
				}
				Log2.log(new StringBuilder().insert(0, AppseeBackgroundUploader.g("")).append(message).toString(), 1);
				if(listener != null) listener.onBackground();
			}
		}
	}

	/**
	 * A resume from an activity sets foregroundActive and wakes any delayed check. The switch
	 * itself happens only while the screen is on, so a resume with the screen off leaves the app
	 * in the background.
	 */
	private void updateForeground(String message, boolean fromActivity) {
		if(fromActivity) {
			setForegroundActive(true);
			synchronized (waitLock) {
				waitLock.notify();
			}
		}
		if(powerManager.isScreenOn()){
			synchronized (stateLock) {
				if(inBackground) {
					inBackground = false;
					Log2.log(new StringBuilder().insert(0, AppseeBackgroundUploader.g("")).append(message).toString(), 1);
					if(listener != null) listener.onForeground();
				}
			}
		}

	}

	public void setListener(ForegroundListener listener) {
		this.listener = listener;
	}

	public void onLevelChanged(int level) {
	}

	public void onForegroundChanged(String counter) {
		updateForeground(counter, false);
	}

	/**
	 * Ignored once the app is in the background. Otherwise it clears foregroundActive before
	 * dispatching the delayed check, so that check sees this pause unless a resume follows.
	 */
	final void onAppPaused() {
		if(inBackground) {
			Log2.log(AppseeBackgroundUploader.g(""), 1);
			return;
		}
		setForegroundActive(false);
		TaskDispatcher.dispatch(TaskDispatcher.Job.CHECK_BACKGROUND);
	}

	/**
	 * Lifecycle callbacks need API level 14 or later.
	 */
	public static boolean isSupported() {
		return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public ActivityInstrumentation createInstrumentation() {
		return new ActivityInstrumentation(this);
	}

	public static synchronized ForegroundTracker getInstance() {
		if(instance == null)
			instance = new ForegroundTracker();
		return instance;
	}
}
