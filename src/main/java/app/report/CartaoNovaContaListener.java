/*
 * Handles a tap on the card screen's add button. It builds a new transaction and opens an entry
 * dialog listing the card model's accounts, and the card activity reloads once the dialog reports
 * a save. The dialog is filled in and relabeled before it is shown, and the floating menu is
 * closed afterwards.
 */
package app.report;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionMenu;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.drawer.HomeCartoesActivity;
import com.lannotro.vendas.global.R;

import app.core.period.AccountLoader;
import app.dialogs.ContaLancamentoDialog;
import app.listener.DreamCallback;
import app.sales.db.BudgetCategory;
import app.sales.db.Transaction;

import java.util.List;
import java.util.Map;

public class CartaoNovaContaListener implements View.OnClickListener {

	final public HomeCartoesActivity cartoesActivity;
	final public Activity activity;
	final public FloatingActionMenu fabMenu;
	
	public CartaoNovaContaListener(HomeCartoesActivity ctx, Activity context, FloatingActionMenu fabMenu) {
		this.activity=context;
		this.cartoesActivity=ctx;
		this.fabMenu=fabMenu;
	}

	@Override
	public void onClick(View v) {
		final Transaction newAccount = new Transaction();
		Map<Long, BudgetCategory> categorias = Transaction.categoriesById;
		final Transaction transaction = newAccount;
		// The type codes are set before the dialog is built, because the dialog receives this same
		// instance.
		transaction.tipo="R";
		transaction.codigoTipo="AV";
		// preparar dialog
		ContaLancamentoDialog dlg = new ContaLancamentoDialog(
			activity, transaction,	new DreamCallback() {
			@Override
			public void onSaved(Transaction transaction) {
				AccountLoader.clearCache();
				cartoesActivity.reload();
			}
		});
		List<Conta> accounts = cartoesActivity.cardsModel.getContas();
		// The account list, the flag and the selector visibility are all set before setupViews, so
		// view setup runs with them in place.
		dlg.contas=accounts;
		dlg.usingContaList=true;
		dlg.contaSelectView.setVisibility(View.VISIBLE);
		dlg.setupViews();
		TextView despRadio = dlg.despesaRadio;
		TextView recRadio = dlg.receitaRadio;
		String labelDespesa = cartoesActivity.getString(R.string.despesa);
		// The labels are crossed: the receipt option shows the despesa string, and the expense
		// option shows the estorno2 string.
		recRadio.setText(labelDespesa);
		String labelEstorno = cartoesActivity.getString(R.string.estorno2);
		despRadio.setText(labelEstorno);
		dlg.show();
		fabMenu.close(true);

	}
}
