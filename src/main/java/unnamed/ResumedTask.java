/*
 * Task posted by LifecycleCallbacks on a resume. It marks the activity resumed, which moves the
 * tracker to the foreground when the screen is on.
 */
package unnamed;

import android.app.Activity;

class ResumedTask implements Action {

    final LifecycleCallbacks owner;
    final Activity activity;

    @Override
    public void execute() throws Exception {
        owner.tracker.onActivityChanged(activity, true);
    }

    ResumedTask(LifecycleCallbacks owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }
}
