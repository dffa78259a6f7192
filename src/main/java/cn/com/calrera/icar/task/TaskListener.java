/*
 * Callbacks for a BaseTask's lifecycle: before it runs, on progress, on cancellation, and on
 * completion with a TaskResult.
 */
package cn.com.calrera.icar.task;

public interface TaskListener {
    public String getName();

    public void onPreExecute(BaseTask task);

    public void onProgressUpdate(BaseTask task, Object param);

    public void onCancelled(BaseTask task);

    public void onPostExecute(BaseTask task, TaskResult result);
}
