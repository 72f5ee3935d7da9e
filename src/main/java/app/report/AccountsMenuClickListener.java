/*
 * Click handler for a floating action menu entry on the accounts screen: it hands the activity to
 * the static balance report call and then closes the menu.
 */
package app.report;

import android.view.View;

import com.github.clans.fab.FloatingActionMenu;
import com.lannotro.vendas.drawer.HomeContasActivity;

public class AccountsMenuClickListener implements View.OnClickListener {

    public final HomeContasActivity activity;
    public final FloatingActionMenu menu;

    /**
     * Both references are stored as given with no null check, so a null argument only fails when
     * the menu entry is clicked.
     */
    public AccountsMenuClickListener(HomeContasActivity activity, FloatingActionMenu menu) {
        this.activity = activity;
        this.menu = menu;
    }

    @Override public void onClick(View v) {
        // Opens the balance report with false as its flag, then calls menu.close(true).
        HomeContasActivity.showBalanceReport(activity, false);
        menu.close(true);
    }
}
