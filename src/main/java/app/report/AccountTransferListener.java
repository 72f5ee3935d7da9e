/*
 * Records a transfer between two accounts as a pair of entries when the transfer callback fires. A
 * copy of the incoming transaction becomes a debit (tipo "D", indicador "S") on this listener's
 * account. The original becomes a credit (tipo "R") on its own contaId. Only the debit is then
 * added to the activity's list, the list and totals are redrawn, and a toast names the credit's
 * account.
 */
package app.report;

import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.drawer.HomeContasLancActivity;
import com.lannotro.vendas.global.R;

import app.listener.TransferCallback;
import app.sales.db.BudgetCategory;
import app.sales.db.DatabaseHelper;
import app.sales.db.Transaction;

import java.util.Map;

public class AccountTransferListener implements TransferCallback {
    public final HomeContasLancActivity activity;
    public final Conta account;
    public final DatabaseHelper database;

    public AccountTransferListener(HomeContasLancActivity activity, Conta target, DatabaseHelper db) {
        this.activity = activity;
        this.account = target;
        this.database = db;
    }

    @Override
    public void onSave(Transaction tx) {
        // Copying first lets the debit take its own account, type and indicator without touching
        // tx, which is still needed afterwards for the credit entry.
        Transaction debit = tx.copy();
        debit.localId = 0L;
        debit.contaId = this.account.id;
        Map<Long, BudgetCategory> categories = Transaction.categoriesById;
        debit.tipo = "D";
        DatabaseHelper db = DatabaseHelper.getInstance(this.activity.getApplicationContext());
        debit.indicador = "S";
        db.saveLancamento(debit);
        tx.localId = 0L;
        tx.tipo = "R";
        db.saveLancamento(tx);
        Conta target = this.database.getConta(tx.contaId);
        this.activity.lancamentosAdapter.addLancamento(debit);
        this.activity.lancamentosList.invalidateViews();
        this.activity.updateTotais();
        Toast.makeText(this.activity, VMApp.getResString(R.string.pronto_transferido_para) + target.nome, Toast.LENGTH_LONG).show();
    }
}
