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

        // The period must advance before updatePeriod, so the navigator refreshes to the new
        // period.
        this.holder.activity.periodo.resetToToday();
        this.holder.updatePeriod();
    }
}
