/*
 * Stores the object it receives as the selected account of a BaixaTituloDialog; a null object
 * leaves the previous selection in place.
 */
package app.dialogs;

import com.lannotro.vendas.dao.Conta;

import app.listener.ErrorListener;

public class ContaSelectListener implements ErrorListener {
	public final BaixaTituloDialog dialog;

	public ContaSelectListener(BaixaTituloDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onError(Object object) {

		if (object == null) {
			return;
		}

		this.dialog.contaSelecionada = (Conta)object;


	}
}
