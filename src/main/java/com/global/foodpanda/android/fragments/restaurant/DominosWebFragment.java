/*
 * Hosts a web page in a WebView with JavaScript enabled and watches page loads for a success URL
 * whose query parameters are handed back to RestaurantActivity. The URL comes from the bundle
 * built by getParameters or, after recreation, from saved state. onStart hides the host's green
 * button when the activity implements the shopping-cart listener. When a page whose URL contains
 * "success-mobile-location" starts loading, the web view is hidden and the parsed query map goes
 * to loadOnContinueFromWebView.
 */
package com.global.foodpanda.android.fragments.restaurant;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.activities.RestaurantActivity;
import com.global.foodpanda.android.custom.fragments.FoodpandaFragment;
import com.global.foodpanda.android.utils.UrlUtils;

import java.util.HashMap;

public class DominosWebFragment extends FoodpandaFragment {

    private WebView webView;
    private String url;
    private RestaurantFragment.RestaurantShoppingCartListener shoppingCartListener;

    /**
     * The "URL_BUNDLE" key is shared with onCreate and onSaveInstanceState.
     */
    public static Bundle getParameters(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("URL_BUNDLE", url);
        return bundle;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof RestaurantFragment.RestaurantShoppingCartListener) {
            shoppingCartListener = (RestaurantFragment.RestaurantShoppingCartListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString("URL_BUNDLE");
        }
        // Saved state is read after the arguments, so it wins when both exist.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString("URL_BUNDLE");
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_web_view, container, false);
        webView = (WebView) rootView.findViewById(R.id.webView);
        webView.loadUrl(url);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient keeps link navigation inside this view instead of handing it to
        // a browser.
        webView.setWebViewClient(new DominosWebViewClient());
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (shoppingCartListener != null) {
            shoppingCartListener.hideGreenButton();
        }
    }

    @Override
    protected String getScreenName() {
        return "Custom Chain Address Selection";
    }

    class DominosWebViewClient extends WebViewClient {

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            // Answers every HTTP auth challenge with the same fixed credentials, whatever the host
            // or realm.
            handler.proceed("<http-auth-user>", "<http-auth-password>");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Checked when a page starts loading, so the handoff happens before that page renders;
            // the activity check prevents the cast when the fragment is detached.
            if (url != null && getActivity() != null && url.contains("success-mobile-location")) {
                HashMap<String, String> queryMap = UrlUtils.getQueryMap(url);
                // If the query map is null, the web view stays visible and the page loads
                // normally.
                if (queryMap != null) {
                    webView.setVisibility(View.GONE);
                    ((RestaurantActivity) getActivity()).loadOnContinueFromWebView(queryMap);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("URL_BUNDLE", url);
    }
}
