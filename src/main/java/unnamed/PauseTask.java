/*
 * Task posted on an instrumented pause; it starts the tracker's delayed background check.
 */
package unnamed;

class PauseTask implements Action {
	
	final ActivityInstrumentation owner;
	
	@Override
	public void execute() throws Exception {
		owner.tracker.onAppPaused();
	}
	

	PauseTask(ActivityInstrumentation owner) {
		this.owner = owner;
	}
}
