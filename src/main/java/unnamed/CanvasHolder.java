/*
 * Owns an ARGB_8888 bitmap of the given size and a Canvas that draws into it. release recycles the
 * bitmap and nulls both fields, and after that both getters return null.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;

class CanvasHolder {
   private Bitmap bitmap;
   private Canvas canvas;

   public void release() {
      this.bitmap.recycle();
      this.bitmap = null;
      this.canvas = null;
   }

   public CanvasHolder(int width, int height) {
      this.canvas = new Canvas(this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
   }

   public Canvas getCanvas() {
      return this.canvas;
   }

   public Bitmap getBitmap() {
      return this.bitmap;
   }
}
