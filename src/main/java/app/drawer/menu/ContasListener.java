/*
 * Starts HomeContasActivity when the drawer item is tapped, building the Intent from the owner's
 * app context and launching it through the owner's activity.
 */
package app.drawer.menu;

import android.content.Intent;
import android.view.View;

import com.lannotro.vendas.drawer.HomeContasActivity;

public class ContasListener implements View.OnClickListener {
    public final DrawerMenu owner;
    public ContasListener(DrawerMenu owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(owner.getAppContext(), HomeContasActivity.class);
        owner.activity.startActivity(intent);
    }
}
