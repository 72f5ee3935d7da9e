/*
 * Each tap shows a new CodeInputDialog over the owner's activity, passing null as its second
 * argument and showing its builder directly.
 */
package app.drawer.menu;

import android.view.View;

import app.dialogs.CodeInputDialog;

public class InfoDialogListener implements View.OnClickListener {
    public final DrawerMenu owner;
    public InfoDialogListener(DrawerMenu owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        new CodeInputDialog(owner.activity, null).builder.show();
    }
}
