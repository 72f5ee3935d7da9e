/*
 * Opens the pending titles screen in week mode on a device whose week starts on Monday, choosing
 * the week by a receivable due today, and checks that the screen lists that one title rather than
 * its empty state. The extras ask for receivables (tipo R) with status AB.
 */
package com.lannotro.vendas.titles;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.FinanTitulosEfetuadosPendentesActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import app.sales.db.BillTitle;

/** The titles of a week, as the pending titles screen lists them in week mode. */
@RunWith(RobolectricTestRunner.class)
public class WeekPeriodTest {

    @Test
    @Config(qualifiers = "fr-rFR") // a device whose week starts on Monday
    public void aWeekStartingOnMondayListsTheTitleDueToday() {
        AppStart.start();
        BillTitle today = Screens.receivable(Screens.client("Padaria Sol"), 120, 0);

        Intent intent = new Intent(VMApp.instance, FinanTitulosEfetuadosPendentesActivity.class)
                .putExtra("grupo", "").putExtra("tipo", "R").putExtra("status", "AB")
                .putExtra("navmode", Calendar.WEEK_OF_YEAR).putExtra("timeinmillis", today.dueDate.date.getTime());
        FinanTitulosEfetuadosPendentesActivity screen = AppStart.open(FinanTitulosEfetuadosPendentesActivity.class, intent);
        Screens.settle();

        // llfinan_vazio hidden and a count of 1 show the title falls inside the week, whichever
        // weekday today is.
        assertEquals(View.GONE, screen.findViewById(R.id.llfinan_vazio).getVisibility());
        assertEquals("1", ((TextView) screen.findViewById(R.id.txt_nro_itens)).getText().toString());
    }
}
