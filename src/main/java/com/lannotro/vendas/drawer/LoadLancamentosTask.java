/*
 * Loads the debit ("D") entries for HomeLancSubCategoriasActivity on the thread started by
 * reloadItems. It reads the activity's category ids, category id, search text and period dates,
 * then attaches each entry's account and category and sums the amounts. Finally it posts the chart
 * setup and an UpdateViewsTask to the UI thread. The activity's public fields are read here, off
 * the UI thread.
 */
package com.lannotro.vendas.drawer;

import android.app.Activity;

import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.finan.FinanView6VendasMesGrafico;

import app.sales.db.BudgetCategory;
import app.sales.db.DatabaseHelper;
import app.sales.db.Transaction;
import app.util.FinanceQueries;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LoadLancamentosTask implements Runnable {

	public final HomeLancSubCategoriasActivity outerActivity;
	public final Activity callerActivity;

	public LoadLancamentosTask(HomeLancSubCategoriasActivity activity, Activity caller) {
		this.outerActivity = activity;
		this.callerActivity = caller;
	}
	
	@Override
	public void run() {
		try {
			final DatabaseHelper localDB = DatabaseHelper.getInstance(this.outerActivity.getApplicationContext());
			List<Transaction> lancamentos = FinanceQueries.listLancamentosByCatFin(
                    localDB,
					this.outerActivity.categoryIds,
					this.outerActivity.categoryId,
					this.outerActivity.searchQuery,
                    "D",
					this.outerActivity.periodo.getStartDate(),
					this.outerActivity.periodo.getEndDate()
			);			
			// Maps account id to account. The containsKey check makes repeated ids cost one
			// lookup; for example, ids 3, 3, 7 trigger two getContaPorId calls.
			Map<Long, Conta> contas = new LinkedHashMap<>();
			for (Long codigoConta : this.outerActivity.categoryIds) {
				if (contas.containsKey(codigoConta)) continue;
				contas.put(codigoConta, Conta.getContaPorId(codigoConta));
			}				
			// Caches categories by sequence, so each distinct category is read once per load.
			// Because the check uses containsKey, a null result is cached too.
			Map<Long, BudgetCategory> categorias = new HashMap<>();
			BigDecimal total = BigDecimal.ZERO;
			for (Transaction item : lancamentos) {
				// An entry whose contaId is not among categoryIds gets a null account.
				item.account = contas.get(item.contaId);
				if (!categorias.containsKey(item.sequence)) {
					categorias.put(item.sequence, localDB.getFinancialCategory(item.sequence));
				}
				item.category = categorias.get(item.sequence);
				// The sum is kept in BigDecimal and converted to double once, at the end.
				total = total.add(BigDecimal.valueOf(item.getAmount()));
			}
			final double vlrTotal = total.doubleValue();
			// The chart is a view, so it is set up on the UI thread, ahead of the list update.
			this.outerActivity.runOnUiThread(() -> FinanView6VendasMesGrafico.setupGrapthRecentasDespesassPeriodo(
					this.outerActivity.chart,
					this.outerActivity.periodo, this.callerActivity,
					lancamentos, "D",
					null
			));
			// Both runnables are posted to the same UI thread queue, so the views update after the
			// chart setup.
			this.outerActivity.runOnUiThread(new UpdateViewsTask(this, lancamentos, vlrTotal));
		} catch (Exception ex) {
			ex.printStackTrace();
		}    	
	}
}
