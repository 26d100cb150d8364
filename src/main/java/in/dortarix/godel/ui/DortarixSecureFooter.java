/*
 * Fills in the footer of a browser payment page and manages its full-screen help dialog. setFooter
 * is the entry point: it wires the secure-info button to the safe-dialog manager, shows or hides
 * the help button, and sets the card-brand and bank logos from the fragment's payment details.
 * setFooterStatusTextOnEvent stores status texts per EventType, and setFooterStatusText shows
 * them. The help dialog is built lazily and reused; its show and cancel listeners hide and restore
 * the help button, and showing or dismissing it sends a tracking event.
 */
package in.dortarix.godel.ui;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import in.dortarix.godel.R;
import in.dortarix.godel.analytics.Event;
import in.dortarix.godel.analytics.GodelTracker;
import in.dortarix.godel.core.EventType;
import in.dortarix.godel.ui.dialog.DortarixSafeDialogManager;
import in.dortarix.godel.util.DortarixLogger;
import in.dortarix.godel.util.SessionInfo;

public class DortarixSecureFooter {
    private final String TAG = DortarixSecureFooter.class.getName();
    DortarixBrowserFragment browserFragment;
    private String waitingStatusText = "Waiting...";
    private String acsStatusText;
    private String sendSmsStatusText;
    private ImageButton helpButton;
    private Dialog helpDialog;
    private String otpStatusText;
    private String receivedOtpStatusText;
    private String manualOtpStatusText;

    public DortarixSecureFooter(DortarixBrowserFragment browserFragment) {
        this.browserFragment = browserFragment;
    }

