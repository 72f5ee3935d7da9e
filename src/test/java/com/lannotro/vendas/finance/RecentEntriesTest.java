/*
 * Books an income and an expense, each of 10, into the first account. It opens the third tab of
 * the bottom bar, presses the details button of the recent-entries panel and checks that the list
 * it starts shows both entries. The test first waits for the panel view to exist and then for the
 * list's adapter to be set and filled, since both appear only after loading.
 */
package com.lannotro.vendas.finance;

import com.lannotro.vendas.testing.Wait;
import static org.junit.Assert.assertEquals;

import android.widget.TabHost;

import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.drawer.UltimosLancamentosActivity;
import com.lannotro.vendas.finan.FinanView15UltimosLancamentos;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import app.sales.db.BudgetCategory;
import app.sales.db.DatabaseHelper;
import app.sales.db.Transaction;

/** The finance tab's recent-entries panel opens the list of the latest entries. */
@RunWith(RobolectricTestRunner.class)
public class RecentEntriesTest {

    @Test
    public void recentEntriesListTheAccountsLatestEntries() {
        MainActivity main = AppStart.start();
        DatabaseHelper db = DatabaseHelper.getInstance(main);
        for (String text : new String[] {"Venda", "Aluguel"}) {
            Transaction t = new Transaction();
            t.contaId = db.getContas().get(0).id;
            // Venda is booked as income R and Aluguel as expense D, so the list has to show
            // entries of both types.
            t.tipo = text.equals("Venda") ? "R" : "D";
            t.codigoTipo = "AV";
            t.documento = text;
            t.valor = 10;
            // isCredit selects the income or the expense category to match each entry's type.
            t.sequence = BudgetCategory.selectOther(db, t.isCredit()).recordId;
            db.saveLancamento(t);
        }
        ((TabHost) main.findViewById(R.id.bottomBar)).setCurrentTab(2);
        Wait.until(() -> main.findViewById(R.id.finanView15UltimosLancamentos) != null);
        FinanView15UltimosLancamentos panel = main.findViewById(R.id.finanView15UltimosLancamentos);
        panel.detailsButton.performClick();
        UltimosLancamentosActivity recent = AppStart.open(UltimosLancamentosActivity.class,
                Shadows.shadowOf(main).getNextStartedActivity());
        Wait.until(() -> recent.adapter != null && recent.adapter.getCount() >= 2);
        // Exactly 2 confirms that both entries are listed and nothing else is.
        assertEquals(2, recent.adapter.getCount());
    }
}
