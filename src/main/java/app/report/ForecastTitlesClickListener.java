/*
 * Resets the forecast titles screen to today's period on click, working through the period
 * listener it wraps.
 */
package app.report;

import android.view.View;

import com.lannotro.vendas.drawer.FinanTitulosPrevistoActivity2;

/**
 * Delegates to the period listener: periodo.resetToToday() runs before resetarPeriodo().
 */
public class ForecastTitlesClickListener implements View.OnClickListener {
    /**
     * Only the period listener is held; the activity and its periodo are reached through
     * parent.activity.
     */
    public final FinanTitulosPrevistoActivity2.PeriodoClickListener parent;

    public ForecastTitlesClickListener(FinanTitulosPrevistoActivity2.PeriodoClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View view) {
        parent.activity.periodo.resetToToday();
        parent.resetarPeriodo();
    }
}
