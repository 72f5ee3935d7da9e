/*
 * Holds one drawer shortcut: its owner menu, key, label, icon and click handler. It also holds a
 * default listener bound to this item, which adds it to the owner's shortcut adapter or removes
 * it.
 */
package app.drawer.menu;

import android.view.View;

public class ShortcutItem {
	public DrawerMenu owner;
	public String key = "";
	public String label = "";
	public int iconRes = 0;
	public boolean enabled;
	public boolean pinned;
	public View.OnClickListener clickListener = null;
	public MenuGroup badge;
	public int order = 0;
	public View.OnClickListener defaultClickListener = new ShortcutToggleClickListener(ShortcutItem.this);

	public ShortcutItem(DrawerMenu owner, String label, int iconRes,boolean enabled, boolean pinned, String key, View.OnClickListener clickListener) {
		this.owner = owner;
		this.label = label;
		this.iconRes = iconRes;
		this.clickListener = clickListener;
		this.pinned = pinned;
		this.key = key;
	}
}
