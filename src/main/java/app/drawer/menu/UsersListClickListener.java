/*
 * Opens the users list screen on click without a permission check, building the intent from the
 * host's application context and starting it through the host's activity.
 */
package app.drawer.menu;

import android.content.Intent;
import android.view.View;

import com.lannotro.vendas.drawer.HomeLstUsuariosActivity;

public class UsersListClickListener implements View.OnClickListener {

	public final DrawerMenu host;

	public UsersListClickListener(DrawerMenu host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		Intent toLstUsuarios = new Intent(host.getAppContext(), HomeLstUsuariosActivity.class);
		host.activity.startActivity(toLstUsuarios);
	}

}
