package com.lannotro.vendas.finance;

import android.os.Looper;

import org.robolectric.Shadows;

import java.util.function.BooleanSupplier;

/** Lets the finance screens' worker threads and posted UI work finish. */
final class Ui {

    private Ui() {
    }

    /** Runs the main looper until {@code done} holds (the screens load on their own threads). */
    static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for the screen");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
