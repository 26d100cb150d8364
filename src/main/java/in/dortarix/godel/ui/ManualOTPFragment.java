/*
 * Shows a manual OTP entry form whose Approve button passes the typed or pasted code to the parent
 * browser fragment's web view client. onAttach captures the parent and its client. onCreateView
 * builds the help text, the field and the button, and onViewCreated wires footer, minimize and
 * fling handling from the parent. A tap on the OTP field sets resumePending, so the next onResume
 * reads the clipboard once and, if the extractor finds an OTP, writes it into the field. The
 * field's text decides whether Approve is enabled, and the field's focus shows or hides the help
 * text.
 */
package in.dortarix.godel.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import in.dortarix.godel.R;
import in.dortarix.godel.analytics.Event;
import in.dortarix.godel.analytics.GodelTracker;
import in.dortarix.godel.browser.DortarixWebViewClient;
import in.dortarix.godel.core.EventType;
import in.dortarix.godel.core.OtpSms;
import in.dortarix.godel.util.CustomFont;
import in.dortarix.godel.util.FragmentConfig;
import in.dortarix.godel.util.DortarixLogger;
import in.dortarix.godel.util.OtpUtil;

/**
 * Manual OTP entry screen shown inside a DortarixBrowserFragment. The OTP is typed or filled in from
 * the clipboard, then sent through the web view client when Approve is tapped.
 */
public class ManualOTPFragment extends GodelFragment {

    private static final String TAG = ManualOTPFragment.class.getName();
    private TextView helpTextView;
    private Animation helpShowAnimation;
    private Animation helpHideAnimation;

    /**
     * fragmentTrackPending gates the resume analytics event in onResume, and otpBoxClicked is
     * cleared along with it.
     */
    private boolean fragmentTrackPending = false;
    private boolean otpBoxClicked = false;

