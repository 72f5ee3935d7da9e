/*
 * Resets the open-titles screen's period filter to today, shows the new label in monthText and
 * reloads the items, reaching the activity through the enclosing period listener.
 */
package app.report;

import android.view.View;

import com.lannotro.vendas.drawer.FinanTitulosEmAbertoActivity;

public class ReloadOpenTitlesListener implements View.OnClickListener {
	public final FinanTitulosEmAbertoActivity.PeriodClickListener host;

	public ReloadOpenTitlesListener(FinanTitulosEmAbertoActivity.PeriodClickListener host) {
		this.host = host;
	}

	public void onClick(View view) {
		this.host.activity.periodFilter.resetToToday();
		FinanTitulosEmAbertoActivity activity = this.host.activity;
		activity.monthText.setText(activity.periodFilter.formatLabel());
		this.host.activity.reloadItems();
	}
}
