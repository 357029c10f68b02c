package com.appnext.appnextsdk;

import android.content.Context;
import android.util.Log;

/**
 * Plain stand-in for the Appnext ad SDK, which no registry here serves. It shows no ads and
 * fetches nothing: it only lets the screens that call it run.
 */
public class Appnext {

	private static final String TAG = "Appnext";
	private final Context context;
	private String appId;

	public Appnext(Context context) {
		this.context = context;
	}

	public void setAppID(String appId) {
		this.appId = appId;
	}

	public void showBubble() {
		Log.d(TAG, "no ad bubble for " + appId + " in " + context.getClass().getSimpleName());
	}

	public void cacheAd() {
		Log.d(TAG, "no ad cached for " + appId);
	}
}
