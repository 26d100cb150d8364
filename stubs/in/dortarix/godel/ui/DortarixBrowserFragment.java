// Stand-in for the payment SDK's (in.dortarix.godel) browser fragment: the bank's 3-D Secure page in a web
// view, a panel below it that shows one payment screen (a child fragment) at a time, and the helper
// overlay. The stand-in loads no bank page; it reads no SMS, so the password is always typed in.
package in.dortarix.godel.ui;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import in.dortarix.godel.browser.DortarixWebViewClient;
import in.dortarix.godel.core.Card;
import in.dortarix.godel.core.PaymentDetails;
import in.dortarix.godel.ui.uber.Uber;
import in.dortarix.godel.util.SessionInfo;

public class DortarixBrowserFragment extends GodelFragment {

    public Uber uber;

    private final int panelId = View.generateViewId();
    private final DortarixSecureFooter dortarixSecureFooter = new DortarixSecureFooter(this);
    private final DortarixWebViewClient webViewClient = new DortarixWebViewClient();
    private PaymentDetails paymentDetails = new PaymentDetails(null, Card.CardBrand.UNKNOWN);
    private FrameLayout rootView;
    private DortarixWebView webView;
    private FrameLayout panel;
    private View minimizableView;
    private boolean minimized;
    private boolean manualOtpInputSelected;

    /**
     * The string arguments become session attributes; "bank" and "cardBrand" describe the payment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            for (String key : args.keySet()) {
                Object value = args.get(key);
                if (value instanceof String) {
                    SessionInfo.getInstance().setSessionAttribute(key, (String) value);
                }
            }
            Card.CardBrand brand = Card.CardBrand.UNKNOWN;
            String brandName = args.getString("cardBrand");
            if (brandName != null) {
                try {
                    brand = Card.CardBrand.valueOf(brandName.toUpperCase());
                } catch (IllegalArgumentException e) {
                    brand = Card.CardBrand.UNKNOWN;
                }
            }
            paymentDetails = new PaymentDetails(args.getString("bank"), brand);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        rootView = new FrameLayout(context);
        webView = new DortarixWebView(context);
        webView.setWebViewClient(webViewClient);
        rootView.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        panel = new FrameLayout(context);
        panel.setId(panelId);
        rootView.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        DortarixWebView uberView = new DortarixWebView(context);
        uberView.setVisibility(View.GONE);
        rootView.addView(uberView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        uber = new Uber(uberView);
        return rootView;
    }

    public DortarixWebViewClient getWebViewClient() {
        return webViewClient;
    }

    public DortarixWebView getWebView() {
        return webView;
    }

    public DortarixSecureFooter getDortarixSecureFooter() {
        return dortarixSecureFooter;
    }

    public PaymentDetails getPaymentDetails() {
        return paymentDetails;
    }

    /**
     * The payment screen shown in the panel, or null.
     */
    public Fragment getCurrentFragment() {
        return getChildFragmentManager().findFragmentById(panelId);
    }

    /**
     * After the SMS went out the password arrives by SMS, which the stand-in does not read: it is typed in.
     */
    public void showOtpFragment() {
        showManualOtpFragment();
    }

    public void showManualOtpFragment() {
        getChildFragmentManager().beginTransaction().replace(panelId, new ManualOTPFragment()).commitAllowingStateLoss();
    }

    /**
     * The given screen view is the one that slides out of the way when minimized.
     */
    public void setupMinimize(View view) {
        minimizableView = view;
        minimized = false;
    }

    /**
     * A downward fling on the screen view minimizes it, an upward one brings it back.
     */
    public void setupFling(final View view) {
        final GestureDetector detector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (velocityY > 0) {
                    minimize();
                } else if (velocityY < 0) {
                    restore();
                }
                return true;
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });
    }

    /**
     * While the password field has the focus the screen stays in view.
     */
    public void setManualOTPInputSelected(boolean selected) {
        manualOtpInputSelected = selected;
        if (selected) {
            restore();
        }
    }

    public void requestKeyboardHide() {
        if (rootView != null) {
            InputMethodManager imm = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }
    }

    /**
     * The bank's page ends where the panel begins, so no part of it is hidden behind the panel.
     */
    public void setWebViewHeight() {
        if (rootView == null) {
            return;
        }
        rootView.post(new Runnable() {
            @Override
            public void run() {
                int height = rootView.getHeight() - (minimized ? 0 : panel.getHeight());
                if (height > 0) {
                    ViewGroup.LayoutParams params = webView.getLayoutParams();
                    params.height = height;
                    webView.setLayoutParams(params);
                }
            }
        });
    }

    private void minimize() {
        if (minimizableView != null && !minimized && !manualOtpInputSelected) {
            minimizableView.startAnimation(AnimationUtil.getExitToBottomAnimation());
            minimized = true;
            setWebViewHeight();
        }
    }

    private void restore() {
        if (minimizableView != null && minimized) {
            minimizableView.startAnimation(AnimationUtil.getEntryFromBottomAnimation());
            minimized = false;
            setWebViewHeight();
        }
    }
}
