// Stand-in for the payment SDK's (in.dortarix.godel) configurable screen texts: a text key names a string
// resource of the app; a view keeps its own text when there is no such resource.
package in.dortarix.godel.util;

import android.content.Context;
import android.widget.TextView;

public class FragmentConfig {

    public static void setStringContentToView(String key, TextView view) {
        Context context = view.getContext();
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        if (id != 0) {
            view.setText(id);
        }
    }
}