    public void setFooter(View footerView, boolean isAcs) {
        ImageButton secureInfoButton = (ImageButton) footerView.findViewById(R.id.dortarix_secure_info);
        secureInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DortarixSafeDialogManager.getInstance(browserFragment).showDortarixSecureDialog();
            }
        });
        helpButton = (ImageButton) footerView.findViewById(R.id.dortarix_help);
        // On ACS pages the dialog and its show and cancel listeners are set up now. Otherwise the
        // button starts hidden until setHelpDialogLayout shows it. If the dialog is instead first
        // created through getHelpDialog, as setHelpDialogLayout and showHelpDialog do, no show or
        // cancel listeners are attached.
        if (isAcs) {
            setupHelpDialog();
        } else {
            helpButton.setVisibility(View.GONE);
        }
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelpDialog();
            }
        });
        setFooterCardBrand(footerView);
        setFooterBank(footerView);
    }

    private void setupHelpDialog() {
        getHelpDialog();
        setHelpDialogListeners();
    }

    public Dialog getHelpDialog() {
        // Created on first use with the full-screen style and kept for every later call. The
        // content view set by setHelpDialogLayout therefore stays in place between shows.
        if (helpDialog == null) {
            helpDialog = new Dialog(browserFragment.getAttachedActivity(), R.style.FullScreenDialog);
        }
        return helpDialog;
    }

    public void setHelpDialogLayout(String state) {
        // Matching is case-insensitive. Any other state keeps the current content view but still
        // makes the help button visible, and a null state throws NullPointerException.
        if (state.equalsIgnoreCase("acs")) {
            getHelpDialog().setContentView(R.layout.help_acs_fullscreen);
        } else if (state.equalsIgnoreCase("otp")) {
            getHelpDialog().setContentView(R.layout.help_otp_fullscreen);
        }
        helpButton.setVisibility(View.VISIBLE);
    }

    public void showHelpDialog() {
        try {
            Event helpEvent = new Event().setCategory(Event.Category.GODEL).setAction(Event.Action.CLICK).setLabel("help_dialog").setValue("shown");
            GodelTracker.getInstance().trackEvent(helpEvent);
            DortarixLogger.d(TAG,"Showing help dialog");
            getHelpDialog().setCanceledOnTouchOutside(true);
            getHelpDialog().getWindow().setWindowAnimations(R.style.HelpDialogAnimation);
            getHelpDialog().show();
            // The height is copied from the window's current attributes and reapplied, so only the
            // width changes to fill the parent.
            WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
            mParams.copyFrom(getHelpDialog().getWindow().getAttributes());
            int mOrientation = mParams.height;
            getHelpDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, mOrientation);
            // This needs a content view that contains help_fullscreen_rootlayout. Without one,
            // findViewById returns null, and the NullPointerException, thrown after the dialog is
            // already showing, is caught and logged below.
            getHelpDialog().findViewById(R.id.help_fullscreen_rootlayout).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dismissHelpDialog();
                }
            });
        } catch (Exception e){
            DortarixLogger.trackAndLogException(TAG,"Exceptions while showing help dialog",e);
        }
    }

    /**
     * setOnShowListener requires API level 8.
     */
    @TargetApi(8)
    private void setHelpDialogListeners() {
        // Hiding the button while the dialog is open and restoring it afterwards relies on
        // dismissHelpDialog calling cancel(), which runs the cancel listener, rather than
        // dismiss().
        helpDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface helpDialog) {
                helpButton.setVisibility(View.GONE);
            }
        });

        helpDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface helpDialog) {
                helpButton.setVisibility(View.VISIBLE);
            }
        });
    }

    public void dismissHelpDialog() {
        // Does nothing, and tracks no event, when the dialog was never created or is not showing.
        if (helpDialog != null && helpDialog.isShowing()) {
            helpDialog.cancel();
            DortarixLogger.d(TAG,"Dismissing help dialog");
            Event helpEvent = new Event().setCategory(Event.Category.GODEL).setAction(Event.Action.CLICK).setLabel("help_dialog").setValue("dismiss");
            GodelTracker.getInstance().trackEvent(helpEvent);
        }
    }

    public void setFooterStatusText(View footerView, EventType eventType) {
        TextView footerStatus = (TextView) footerView.findViewById(R.id.status);
        String statusText = getFooterStatusTextOnEvent(eventType);
        // Non-empty text is shown with a two-space prefix. Null or empty text makes the view
        // INVISIBLE, keeping its space, and this method never sets it back to VISIBLE.
        if (statusText != null && statusText.length() > 0) {
            footerStatus.setText("  " + statusText);
        } else {
            footerStatus.setVisibility(View.INVISIBLE);
        }
    }

    public void setFooterCardBrand(View footerView) {
        // String.valueOf turns a null brand into the text "null", so the else branch below is not
        // reached. Such a brand finds no icon and is logged as not found.
        String cardBrand = String.valueOf(browserFragment.getPaymentDetails().getCardBrand());
        if (cardBrand != null) {
            ImageView brand = (ImageView) footerView.findViewById(R.id.card_brand);
            if (getCardBrandIcon(cardBrand) != 0) {
                brand.setImageResource(getCardBrandIcon(cardBrand));
                brand.setVisibility(View.VISIBLE);
            } else {
                DortarixLogger.d(TAG,"CardBrand image not found for " +cardBrand);
            }
        } else {
            DortarixLogger.d(TAG,"CardBrand is null");
        }
    }

    /**
     * Matches exact upper-case names only, so "Visa" returns 0, which tells the caller there is no
     * icon.
     */
    private int getCardBrandIcon(String cardBrand) {
        int drawableId = 0;
        if (cardBrand.equals("VISA")) {
            drawableId = R.drawable.dortarix_vbv;
        } else if (cardBrand.equals("MASTERCARD")) {
            drawableId = R.drawable.dortarix_mastercard;
        } else if (cardBrand.equals("MAESTRO")) {
            drawableId = R.drawable.dortarix_maestro;
        } else if (cardBrand.equals("DINERSCLUB")) {
            drawableId = R.drawable.dortarix_diners_club;
        } else if (cardBrand.equals("DISCOVER")) {
            drawableId = R.drawable.dortarix_discover;
        } else if (cardBrand.equals("JCB")) {
            drawableId = R.drawable.dortarix_jcb;
        } else if (cardBrand.equals("AMEX")) {
            drawableId = R.drawable.dortarix_amex;
        }
        return drawableId;
    }

    public void setFooterBank(View footerView) {
        String bank = browserFragment.getPaymentDetails().getBank();
        String bankImage = SessionInfo.getInstance().getSessionAttribute("bankImage");
        DortarixLogger.d(TAG, "Bank Image - "+bankImage);
        // Visibility depends on the bank, but the drawable comes from the session's bankImage
        // attribute. For example, "ABC" resolves to the drawable dortarix_abc.
        if (bank != null) {
            ImageView bankImgView = (ImageView) footerView.findViewById(R.id.bank);
            // A null bankImage becomes "dortarix_null". getIdentifier returns 0 for any name with
            // no drawable, and that 0 is still passed to setImageResource.
            int imageId = getBankImageResource("dortarix_"+bankImage);
            bankImgView.setImageResource(imageId);
            bankImgView.setVisibility(View.VISIBLE);
        } else {
            DortarixLogger.d(TAG, "Bank is null");
        }
    }

    private int getBankImageResource(String imageName) {
        Context activity = browserFragment.getAttachedActivity();
        // Lower-casing lets mixed-case bankImage values match drawable names, which are
        // lower-case. The lookup uses the attached activity's package.
        int imageResourceId = activity.getResources().getIdentifier(imageName.toLowerCase(), "drawable", activity.getPackageName() );
        DortarixLogger.d(TAG, "Returning Image Source - " +imageResourceId);
        return imageResourceId;
    }

    public void setFooterStatusTextOnEvent(String eventType, String text) {
        // The text must name an EventType constant exactly, or valueOf throws
        // IllegalArgumentException. Constants with no case here are ignored.
        switch (EventType.valueOf(eventType)) {
            case WAITING_FRAGMENT:
                waitingStatusText = text;
                break;
            case REACHED_ACS_STATE:
                acsStatusText = text;
                break;
            case REACHED_SEND_SMS_STATE:
                sendSmsStatusText = text;
                break;
            case REACHED_OTP_STATE:
                otpStatusText = text;
                break;
            case RECEIVED_OTP:
                receivedOtpStatusText = text;
                break;
            case REACHED_MANUAL_OTP_STATE:
                manualOtpStatusText = text;
                break;
        }
    }
    public String getFooterStatusTextOnEvent(EventType eventType) {
        // Event types with no case return "", and slots never set return null; setFooterStatusText
        // hides the status view for both. Only WAITING_FRAGMENT has a default, "Waiting...".
        String statusText = "";
        switch (eventType) {
            case WAITING_FRAGMENT:
                statusText = waitingStatusText;
                break;
            case REACHED_ACS_STATE:
                statusText = acsStatusText;
                break;
            case REACHED_SEND_SMS_STATE:
                statusText = sendSmsStatusText;
                break;
            case REACHED_OTP_STATE:
                statusText = otpStatusText;
                break;
            case RECEIVED_OTP:
                statusText = receivedOtpStatusText;
                break;
            case REACHED_MANUAL_OTP_STATE:
                statusText = manualOtpStatusText;
                break;
        }
        return statusText;
    }

}
