package cn.com.calrera.icar.gui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TaskExecutor {

	/**
	 * Shows a progress dialog with the string msgId and runs the task on a thread of its own; then,
	 * on the UI thread, dismisses the dialog and runs onCompletion.
	 */
	public static void execute(Context context, int msgId, final Runnable task,
			final Runnable onCompletion) {
		final ProgressDialog dialog = ProgressDialog.show(context, null,
				context.getString(msgId), true, false);
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				try {
					task.run();
				} finally {
					handler.post(new Runnable() {
						public void run() {
							dialog.dismiss();
							onCompletion.run();
						}
					});
				}
			}
		}).start();
	}
}
