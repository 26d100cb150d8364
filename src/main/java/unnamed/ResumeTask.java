/*
 * Task posted on an instrumented resume. It marks the activity resumed, which moves the tracker to
 * the foreground when the screen is on.
 */
package unnamed;

import android.app.Activity;

class ResumeTask implements Action {

	final ActivityInstrumentation owner;
	final Activity activity;
	
	@Override
	public void execute() throws Exception {
		owner.tracker.onActivityChanged(activity, true);
	}
	

	ResumeTask(ActivityInstrumentation owner, Activity activity) {
		this.owner = owner;
		this.activity = activity;
	}
	
}
