package com.lannotro.vendas.finance;

import com.lannotro.vendas.testing.Wait;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.sales.db.BudgetCategory;
import app.sales.db.DatabaseHelper;
import app.sales.db.Transaction;
import app.util.AppUtils;

/** The finance tab's dashboard shows the month's income and expenses and each account's balance. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private static Transaction entry(DatabaseHelper db, long contaId, String tipo, String text, double value) {
        Transaction t = new Transaction();
        t.contaId = contaId;
        t.tipo = tipo;
        t.codigoTipo = "AV";
        t.documento = text;
        t.valor = value;
        t.sequence = BudgetCategory.selectOther(db, t.isCredit()).recordId;
        db.saveLancamento(t);
        return t;
    }

    @Test
    public void financeTabShowsTheMonthsIncomeExpensesAndAccountBalances() {
        MainActivity main = AppStart.start();
        DatabaseHelper db = DatabaseHelper.getInstance(main);
        long caixa = db.getContas().get(0).id;
        Conta banco = new Conta();
        banco.nome = "Banco";
        db.saveConta(banco);
        entry(db, caixa, "R", "Venda", 150);
        Transaction rent = entry(db, caixa, "D", "Aluguel", 40);
        // a transfer as the ledger writes it: out of Caixa, into Banco
        Transaction out = entry(db, caixa, "D", "Depósito", 30);
        out.indicador = "S";
        db.saveLancamento(out);
        entry(db, banco.id, "R", "Depósito", 30);
        db.createReversal(rent);

        ((TabHost) main.findViewById(R.id.bottomBar)).setCurrentTab(2);
        Wait.until(() -> accounts(main).getCount() == 2
                && shown(main, R.id.txt_vlr_receitas).equals(AppUtils.formatCurrency(220.0)));
        assertEquals(AppUtils.formatCurrency(-70.0), shown(main, R.id.txt_vlr_despesas));
        assertEquals(AppUtils.formatCurrency(120.0), balanceShown(accounts(main), 0));
        assertEquals(AppUtils.formatCurrency(30.0), balanceShown(accounts(main), 1));
    }

    private static ListView accounts(MainActivity main) {
        return main.findViewById(R.id.finanView5Contas).findViewById(R.id.lvContas);
    }

    private static String shown(MainActivity main, int id) {
        return ((TextView) main.findViewById(R.id.finanView1ReceitaDesdespesaCartao).findViewById(id)).getText().toString();
    }

    private static String balanceShown(ListView accounts, int row) {
        TextView saldo = accounts.getAdapter().getView(row, null, accounts).findViewById(R.id.txt_saldo);
        return saldo.getText().toString();
    }
}
