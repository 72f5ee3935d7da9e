/*
 * Base class for work handed to TaskRunner.Worker, which calls onPreExecute and onPostExecute on
 * the main thread around doInBackground on a pool thread. Each default hook delegates to its
 * alternate name, so a subclass may override either one. The flags are volatile because the work
 * thread reads them while the main thread writes them.
 */
package tasks;

/**
 * Work run by {@link TaskRunner.Worker}. A task overrides doInBackground (or runInBackground) for
 * the work, and onPostExecute (or onResult) and onProgressUpdate (or onProgress) for the main
 * thread; a cancel button sets {@link #cancelled} or {@link #done}, which the work polls.
 */
public abstract class BackgroundTask {
	/**
	 * Set here only by cancel; nothing here stops the work, which must poll the flag.
	 */
	public volatile boolean cancelled = false;
	/**
	 * Set by cancel, and by the worker just before onPostExecute.
	 */
	public volatile boolean done = false;
	TaskRunner.Worker runner;

	/** Runs on a background thread; by default the work is in runInBackground. */
	public Object doInBackground() {
		return runInBackground();
	}

	/** The work, for tasks written with this name; a task overrides this or doInBackground. */
	public Object runInBackground() {
		// Throws when neither method is overridden; the worker catches the exception and delivers
		// a null result.
		throw new UnsupportedOperationException(getClass().getName() + " has no background work");
	}

	/** Main thread, before the work starts. */
	public void onPreExecute() {
	}

	/** Main thread, with the work's result. */
	public void onPostExecute(Object result) {
		onResult(result);
	}

	public void onResult(Object result) {
	}

	/** Main thread, with a value published by the work. */
	public void onProgressUpdate(Object progress) {
		onProgress(progress);
	}

	public void onProgress(Object progress) {
	}

	/** Called from the work to hand a progress value to the main thread. */
	public void publishProgress(final Object progress) {
		// Posts rather than calls directly, so onProgressUpdate always runs later on the main
		// thread, even when publishProgress is called from that thread.
		TaskRunner.MAIN.post(new Runnable() {
			@Override
			public void run() {
				onProgressUpdate(progress);
			}
		});
	}

	public void cancel() {
		cancelled = true;
		done = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
