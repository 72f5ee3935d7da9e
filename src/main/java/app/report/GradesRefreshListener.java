/*
 * Save callback that reloads the grades in the owning activity after each save, so the screen
 * shows what was just stored.
 */
package app.report;

import com.lannotro.vendas.drawer.HomeGradesActivity;

import app.listener.SaveCallback;

public class GradesRefreshListener implements SaveCallback {
    public final HomeGradesActivity activity;

    public GradesRefreshListener(HomeGradesActivity context) {
        this.activity = context;
    }

    @Override
    public void onSaved() {
        this.activity.loadGrades();
    }
}
