/*
 * When the account list has loaded, stores the ids of those accounts on the HomeLstLancSintetico
 * screen. It saves them to preferences under contas_selecionadas_lanc_despesas and only then
 * reloads the screen's data, so the reload sees the new selection.
 */
package app.report;

import app.sales.db.Prefs;
import app.util.AccountsListener;
import app.util.AppUtils2;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.drawer.HomeLstLancSintetico;

import java.util.List;

public class ContasSelectedCallback implements AccountsListener {

	public final HomeLstLancSintetico sintetico;

	public ContasSelectedCallback(HomeLstLancSintetico sintetico) {
		this.sintetico = sintetico;
	}

	@Override
	public void onAccountsLoaded(List<Conta> list) {
		sintetico.contasSelecionadas = AppUtils2.contaIds(list);
		Prefs.putString("contas_selecionadas_lanc_despesas", sintetico.contasSelecionadas);
		sintetico.loadData();
	}

}
