/*
 * Holds where and when one pointer went down, along with the detector that recorded it.
 */
package unnamed;

class DownPoint {
    public float downX;
    public float downY;
    public long downTime;
    final TapDetector detector;

    public DownPoint(TapDetector detector, float x, float y, long time) {
        this.detector = detector;
        downX = x;
        downY = y;
        downTime = time;
    }
}
