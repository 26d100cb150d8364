/*
 * Callback that receives the up event of each detected tap.
 */
package unnamed;

import android.view.MotionEvent;

interface TapListener {
    public void onTap(MotionEvent event);
}
