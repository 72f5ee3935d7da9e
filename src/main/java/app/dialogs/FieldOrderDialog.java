/*
 * Lets the user reorder a list of ConfigEntry items with up and down buttons in an AlertDialog.
 * The constructor only configures dialogBuilder; showing it is left to whoever holds this object.
 * The items list is changed in place as rows move, so the caller's list is already reordered
 * before OK. OK only calls SortCallback.onSort, and Cancel does not undo the moves. The adapter's
 * selectedPosition tracks the row being moved, and each change ends with invalidateViews so the
 * rows redraw.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import app.listener.SortCallback;
import app.sales.db.ConfigEntry;
import app.ui.AppHelpers;
import app.ui2.CargaOrdenacaoAdapter;

import com.lannotro.vendas.global.R;

import java.util.List;

public class FieldOrderDialog {
    public final AlertDialog.Builder dialogBuilder;

    public FieldOrderDialog(final Activity activity, final List<ConfigEntry> items, final SortCallback callback) {
        dialogBuilder = new AlertDialog.Builder(activity);
        View dialogView = AppHelpers.inflateIntoDialog(activity, R.layout.activity_list_ordenacao_dialog, null, dialogBuilder);
        dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The callback is optional. With null, OK just closes and the reordered list stays
                // as it is.
                if (callback != null) {
                    callback.onSort();
                }
            }
        });
        dialogBuilder.setNegativeButton(android.R.string.cancel, null);

        final ListView listView = (ListView) dialogView.findViewById(R.id.lvListDialog);
        final CargaOrdenacaoAdapter adapter = new CargaOrdenacaoAdapter(activity, items);
        // Preselects the first row when there is one. With an empty list, selectedPosition keeps
        // whatever default the adapter has.
        if (items.size() > 0) {
            adapter.selectedPosition = 0;
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A tap only moves the selection. Nothing is reordered until an arrow is pressed.
                adapter.selectedPosition = i;
                listView.invalidateViews();
            }
        });
        listView.setAdapter(adapter);

        ImageView tv_iv_up = (ImageView) dialogView.findViewById(R.id.btn_up);
        tv_iv_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps the selected entry with the one above it and moves the selection along. At
                // position 0 nothing happens. Example: selection 2 in [A,B,C,D] gives [A,C,B,D]
                // with selection 1.
                if (adapter.selectedPosition > 0) {
                    ConfigEntry nivelMinimoInfo1 = items.get(adapter.selectedPosition - 1);
                    ConfigEntry nivelMinimoInfo2 = items.get(adapter.selectedPosition);
                    items.set(adapter.selectedPosition - 1, nivelMinimoInfo2);
                    items.set(adapter.selectedPosition, nivelMinimoInfo1);
                    adapter.selectedPosition -= 1;
                    listView.invalidateViews();
                }
            }
        });

        ImageView tv_iv_down = (ImageView) dialogView.findViewById(R.id.btn_down);
        tv_iv_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Bounded by the adapter's count, not items.size(), so the count must not exceed
                // the list size. On the last row nothing happens. Example: selection 1 in [A,B,C]
                // gives [A,C,B] with selection 2.
                if (adapter.selectedPosition < adapter.getCount() - 1) {
                    ConfigEntry nivelMinimoInfo1 = items.get(adapter.selectedPosition);
                    ConfigEntry nivelMinimoInfo2 = items.get(adapter.selectedPosition + 1);
                    items.set(adapter.selectedPosition, nivelMinimoInfo2);
                    items.set(adapter.selectedPosition + 1, nivelMinimoInfo1);
                    // The selection follows the moved entry, so pressing down again keeps pushing
                    // the same item toward the end.
                    adapter.selectedPosition += 1;
                    listView.invalidateViews();
                }
            }
        });
    }
}
