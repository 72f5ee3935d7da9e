/*
 * Clears the month filter: on click it moves the wrapped listener's activity period back to today,
 * then reloads through the same listener so the data matches the reset period.
 */
package app.report;

import android.view.View;

import com.lannotro.vendas.drawer.HomeLancCategoriasActivity;

public class CategoriaClearListener implements View.OnClickListener {
	public final HomeLancCategoriasActivity.MonthClickListener wrapper;
	public CategoriaClearListener(HomeLancCategoriasActivity.MonthClickListener wr) {
		this.wrapper=wr;
	}
	@Override
	public void onClick(View v) {
		wrapper.activity.periodo.resetToToday();
		wrapper.reloadData();
	}
}
