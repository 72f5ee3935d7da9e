/*
 * Opens the conta picker through DrawerMenu.showContaPicker with true; SetFlagFalseListener makes
 * the same call with false.
 */
package app.drawer.menu;

import android.view.View;

public class SetFlagTrueListener implements View.OnClickListener {
    public final DrawerMenu owner;
    public SetFlagTrueListener(DrawerMenu owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        DrawerMenu.showContaPicker(owner, true);
    }
}
