package app.dialogs;

import android.view.View;

/**
 * Any click on a view using this listener throws NullPointerException.
 */
public class StubClickListener implements View.OnClickListener {

    public int first;
    public int second;

    /**
     * The choice SortOrderDialog2 reports before calling onClick: the index of the checked field
     * and the direction (0 ascending, 1 descending). The report screens read them under these
     * names.
     */
    public int selectedIndex, selectedField, selectedOrder, order, sortIndex;
    public int selectedDirection, direction, sortDirection;

    /** Stores the chosen field index and direction under every name the callers read. */
    public void setResult(int index, int dir) {
        first = selectedIndex = selectedField = selectedOrder = order = sortIndex = index;
        second = selectedDirection = direction = sortDirection = dir;
    }

    public StubClickListener() {
        first = first;
        second = second;
    }

    @Override
    public void onClick(View view) {
        throw null;
    }
}
