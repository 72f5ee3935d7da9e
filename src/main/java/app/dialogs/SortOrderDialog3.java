/*
 * Builds an AlertDialog in which the user reorders a list of Activity2 entries by selecting a row
 * and moving it with up and down buttons. Each move swaps items directly in the caller's list, and
 * adapter.selectedPosition follows the moved item. OK calls SortCallback.onSort with no arguments,
 * so the caller reads the new order from the list it passed in. Cancel only closes the dialog and
 * leaves any swaps in place. Only the builder is created here, and the caller shows it.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lannotro.vendas.global.R;

import app.listener.SortCallback;
import app.sales.db.Activity2;
import app.ui.AppHelpers;
import app.ui2.RouteItemAdapter;

import java.util.List;

public class SortOrderDialog3 {
    public final AlertDialog.Builder builder;

    public SortOrderDialog3(final Activity activity, final List<Activity2> entries, final SortCallback callback) {
        builder = new AlertDialog.Builder(activity);
        final View layout = AppHelpers.inflateIntoDialog(activity, R.layout.activity_list_ordenacao_dialog, null, builder);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) callback.onSort();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        final ListView listView = (ListView) layout.findViewById(R.id.lvListDialog);
        final RouteItemAdapter adapter = new RouteItemAdapter(activity, entries);
        // With an empty list, selectedPosition keeps whatever value the adapter starts with.
        if (entries.size() > 0) adapter.selectedPosition = 0;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A tap only changes the selection. invalidateViews redraws the rows so the
                // highlight moves.
                adapter.selectedPosition = i;
                listView.invalidateViews();
            }
        });
        listView.setAdapter(adapter);
        ImageView upButton = (ImageView) layout.findViewById(R.id.btn_up);
        upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From position 2, the items at 1 and 2 swap and the selection becomes 1, so the
                // highlight stays on the moved item. At 0 nothing happens.
                if (adapter.selectedPosition > 0) {
                    Activity2 up = entries.get(adapter.selectedPosition-1);
                    Activity2 item = entries.get(adapter.selectedPosition);
                    entries.set(adapter.selectedPosition - 1, item);
                    entries.set(adapter.selectedPosition, up);
                    --adapter.selectedPosition;
                    listView.invalidateViews();
                }
            }
        });
        ImageView downButton = (ImageView) layout.findViewById(R.id.btn_down);
        downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With 3 rows, position 2 is the last one and cannot move down.
                if (adapter.selectedPosition < adapter.getCount()-1) {
                    Activity2 item = entries.get(adapter.selectedPosition);
                    Activity2 down = entries.get(adapter.selectedPosition + 1);
                    entries.set(adapter.selectedPosition, down);
                    entries.set(adapter.selectedPosition + 1, item);
                    ++adapter.selectedPosition;
                    listView.invalidateViews();
                }
            }
        });
    }
}
