/*
 * Receives the shown views that a ViewTracker found in its window or popup.
 */
package unnamed;

import android.view.View;

import java.util.List;

interface ViewsListener {

    void onViewsFound(ViewTracker tracker, List<View> views);
}
