/*
 * Asks the user to send an SMS to a given number and sends it through SmsManager when Next is
 * tapped. On a successful send the parent browser fragment switches to the OTP screen; on a
 * failure it switches to the manual OTP screen. newInstance stores the number and message as
 * arguments, which onCreate reads back. onAttach keeps the parent DortarixBrowserFragment, which
 * the view setup and the send path use. The send result arrives through a one-shot SMS_SENT
 * broadcast receiver registered just before sending.
 */
package in.dortarix.godel.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import in.dortarix.godel.R;
import in.dortarix.godel.analytics.Event;
import in.dortarix.godel.analytics.GodelTracker;
import in.dortarix.godel.core.EventType;
import in.dortarix.godel.util.CustomFont;
import in.dortarix.godel.util.FragmentConfig;
import in.dortarix.godel.util.DortarixLogger;

public class SendSmsFragment extends GodelFragment {

    private static final String TAG = SendSmsFragment.class.getName();
    private String phoneNumber;
    private String smsMessage;
    View rootView;
    DortarixBrowserFragment browserFragment;
    Button nextButton;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        browserFragment = (DortarixBrowserFragment) getParentFragment();
    }

    /**
     * The keys phoneNumber and message must match those read in onCreate. Storing them as
     * arguments lets them be restored when the fragment is recreated.
     */
    public static SendSmsFragment newInstance(String phoneNumber, String message) {
        SendSmsFragment f = new SendSmsFragment();
        Bundle args = new Bundle(2);
        args.putString("phoneNumber", phoneNumber);
        args.putString("message", message);

        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments both fields stay null, and setupMessageText then shows the SEND SMS
        // label.
        if (getArguments() != null) {
            phoneNumber = getArguments().getString("phoneNumber");
            smsMessage = getArguments().getString("message");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View sendSmsFragment = inflater.inflate(R.layout.send_sms_fragment, container, false);
        TextView sendOtpText = (TextView) sendSmsFragment.findViewById(R.id.initiate_otp);
        TextView optMessage = (TextView) sendSmsFragment.findViewById(R.id.send_sms_message);
        CustomFont customFont = CustomFont.getInstance(getActivity());
        sendOtpText.setTypeface(customFont.getTypeFace());

        setupMessageText(optMessage);
        rootView = sendSmsFragment;

        nextButton = (Button) sendSmsFragment.findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled before sending and is not re-enabled in this class, so
                // repeated taps cannot start a second send.
                nextButton.setText("Sending Sms...");
                nextButton.setEnabled(false);
                sendSms();
            }
        });

        return sendSmsFragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        browserFragment.getDortarixSecureFooter().setFooter(view, false);
        browserFragment.getDortarixSecureFooter().setFooterStatusText(view, EventType.REACHED_SEND_SMS_STATE);
        browserFragment.setupMinimize(view);
        browserFragment.setupFling(view);
        // Unlike the manual OTP screen, this one also asks the parent to set the web view height.
        browserFragment.setWebViewHeight();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Notifies the web view client with the simple class name "SendSmsFragment", but only when
        // the parent has a client.
        if (browserFragment.getWebViewClient() != null) {
            browserFragment.getWebViewClient().fragmentInitialized(this.getClass().getSimpleName());
        }
    }

    private void setupMessageText(TextView sendSmsMessage) {
        CustomFont customFont = CustomFont.getInstance(getActivity());
        sendSmsMessage.setTypeface(customFont.getTypeFace());

        // A null number shows the fixed label; otherwise the text comes from the fragment config
        // key sms_text.
        if (phoneNumber == null) {
            sendSmsMessage.setText("SEND SMS");
        } else {
            FragmentConfig.setStringContentToView("sms_text", sendSmsMessage);
        }
    }

    private void sendSms() {
        // The PendingIntent broadcasts an SMS_SENT intent carrying the send result code. The
        // receiver below is registered for that action before sendTextMessage, so it is in place
        // when the result arrives.
        PendingIntent sentIntent = PendingIntent.getBroadcast(browserFragment.getAttachedActivity(), 0, new Intent("SMS_SENT"), 0);
        final BroadcastReceiver sentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // RESULT_OK leads to the OTP screen. Every other result code shows a toast and
                    // falls back to manual entry.
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            browserFragment.showOtpFragment();
                            break;
                        default:
                            Toast.makeText(getAttachedActivity(), "Unable to send SMS", Toast.LENGTH_LONG).show();
                            browserFragment.showManualOtpFragment();
                            break;
                    }
                } catch (Exception e) {
                    DortarixLogger.trackAndLogException(TAG, "Failed to receive sms in sendsmsreceiver ", e);
                }
                // Unregisters after the first result, whether handling succeeded or threw, so one
                // send gets one callback.
                unregisterReceiverSafely();
            }

            private void unregisterReceiverSafely() {
                try {
                    browserFragment.getAttachedActivity().unregisterReceiver(this);
                } catch (Exception e) {
                    DortarixLogger.trackAndLogException(TAG, "Exception while unregistering receiver ", e);
                }
            }
        };
        browserFragment.getAttachedActivity().registerReceiver(sentReceiver, new IntentFilter("SMS_SENT"));
        SmsManager sms = SmsManager.getDefault();
        DortarixLogger.d(TAG, "Sending sms " + smsMessage + " to " + phoneNumber);
        try {
            sms.sendTextMessage(phoneNumber, null, smsMessage, sentIntent, null);
        } catch (Exception e) {
            DortarixLogger.trackAndLogException(TAG, "Failed to send sms ", e);
            try {
                browserFragment.getAttachedActivity().unregisterReceiver(sentReceiver);
            } catch (Exception ue) {
                DortarixLogger.trackAndLogException(TAG, "Exception while unregistering receiver ", ue);
            }
            Toast.makeText(browserFragment.getAttachedActivity(), "Unable to send SMS", Toast.LENGTH_LONG).show();
            browserFragment.showManualOtpFragment();
            return;
        }
        // Tracked once the message has been handed to SmsManager, before the sent result is known.
        Event sentSmsOtpEvent = new Event()
                .setCategory(Event.Category.GODEL)
                .setAction(Event.Action.OTHER)
                .setLabel("sent_sms_otp");
        GodelTracker.getInstance().trackEvent(sentSmsOtpEvent);
    }


}
