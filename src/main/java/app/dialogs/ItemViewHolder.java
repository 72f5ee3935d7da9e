/*
 * Plain holder for a row's root view and three text views, with no behaviour of its own.
 */
package app.dialogs;

import android.view.View;
import android.widget.TextView;

public class ItemViewHolder {
	/* Views */
	public View rootView;

	/* TextViews */
	public TextView titleView;
	public TextView subtitleView;
	public TextView valueView;

}
