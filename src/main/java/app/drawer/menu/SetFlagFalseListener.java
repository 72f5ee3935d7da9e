/*
 * Opens the conta picker through DrawerMenu.showContaPicker with false; SetFlagTrueListener makes
 * the same call with true.
 */
package app.drawer.menu;

import android.view.View;

public class SetFlagFalseListener implements View.OnClickListener {
    public final DrawerMenu owner;
    public SetFlagFalseListener(DrawerMenu owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        DrawerMenu.showContaPicker(owner, false);
    }
}
