/*
 * Click handler that opens the card reorder dialog through the activity's cards manager, passing
 * the activity as host.
 */
package app.report;

import android.view.View;

import com.lannotro.vendas.drawer.PainelFinanActivity;

public class PainelFinanClickListener2 implements View.OnClickListener {
	final public PainelFinanActivity activity;

	public PainelFinanClickListener2(PainelFinanActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.cardsManager.showReorderDialog(activity);
	}

}
