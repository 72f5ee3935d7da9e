/*
 * Generic drawer entry: holds a screen class and starts it from the owner's activity on each
 * click.
 */
package app.drawer.menu;

import android.content.Intent;
import android.view.View;

/**
 * Drawer entry that opens the given screen with no extras and no permission check.
 */
public class OpenScreenListener implements View.OnClickListener {
    public final DrawerMenu owner;
    public final Class<?> screen;

    public OpenScreenListener(DrawerMenu owner, Class<?> screen) {
        this.owner = owner;
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        // A fresh intent is built per click; nothing is reused between clicks.
        owner.activity.startActivity(new Intent(owner.getAppContext(), screen));
    }
}
