/*
 * Forwards the activity lifecycle calls that pass through Instrumentation to a ForegroundTracker.
 * Pause, resume, stop and destroy each post a task to TaskDispatcher before handing the call on to
 * the superclass, so the tracker is updated off the calling path while the normal lifecycle still
 * runs.
 */
package unnamed;

import android.app.Activity;
import android.app.Instrumentation;

class ActivityInstrumentation extends Instrumentation {

	final ForegroundTracker tracker;
	
	@Override
	public void callActivityOnPause(Activity activity) {
		TaskDispatcher.post(new PauseTask(this));
		super.callActivityOnPause(activity);
	}
	
	@Override
	public void callActivityOnResume(Activity activity) {
		TaskDispatcher.post(new ResumeTask(this, activity));
		super.callActivityOnResume(activity);
	}
	
	@Override
	public void callActivityOnDestroy(Activity activity) {
		// Stop and destroy share one task type, so both report the activity as no longer resumed.
		scheduleStop(activity);
		super.callActivityOnDestroy(activity);
	}
	
	@Override
	public void callActivityOnStop(Activity activity) {
		scheduleStop(activity);
		super.callActivityOnStop(activity);
	}
	
	private void scheduleStop(Activity actity) {    
		TaskDispatcher.post(new DestroyTask(this, actity));
	}
	
    ActivityInstrumentation(ForegroundTracker tracker) {
        this.tracker = tracker;
    }
}