    View rootView;
    Button approveButton;
    EditText otpField;
    DortarixWebViewClient webViewClient;
    private DortarixBrowserFragment browserFragment;
    /**
     * Holds the last OTP taken from the clipboard or typed into the field; the approve handler
     * submits the field's text and only logs whether this is set.
     */
    private String enteredOtp;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The parent fragment must be a DortarixBrowserFragment, or this cast throws.
        // browserFragment and webViewClient are captured here because the view setup and all
        // listeners below use them.
        browserFragment = (DortarixBrowserFragment) getParentFragment();
        webViewClient = browserFragment.getWebViewClient();
    }

    /**
     * Set by a tap on the OTP field and consumed by the next onResume, so the clipboard is read
     * once per tap rather than on every resume.
     */
    private boolean resumePending = false;

    @Override
    public void onResume() {
        super.onResume();

        // A resume without a prior field tap does nothing beyond the superclass call.
        if (resumePending) {
            resumePending = false;

            if (fragmentTrackPending) {
                Event manualOtpFragmentResumeEvent = new Event()
                        .setCategory(Event.Category.GODEL)
                        .setAction(Event.Action.INFO)
                        .setLabel("manual_otp_fragment_resumed");
                GodelTracker.getInstance().trackEvent(manualOtpFragmentResumeEvent);
                fragmentTrackPending = false;
                otpBoxClicked = false;
            }

            // Runs whether or not the resume event was tracked above.
            readClipboardOtp();
        }
    }

    /**
     * Catches every Throwable from reading and parsing the clipboard and only logs and tracks it,
     * so onResume never throws from here. For example, an empty clipboard makes getPrimaryClip
     * return null and the chained calls fail.
     */
    @TargetApi(11)
    private void readClipboardOtp() {
        try {
            String extractedString = getClipboardText();
            DortarixLogger.d(TAG, "Text extracted from clipboard");
            handleClipboardText(extractedString);
        } catch (Throwable exception) {
            DortarixLogger.trackAndLogException(TAG, "Exception caught during regex match-insertion for OTP from clipboard. CASE: NoSMSReadPermission", exception);
        }
    }

    /**
     * Records an otp_detected event whose value names where the OTP came from; in this class only
     * the clipboard path calls it.
     */
    private void trackOtpDetected(String source) {
        Event otpEvent = new Event()
                .setCategory(Event.Category.GODEL)
                .setAction(Event.Action.INFO)
                .setLabel("otp_detected")
                .setValue(source);
        GodelTracker.getInstance().trackEvent(otpEvent);
    }

    /**
     * Has four outcomes. Null or empty text tracks no_text_detected and shows a toast. An OtpSms
     * whose getSms() is null counts as no match: it tracks no_match_found and toasts the clipboard
     * text. A match stores the OTP in enteredOtp, tracks it and fills the field. A null OtpSms is
     * only logged and tracked, with no toast.
     */
    private void handleClipboardText(String extractedString) {
        if (extractedString != null && extractedString.length() > 0) {
            // Parsing uses the bank from the parent fragment's payment details together with the
            // raw clipboard text.
            OtpSms otpSms = new OtpUtil(browserFragment.getAttachedActivity()).extractOtpFromText(browserFragment.getPaymentDetails().getBank(), extractedString);

            if (otpSms != null) {
                if (otpSms.getSms() != null) {
                    enteredOtp = otpSms.getOtp();
                    DortarixLogger.d(getTag(), "OTP found");
                    trackOtpDetected("clipboard");
                    // otpField stays null until onCreateView runs; the guard skips the write then,
                    // but enteredOtp is still set. Writing the field fires the TextWatcher, which
                    // enables Approve.
                    if (otpField != null) {
                        otpField.setText(enteredOtp);
                    }
                } else {
                    DortarixLogger.d(getTag(), "no match for OTP found");
                    Event noMatchPresent = new Event()
                            .setCategory(Event.Category.GODEL)
                            .setAction(Event.Action.INFO)
                            .setLabel("otp_from_clipboard")
                            .setValue("no_match_found");
                    GodelTracker.getInstance().trackEvent(noMatchPresent);
                    Toast.makeText(browserFragment.getAttachedActivity(), "No OTP found in Clipboard text: " + extractedString, Toast.LENGTH_LONG).show();
                }
            } else {
                DortarixLogger.i(TAG, "OTP SMS is null");
                GodelTracker.getInstance().trackInfo("OTP SMS is null");
            }
        } else {
            DortarixLogger.d(getTag(), "OTP could not be found from clipboard: No text detected");
            Event noTextDetected = new Event()
                    .setCategory(Event.Category.GODEL)
                    .setAction(Event.Action.INFO)
                    .setLabel("otp_from_clipboard")
                    .setValue("no_text_detected");
            GodelTracker.getInstance().trackEvent(noTextDetected);
            Toast.makeText(browserFragment.getAttachedActivity(), "No OTP found in Clipboard text: " + extractedString, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * On API 11 and above this takes the text of the first item of the primary clip. Older
     * releases use the legacy text ClipboardManager, where String.valueOf turns a null text into
     * the four-character string "null".
     */
    private String getClipboardText() {
        if (Build.VERSION.SDK_INT >= 11) {
            return ((ClipboardManager) getAttachedActivity().getSystemService(Context.CLIPBOARD_SERVICE))
                    .getPrimaryClip().getItemAt(0).getText().toString();
        } else {
            return String.valueOf(((android.text.ClipboardManager) getAttachedActivity().getSystemService(Context.CLIPBOARD_SERVICE)).getText());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container; the fragment manager attaches the returned
        // view.
        View otpFragment = inflater.inflate(R.layout.manual_otp_fragment, container, false);
        rootView = otpFragment;
        // Both animations use the parent's attached activity as context, which relies on onAttach
        // having set browserFragment before this runs.
        helpShowAnimation = AnimationUtils.loadAnimation(browserFragment.getAttachedActivity(), R.anim.otpfield_help_from_bottom);
        helpHideAnimation = AnimationUtils.loadAnimation(browserFragment.getAttachedActivity(), R.anim.otpfield_help_to_bottom);

        // helpTextView must be found before setupHelpText, which sets its content and typeface.
        // The field's listeners use approveButton only when they fire, which is after
        // setupApproveButton has run.
        helpTextView = (TextView) otpFragment.findViewById(R.id.otp_field_help);
        setupHelpText();
        setupOtpField(otpFragment);
        setupApproveButton(otpFragment);

        return otpFragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Gestures and footer come from the parent, with the footer status set to the manual OTP
        // state; any later edit of the field switches it to RECEIVED_OTP.
        browserFragment.setupMinimize(view);
        browserFragment.setupFling(view);
        browserFragment.getDortarixSecureFooter().setFooter(view, false);
        browserFragment.getDortarixSecureFooter().setFooterStatusText(view, EventType.REACHED_MANUAL_OTP_STATE);

        // The help text appears 500 ms after the view is created, with the same delay and
        // animation used when the field gains focus.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                helpTextView.startAnimation(helpShowAnimation);
                helpTextView.setVisibility(View.VISIBLE);
            }
        }, 500);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tells the web view client which fragment is now showing, by its simple class name
        // "ManualOTPFragment"; skipped if the parent had no client.
        if (webViewClient != null) {
            webViewClient.fragmentInitialized(this.getClass().getSimpleName());
        }
    }

    private void setupHelpText() {
        // The text comes from the fragment config key manual_otp_help.
        FragmentConfig.setStringContentToView("manual_otp_help", helpTextView);
        helpTextView.setTypeface(CustomFont.getInstance(getActivity()).getTypeFace());
    }

    private void setupApproveButton(final View view) {
        approveButton = (Button) view.findViewById(R.id.otp_approve_button);
        // Starts disabled until the field holds at least one character.
        approveButton.setEnabled(false);

        approveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DortarixLogger.d(TAG, "Approve clicked, OTP stored: " + (enteredOtp != null));
                // Submits the field's current text, not enteredOtp.
                final String otp = otpField.getText().toString();
                DortarixLogger.d(TAG, "Approve clicked with OTP of length " + otp.length());
                // Disabling both the button and the field before calling the client keeps a second
                // tap from sending the OTP again while the page processes this one.
                approveButton.setText("Processing...");
                approveButton.setEnabled(false);
                otpField.setEnabled(false);
                webViewClient.clickApproveOTP(otp);
                Event approveOtpEvent = new Event()
                        .setCategory(Event.Category.UI)
                        .setAction(Event.Action.CLICK)
                        .setLabel("approve_otp")
                        .setValue("manual_fragment");
                GodelTracker.getInstance().trackEvent(approveOtpEvent);
                browserFragment.requestKeyboardHide();
            }
        });
    }

    private void setupOtpField(final View view) {
        otpField = (EditText) view.findViewById(R.id.otp_value);
        otpField.setEnabled(true);

        otpField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Event otpBoxClickEvent = new Event()
                        .setCategory(Event.Category.GODEL)
                        .setAction(Event.Action.CLICK)
                        .setLabel("manual_otp_box");
                GodelTracker.getInstance().trackEvent(otpBoxClickEvent);
                // This is recorded together with the click event and reset in onResume once the
                // resume event has been tracked. The next resume reads the clipboard once.
                otpBoxClicked = true;
                resumePending = true;
            }
        });

        // onTextChanged and afterTextChanged both set the button state; afterTextChanged runs
        // last, so its length check decides. For example, typing "1" into an empty field gives
        // length 1, enables Approve and relabels it APPROVE. Deleting that digit gives length 0
        // and disables it again.
        otpField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (otpField.getText().length() > 0) {
                    approveButton.setText("APPROVE");
                    approveButton.setEnabled(true);
                    // Each non-empty edit overwrites enteredOtp; clearing the field leaves the
                    // previous value in place.
                    enteredOtp = otpField.getText().toString();
                } else {
                    approveButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                approveButton.setEnabled(s.length() > 0);
                // Runs on every change, including deletions, so the footer shows RECEIVED_OTP even
                // after the field has been emptied.
                browserFragment.getDortarixSecureFooter().setFooterStatusText(rootView, EventType.RECEIVED_OTP);
            }
        });

        otpField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                // The parent is told on both gain and loss whether the field holds focus.
                browserFragment.setManualOTPInputSelected(focus);

                // Gaining focus shows the help after 500 ms, while losing focus hides it at once.
                if (focus) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            helpTextView.startAnimation(helpShowAnimation);
                            helpTextView.setVisibility(View.VISIBLE);
                        }
                    }, 500);
                } else {
                    helpTextView.startAnimation(helpHideAnimation);
                    helpTextView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }
}
