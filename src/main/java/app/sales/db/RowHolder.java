/*
 * Holds one row's view together with a tag, a visibility flag and a position.
 */
package app.sales.db;

import android.view.View;

public class RowHolder {
    public String tag = "";
    public View view;
    public boolean visible = true;
    public int position = 0;
}
