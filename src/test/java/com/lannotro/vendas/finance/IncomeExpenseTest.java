/*
 * Drives the income screen that the finance tab's tile opens. Entries are saved straight through
 * DatabaseHelper with the entry helper, and openIncome switches tabs, clicks the tile and builds
 * the started activity. The tests then read that activity's adapter, period receiver and entry
 * sheet directly. Each test starts the app afresh.
 */
package com.lannotro.vendas.finance;

import com.lannotro.vendas.testing.Wait;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TabHost;

import com.lannotro.vendas.drawer.HomeReceitasDespesasActivity;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import app.common.CommonUtils;
import app.core.period.BroadcastSender;
import app.sales.db.BudgetCategory;
import app.sales.db.DatabaseHelper;
import app.sales.db.Transaction;

/** The finance tab's income tile opens the month's income entries, without the expenses. */
@RunWith(RobolectricTestRunner.class)
public class IncomeExpenseTest {

    @Test
    public void incomeTileListsOnlyTheMonthsIncome() {
        MainActivity main = AppStart.start();
        DatabaseHelper db = DatabaseHelper.getInstance(main);
        // Three entries are saved, two of type "R" and one of type "D". The assertion below
        // expects exactly the two "R" ones, so the "D" entry must be left out.
        for (String tipo : new String[] {"R", "D", "R"}) entry(db, tipo);
        HomeReceitasDespesasActivity income = openIncome(main);
        // The wait accepts at least 2 rows and the assertion then demands exactly 2, so a third
        // row fails the test instead of being hidden by an early wait.
        Wait.until(() -> income.adapter.getCount() >= 2);
        assertEquals(2, income.adapter.getCount());
    }

    @Test
    public void theScreensOwnBroadcastIsHandledWithoutBeingSentAgain() {
        HomeReceitasDespesasActivity income = openIncome(AppStart.start());
        String action = HomeReceitasDespesasActivity.class.getSimpleName();
        // The intent's action is the screen's own simple class name. After the receiver handles
        // it, the sender must hold no pending broadcast under that action.
        income.periodoReceiver.onReceive(income, new Intent(action));
        assertFalse(BroadcastSender.getInstance(income).isPending(action));
    }

    @Test
    public void anEntryIsReversedFromItsSheet() {
        MainActivity main = AppStart.start();
        DatabaseHelper db = DatabaseHelper.getInstance(main);
        Transaction t = entry(db, "R");
        HomeReceitasDespesasActivity income = openIncome(main);
        Wait.until(() -> income.adapter.getCount() == 1);
        // Position 0 is the single entry saved above, and clicking it opens that entry's sheet.
        income.listView.performItemClick(null, 0, 0);
        Wait.until(() -> income.lancamentoSheet.getView() != null);
        income.lancamentoSheet.getView().findViewById(R.id.btn_lanc_lancar_estornar).performClick();
        // The test ends only once the account's balance reads exactly 0.0 after the reversal
        // button is pressed.
        Wait.until(() -> CommonUtils.getAccountBalance(db, t.contaId, false) == 0.0);
    }

    /** Saves a loose ("AV") entry of 10 of the given type in the first account. */
    private static Transaction entry(DatabaseHelper db, String tipo) {
        Transaction t = new Transaction();
        // get(0) requires at least one account to exist.
        t.contaId = db.getContas().get(0).id;
        t.tipo = tipo;
        t.codigoTipo = "AV";
        t.documento = tipo;
        t.valor = 10;
        // isCredit() decides which "other" category selectOther returns, so "R" and "D" entries
        // can land in different categories.
        t.sequence = BudgetCategory.selectOther(db, t.isCredit()).recordId;
        db.saveLancamento(t);
        return t;
    }

    /** Opens the month's income through the finance tab's income tile. */
    private static HomeReceitasDespesasActivity openIncome(MainActivity main) {
        ((TabHost) main.findViewById(R.id.bottomBar)).setCurrentTab(2);
        // The tile exists only after the tab switch, so it is awaited before the click.
        Wait.until(() -> main.findViewById(R.id.ll_receitas) != null);
        main.findViewById(R.id.ll_receitas).performClick();
        // The click starts an activity through an intent, which the shadow hands back so that
        // AppStart.open can build the screen.
        return AppStart.open(HomeReceitasDespesasActivity.class, Shadows.shadowOf(main).getNextStartedActivity());
    }
}
