// Stand-in for the payment SDK's (in.dortarix.godel) web view client of the bank's 3-D Secure page. The
// stand-in drives no bank page: it keeps which payment screen came up last and the password the user
// approved, and pays nothing.
package in.dortarix.godel.browser;

import android.webkit.WebViewClient;

import in.dortarix.godel.util.DortarixLogger;

public class DortarixWebViewClient extends WebViewClient {

    private static final String TAG = DortarixWebViewClient.class.getName();

    private String currentFragment;
    private String approvedOtp;

    public void fragmentInitialized(String fragmentName) {
        currentFragment = fragmentName;
        DortarixLogger.d(TAG, "Fragment initialized: " + fragmentName);
    }

    public void clickApproveOTP(String otp) {
        approvedOtp = otp;
        DortarixLogger.d(TAG, "OTP approved on " + currentFragment + "; no bank page to submit it to");
    }
}
