/*
 * Runs a payment web step in a WebView: it either GETs or POSTs to an external URL or renders
 * supplied HTML when no URL is given. SecureWebViewClient shows loading while each page loads and
 * watches every navigation, including failed ones, for a completion URL. When it sees one, it
 * calls makePaymentCheck on the host activity and hides the WebView, so the fragment must be
 * hosted by CardPaymentActivity.
 */
package com.global.foodpanda.android.fragments.payment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.activities.CardPaymentActivity;
import com.global.foodpanda.android.custom.fragments.FoodpandaFragment;

import org.apache.http.util.EncodingUtils;

public class SecureFragment extends FoodpandaFragment{

	private WebView webView;
	private String htmlData;
	private String externalUrl;
	private String paymentParams;
	private String paymentMethod;

	/**
	 * For this factory the HTML is rendered only when the URL is null, since onCreateView prefers
	 * the URL.
	 */
	public static SecureFragment getInstance(String url, String htmlData){
		SecureFragment fragment = new SecureFragment();
		Bundle args = new Bundle();
		args.putString("HTML_BUNDLE", htmlData);
		args.putString("external_url", url);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The params are used only when the method is POST.
	 */
	public static SecureFragment getInstance(String url, String method, String params){
		SecureFragment fragment = new SecureFragment();
		Bundle args = new Bundle();
		args.putString("payment_method", method);
		args.putString("external_url", url);
		args.putString("payment_params", params);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		if (getArguments() != null){
			htmlData = getArguments().getString("HTML_BUNDLE");
			externalUrl = getArguments().getString("external_url");
			paymentParams = getArguments().getString("payment_params");
			paymentMethod = getArguments().getString("payment_method");
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View v = inflater.inflate(R.layout.fragment_web_view, container, false);

		webView = (WebView) v.findViewById(R.id.webView);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new SecureWebViewClient());

		if (externalUrl != null){
			// Any method other than POST, including null, falls back to a plain GET of the URL.
			if ("POST".equalsIgnoreCase(paymentMethod)){
				postPaymentForm();
			} else{
				webView.loadUrl(externalUrl);
			}

		} else{
			webView.loadData(htmlData, "text/html", "UTF-8");
		}

		webView.setVisibility(View.VISIBLE);

		return v;
	}

	private void postPaymentForm(){
		// postUrl sends the encoded params as the body of a POST to the external URL.
		webView.postUrl(externalUrl, EncodingUtils.getBytes(paymentParams, "BASE64"));
	}

	@Override
	protected String getScreenName(){
		return null;
	}

	class SecureWebViewClient extends WebViewClient{

		@Override
		public void onReceivedHttpAuthRequest(WebView view, @NonNull HttpAuthHandler handler, String host,
				String realm){
			// Credentials are given only when the challenge comes from the same host as the
			// external URL, compared without case; every other host, and any challenge while
			// showing raw HTML, is cancelled.
			String expectedHost = externalUrl != null ? Uri.parse(externalUrl).getHost() : null;
			if (expectedHost != null && expectedHost.equalsIgnoreCase(host)){
				handler.proceed("HTTP_AUTH_USER_PLACEHOLDER", "HTTP_AUTH_PASSWORD_PLACEHOLDER");
			} else{
				handler.cancel();
			}
		}

		private void handleRedirectUrl(String url){
			// Completion is detected by substring, so either marker anywhere in the URL ends the
			// flow.
			if (url != null && (url.contains("3d-secure-complete-redirect") || url
					.contains("/payment-gateway/complete-web-flow-payment"))){
				if (getActivity() != null){
					((CardPaymentActivity) getActivity()).makePaymentCheck();
					webView.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon){
			// Loading is shown at each navigation start and hidden in onPageFinished.
			showLoading(false, -1);
			handleRedirectUrl(url);
		}

		@Override
		public void onPageFinished(WebView view, String url){
			super.onPageFinished(view, url);
			hideLoading(false, -1);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
			// Failed loads are checked too, so a completion URL that cannot be loaded still ends
			// the flow.
			handleRedirectUrl(failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error){
			if ("staging".equalsIgnoreCase("live")){
				handler.proceed();
			} else{
				super.onReceivedSslError(view, handler, error);
			}
		}
	}
}
