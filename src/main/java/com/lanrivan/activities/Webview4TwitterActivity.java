package com.lanrivan.activities;

import android.os.Bundle;

import com.lanrivan.views.Webview4Twitter;

/**
 * Hosts the Twitter sign-in page (extra "url") in a Webview4Twitter.
 */
public class Webview4TwitterActivity extends MainActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The view is built in code rather than from a layout. The URL comes from the extra "url".
		Webview4Twitter webview = new Webview4Twitter(this);
		setContentView(webview);
		webview.loadUrl(getIntent().getStringExtra("url"));
	}
}
