/*
 * Opens the sellers list screen on click, with no permission check, building the intent from the
 * host's application context and starting it from the host activity.
 */
package app.drawer.menu;

import android.content.Intent;
import android.view.View;

import com.lannotro.vendas.drawer.HomeLstVendedoresActivity;

public class SellersListClickListener implements View.OnClickListener {

	public final DrawerMenu host;

	public SellersListClickListener(DrawerMenu host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		Intent toLstVendedores = new Intent(host.getAppContext(), HomeLstVendedoresActivity.class);
		host.activity.startActivity(toLstVendedores);

	}

}
