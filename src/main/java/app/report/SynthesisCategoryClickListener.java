package app.report;

import android.view.View;

import com.lannotro.vendas.drawer.HomeLstLancSinteticoCategor;

public class SynthesisCategoryClickListener implements View.OnClickListener {

    public final HomeLstLancSinteticoCategor.PeriodNavigator holder;

    public SynthesisCategoryClickListener(HomeLstLancSinteticoCategor.PeriodNavigator holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {

        // A tap on the month label goes back to the current period before updatePeriod, so the
        // navigator refreshes to it; the arrows step the period.
        this.holder.activity.periodo.resetToToday();
        this.holder.updatePeriod();
    }
}
