/*
 * Callback that receives a finished task's result, typed by T.
 */
package it.alessio.Utility;

public interface FileDownloaderCallback<T> {

	void onTaskComplete(T result);
}
