/*
 * Builds a payments dialog for one bill title that the back key cannot dismiss. The list adapter
 * starts empty and is filled by a LoadItemsTask on a background thread started at the end of
 * construction. That task reads callback, activity, adapter and emptyView from this object. Row
 * actions either delete a settlement through a confirmation dialog, removing it from the list and
 * reloading the finance home data, or open a receipt for that settlement's record id.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.lannotro.vendas.drawer.HomeReceitasDespesasActivity;
import com.lannotro.vendas.drawer.TitulosBaixas2Activity;
import com.lannotro.vendas.global.R;

import app.core.period.AccountLoader;
import app.listener.ChangeListener;
import app.listener.ErrorListener;
import app.listener.InstallmentListener;
import app.listener.OrderClickListener;
import app.sales.db.BillTitle;
import app.sales.db.PaymentSettlement;
import app.sales.db.PaymentTotals;
import app.ui2.PaidTitlesAdapter;
import app.ui2.PaymentAdapter;
import app.listener.OrderTransmitListener;
import app.util.AppUtils;

import java.util.ArrayList;

public class PaymentsDialog implements ChangeListener, InstallmentListener {

	/**
	 * The bill title whose settlements are listed; LoadItemsTask queries by its titleRowId and
	 * attaches it to each loaded settlement.
	 */
	public BillTitle callback;
	public final Activity activity;
	public AlertDialog dialog;

	public View emptyView;

	public ListView listView;
	public PaymentAdapter adapter;

	@Override
	public void onChanged(Object tag) {
	}

	public PaymentsDialog(final Activity a, BillTitle callback) {
		this.activity = a;
		AppUtils.getActiveProfile();
		this.callback = callback;

		this.dialog = new AlertDialog.Builder(a)
								.setCancelable(false)
								.setNegativeButton(
										android.R.string.cancel, null)
								.setTitle(a.getString(R.string.pagamentos))
								.create();
			View view = a.getLayoutInflater().inflate(R.layout.dialog_parcelas_e_baixas, null);
			dialog.setView(view);
			emptyView = view.findViewById(R.id.lbl_sem_pagamentos);
			listView = (ListView)view.findViewById(R.id.lv);

			adapter = new PaidTitlesAdapter(a, new OrderTransmitListener() {
				@Override
				public void onDeleteSettlement(final PaymentSettlement data) {
					TitulosBaixas2Activity.showDeleteDialog(a, data, new ErrorListener() {
						@Override
						public void onError(Object error) {
							// The object passed back by the delete dialog is cast to
							// PaymentSettlement and removed from the list. The finance home
							// screen's data is then marked dirty and reloaded.
							adapter.remove((PaymentSettlement) error);
							AccountLoader.markDirty(HomeReceitasDespesasActivity.class.getSimpleName());
							AccountLoader.refresh();
						}
					});
				}

				@Override
				public void onShowReceipt(PaymentSettlement data) {
					ArrayList<Long> ids = new ArrayList<>();
					ids.add(data.recordId);
					// The receipt dialog takes a list of ids, so the single record id is wrapped
					// in one.
					new ReceiptDialog(a, ids).showDialog();
				}
			});
			listView.setAdapter(adapter);

			// Started last because the task reads listView, adapter and emptyView from this
			// object, and those must already be assigned.
			new Thread(new LoadItemsTask(this)).start();
	}

	@Override
	public void onInstallmentChanged(PaymentTotals t) {
	}
}
