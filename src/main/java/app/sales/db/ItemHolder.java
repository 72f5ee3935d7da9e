/*
 * Groups a list row's view with its Grade and the GradeItem entries shown under it.
 */
package app.sales.db;

import android.view.View;

import java.util.List;

public class ItemHolder {
    public View itemView;
    public Grade item;
    public List<GradeItem> subItems;
}
