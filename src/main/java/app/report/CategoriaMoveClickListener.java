/*
 * Dialog confirmation handler that moves the activity's listed entries out of the current
 * financial category and into that category's previous sibling. It loads every financial category,
 * links parents, and finds the current one by the activity's category id. For each adapter item it
 * then writes the target id and calls the database move. After that it refreshes account balances,
 * shows a success toast and reloads the list. If either the current category or its sibling is
 * missing, it returns without changing anything.
 */
package app.report;

import android.content.DialogInterface;
import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HomeCatFinanActivity;
import com.lannotro.vendas.drawer.HomeLancCategoriasActivity;
import com.lannotro.vendas.global.R;

import app.core.period.AccountLoader;
import app.sales.db.BudgetCategory;
import app.sales.db.DatabaseHelper;
import app.sales.db.Transaction;

import java.util.List;

public class CategoriaMoveClickListener implements DialogInterface.OnClickListener {
    public final HomeLancCategoriasActivity activity;

    public CategoriaMoveClickListener(HomeLancCategoriasActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Le o banco de dados
        final DatabaseHelper db = DatabaseHelper.getInstance(activity);

        // Carrega as categorias
        final List<BudgetCategory> categorias = db.listFinancialCategories();
        // Links parents in place on the loaded list before the sibling lookup below uses that
        // list.
        HomeCatFinanActivity.linkParents(categorias);

        // Encontra a categoria atual
        BudgetCategory atual = null;
        for (BudgetCategory c : categorias) {
            // Linear search by recordId, and the first match wins.
            if (c.recordId == activity.categoriaFinanceiraId) {
                atual = c;
                break;
            }
        }

        // Nao encontrou
        if (atual == null) {
            return;
        }

        // Encontra a nova categoria
        final BudgetCategory nova = HomeCatFinanActivity.findPreviousSibling(categorias, atual);

        // Nao encontrado
        if (nova == null) {
            return;
        }

        // The adapter is walked by index, and any null item is skipped.
        for (int i = 0; i < activity.adapter.getCount(); i++) {

            final Transaction lancamento = activity.adapter.getItem(i);

            if (lancamento != null) {
                // Salva
                lancamento.sequence = nova.recordId;
                // The item's sequence now holds the sibling's id. It is passed with the current
                // category id, so the move call runs once for each non-null item.
                db.moveCategoryToSubcategory(lancamento.sequence, atual.recordId);
            }
        }

        // Atualiza os saldos
        AccountLoader.refresh();

        // Notifica ao usuario
        Toast.makeText(activity, VMApp.getResourceString(R.string.processo_finalizado_com_sucesso), Toast.LENGTH_LONG).show();

        // Recarrega a lista de categorias
        activity.loadContas();
    }
}
