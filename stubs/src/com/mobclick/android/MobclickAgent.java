/*
 * Stand-in for the Umeng analytics SDK (com.mobclick.android.MobclickAgent), which is a remote
 * service not rebuilt here: the calls the app makes are accepted and do nothing.
 */
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {

	/**
	 * Umeng's onError reports uncaught exceptions; this one installs no handler.
	 */
	public static void onError(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void update(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}
}
