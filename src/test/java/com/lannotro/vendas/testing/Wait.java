/*
 * Polls a condition while draining the Robolectric main looper. Work done on background threads
 * can only post its results back when the looper runs, so the condition is rechecked between short
 * sleeps until it holds or the deadline passes.
 */
package com.lannotro.vendas.testing;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Waits for screens that work on their own threads (loaders, list filters) and post back to the main looper. */
public final class Wait {

    private Wait() {
    }

    /** Runs the main looper until {@code done} holds (at most 60 s), then once more for what was posted last. */
    public static void until(BooleanSupplier done) {
        // The deadline is 60,000 ms of wall-clock time from the call.
        long end = System.currentTimeMillis() + 60000;
        // Idle once before the first check, so a condition already met by posted work returns
        // without sleeping.
        ShadowLooper.idleMainLooper();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
        // The final idle runs anything posted in the same pass that made the condition true.
        ShadowLooper.idleMainLooper();
    }
}
