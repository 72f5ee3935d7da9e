/*
 * Resets the result screen's period to today and only then asks the month navigation holder to
 * refresh, so the refresh sees the reset period.
 */
package app.report;

import android.view.View;

import com.lannotro.vendas.drawer.HomeResultadoActivity;

public class ResultadoRefreshClickListener implements View.OnClickListener {
    public final HomeResultadoActivity.MonthNavListener holder;

    public ResultadoRefreshClickListener(HomeResultadoActivity.MonthNavListener holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.activity.periodo.resetToToday();
        holder.refresh();
    }
}
