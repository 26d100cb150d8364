/*
 * Task posted when an activity stops. It marks the activity not resumed and passes the
 * configuration-change flag, so a rotation does not send the app to the background.
 */
package unnamed;

import android.app.Activity;

class StoppedTask implements Action {

    StoppedTask(LifecycleCallbacks owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    final LifecycleCallbacks owner;
    final Activity activity;

    @Override
    public void execute() throws Exception {
        owner.tracker.updateActivityState(activity, false, activity.isChangingConfigurations());
    }
}
