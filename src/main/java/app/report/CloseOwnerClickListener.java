/*
 * Click handler that resets the month navigator's shared period to today, then calls
 * refreshPeriodo so the screen shows the reset period.
 */
package app.report;

import android.view.View;

import com.lannotro.vendas.drawer.HomeLstLancSintetico;

public class CloseOwnerClickListener implements View.OnClickListener {
    public final HomeLstLancSintetico.MonthNavListener holder;

    public CloseOwnerClickListener(HomeLstLancSintetico.MonthNavListener holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.activity.periodo.resetToToday();
        holder.refreshPeriodo();
    }
}
