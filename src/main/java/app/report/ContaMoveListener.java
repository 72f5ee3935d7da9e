/*
 * Handles a tap in a dialog that lists accounts. The tapped index picks a Conta from contas, and
 * the selected transaction is moved to that account and saved. The transaction is then removed
 * from the activity's list, the totals are refreshed, and a toast names the destination account.
 */
package app.report;

import android.content.DialogInterface;
import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.drawer.HomeContasLancActivity;
import com.lannotro.vendas.global.R;

import java.util.List;

import app.sales.db.DatabaseHelper;
import app.sales.db.Transaction;
import app.ui2.SelectedItem;

public class ContaMoveListener implements DialogInterface.OnClickListener {

	public final HomeContasLancActivity hola;
	public final List contas;
	public final SelectedItem lancamento;

	public ContaMoveListener(HomeContasLancActivity hola,
			List contas, SelectedItem lancamento) {
		this.hola = hola;
		this.contas = contas;
		this.lancamento = lancamento;
	}

	@Override
	public void onClick(DialogInterface dlg, int which) {
		// which is used directly as an index, so the dialog's items must be in the same order as
		// contas.
		Conta conta = (Conta) contas.get(which);
		DatabaseHelper db = DatabaseHelper.getInstance(hola
				.getApplicationContext());

		Transaction lanc = lancamento.item;
		lanc.contaId = conta.id;
		db.saveLancamento(lanc);

		hola.lancamentosAdapter.removeItem(lancamento);
		hola.lancamentosAdapter.notifyDataSetInvalidated();
		hola.lancamentosList.invalidateViews();
		hola.updateTotais();

		Toast.makeText(hola, VMApp.getFormattedString(R.string.lancamento_movido_para, conta.nome), 
				Toast.LENGTH_LONG).show();

		dlg.dismiss();
	}

}
