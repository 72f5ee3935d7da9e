/*
 * Menu item click handler that opens the balance report for the accounts activity, passing true,
 * and then closes the floating action menu it was given.
 */
package app.report;

import android.view.View;

import com.github.clans.fab.FloatingActionMenu;
import com.lannotro.vendas.drawer.HomeContasActivity;

public class ContasFabClickListener implements View.OnClickListener {
    public final HomeContasActivity activity;
    public final FloatingActionMenu menu;

    public ContasFabClickListener(HomeContasActivity activity, FloatingActionMenu menu) {
        this.activity = activity;
        this.menu = menu;
    }

    @Override
    public void onClick(View view) {
        HomeContasActivity.showBalanceReport(activity, true);
        menu.close(true);
    }
}
