/*
 * Task posted when an instrumented activity stops or is destroyed. It marks the activity as not
 * resumed and passes whether a configuration change is under way, so a rotation does not count as
 * leaving the app.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;

import com.appsee.AppseeBackgroundUploader;

class DestroyTask implements Action {

	final ActivityInstrumentation owner;
	final Activity activity;
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void execute() throws Exception {
		// Honeycomb and later report configuration changes directly; older versions instead look
		// for a named method on the current call stack.
		boolean isRotating = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ?
								activity.isChangingConfigurations() :
								ReflectionUtils.isMethodOnStack(AppseeBackgroundUploader.g(""));
		owner.tracker.updateActivityState(activity, false, isRotating);
	}
	

	DestroyTask(ActivityInstrumentation owner, Activity activity) {
		this.owner = owner;
		this.activity = activity;
	}
	
}
