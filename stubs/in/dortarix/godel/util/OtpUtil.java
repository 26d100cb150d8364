// Stand-in for the payment SDK's (in.dortarix.godel) one-time-password reader. It has no per-bank message
// formats: for every bank the password is the first run of 4 to 8 digits that stands alone in the text.
package in.dortarix.godel.util;

import android.content.Context;

import in.dortarix.godel.core.OtpSms;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OtpUtil {

    private static final Pattern OTP = Pattern.compile("(?<!\\d)(\\d{4,8})(?!\\d)");

    public OtpUtil(Context context) {
    }

    /**
     * Null for null text; an OtpSms with null text and password when the text holds no password.
     */
    public OtpSms extractOtpFromText(String bank, String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = OTP.matcher(text);
        if (matcher.find()) {
            return new OtpSms(text, matcher.group(1));
        }
        return new OtpSms(null, null);
    }
}
