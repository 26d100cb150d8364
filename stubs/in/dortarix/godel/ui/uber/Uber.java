// Stand-in for the payment SDK's (in.dortarix.godel) helper page laid over the bank's page ("uber"): it
// shows, hides and removes that overlay and asks for the soft keyboard on its behalf.
package in.dortarix.godel.ui.uber;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

public class Uber {

    private WebView uberView;

    public Uber(WebView uberView) {
        this.uberView = uberView;
    }

    public void setUberVisibility(boolean visible) {
        if (uberView != null) {
            uberView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Removes the overlay for good; later calls find nothing to act on.
     */
    public void destroyAllUberInstance() {
        if (uberView != null) {
            if (uberView.getParent() instanceof ViewGroup) {
                ((ViewGroup) uberView.getParent()).removeView(uberView);
            }
            uberView.destroy();
            uberView = null;
        }
    }

    // The page in the overlay picks its own input type, so every kind of keyboard is the plain soft keyboard.

    public void requestKeyboardShow() {
        showKeyboard();
    }

    public void requestNumericKeyboardShow() {
        showKeyboard();
    }

    public void requestPasswordKeyboardShow() {
        showKeyboard();
    }

    public void requestPhoneKeyboardShow() {
        showKeyboard();
    }

    public void requestKeyboardHide() {
        if (uberView != null) {
            inputMethodManager().hideSoftInputFromWindow(uberView.getWindowToken(), 0);
        }
    }

    private void showKeyboard() {
        if (uberView != null) {
            uberView.requestFocus();
            inputMethodManager().showSoftInput(uberView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private InputMethodManager inputMethodManager() {
        return (InputMethodManager) uberView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
