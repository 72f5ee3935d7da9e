/*
 * Builds a dialog with only a Cancel button that lists rows through a SimpleAdapter. Each map's
 * "thumbnail" value is bound to the row image and its "name" value to the row text. Callers create
 * and show the dialog from the exposed builder.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.lannotro.vendas.global.R;

import app.ui.AppHelpers;

import java.util.List;
import java.util.Map;

public class ListDialog {
	
	public final AlertDialog.Builder builder;

	public ListDialog (Activity a, List<Map<String,Object>> items) {
		
		builder = new AlertDialog.Builder(a);
	
		final View v = AppHelpers.inflateIntoDialog(a, R.layout.activity_list_dialog, null, builder);
		
		builder.setNegativeButton(android.R.string.cancel, null);

		ListView listView = (ListView) v.findViewById(R.id.lvListDialog);
		// The two key names and the two view ids pair up by position, so their order must match.
		listView.setAdapter(new SimpleAdapter (a, items, R.layout.row_list_dialog, new String[] {"thumbnail", "name"},  new int[] {R.id.img_thub_dialog, R.id.txt_dialog}));
		
	}
}
