/*
 * Task posted by LifecycleCallbacks when an activity is destroyed. It marks the activity not
 * resumed and flags configuration changes, so a rotation does not trigger the background state.
 */
package unnamed;

import android.app.Activity;

class DestroyedTask implements Action {

    final LifecycleCallbacks owner;
    final Activity activity;

    @Override
    public void execute() throws Exception {
        owner.tracker.updateActivityState(activity, false, activity.isChangingConfigurations());
    }

    DestroyedTask(LifecycleCallbacks owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }
}
