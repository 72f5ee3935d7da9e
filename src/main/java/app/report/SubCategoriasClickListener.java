/*
 * Floating action menu click handler that asks the screen to show its new-entry dialog and then
 * closes the menu with animation.
 */
package app.report;

import android.view.View;

import com.github.clans.fab.FloatingActionMenu;
import com.lannotro.vendas.drawer.HomeLancSubCategoriasActivity;

public class SubCategoriasClickListener implements View.OnClickListener {
    public final FloatingActionMenu menu;
    public final HomeLancSubCategoriasActivity activity;

    public SubCategoriasClickListener(HomeLancSubCategoriasActivity activity, FloatingActionMenu menu) {
        this.activity = activity;
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        activity.showNewLancamentoDialog();
        menu.close(true);
    }
}
