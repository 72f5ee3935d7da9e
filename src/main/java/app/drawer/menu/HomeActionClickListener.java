/*
 * Hands every click to DrawerMenu.shareApp with the host's activity and ignores the clicked view.
 */
package app.drawer.menu;

import android.view.View;

public class HomeActionClickListener implements View.OnClickListener {

	public final DrawerMenu host;

	public HomeActionClickListener(DrawerMenu host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		DrawerMenu.shareApp(host.activity);
	}

}
