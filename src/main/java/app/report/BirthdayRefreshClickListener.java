/*
 * Click handler that moves the birthday list's month navigator back to today and then asks the
 * given navigation listener to redraw.
 */
package app.report;

import android.view.View;

import com.lannotro.vendas.drawer.HomeLstAniversariosActivity;

public class BirthdayRefreshClickListener implements View.OnClickListener {

    public final HomeLstAniversariosActivity.MonthNavigationListener listener;

    public BirthdayRefreshClickListener(
            HomeLstAniversariosActivity.MonthNavigationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The navigator is reached through the listener's activity field, and it is reset before
        // refreshView so the redraw sees today's month.
        listener.activity.navigator.resetToToday();
        listener.refreshView();
    }
}
