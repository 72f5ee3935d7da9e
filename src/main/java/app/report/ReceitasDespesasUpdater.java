/*
 * Refreshes an income-or-expense screen for one period. run() chooses the account ids and adds
 * posted entry totals to open title balances for the activity's tipo. It then loads the pending
 * entries, redraws the chart and attaches Conta objects from the activity's cache. The adapter and
 * title changes are posted through runOnUiThread.
 */
package app.report;

import android.app.Activity;

import app.sales.db.DatabaseHelper;
import app.sales.db.Transaction;
import app.util.AnimationHelper;
import app.util.AppDate;
import app.util.AppUtils;
import app.util.FinanceQueries;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.drawer.HomeReceitasDespesasActivity;
import com.lannotro.vendas.finan.FinanView6VendasMesGrafico;
import com.lannotro.vendas.global.R;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReceitasDespesasUpdater implements Runnable {

	public final AppDate startDate;
	public final AppDate endDate;
	public final HomeReceitasDespesasActivity activity;
	public final Activity activity1;
	
	public ReceitasDespesasUpdater(HomeReceitasDespesasActivity activity,
			AppDate startDate, AppDate endDate, Activity activity1) {
		this.activity = activity;
		this.startDate = startDate;
		this.endDate = endDate;
		this.activity1 = activity1;
	}
	
	@Override
	public void run() {
		try {
			// With an empty search query, every id in activity.contas is used; otherwise only the
			// ids from getAccountIds() are used.
			List<Long> list = activity.query.isEmpty() ? activity.contas.allIds() : activity.contas.getAccountIds();
			final DatabaseHelper db = DatabaseHelper.getInstance(activity.getApplicationContext());
			double total = FinanceQueries.sumLancamentosFiltered(db, list, activity.tipo, startDate, endDate, false, false);
			double totalT = FinanceQueries.getTituloSaldoTotal(db, activity.contas.getAccountIds(), list, activity.tipo,
					startDate, endDate);
			// BigDecimal.valueOf adds the decimal forms of the doubles; for example, 0.1 plus 0.2
			// gives 0.3 rather than 0.30000000000000004.
			final double total2 = BigDecimal.valueOf(total).add(BigDecimal.valueOf(totalT)).doubleValue();
			final List<Transaction> items = FinanceQueries.listPendingLancamentos(db,
					activity.contas.getAccountIds(), list, activity.tipo, activity.query, startDate, endDate);
			FinanView6VendasMesGrafico.setupGrapthRecentasDespesassPeriodo(activity.chart, activity.periodo,
					activity1, items, activity.tipo, null);
			// contasById is filled lazily, so each account is fetched at most once for the
			// activity. An item whose contaId is missing from the cache gets a null account.
			for (long id : list) {
				if (!activity.contasById.containsKey(id)) {
					activity.contasById.put(id, Conta.getContaPorId(id));
				}
			}
			final Map<Long, Conta> contasMap = new HashMap<Long, Conta>();
			for (Transaction item : items) {
				item.account = activity.contasById.get(item.contaId);
			}
			// The adapter and the title must be changed on the UI thread. items and total2 are
			// final so the inner Runnable can read them.
			activity.runOnUiThread(new Runnable() {
			    public void run() {
					activity.adapter.clear();
					activity.adapter.addAll(items);
					activity.adapter.notifyDataSetInvalidated();
					// For example, tipo R gives the receitas string and any other tipo gives the
					// despesas string. The group and the formatted total follow it.
					activity.setTitle(String.format("%s %s %s", 
							activity.getString(activity.tipo.equals("R") ? R.string.receitas : R.string.despesas),
							activity.contas.grupo,
							AppUtils.formatDecimal(total2)));
					AnimationHelper.fadeIn(activity1, activity.monthText);
			    }
			});
		} catch (Exception ex) {
			// A failure before runOnUiThread leaves the adapter and the title as they were, and
			// the error is only printed.
			ex.printStackTrace();
		}
	}

}
