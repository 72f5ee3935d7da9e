package com.lannotro.vendas.titles;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;

import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.global.R;

import org.robolectric.shadows.ShadowDialog;

/** Test steps on the finance screens, taken as a person takes them. */
final class Screens {

    private Screens() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the screen's loader threads finish, then runs what they posted. */
    static void settle() {
        for (int i = 0; i < 20; i++) {
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /** Taps the bottom tab "Financeiro" and returns the fragment it shows. */
    static Fragment financeTab(MainActivity main) {
        TabHost tabs = main.findViewById(R.id.bottomBar);
        tabs.setCurrentTab(2);
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    static Dialog tap(View v) {
        v.performClick();
        settle();
        return ShadowDialog.getLatestDialog();
    }
}
