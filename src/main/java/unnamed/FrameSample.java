/*
 * Holds one captured frame: a Rotation mode, the CanvasHolder it was drawn into, a timestamp and
 * the rectangles gathered for it. Setters fill it, and getters return the same objects rather than
 * copies.
 */
package unnamed;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class FrameSample {
   private Rotation mode;
   private CanvasHolder canvas;
   private long timestamp;
   private List<Rect> rects = new ArrayList();

   public void setMode(Rotation mode) {
      this.mode = mode;
   }

   /**
    * Appends each rectangle in order after any earlier ones; duplicates are not filtered.
    */
   public void addRects(List<Rect> list) {
      Iterator iterator = list.iterator();

      while(iterator.hasNext()) {
         this.rects.add((Rect)iterator.next());
      }

   }

   public CanvasHolder getCanvas() {
      return this.canvas;
   }

   public void setCanvas(CanvasHolder canvas) {
      this.canvas = canvas;
   }

   public void setTimestamp(long timestamp) {
      this.timestamp = timestamp;
   }

   public List<Rect> getRects() {
      return this.rects;
   }

   public Rotation getMode() {
      return this.mode;
   }

   public FrameSample() {
   }

   public long getTimestamp() {
      return this.timestamp;
   }
}
