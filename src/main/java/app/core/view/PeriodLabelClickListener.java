/*
 * On a period-label tap, it finds the chart activity behind the view's context and resets its
 * period; otherwise it forwards the tap to the navigation listener.
 */
package app.core.view;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.lannotro.graph2.ListViewMultiChartActivity;

/**
 * Tap on the period label of the sales chart screen (ListViewMultiChartActivity): the period goes
 * back to the current month and the charts reload. On any other screen the tap is handed to the
 * screen's period navigation listener.
 */
public class PeriodLabelClickListener implements View.OnClickListener {
    public final View.OnClickListener navigation;

    public PeriodLabelClickListener(View.OnClickListener navigation) {
        this.navigation = navigation;
    }

    @Override
    public void onClick(View view) {
        Context context = view.getContext();
        // A view's context can be a ContextWrapper, such as a theme wrapper around the activity,
        // so base contexts are followed until the activity is reached.
        while (context instanceof ContextWrapper && !(context instanceof ListViewMultiChartActivity)) {
            Context base = ((ContextWrapper) context).getBaseContext();
            // Stops on a wrapper that returns itself, which would otherwise loop forever.
            if (base == context) break;
            context = base;
        }
        if (context instanceof ListViewMultiChartActivity) {
            ListViewMultiChartActivity activity = (ListViewMultiChartActivity) context;
            activity.periodController.resetToToday();
            // The label is set right after the reset, so it shows the new period before the charts
            // reload.
            activity.txtMes.setText(activity.periodController.formatLabel());
            activity.reload();
        } else if (navigation != null) {
            navigation.onClick(view);
        }
    }
}
