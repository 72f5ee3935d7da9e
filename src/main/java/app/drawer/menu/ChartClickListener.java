/*
 * Opens the multi-chart list screen on click, with no permission check, building the intent from
 * the host's application context and starting it from the host's activity.
 */
package app.drawer.menu;

import android.content.Intent;
import android.view.View;

import com.lannotro.graph2.ListViewMultiChartActivity;

public class ChartClickListener implements View.OnClickListener {

	public final DrawerMenu host;

	public ChartClickListener(DrawerMenu host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		Intent toLstGraphs = new Intent(host.getAppContext(), ListViewMultiChartActivity.class);
		host.activity.startActivity(toLstGraphs);

	}

}
