/*
 * Receives two-finger rotation or pinch results with both pointer ids and the triggering event.
 */
package unnamed;

import android.view.MotionEvent;

interface TwoFingerListener
{
    public void onRotate(float degrees, short[] pointers, MotionEvent event);
    public void onPinch(int scale, short[] pointers, MotionEvent event);
}
