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
        for (String tipo : new String[] {"R", "D", "R"}) {
            Transaction t = new Transaction();
            t.contaId = db.getContas().get(0).id;
            t.tipo = tipo;
            t.codigoTipo = "AV";
            t.documento = tipo;
            t.valor = 10;
            t.sequence = BudgetCategory.selectOther(db, t.isCredit()).recordId;
            db.saveLancamento(t);
        }
        ((TabHost) main.findViewById(R.id.bottomBar)).setCurrentTab(2);
        Wait.until(() -> main.findViewById(R.id.ll_receitas) != null);
        main.findViewById(R.id.ll_receitas).performClick();
        HomeReceitasDespesasActivity income = AppStart.open(HomeReceitasDespesasActivity.class,
                Shadows.shadowOf(main).getNextStartedActivity());
        Wait.until(() -> income.adapter.getCount() >= 2);
        assertEquals(2, income.adapter.getCount());
    }

    @Test
    public void theScreensOwnBroadcastIsHandledWithoutBeingSentAgain() {
        MainActivity main = AppStart.start();
        ((TabHost) main.findViewById(R.id.bottomBar)).setCurrentTab(2);
        Wait.until(() -> main.findViewById(R.id.ll_receitas) != null);
        main.findViewById(R.id.ll_receitas).performClick();
        HomeReceitasDespesasActivity income = AppStart.open(HomeReceitasDespesasActivity.class,
                Shadows.shadowOf(main).getNextStartedActivity());
        String action = HomeReceitasDespesasActivity.class.getSimpleName();
        income.periodoReceiver.onReceive(income, new Intent(action));
        assertFalse(BroadcastSender.getInstance(income).isPending(action));
    }

    @Test
    public void anEntryIsReversedFromItsSheet() {
        MainActivity main = AppStart.start();
        DatabaseHelper db = DatabaseHelper.getInstance(main);
        Transaction t = new Transaction();
        t.contaId = db.getContas().get(0).id;
        t.tipo = "R";
        t.codigoTipo = "AV";
        t.documento = "Venda";
        t.valor = 10;
        t.sequence = BudgetCategory.selectOther(db, true).recordId;
        db.saveLancamento(t);
        ((TabHost) main.findViewById(R.id.bottomBar)).setCurrentTab(2);
        Wait.until(() -> main.findViewById(R.id.ll_receitas) != null);
        main.findViewById(R.id.ll_receitas).performClick();
        HomeReceitasDespesasActivity income = AppStart.open(HomeReceitasDespesasActivity.class,
                Shadows.shadowOf(main).getNextStartedActivity());
        Wait.until(() -> income.adapter.getCount() == 1);
        income.listView.performItemClick(null, 0, 0);
        Wait.until(() -> income.lancamentoSheet.getView() != null);
        income.lancamentoSheet.getView().findViewById(R.id.btn_lanc_lancar_estornar).performClick();
        Wait.until(() -> CommonUtils.getAccountBalance(db, t.contaId, false) == 0.0);
    }
}
