/*
 * Drives the drawer's digital-code entry twice: once with a code refused before any server call,
 * and once with one the server refuses. It then checks the licence type afterwards. enterCode does
 * the whole round trip: it finds the entry by its label, opens its dialog, types the code and
 * confirms. It then flushes the main looper and the paused background tasks so the reply dialog is
 * the latest one.
 */
package com.lannotro.vendas.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;
import com.lannotro.vendas.testing.PausedTasksRule;
import com.lannotro.vendas.testing.StandInServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.drawer.menu.MenuGroup;
import app.drawer.menu.ShortcutItem;
import app.sales.db.AppConfig;

/**
 * The drawer's "código digital": a malformed code is refused on the spot; a well-formed one goes to the
 * licence server, whose stand-in refuses it, and the trial licence stays as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class DigitalCodeTest {

    @Rule
    public final StandInServerRule server = new StandInServerRule();

    @Rule
    public final PausedTasksRule tasks = new PausedTasksRule();

    /**
     * Scans every drawer group; if two entries share the label, the last one found is used.
     */
    private String enterCode(MainActivity main, String code) {
        ShortcutItem entry = null;
        for (MenuGroup g : main.drawerPresenter.sections)
            for (ShortcutItem i : g.children)
                if (i.label.equals(main.getString(R.string.codigo_digital))) entry = i;
        assertNotNull(entry);
        entry.clickListener.onClick(new View(main));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.txt_input_codigo_digital_app)).setText(code);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Runs the tasks the rule held back, so any reply they produce is shown before the latest
        // dialog is read.
        tasks.finish();
        AlertDialog message = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a missing message into "null", so a dialog without text fails the
        // equality check instead of throwing.
        return String.valueOf(org.robolectric.Shadows.shadowOf(message).getMessage());
    }

    @Test
    public void malformedCodeIsRefusedAndAWellFormedOneIsRefusedByTheLicenceServer() {
        MainActivity main = AppStart.start();
        // Read before any code is entered, so the last assertion can prove that neither attempt
        // changed the licence.
        String licence = AppConfig.current().licenseType;
        assertEquals(main.getString(R.string.codigo_digital_invalido), enterCode(main, "1234"));
        assertEquals(main.getString(R.string.nao_foi_possivel_ativar_codigo_digital), enterCode(main, "A2B0C2D0EFGH"));
        assertEquals(licence, AppConfig.current().licenseType);
    }
}
