/*
 * Runnable that builds the monthly sales detail chart for one MonthEntry and then reveals it.
 * Chart setup runs on the calling thread, and only the fade-ins and visibility changes are posted
 * to the UI thread after setup returns.
 */
package app.core.period;

import android.app.Activity;
import android.view.View;

import com.lannotro.vendas.finan.FinanView12VendasResumoGrafico;

import app.util.AnimationHelper;

import java.util.Calendar;

public class SalesChartRunnable implements Runnable {
    public final FinanView12VendasResumoGrafico chart;
    public final FinanView12VendasResumoGrafico.MonthEntry period;
    public final Activity activity;

    public SalesChartRunnable(FinanView12VendasResumoGrafico chart, FinanView12VendasResumoGrafico.MonthEntry period, Activity activity) {
        this.chart = chart;
        this.period = period;
        this.activity = activity;
    }

    @Override
    public void run() {
        // The calendar starts at the current time and is moved to day 1 of the entry's month.
        // Calendar counts months from 0, so an entry with month 2 gives the first of March in the
        // entry's year; hour and minutes stay at the current time.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, this.period.year);
        calendar.set(Calendar.MONTH, this.period.month);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        FinanView12VendasResumoGrafico.settupGrapthVendasMes(this.chart.detailChart, this.activity, this.chart.dataSource.getAccountLoader(), calendar);
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each view is faded in and then made visible, the back button before the detail
                // chart.
                AnimationHelper.fadeIn((Activity) SalesChartRunnable.this.chart.getContext(), SalesChartRunnable.this.chart.backButton);
                SalesChartRunnable.this.chart.backButton.setVisibility(View.VISIBLE);
                AnimationHelper.fadeIn((Activity) SalesChartRunnable.this.chart.getContext(), SalesChartRunnable.this.chart.detailChart);
                SalesChartRunnable.this.chart.detailChart.setVisibility(View.VISIBLE);
            }
        });
    }
}
