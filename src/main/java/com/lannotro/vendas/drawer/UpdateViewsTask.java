/*
 * Runs on the UI thread to apply one finished load: it replaces the adapter contents, fades in the
 * month label, and shows the item count and the formatted total, with the total's style chosen by
 * FlexHelper from its value.
 */
package com.lannotro.vendas.drawer;

import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.sales.ui.FlexHelper;
import app.util.AnimationHelper;
import app.util.AppUtils;

import java.util.List;

public class UpdateViewsTask implements Runnable {
	
	public final LoadLancamentosTask task;
	public final List items;
	/**
	 * The double produced by LoadLancamentosTask from its BigDecimal sum.
	 */
	public final double total;

	public UpdateViewsTask (LoadLancamentosTask task, List objects, double value) {
		this.task = task;
		this.items = objects;
		this.total = value;
	}

	@Override
	public void run() {
		task.outerActivity.adapter.clear();
		task.outerActivity.adapter.addAll(this.items);
		// The adapter is cleared and refilled, so each load fully replaces what was shown before.
		task.outerActivity.adapter.notifyDataSetInvalidated();
		
		AnimationHelper.fadeIn(task.callerActivity, task.outerActivity.monthText);
		((TextView) task.outerActivity.findViewById(R.id.txt_nro_itens)).setText(String.valueOf(this.items.size()));

		TextView txtTotalSaldo = (TextView) task.outerActivity.findViewById(R.id.txt_vlr_saldo);
		txtTotalSaldo.setText(AppUtils.formatCurrency(this.total));
		// The style is chosen from the value itself, so it follows the same number that was just
		// formatted.
		FlexHelper.setValueStyle(txtTotalSaldo, this.total);
	}
}
