/*
 * Turns a balance adjustment into a saved transaction for one account and passes that transaction
 * to the listener, if one was given.
 */
package app.report;

import android.app.Activity;

import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.drawer.HomeCartoesDespesasActivity;
import com.lannotro.vendas.global.R;

import app.listener.AdjustmentCallback;
import app.listener.DreamCallback;
import app.sales.db.BudgetCategory;
import app.sales.db.DatabaseHelper;
import app.sales.db.Transaction;
import app.util.AppDate;

import java.math.BigDecimal;
import java.util.Map;

public class BalanceAdjustmentCallback implements AdjustmentCallback {
	final public Activity activity;
	final public Conta account;
	final public DreamCallback listener;

	public BalanceAdjustmentCallback(HomeCartoesDespesasActivity activity, Activity getActivity, Conta conta, DreamCallback l) {
		super();
		this.activity = getActivity;
		this.account = conta;
		this.listener = l;
	}

	/**
	 * Computes saldo plus ajuste plus limite, then saves the absolute value with a direction
	 * picked from the sign; the category comes from BudgetCategory.selectOther for that direction.
	 */
	@Override
	public void onAdjusted(AppDate date, double ajuste) {
		DatabaseHelper database = DatabaseHelper.getInstance(activity);
		// Subtracting ajuste * -1 adds ajuste, and BigDecimal.valueOf keeps the sum in decimal:
		// for example saldo 100, ajuste -30 and limite 50 give 120.0.
		double value = BigDecimal.valueOf(account.vlrSaldo).subtract(BigDecimal.valueOf(ajuste * -1)).add(BigDecimal.valueOf(account.vlrLimite)).doubleValue();
		Transaction dream = new Transaction();
		dream.contaId = account.id;
		Map<Long, BudgetCategory> categoryMap = Transaction.categoriesById;
		// Zero or more gives "D" and below zero gives "R"; for example -150 is saved as "R" with
		// valor 150 after Math.abs.
		dream.tipo = (value >= 0) ? "D" : "R";
		dream.codigoTipo = "AV";
		dream.sequence = BudgetCategory.selectOther(database, dream.isCredit()).recordId;
		dream.documento = activity.getString(R.string.ajuste_de_saldo);
		dream.dataVencimento = date;
		dream.valor = Math.abs(value);
		database.saveLancamento(dream);
		if (listener != null) {
			listener.onSaved(dream);
		}
	}
}
