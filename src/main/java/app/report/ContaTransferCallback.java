/*
 * Records a transfer into conta as two saved entries: a copy of the received entry attached to
 * conta with tipo D and indicador S, and the received entry itself with tipo R. Both get localId 0
 * before saving. Only the copy is added to the activity's list, which is then redrawn and
 * reloaded, and a toast names the account of the original entry.
 */
package app.report;

import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.drawer.HomeCartoesDespesasActivity;
import com.lannotro.vendas.global.R;

import java.util.Map;

import app.listener.TransferCallback;
import app.sales.db.DatabaseHelper;
import app.sales.db.Transaction;

public class ContaTransferCallback implements TransferCallback {
    public final HomeCartoesDespesasActivity activity;
    public final Conta conta;
    public final DatabaseHelper database;

    public ContaTransferCallback(HomeCartoesDespesasActivity receiver, Conta conta, DatabaseHelper db) {
        this.activity = receiver;
        this.conta = conta;
        this.database = db;
    }

    @Override
    public void onSave(Transaction s) {
        HomeCartoesDespesasActivity activity = this.activity;
        // Copied before s is modified below, so the copy carries all of s's original fields except
        // those overwritten here.
        Transaction lancamento = s.copy();
        lancamento.localId = 0;
        lancamento.contaId = conta.id;
        Map<Long, ?> cache = Transaction.categoriesById;
        lancamento.tipo = "D";

        DatabaseHelper db = DatabaseHelper.getInstance(activity.getApplicationContext());
        lancamento.indicador = "S";
        db.saveLancamento(lancamento);
        s.localId = 0;
        s.tipo = "R";
        db.saveLancamento(s);

        // Looked up after both saves from s.contaId, which this method leaves unchanged.
        final Conta origem = database.getConta(s.contaId);

        activity.adapter.addLancamento(lancamento);
        activity.listView.invalidateViews();
        activity.refreshLancamentos();

        Toast.makeText(activity,
                VMApp.resString(R.string.pronto_transferido_para)
                        + origem.nome, Toast.LENGTH_LONG).show();
    }
}
