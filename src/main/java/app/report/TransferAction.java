package app.report;

import android.widget.Toast;

import app.core.period.AccountLoader;
import app.listener.TransferCallback;
import app.sales.db.BudgetCategory;
import app.sales.db.DatabaseHelper;
import app.sales.db.Transaction;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.drawer.HomeContasLancActivity2;
import com.lannotro.vendas.global.R;

import java.util.Map;

/**
 * Splits one saved entry into a transfer pair. A copy becomes the withdrawal ("D") from this
 * account. The original becomes the deposit ("R") into the account given by its contaId. Both are
 * passed together to swapLancamentos, and then the account data and the list are refreshed and a
 * toast names the destination.
 */
public class TransferAction implements TransferCallback {
    public final HomeContasLancActivity2 activity;
    public final Conta conta;
    public final DatabaseHelper database;

    public TransferAction(HomeContasLancActivity2 activity, Conta conta, DatabaseHelper database) {
        this.activity = activity;
        this.conta = conta;
        this.database = database;
    }

    @Override
    public void onSave(Transaction lanc) {
        // The destination is read from lanc.contaId, and that id stays on lanc, so the deposit
        // lands in that account.
        Conta contaDest = database.getConta(lanc.contaId);
        // The copy is taken before lanc is changed, so the withdrawal starts from the entry's
        // original values.
        Transaction withdrawal = lanc.copy();
        withdrawal.localId = 0L;
        withdrawal.contaId = conta.id;
        Map<Long, BudgetCategory> categorias = Transaction.categoriesById;
        withdrawal.tipo = "D";
        // An empty document field receives the withdrawal label, while a non-empty one is kept.
        if (withdrawal.documento.equals("")) {
            withdrawal.documento = VMApp.getResourceString(R.string.saque);
        }
        withdrawal.referencia = String.format(VMApp.getResourceString(R.string.transf_para_s_s), contaDest.nome.toUpperCase(), contaDest.motivacao);
        // The type code is "SNO" when the destination is a goal account and "TRANSF" otherwise.
        // The deposit reuses the same code below.
        withdrawal.codigoTipo = contaDest.isObjetivo() ? "SNO" : "TRANSF";
        withdrawal.indicador = "S";

        // The original entry becomes the matching deposit
        lanc.localId = 0L;
        lanc.tipo = "R";
        lanc.codigoTipo = withdrawal.codigoTipo;
        // The deposit's category comes from selectOther, which is chosen by whether the entry is a
        // credit.
        lanc.category = BudgetCategory.selectOther(database, lanc.isCredit());
        lanc.documento = VMApp.getResourceString(R.string.deposito);
        lanc.referencia = String.format(VMApp.getResourceString(R.string.transf_de_s_s), conta.nome.toUpperCase(), conta.motivacao);
        database.swapLancamentos(withdrawal, lanc);
        AccountLoader.refresh();
        activity.restartLoader();
        Toast.makeText(activity, VMApp.getResourceString(R.string.pronto_transferido_para) + contaDest.nome, Toast.LENGTH_LONG).show();
    }
}
