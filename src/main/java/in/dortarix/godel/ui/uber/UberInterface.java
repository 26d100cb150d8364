/*
 * Exposes methods that JavaScript in a WebView can call to control the fragment's uber component,
 * pass results back into the page and record analytics. WebView runs these bridge calls on its own
 * thread rather than the UI thread. For that reason, every method that touches a view or the uber
 * component posts a Runnable to the activity's UI thread. The tracking methods build an Event and
 * send it through GodelTracker directly on the calling thread. The WebView is captured once at
 * construction, so script loads target the fragment's WebView as it was at that time.
 */
package in.dortarix.godel.ui.uber;

import android.webkit.JavascriptInterface;

import in.dortarix.godel.analytics.Event;
import in.dortarix.godel.analytics.GodelTracker;
import in.dortarix.godel.ui.DortarixBrowserFragment;
import in.dortarix.godel.ui.DortarixWebView;
import in.dortarix.godel.util.DortarixLogger;

import java.util.Date;

public class UberInterface {
    private static final String TAG = UberInterface.class.getName();
    private DortarixBrowserFragment fragment;
    private DortarixWebView webView;

    public UberInterface(DortarixBrowserFragment fragment) {
        this.fragment = fragment;
        // Captured once; a WebView that the fragment swaps in later is not seen here.
        this.webView = fragment.getWebView();
    }

    @JavascriptInterface
    public void callAcsFunction(final String javascriptToExecute) {
        fragment.getAttachedActivity().runOnUiThread(new Runnable() {
            public void run() {
                // The "javascript: " prefix makes loadUrl run the string as script in the page
                // instead of navigating.
                String URL = "javascript: " + javascriptToExecute;
                webView.loadUrl(URL);
            }
        });
    }

    @JavascriptInterface
    public void hideUber() {
        fragment.getAttachedActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.uber.setUberVisibility(false);
            }
        });
    }

    @JavascriptInterface
    public void destroyUber() {
        fragment.getAttachedActivity().runOnUiThread(new Runnable() {
            public void run() {
                fragment.uber.destroyAllUberInstance();
            }
        });
    }

    @JavascriptInterface
    public void sendResponseToAcs(final String jsonString) {
        fragment.getAttachedActivity().runOnUiThread(new Runnable() {
            public void run() {
                String uberResultFunction = "javascript:GK.resultFromUber('%s');";
                // Backslashes are escaped first so the escapes added next are not doubled; this
                // lets the JSON sit inside a single-quoted JS literal, for example it's becomes
                // it\'s, and a line break becomes the two characters \n.
                String embeddedQuoteJson = jsonString.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
                String URL = String.format(uberResultFunction, embeddedQuoteJson);
                webView.loadUrl(URL);
                // Uber instances are destroyed right after the load is queued, on the same
                // UI-thread pass.
                fragment.uber.destroyAllUberInstance();
            }
        });
    }

    @JavascriptInterface
    public void loadUrlInAcsWebView(final String url) {
        fragment.getAttachedActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Uber is hidden before the load, so the page becomes visible in the WebView.
                fragment.uber.setUberVisibility(false);
                webView.loadUrl(url);
            }
        });
    }

    @JavascriptInterface
    public void trackJsInfo(String info, String message) {
        // Like every tracking chain here, this one calls setCategory(UBER) after the other fields
        // have been set.
        Event event = new Event().setCategory(Event.Category.UBER).setAction(Event.Action.INFO).setLabel(info).setCategory(Event.Category.UBER).setValue(message);
        GodelTracker.getInstance().trackEvent(event);
    }

    @JavascriptInterface
    public void trackJsError(String error) {
        DortarixLogger.jsError(TAG, error);
        // The error is stamped with the time of the bridge call, not the time in the page.
        GodelTracker.getInstance().trackJsError(new Date(), error);
    }

    @JavascriptInterface
    public void trackFallback(String reason) {
        DortarixLogger.d(TAG, "Backing off: " + reason);
        // The label is the literal word "reason"; the text sent from JavaScript goes in as the
        // value.
        Event event = new Event().setCategory(Event.Category.ACS).setAction(Event.Action.FALLBACK).setLabel("reason").setCategory(Event.Category.UBER).setValue(reason);
        GodelTracker.getInstance().trackEvent(event);
    }

    @JavascriptInterface
    public void trackUserError(String error) {
        Event event = new Event().setCategory(Event.Category.GODEL).setAction(Event.Action.INFO).setLabel("user_errors").setCategory(Event.Category.UBER).setValue(error);
        GodelTracker.getInstance().trackEvent(event);
        DortarixLogger.i(TAG, "User error: " + error);
    }

    @JavascriptInterface
    public void trackDomCheckFailure(String details) {
        Event event = new Event().setCategory(Event.Category.ACS).setAction(Event.Action.CHECK).setLabel("dom_check_failure").setCategory(Event.Category.UBER).setValue(details);
        GodelTracker.getInstance().trackEvent(event);
    }

    @JavascriptInterface
    public void trackJsOnPageLoad() {
        // The value is the current time in milliseconds since the epoch, as a decimal string.
        Event event = new Event().setCategory(Event.Category.ACS).setAction(Event.Action.INFO).setLabel("js_page_load").setCategory(Event.Category.UBER).setValue(String.valueOf(new Date().getTime()));
        GodelTracker.getInstance().trackEvent(event);
    }

    @JavascriptInterface
    public void trackEvent(String category, String action, String label, String value) {
        // Uses the String overloads of setCategory and setAction, so any text from the page passes
        // through unchanged.
        Event event = new Event().setCategory(category).setAction(action).setLabel(label).setCategory(Event.Category.UBER).setValue(value);
        GodelTracker.getInstance().trackEvent(event);
    }

    /**
     * The keyboard methods below all forward to fragment.uber on the UI thread; three of them also
     * log a debug line.
     */
    @JavascriptInterface
    public void requestKeyboardShow() {
        fragment.getAttachedActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.uber.requestKeyboardShow();
            }
        });
    }

    @JavascriptInterface
    public void requestNumericKeyboardShow() {
        fragment.getAttachedActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.uber.requestNumericKeyboardShow();
                DortarixLogger.d(TAG, "Requesting to show Numeric keyboard in uberInterface");
            }
        });
    }

    @JavascriptInterface
    public void requestPasswordKeyboardShow() {
        fragment.getAttachedActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.uber.requestPasswordKeyboardShow();
                DortarixLogger.d(TAG, "Requesting to show Password keyboard in uberInterface");
            }
        });
    }

    @JavascriptInterface
    public void requestKeyboardHide() {
        fragment.getAttachedActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.uber.requestKeyboardHide();
            }
        });
    }

    @JavascriptInterface
    public void requestPhoneKeyboardShow() {
        fragment.getAttachedActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.uber.requestPhoneKeyboardShow();
                DortarixLogger.d(TAG, "Requesting to show Phone keyboard in uberInterface");
            }
        });
    }
}
