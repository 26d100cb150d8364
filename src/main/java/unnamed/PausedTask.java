/*
 * Task posted by LifecycleCallbacks on a pause; it starts the tracker's delayed background check.
 */
package unnamed;

class PausedTask implements Action {

    final LifecycleCallbacks owner;

    @Override
    public void execute() throws Exception {
        owner.tracker.onAppPaused();
    }


    PausedTask(LifecycleCallbacks owner) {
        this.owner = owner;
    }
}
