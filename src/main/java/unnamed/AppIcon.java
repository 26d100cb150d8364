/*
 * Loads the app's own icon through the package manager, using the context from ApplicationHolder.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

class AppIcon {
   public static Drawable getAppIcon() {
      Context context = ApplicationHolder.getApplication();
      return context.getApplicationInfo().loadIcon(context.getPackageManager());
   }

   AppIcon() {
   }
}
