/*
 * A click on a floating action menu item calls addLancamento on the category screen and then
 * closes the menu, animating the close since true is passed.
 */
package app.report;

import android.view.View;

import com.github.clans.fab.FloatingActionMenu;
import com.lannotro.vendas.drawer.HomeLstLancSinteticoCategor;

public class CategoryReloadClickListener implements View.OnClickListener {
    public final HomeLstLancSinteticoCategor screen;
    public final FloatingActionMenu menu;

    public CategoryReloadClickListener(HomeLstLancSinteticoCategor screen, FloatingActionMenu menu) {
        this.screen = screen;
        this.menu = menu;
    }

    @Override
    public void onClick(View view) {
        screen.addLancamento();
        menu.close(true);
    }
}
