/*
 * Each tap asks OverlayCalcService to request the overlay permission for the owner's activity,
 * passing 1 as the second argument; nothing else happens here.
 */
package app.drawer.menu;

import android.view.View;

import com.lannotro.vendas.download.OverlayCalcService;

public class OverlayCalcListener implements View.OnClickListener {
    public final DrawerMenu owner;
    public OverlayCalcListener(DrawerMenu owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        OverlayCalcService.requestOverlayPermission(owner.activity, 1);
    }
}
