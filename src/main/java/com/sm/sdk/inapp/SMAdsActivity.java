/*
 * Shows a full-screen ad page in a WebView inside a RelativeLayout built in code, with a centred
 * progress spinner on top. onCreate reads the campaign id, country and ad type from the launching
 * Intent. It wires an SMWebview client whose progress callback shows or hides the spinner, then
 * loads a page address built from those values plus the package name and device language. Page
 * JavaScript can close the screen through closeAds on the object registered as SMAdsInterface.
 * Back presses and destruction both go through killWebview, which blanks the WebView, detaches its
 * clients and finishes the activity.
 */
package com.sm.sdk.inapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.sm.sdk.inapp.network.SMNetworkOperator;
import com.sm.sdk.inapp.tracking.SMWebview;

import java.util.Locale;

public class SMAdsActivity extends Activity {
	/**
	 * Created once in onCreate; killWebview still checks it for null before touching it.
	 */
	private WebView webView;

	private RelativeLayout layout;

	private ProgressBar loading;

	private SMNetworkOperator networkOperator;

	/**
	 * getStringExtra returns null when an extra is absent, so after onCreate these can be null and
	 * then appear as the text null in the page address.
	 */
	private String id = "";
	private String country = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();

		networkOperator = SMNetworkOperator.getInstance().init(this);

		webView = new WebView(this);
		loading = new ProgressBar(this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(params);
		webView.setBackgroundColor(getResources().getColor(
				android.R.color.transparent));
		RelativeLayout.LayoutParams paramsloading = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsloading.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		loading.setLayoutParams(paramsloading);
		layout = new RelativeLayout(this);
		// The spinner is added after the WebView so it draws above it; its CENTER_IN_PARENT rule
		// keeps it in the middle of the full-size WebView.
		layout.addView(webView);
		layout.addView(loading);
		setContentView(layout);

		// Read before the client is built so SMWebview gets the id and country; they are read
		// again below before loading.
		if (intent != null) {
			id = intent.getStringExtra("SM_CPI_ID");
			country = intent.getStringExtra("COUNTRY");
		}

		webView.setWebChromeClient(new WebChromeClient());

		SMWebview myWebViewClient = new SMWebview(this, id, country);

		myWebViewClient.setOnProgressListener(new SMWebview.OnProgressListener() {
			@Override
			public void onProgress(int progress) {
				// Only the exact values 0 and 100 change the spinner; a progress of 40, for
				// example, leaves it in whatever state it had.
				if (progress == 0) {
					loading.setVisibility(View.VISIBLE);

				} else if (progress == 100) {
					loading.setVisibility(View.GONE);

				}
			}
		});

		webView.setWebViewClient(myWebViewClient);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);
		settings.setDisplayZoomControls(false);
		webView.setHorizontalScrollbarOverlay(false);
		webView.setVerticalScrollbarOverlay(false);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setAnimationCacheEnabled(false);
		webView.setDrawingCacheEnabled(false);
		webView.setDrawingCacheBackgroundColor(getResources().getColor(
				android.R.color.background_light));
		webView.setFocusable(true);
		webView.setFocusableInTouchMode(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setAllowFileAccess(true);
		settings.setSupportMultipleWindows(false);
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(false);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(false);
		// WebView takes this as a percent, so the page starts at 10 percent zoom.
		webView.setInitialScale(10);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setLoadsImagesAutomatically(true);

		// js interface
		JavaScriptInterface jsInterface = new JavaScriptInterface();
		// Exposes closeAds to page scripts under the name SMAdsInterface; this relies on
		// JavaScript being enabled above.
		webView.addJavascriptInterface(jsInterface, "SMAdsInterface");

		// Forces network loads so each launch fetches the ad page fresh instead of from cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		if (intent != null) {
			id = intent.getStringExtra("SM_CPI_ID");
			country = intent.getStringExtra("COUNTRY");

			// Lower-casing with the ENGLISH locale keeps the result independent of the device's
			// own case rules.
			String lang = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);

			String type = intent.getStringExtra("TYPE_ADS");
			// The path uses the TYPE_ADS extra, and campaign, package name, country and lang are
			// concatenated as-is into the query.
			webView.loadUrl(" http://ads.adserver.example/adview/" + type
                    + "/?campaign=" + id
                    + "&package_name=" + getPackageName()
					+ "&country=" + country
					+ "&lang=" + lang);

			Log.e("Ads:", " http://ads.adserver.example/adview/" + type
					+ "/?campaign=" + id + "&package_name="
					+ getPackageName() + "&country="
					+ country + "&lang=" + lang);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		killWebview();
		layout.removeView(webView);
		webView.destroy();
	}

	@Override
	public void onBackPressed() {
		killWebview();
	}

	/**
	 * Loads about:blank before stopping and detaching the clients so the ad content is cleared.
	 * finish is only reached when the WebView exists.
	 */
	private void killWebview() {
		if (webView != null) {
			webView.removeAllViews();
			webView.loadUrl("about:blank");
			webView.stopLoading();
			webView.setWebChromeClient(null);
			webView.setWebViewClient(null);
			this.finish();
		}
	}

	private class JavaScriptInterface {

		public JavaScriptInterface() {
		}

		@JavascriptInterface
		public void closeAds() {
			// Bridge calls arrive on a thread other than the main thread, so finish is posted to
			// the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.e("Close", "Close");
					finish();
				}
			});

		}

	}
}
