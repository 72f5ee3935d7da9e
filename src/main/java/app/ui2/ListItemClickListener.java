package app.ui2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

// Forwards a click on a row's child view to the list's item click handling
public class ListItemClickListener implements View.OnClickListener {

    /**
     * Forwards a click to the list's item click handler.
     */
    public final ViewGroup listView;
    public final int position;

    /**
     * listView must be a ListView, because onClick casts it. The position is fixed here, so a
     * recycled row needs a new listener.
     */
    public ListItemClickListener(CurrencyListAdapter adapter, ViewGroup listView, int position) {
        this.listView      = listView;
        this.position  = position;
    }

    /**
     * The item id passed is always 0.
     */
    @Override
    public void onClick(View v) {
        ((ListView) listView).performItemClick(v, position, 0);
    }
}
