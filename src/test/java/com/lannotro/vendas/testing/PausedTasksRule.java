/*
 * A JUnit rule that sends every AsyncTask to a paused executor for the length of a test, so
 * background work runs only when finish is called, after which the main looper's queue runs.
 */
package com.lannotro.vendas.testing;

import org.junit.rules.ExternalResource;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Holds back the AsyncTasks a test starts until it calls {@link #finish()}.
 * Use as {@code @Rule public final PausedTasksRule tasks = new PausedTasksRule();}.
 */
public class PausedTasksRule extends ExternalResource {

    private final PausedExecutorService background = new PausedExecutorService();

    @Override
    protected void before() {
        // This runs before each test, so tasks started during setup are held as well.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    /** Runs the AsyncTasks started so far, then what they post back to the screen. */
    public void finish() {
        background.runAll();
        // Idling the main looper after runAll delivers each task's onPostExecute and anything else
        // it posted back.
        ShadowLooper.idleMainLooper();
    }
}
