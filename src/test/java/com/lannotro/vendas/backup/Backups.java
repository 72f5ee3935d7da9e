/*
 * Shared helpers for the backup tests: one submits the newest confirm dialog, and a security
 * manager turns System.exit into an ExitCalled exception the tests catch.
 */
package com.lannotro.vendas.backup;

import android.app.Dialog;
import android.widget.CheckBox;

import com.lannotro.vendas.global.R;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.security.Permission;

/** Steps the backup and restore tests share. */
final class Backups {

    private Backups() {
    }

    /** Ticks the open ConfirmCheckDialog's box when asked and presses its submit button. */
    static void submitLatestDialog(boolean tick) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (tick) ((CheckBox) dialog.findViewById(R.id.checkConfirm)).setChecked(true);
        dialog.findViewById(R.id.confirmSubmitButton).performClick();
        // Idling afterwards runs whatever the submit posted to the main looper before the caller
        // continues.
        ShadowLooper.idleMainLooper();
    }

    static final class ExitCalled extends SecurityException {
    }

    /** Turns System.exit into an exception, so the test sees the process end instead of dying. */
    static final class NoExit extends SecurityManager {
        /**
         * Every other permission check passes, so installing NoExit blocks nothing but exit.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            throw new ExitCalled();
        }
    }
}
