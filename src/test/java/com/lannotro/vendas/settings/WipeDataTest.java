/*
 * Checks that wiping only the agenda group, through the drawer's wipe screen and its confirmation
 * dialog, empties the agenda tables and leaves the operations table untouched. An event is saved
 * first so that the agenda tables are non-empty. The row count of operacoes is recorded before the
 * wipe, then the checkbox, submit button and confirmation are driven in order. Finishing the
 * paused tasks runs the wipe before the counts are read again through the same database handle.
 */
package com.lannotro.vendas.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.lannotro.vendas.ZerarDadosActivity;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;
import com.lannotro.vendas.testing.PausedTasksRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.sales.db.DatabaseHelper;
import app.sales.ui.EventStore;
import app.sales.ui.OrderState;

/** Wipe data (drawer "excluir dados"): the chosen table group is emptied, the others stay. */
@RunWith(RobolectricTestRunner.class)
public class WipeDataTest {

    @Rule
    public final PausedTasksRule tasks = new PausedTasksRule();

    /**
     * Returns the row count of a table. count(*) always yields one row, so moveToFirst cannot fail
     * on an empty table. The table name is concatenated into the SQL and comes only from this
     * class's literals.
     */
    private static long count(SQLiteDatabase db, String table) {
        try (Cursor c = db.rawQuery("select count(*) from " + table, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    @Test
    public void wipingTheAgendaEmptiesItsTablesOnly() {
        MainActivity main = AppStart.start();
        OrderState event = new OrderState();
        event.description = "Retorno";
        // Saving one event is what makes eventos, and, as the next checks show, tipos_eventos,
        // hold rows before the wipe.
        new EventStore(main).saveEvent(event);
        SQLiteDatabase db = DatabaseHelper.getInstance(main).getReadableDatabase();
        assertTrue(count(db, "eventos") > 0);
        assertTrue(count(db, "tipos_eventos") > 0);
        // Captured so the final check can prove that the operations table was neither emptied nor
        // changed by the agenda wipe.
        long operations = count(db, "operacoes");
        assertTrue(operations > 0);

        Intent intent = AppStart.tapDrawerEntry(main, ZerarDadosActivity.class.getSimpleName());
        ZerarDadosActivity screen = AppStart.open(ZerarDadosActivity.class, intent);
        screen.chkZerarAgendaBox.setChecked(true);
        // The submit button is found as the last child of the container holding the wipe
        // checkboxes. Reordering that layout would make this click hit another view.
        ViewGroup form = (ViewGroup) screen.chkZerarLancBox.getParent();
        ((Button) form.getChildAt(form.getChildCount() - 1)).performClick();
        // Submitting opens a confirmation dialog. Its own checkbox must be ticked before its
        // submit button is clicked, which is the order used below.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) confirm.findViewById(R.id.checkConfirm)).setChecked(true);
        ((Button) confirm.findViewById(R.id.confirmSubmitButton)).performClick();
        // The wipe runs on a paused background task, so the counts are read only after it has been
        // run.
        tasks.finish();

        // The four agenda tables must all be empty. The table name is passed as the assertion
        // message so a failure names the table.
        for (String t : new String[]{"eventos", "tipos_eventos", "motivo_eventos", "status_eventos"}) {
            assertEquals(t, 0, count(db, t));
        }
        // The operations table keeps exactly the count it had before, showing that only the chosen
        // group was wiped.
        assertEquals(operations, count(db, "operacoes"));
    }
}
