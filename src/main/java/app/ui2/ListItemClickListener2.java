/*
 * Turns a click on a row into a ListView item click at the stored position, so the list's
 * registered item click listener handles it. The parent must be a ListView, and the id passed
 * along is always 0.
 */
package app.ui2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class ListItemClickListener2 implements View.OnClickListener {
    public final int position;
    public final ViewGroup parent;

    public ListItemClickListener2(CategoryAdapter adapter, ViewGroup parent, int position) {
        this.parent = parent;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        ((ListView) parent).performItemClick(v, position, 0);
    }
}
