/*
 * Opens the brand list screen on click, with no permission check, building the intent from the
 * host's application context and starting it from the host's activity.
 */
package app.drawer.menu;

import android.content.Intent;
import android.view.View;

import com.lannotro.vendas.drawer.HomeLstMarcasActivity;

public class BrandListClickListener implements View.OnClickListener {

	public final DrawerMenu host;

	public BrandListClickListener(DrawerMenu host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		Intent toLstMarcas = new Intent(host.getAppContext(), HomeLstMarcasActivity.class);
		host.activity.startActivity(toLstMarcas);

	}

}
