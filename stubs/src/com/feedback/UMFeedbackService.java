/*
 * Stand-in for the Umeng feedback SDK (com.feedback.UMFeedbackService), which is a remote service
 * not rebuilt here: opening it only shows that it was reached, by a log line and a toast.
 */
package com.feedback;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

public class UMFeedbackService {

	public static final String MESSAGE = "反馈服务(Umeng 替身)已打开";

	/**
	 * Umeng's method opens its feedback-writing screen; this one starts no activity.
	 */
	public static void openUmengFeedbackSDK(Activity activity) {
		Log.i("CALRERA_ICAR", "UMFeedbackService stand-in: feedback opened from "
				+ activity.getClass().getSimpleName());
		Toast.makeText(activity, MESSAGE, Toast.LENGTH_SHORT).show();
	}
}
