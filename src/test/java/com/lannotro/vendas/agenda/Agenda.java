/*
 * Shared helper for the agenda tests: addEvent follows the user path from the drawer entry to the
 * event dialog and confirms it. It writes values straight into the dialog's fields instead of
 * going through the date and time pickers, so they reach the dialog exactly as given.
 */
package com.lannotro.vendas.agenda;

import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import com.lannotro.vendas.dlg.DateDisplayPicker;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

import app.dialogs.EventDialogs;

/** Steps of the agenda tests. */
final class Agenda {

    private Agenda() {
    }

    /** The drawer's "agendamento": the event dialog filled with a description, day and hours, then OK. */
    static void addEvent(MainActivity main, String description, Calendar day, String from, String to) {
        // The drawer entry is found by the dialog class's simple name.
        AppStart.tapDrawerEntry(main, EventDialogs.class.getSimpleName());
        // Lets the posted work that opens the dialog run before the test looks for the dialog.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        ((EditText) dialog.findViewById(R.id.edtDescEv)).setText(description);
        ((DateDisplayPicker) dialog.findViewById(R.id.edtDtEv)).selectedDate = day.getTime();
        ((Button) dialog.findViewById(R.id.btnHoraIniEv)).setText(from);
        ((Button) dialog.findViewById(R.id.btnHoraFimEv)).setText(to);
        // Presses OK; the idle after it lets the save, and anything the save posts, finish before
        // the caller checks results.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
