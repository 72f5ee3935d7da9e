/*
 * Opens the URL from VMApp.getMarketUrl with an ACTION_VIEW intent started from the owner's
 * activity, leaving the choice of handling app to the system.
 */
package app.drawer.menu;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lannotro.vendas.VMApp;

public class SiteOpenListener implements View.OnClickListener {
    public final DrawerMenu owner;
    public SiteOpenListener(DrawerMenu owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(VMApp.getMarketUrl())));
    }
}
