package app.listener;

import app.util.AppUtils;

/**
 * One kind of data offered for download on the web-update screen (clients, products, images…):
 * its label, the state message shown under it, the key of the data set, and whether it is checked.
 */
public class SyncRow {
	public String title;
	public String message;
	public String key;
	public boolean selected;
	public AppUtils.SyncResult status = AppUtils.SyncResult.Nenhum;

	public SyncRow(String title, String message, String key, boolean selected) {
		this.title = title;
		this.message = message;
		this.key = key;
		this.selected = selected;
	}
}
