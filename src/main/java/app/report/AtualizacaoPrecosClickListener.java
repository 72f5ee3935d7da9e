/*
 * Click handler that hides the options of the price-update activity it holds, calling
 * setOptionsVisible(false) on every click.
 */
package app.report;

import android.view.View;

import com.lannotro.vendas.drawer.HomeAtualizacaoPrecosActivity;

public class AtualizacaoPrecosClickListener implements View.OnClickListener {

	public final HomeAtualizacaoPrecosActivity hola;

	public AtualizacaoPrecosClickListener(
			HomeAtualizacaoPrecosActivity hola) {
		this.hola = hola;
	}

	@Override
	public void onClick(View v) {
		hola.setOptionsVisible(false);
	}

}
