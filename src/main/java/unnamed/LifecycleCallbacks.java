/*
 * Receives Application activity lifecycle callbacks and posts one task per relevant event to
 * TaskDispatcher. A resume marks the activity resumed, a pause starts the delayed background
 * check, and a stop or destroy marks the activity not resumed. Create, start and save-state events
 * are ignored. Each task reaches the tracker through this object.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    final ForegroundTracker tracker;

    LifecycleCallbacks(ForegroundTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        TaskDispatcher.post(new DestroyedTask(this, activity));
    }

    @Override
    public void onActivityPaused(Activity activity) {
        TaskDispatcher.post(new PausedTask(this));
    }

    @Override
    public void onActivityResumed(Activity activity) {
        TaskDispatcher.post(new ResumedTask(this, activity));
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        TaskDispatcher.post(new StoppedTask(this, activity));
    }
}
