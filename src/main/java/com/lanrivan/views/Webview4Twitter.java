/*
 * A WebView that loads pages with JavaScript and zoom enabled and forwards load progress to the
 * hosting activity. It also watches navigation for an OAuth callback. When a URL carrying
 * oauth_verifier is requested, the hosting activity finishes and ShareActivity starts with that
 * URL as its data.
 */
package com.lanrivan.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrivan.activities.ShareActivity;

public class Webview4Twitter extends WebView {
	/**
	 * The hosting activity, used for progress, starting activities and finishing; the view itself
	 * is built on the application context.
	 */
	private Activity mActivity;
	
	public Webview4Twitter(Activity activity) {
		super(activity.getApplicationContext());
		this.mActivity = activity;
		
		getSettings().setJavaScriptEnabled(true);
		getSettings().setBuiltInZoomControls(true);
		
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				mActivity.setProgress(progress * 1000);
			}
		});
		
		setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
				// Any certificate error cancels the load instead of proceeding.
				handler.cancel();
			}
			
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    	super.shouldOverrideUrlLoading(view, url);
		    	boolean q = false;
		    	
				// Returning true keeps the WebView from loading the callback URL itself. CLEAR_TOP
				// removes any activities above an existing ShareActivity in the task.
				if (url.contains("oauth_verifier")) {
					Intent i = new Intent(mActivity, ShareActivity.class);
					i.setData(Uri.parse(url));
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mActivity.startActivity(i);
					mActivity.finish();
					q = true;
				}
				
				return q;
		    }
		    
		    @Override
		    public void onPageStarted(WebView view, String url, Bitmap favicon) {
		    	super.onPageStarted(view, url, favicon);
		    	
		    	// When a page under the callback site starts loading, the hosting activity is
		    	// closed.
		    	if (url.contains("http://www.callback-site.example")) {
					Intent i = new Intent(mActivity, ShareActivity.class);
					i.setData(Uri.parse(url));
					mActivity.finish();
				}
		    }
		});
	}
}
