/*
 * Shows the app's bundled help page: on creation it inflates the help layout and points its
 * WebView at help.html in the assets folder.
 */
package com.norvira;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The help tab: shows help.html from the app's assets.
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.loadUrl("file:///android_asset/help.html");
	}

}
