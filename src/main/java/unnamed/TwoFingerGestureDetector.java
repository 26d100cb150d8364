/*
 * Tracks the first two fingers of a touch sequence and, when it ends, reports large rotations or
 * pinches to a listener. Each MotionEvent must arrive in order: the first down sets the primary
 * pointer, the next pointer down sets the secondary and records both start points, and the first
 * of the two to lift records both end points. At the final up, starts and ends are compared; -1
 * marks an unset pointer id.
 */
package unnamed;

import android.view.MotionEvent;

class TwoFingerGestureDetector
{
    private TwoFingerListener listener;
    private float primaryStartX;
    private float primaryStartY;
    private float primaryEndX;
    private float primaryEndY;
    private float secondaryStartX;
    private float secondaryStartY;
    private float secondaryEndX;
    private float secondaryEndY;
    private int primaryPointerId;
    private int secondaryPointerId;
    /**
     * Set once both end points are captured; ACTION_UP computes a gesture only when this is true.
     */
    private boolean gestureComplete;
    private short[] pointerIds;
    
    public TwoFingerGestureDetector(TwoFingerListener listener)
    {
        this.listener = listener;
        this.primaryPointerId = -1;
        this.secondaryPointerId = -1;
    }

    public boolean onTouchEvent(MotionEvent event) 
    {
        switch(event.getActionMasked()) 
        {
            case MotionEvent.ACTION_DOWN:
                // A new sequence discards any gesture left from the previous one.
                gestureComplete = false;
                primaryPointerId = event.getPointerId(event.getActionIndex());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the first extra finger is tracked; third and later fingers leave the ids
                // and start points unchanged.
                if(secondaryPointerId == -1 && primaryPointerId != -1)
                {
                    secondaryPointerId = event.getPointerId(event.getActionIndex());
                    primaryStartX = event.getX(event.findPointerIndex(primaryPointerId));
                    primaryStartY = event.getY(event.findPointerIndex(primaryPointerId));
                    secondaryStartX = event.getX(event.findPointerIndex(secondaryPointerId));
                    secondaryStartY = event.getY(event.findPointerIndex(secondaryPointerId));
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int pointerId = event.getPointerId(event.getActionIndex());
                // Lifting an untracked finger is ignored; lifting either tracked one freezes both
                // end points, as the lifting pointer is still present in this event.
                if(pointerId == primaryPointerId || pointerId == secondaryPointerId)
                {
                    pointerIds = new short[] {TouchTracker.getInstance().getPointerId(primaryPointerId),
                                              TouchTracker.getInstance().getPointerId(secondaryPointerId)};
                    
                    gestureComplete = true;
                    
                    primaryEndX = event.getX(event.findPointerIndex(primaryPointerId));
                    primaryEndY = event.getY(event.findPointerIndex(primaryPointerId));
                    secondaryEndX = event.getX(event.findPointerIndex(secondaryPointerId));
                    secondaryEndY = event.getY(event.findPointerIndex(secondaryPointerId));

                    // With the primary id cleared, no new pair is captured until the next
                    // ACTION_DOWN.
                    secondaryPointerId = -1;
                    primaryPointerId = -1;
                }
                break;
            case MotionEvent.ACTION_UP:
                if(gestureComplete != true)
                    primaryPointerId = -1;
                else
                {
                    // Secondary coordinates go in as the first point, so the angle is measured on
                    // the vector from the primary finger to the secondary one.
                    float rotation = computeRotation(secondaryStartX,
                                                                 secondaryStartY,
                                                                 primaryStartX,
                                                                 primaryStartY,
                                                                 secondaryEndX,
                                                                 secondaryEndY,
                                                                 primaryEndX,
                                                                 primaryEndY);

                    int initialDistance = computeDistance(primaryStartX, 
                                                          primaryStartY, 
                                                          secondaryStartX, 
                                                          secondaryStartY);
                    
                    
                    int finalDistance = computeDistance(primaryEndX, 
                                                        primaryEndY, 
                                                        secondaryEndX, 
                                                        secondaryEndY);
                    
                    // Scale starts as the change in finger separation in whole pixels, final minus
                    // initial, so fingers moving apart give a positive difference before
                    // Clock.normalize.
                    int scale = (int)Clock.normalize(finalDistance - initialDistance);

                    if(listener != null)
                    {
                        // Both thresholds are checked independently, so one gesture can fire both
                        // callbacks.
                        if(Math.abs(rotation) > 30.0F)
                            listener.onRotate(rotation, pointerIds, event);

                        if(Math.abs(scale) > 40)
                            listener.onPinch(scale, pointerIds, event);
                    }
                    
                    primaryPointerId = -1;
                }
                break;
        }
        // Always returns false, leaving the event unconsumed.
        return false;
    }

    private float computeRotation(float initialX1,
                                  float initialY1,
                                  float initialX2,
                                  float initialY2,
                                  float finalX1,
                                  float finalY1,
                                  float finalX2,
                                  float finalY2)
    {
        final float initialDx = initialX1 - initialX2;
        final float initialDy = initialY1 - initialY2;
        final float finalDx = finalX1 - finalX2;
        final float finalDy = finalY1 - finalY2;
        final float angle1 = (float)Math.atan2(initialDy, initialDx);
        final float angle2 = (float)Math.atan2(finalDy, finalDx);

        // Start direction minus end direction, in degrees; % keeps it within ±360 and the checks
        // fold it into -180..180. Example: a start vector of (1,0) is 0°, an end vector of (0,1)
        // is 90°, giving -90; a raw 270 also becomes -90.
        float angle = ((float)Math.toDegrees(angle1 - angle2)) % 360;

        if(angle < -180.f)
            angle += 360.0f;

        if(angle > 180.f)
            angle -= 360.0f;

        return angle;
    }

    private int computeDistance(float x1, float y1, float x2, float y2)
    {
        // Euclidean distance truncated to an int: (0,0) to (3,4) gives 5.
        return (int)Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }
}
