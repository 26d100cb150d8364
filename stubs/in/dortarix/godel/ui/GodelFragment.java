// Stand-in for the payment SDK's (in.dortarix.godel) base fragment: it keeps the activity it is attached
// to, and null once detached.
package in.dortarix.godel.ui;

import android.app.Activity;
import android.app.Fragment;

public class GodelFragment extends Fragment {

    private Activity attachedActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attachedActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attachedActivity = null;
    }

    public Activity getAttachedActivity() {
        return attachedActivity;
    }
}
