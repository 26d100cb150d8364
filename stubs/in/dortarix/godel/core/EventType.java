// Stand-in for the payment SDK's (in.dortarix.godel) states of a 3-D Secure page, as the footer shows them.
package in.dortarix.godel.core;

public enum EventType {
    WAITING_FRAGMENT,
    REACHED_ACS_STATE,
    REACHED_SEND_SMS_STATE,
    REACHED_OTP_STATE,
    RECEIVED_OTP,
    REACHED_MANUAL_OTP_STATE
}
