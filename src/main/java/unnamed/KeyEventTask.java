/*
 * Turns a key event seen by WindowCallbackWrapper.dispatchKeyEvent into a recorded back press,
 * queued before the key reaches the window's original callback.
 */
package unnamed;

import android.view.KeyEvent;

class KeyEventTask implements Action {

    final WindowCallbackWrapper wrapper;

    final KeyEvent event;

    KeyEventTask(WindowCallbackWrapper wrapper, KeyEvent event) {
        this.wrapper = wrapper;
        this.event = event;
    }

    @Override
    public void execute() throws Exception {
        ViewEventRecorder instrumentation;
        // Only ACTION_DOWN counts, so pressing and releasing back records one BACK_PRESSED event,
        // not two.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            instrumentation = ViewEventRecorder.getInstance();
            instrumentation.addEvent(UiEventType.BACK_PRESSED, null, null, null);
        }
    }

}
