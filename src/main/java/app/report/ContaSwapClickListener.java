/*
 * Opens a transfer dialog from the current account to another one: it loads the accounts of the
 * loader's group, drops the current account from the list and offers the rest as targets, with a
 * TransferAction saving the result. With fewer than two accounts a long toast is shown instead.
 * The floating menu is closed in both cases.
 */
package app.report;

import android.view.View;
import android.widget.Toast;

import app.sales.db.BudgetCategory;
import app.sales.db.DatabaseHelper;
import app.sales.db.Transaction;
import app.dialogs.ContaLancamentoDialog;
import app.core.period.AccountLoader;

import com.github.clans.fab.FloatingActionMenu;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.drawer.HomeContasLancActivity2;
import com.lannotro.vendas.global.R;

import java.util.ArrayList;
import java.util.Map;

public class ContaSwapClickListener implements View.OnClickListener {
    public final HomeContasLancActivity2 activity;
    public final FloatingActionMenu menu;

    public ContaSwapClickListener(HomeContasLancActivity2 activity, FloatingActionMenu menu) {
        this.activity = activity;
        this.menu = menu;
    }

    @Override
    public void onClick(View view) {
        Conta selectedConta = activity.currentConta;
        DatabaseHelper db = DatabaseHelper.getInstance(activity.getApplicationContext());
        ArrayList<Conta> contas = (ArrayList<Conta>) AccountLoader.loadAccounts(activity.accountLoader.grupo, 5);
        if (contas.size() > 1) {
            int i = -1;
            // Matches by id rather than by reference, so a Conta loaded separately from
            // currentConta still counts as the same account.
            for (int j = 0; j < contas.size(); j++) {
                Conta conta = contas.get(j);
                if (selectedConta.id == conta.id) {
                    i = j;
                    break;
                }
            }
            contas.remove(i);
            Transaction lancAccount = new Transaction();
            Map<Long, BudgetCategory> categories = Transaction.categoriesById;
            lancAccount.tipo = "D";
            ContaLancamentoDialog dialog = new ContaLancamentoDialog(activity, lancAccount, null);
            dialog.usingContaList = true;
            dialog.contaSelectView.setVisibility(View.VISIBLE);
            dialog.contas = contas;
            // TransferAction gets the source account and the database, while the dialog offers the
            // target list, which no longer holds the source.
            dialog.onSaveListener = new TransferAction(activity, selectedConta, db);
            dialog.show();
        } else {
            Toast.makeText(activity, VMApp.getResString(R.string.deve_existir_no_minimo_duas_contas_cadastradas_para_ser_possivel_realizar_a_operacao_processo_cancelado), Toast.LENGTH_LONG).show();
        }
        menu.close(true);
    }
}
