// Stand-in for the payment SDK's (in.dortarix.godel) one-time password found in a text: the text it was
// found in and the password; both are null when the text held none.
package in.dortarix.godel.core;

public class OtpSms {

    private final String sms;
    private final String otp;

    public OtpSms(String sms, String otp) {
        this.sms = sms;
        this.otp = otp;
    }

    public String getSms() {
        return sms;
    }

    public String getOtp() {
        return otp;
    }
}
