/*
 * Runs each task in three hops: a main-thread post for onPreExecute, a pool thread for
 * doInBackground, then a main-thread post that marks the task done and delivers the result.
 * Because the first step is posted, execute returns before onPreExecute runs.
 */
package tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs {@link BackgroundTask}s: the work on a background thread, the start, progress and result
 * callbacks on the main thread.
 */
public final class TaskRunner {
	/**
	 * A cached pool creates threads as needed, so tasks run in parallel with no queue limit.
	 */
	static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	static final Handler MAIN = new Handler(Looper.getMainLooper());

	private TaskRunner() {
	}

	public static class Worker {

		public void execute(final BackgroundTask task) {
			task.runner = this;
			MAIN.post(new Runnable() {
				@Override
				public void run() {
					task.onPreExecute();
					EXECUTOR.execute(new Runnable() {
						@Override
						public void run() {
							Object result;
							try {
								result = task.doInBackground();
							} catch (Exception e) {
								e.printStackTrace();
								result = null;
							}
							final Object done = result;
							MAIN.post(new Runnable() {
								@Override
								public void run() {
									// done is set before the callback, so onPostExecute already
									// sees it as true.
									task.done = true;
									task.onPostExecute(done);
								}
							});
						}
					});
				}
			});
		}
	}
}
