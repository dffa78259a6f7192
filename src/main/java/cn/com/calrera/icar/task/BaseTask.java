package cn.com.calrera.icar.task;

import android.os.AsyncTask;

/**
 * A background task whose subclasses do their work in _doInBackground; each stage is reported to
 * the listener, if one is set, on the UI thread.
 */
public abstract class BaseTask extends AsyncTask<Void, Object, TaskResult> {

	private TaskListener mListener;

	public void setListener(TaskListener listener) {
		mListener = listener;
	}

	protected abstract TaskResult _doInBackground(Void... params);

	@Override
	protected TaskResult doInBackground(Void... params) {
		return _doInBackground(params);
	}

	@Override
	protected void onPreExecute() {
		if (mListener != null)
			mListener.onPreExecute(this);
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		if (mListener != null)
			mListener.onProgressUpdate(this, values.length > 0 ? values[0] : null);
	}

	@Override
	protected void onCancelled() {
		if (mListener != null)
			mListener.onCancelled(this);
	}

	@Override
	protected void onPostExecute(TaskResult result) {
		if (mListener != null)
			mListener.onPostExecute(this, result);
	}
}
