package com.sm.sdk.inapp.tracking;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sm.sdk.inapp.network.SMNetworkOperator;

public final class SMWebview extends WebViewClient {

    private OnProgressListener onProgressListener;

    private String cpiid = "0";

    /**
     * @description number of overridden url loads
     */
    private int count = 0;

    /**
     * @description country code
     */
    private String country = "";

    private Activity activity;

    /**
     * @description instance networkoperator
     */
    private SMNetworkOperator networkOperator;

    /**
     * @description Constructor
     */
    public SMWebview(Activity activity, String cpiid, String country) {
        this.activity = activity;
        this.cpiid = cpiid;
        this.country = country;

        //init networkOperator
        this.networkOperator = SMNetworkOperator.getInstance().init(activity);
    }

    public void setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Log.e("PAGE: ", url);
        if (onProgressListener != null)
            onProgressListener.onProgress(100);
        if (url.contains("ads.adserver.example/adview/")) {
            view.setVisibility(View.VISIBLE);
            Log.e("RUN", "SHOW");
        } else {
            view.setVisibility(View.INVISIBLE);
            Log.e("RUN", "HIDE");
        }
    }

    /**
     * Opens Play Store and market links externally and closes the activity;
     * after the ninth redirect the current link is reported.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean flag = false;
        count++;
        if (count == 9) {
            networkOperator.sendLink(country, cpiid, url, null, null);
            activity.finish();
        }
        boolean redirect = url.startsWith("https://play.google.com");
        Log.e("redriect: ", "" + redirect);
        if (redirect || Uri.parse(url).getScheme().contains("market")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            view.getContext().startActivity(intent);
            activity.finish();
            flag = true;
        } else if (url.contains(".apk")) {
            activity.finish();
            flag = true;
        }
        return flag;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (onProgressListener != null)
            onProgressListener.onProgress(0);
        boolean redirect = url.startsWith("https://play.google.com");
        Log.e("Start: ", "" + redirect);
        if (redirect || Uri.parse(url).getScheme().contains("market")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            view.getContext().startActivity(intent);
            activity.finish();
        } else if (url.contains(".apk")) {
            activity.finish();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        view.loadUrl("");
    }

    public interface OnProgressListener {
        public void onProgress(int progress);
    }

}
