/*
 * Toggles cells in a grid where each row's first cell acts as a header for the rest of that row.
 * Tapping the header gives every cell in the row the new state. Tapping any other cell switches
 * the header on when that cell turns on. When that cell turns off, the header stays on only if
 * another non-header cell is still visible. The table is redrawn afterwards.
 */
package app.report;

import android.view.View;

import app.sales.db.RowHolder;

import com.lannotro.vendas.drawer.HomeGradesProdutosActivity;

import java.util.List;

public class GradeSelectClick implements View.OnClickListener {
    public final HomeGradesProdutosActivity activity;

    public GradeSelectClick(HomeGradesProdutosActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Each clickable view must carry a RowHolder tag whose position indexes activity.gridRows.
        RowHolder cell = (RowHolder) v.getTag();
        List<RowHolder> row = activity.gridRows.get(cell.position);
        boolean nextState = !cell.visible;
        if (cell == row.get(0)) {
            for (RowHolder c : row) {
                activity.setCellActive(c, nextState);
            }
        } else {
            RowHolder header = row.get(0);
            if (nextState) {
                if (!header.visible) {
                    activity.setCellActive(header, true);
                }
            } else {
                // Example: the row is header, a, b, with a and b visible, and a is tapped off.
                // Then count is 1 because of b, so the header stays on. If b is tapped off next,
                // count is 0 and the header turns off.
                int count = 0;
                for (RowHolder other : row) {
                    if (other == cell) continue;
                    if (other == header) continue;
                    if (other.visible) {
                        count = count + 1;
                    }
                }
                activity.setCellActive(header, count > 0);
            }
        }
        activity.setCellActive(cell, nextState);
        activity.gridTable.invalidate();
    }
}
