/*
 * Receives a broadcast with a referrer extra, marks tracking through SMUtil, and reports the
 * referrer to a server together with a country code. onReceive initialises SMVolley and
 * SMNetworkOperator, then asks the operator for language data. When that reply arrives, its
 * countryCode field is read and sendReferrer reports the referrer, or the text Google Play when
 * the extra was absent. The two requests are asynchronous Volley calls chained through the
 * listener objects the getter methods build.
 */
package com.sm.sdk.inapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sm.sdk.inapp.network.SMNetworkOperator;
import com.sm.sdk.inapp.network.SMVolley;
import com.sm.sdk.inapp.util.SMUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class SMTrackingReceiver extends BroadcastReceiver {

	private String country_code = "";
	/**
	 * Kept as a field because the getLang reply, which arrives later, needs it.
	 */
	private String referrer = "";

	private SMNetworkOperator networkoperator;

	public SMTrackingReceiver() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		SMUtil.setSMTracking(context, true);

		SMVolley.init(context);
		networkoperator = SMNetworkOperator.getInstance().init(context);

		// A null referrer still leads to a report; the substitute value is chosen in the getLang
		// reply.
		if (intent != null) {
			referrer = intent.getStringExtra("referrer");
			if (referrer != null) {
				getCountryCode();
				Log.i("referrer", "" + referrer);
			} else {
				Log.i("referrer", "" + referrer);
				getCountryCode();
			}
		}
	}

	// get lang and send referrer
	private void getCountryCode() {
		networkoperator.getLang(getLangSuccess(), getLangError());
	}

	/**
	 * A failed country lookup is ignored, so no referrer is sent in that case.
	 */
	private Response.ErrorListener getLangError() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
	}

	private Response.Listener<JSONObject> getLangSuccess() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// A reply without countryCode throws JSONException, which is printed, and no
					// referrer is sent.
					country_code = response.getString("countryCode");

					if (referrer != null) {
						sendReferrer(referrer, country_code);
					} else {
						sendReferrer("Google Play", country_code);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	private void sendReferrer(String referrer, String country_code) {
		networkoperator.sendReferrer(referrer, country_code, getSuccess(),
				getError());
	}

	/**
	 * Errors are only printed; the referrer is not retried.
	 */
	private Response.ErrorListener getError() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		};
	}

	private Response.Listener<JSONObject> getSuccess() {

		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.e("tracking", "Success");
			}
		};
	}
}
