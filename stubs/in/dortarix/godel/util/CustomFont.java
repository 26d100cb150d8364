// Stand-in for the payment SDK's (in.dortarix.godel) font holder: the payment screens use the system
// sans-serif face.
package in.dortarix.godel.util;

import android.content.Context;
import android.graphics.Typeface;

public class CustomFont {

    private static CustomFont instance;

    private final Typeface typeface = Typeface.create("sans-serif", Typeface.NORMAL);

    private CustomFont() {
    }

    public static synchronized CustomFont getInstance(Context context) {
        if (instance == null) {
            instance = new CustomFont();
        }
        return instance;
    }

    public Typeface getTypeFace() {
        return typeface;
    }
}
