/*
 * Outcome values that onPostExecute receives when a task finishes.
 */
package cn.com.calrera.icar.task;

public enum TaskResult {    
    OK,
    FAILED,
    CANCELLED,
    NOT_FOLLOWED_ERROR,
    IO_ERROR,
    AUTH_ERROR
}
