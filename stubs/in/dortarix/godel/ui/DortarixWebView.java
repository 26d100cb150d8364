// Stand-in for the payment SDK's (in.dortarix.godel) web view that shows the bank's 3-D Secure page.
package in.dortarix.godel.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class DortarixWebView extends WebView {

    public DortarixWebView(Context context) {
        super(context);
    }

    public DortarixWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
