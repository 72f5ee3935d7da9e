/*
 * Starts HomeLstMovimClientesActivity when the drawer item is tapped, building the Intent from the
 * owner's app context and launching it through the owner's activity.
 */
package app.drawer.menu;

import android.content.Intent;
import android.view.View;

import com.lannotro.vendas.drawer.HomeLstMovimClientesActivity;

public class MovimClientesListener implements View.OnClickListener {
    public final DrawerMenu owner;
    public MovimClientesListener(DrawerMenu owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(owner.getAppContext(), HomeLstMovimClientesActivity.class);
        owner.activity.startActivity(intent);
    }
}
