package com.lanrivan.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrivan.R;

/**
 * Shows the "do you like our app" survey whose URL DatosLNRActivity fetched (extra "resultado").
 * The page HTML is handed back through showHTML, so NeveraRojaTabActivity can tell whether the
 * survey was completed.
 */
public class WebEncuestaActivity extends MainActivity {
	/**
	 * Static, so both values outlive the activity and are read from elsewhere. Nothing here resets
	 * navegado once a page has finished.
	 */
	public static boolean navegado;
	public static String htmlCodigo = "";

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_layout);

		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// The name "HTMLOUT" must match window.HTMLOUT in the script injected below.
		webView.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs after every finished load, redirects included, so htmlCodigo ends up
				// holding the last page loaded.
				view.loadUrl("javascript:window.HTMLOUT.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
			}
		});
		webView.loadUrl(getIntent().getStringExtra("resultado"));
	}

	class MyJavaScriptInterface {
		/**
		 * Without this annotation the method is not exposed to the page's JavaScript on newer
		 * Android versions.
		 */
		@JavascriptInterface
		public void showHTML(String html) {
			htmlCodigo = html;
			navegado = true;
		}
	}
}
