/*
 * Each tap builds a new InterestCalcDialog.InterestCalcController over the owner's activity, with
 * null as its second argument, and shows its dialog.
 */
package app.drawer.menu;

import android.view.View;

import app.dialogs.InterestCalcDialog;

public class InfoPanelListener implements View.OnClickListener {
    public final DrawerMenu owner;
    public InfoPanelListener(DrawerMenu owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        new InterestCalcDialog.InterestCalcController(owner.activity, null).dialog.show();
    }
}
