/*
 * Lists ShortcutItems with a checkbox each, for choosing entries of a DrawerMenu. allItems is the
 * full list; visibleItems is the subset AdapterFilter last published, and both start as the same
 * list. Each time a row is drawn, getView reloads the item's enabled flag from
 * checker.adapter.isSelected. The shared checkedListener writes checkbox changes back to enabled
 * and redraws the dialog's list view. callback must be a ProductDialogHolder, because the listener
 * casts it to reach that list view.
 */
package app.sales.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.dialogs.ProductDialogHolder;
import app.drawer.menu.DrawerMenu;
import app.drawer.menu.ShortcutItem;
import app.listener.SelectionListener;

import java.util.List;

public class SelectableItemAdapter extends BaseAdapter {
	// List containing all items
	public final List<ShortcutItem> allItems;
	// List to be displayed
	public List<ShortcutItem> visibleItems;
	public final SelectionListener callback;
	public final DrawerMenu checker;
	public final LayoutInflater inflater;

	public SelectableItemAdapter(Context context, DrawerMenu checker,
			List<ShortcutItem> items, SelectionListener callback) {
		this.allItems = items;
		this.visibleItems = items;
		this.callback = callback;
		this.inflater = LayoutInflater.from(context);
		this.checker = checker;
	}

	@Override
	public int getCount() {
		return visibleItems.size();
	}

	@Override
	public Object getItem(int position) {
		return visibleItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids never tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RowHolder holder;

		// Positions refer to visibleItems, the filtered list, not allItems.
		ShortcutItem holo = visibleItems.get(position);
		if (holo == null) {
			return convertView;
		}

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_acesso_rapido, parent,
					false);
			holder = new RowHolder();
			holder.iconImage = (ImageView) convertView
					.findViewById(R.id.img_row);
			holder.headerText = (TextView) convertView
					.findViewById(R.id.row_header);
			holder.rowText = (TextView) convertView
					.findViewById(R.id.row_text);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.chk_dialog);
			holder.selectedImage = (ImageView) convertView
					.findViewById(R.id.img_select);
			holder.unselectedImage = (ImageView) convertView
					.findViewById(R.id.img_unselect);
			convertView.setTag(holder);
		} else {
			holder = (RowHolder) convertView.getTag();
		}

		holder.iconImage.setImageResource(holo.iconRes);
		holder.headerText.setText(holo.badge == null ? ""
				: holo.badge.title);
		holder.rowText.setText(holo.label);
		// Check whether the menu is selected
		holo.enabled = checker.adapter.isSelected(holo.key);
		// enabled has just been reloaded from the checker, so both images and the checkbox mirror
		// checker.adapter. The listener is detached around setChecked because a recycled checkbox
		// would otherwise fire it and write into the item now bound to that row.
		holder.selectedImage.setVisibility(holo.enabled ? View.VISIBLE
				: View.GONE);
		holder.unselectedImage.setVisibility(holo.enabled ? View.GONE
				: View.VISIBLE);

		// Remove the listener before setting the check's state
		holder.checkBox.setOnCheckedChangeListener(null);

		// Set the object related to the checker
		holder.checkBox.setTag(holo);
		// Set the checker state
		holder.checkBox.setChecked(holo.enabled);

		// Register the listener again
		holder.checkBox.setOnCheckedChangeListener(checkedListener);

		return convertView;
	}

	/**
	 * One listener serves all rows. It finds its item through the checkbox tag set in getView, so
	 * a toggle always changes the item the row currently shows.
	 */
	public final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			ShortcutItem key = (ShortcutItem) buttonView
					.getTag();
			key.enabled = isChecked;

			// Redrawing marker for selected items
			((ProductDialogHolder) callback).outer.listView
					.invalidateViews();
		}
	};

	public static class RowHolder {
		public TextView headerText;
		public TextView rowText;
		public CheckBox checkBox;
		public ImageView iconImage;
		public ImageView selectedImage;
		public ImageView unselectedImage;
	}
}
