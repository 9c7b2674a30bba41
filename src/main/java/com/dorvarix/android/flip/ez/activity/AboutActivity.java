/*
 * Screen that loads an about page into a WebView, with the page's URL read from a string resource.
 */
package com.dorvarix.android.flip.ez.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvarix.android.ezone.R;
import com.dorvarix.android.flip.ez.base.BaseSlidingMenuFragmentActivity;

public class AboutActivity extends BaseSlidingMenuFragmentActivity {

	private WebView mWebView;

	@Override
	public void setContentView() {
		super.setContentView(R.layout.activity_about);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mWebView = (WebView) findViewById(R.id.about_webView);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		mWebView.setWebViewClient(new WebViewClient());
		// The URL comes from the com.dorvarix.android.flip R class, not the ezone R used for layouts.
		String aboutusurl = getResources().getString(com.dorvarix.android.flip.R.string.url_about_us);
		mWebView.loadUrl(aboutusurl);

		// Started with no arguments, so any isBackToLogin flag it derives is false.
		new UpdateAsyncTask().execute();
	}

}
