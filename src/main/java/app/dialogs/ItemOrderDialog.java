package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import app.listener.SortCallback;
import app.sales.db.CargaItem;
import app.ui.AppHelpers;
import app.ui2.ItemOrdenacaoAdapter;

import com.lannotro.vendas.global.R;

import java.util.List;

/**
 * Lets the user reorder items by selecting a row and moving it up or down. Swaps are made directly
 * in the caller's list, and OK only triggers the callback.
 */
public class ItemOrderDialog {
    public final AlertDialog.Builder dialogBuilder;

    public ItemOrderDialog(final Activity activity, final List<CargaItem> items, final SortCallback callback) {
        dialogBuilder = new AlertDialog.Builder(activity);
        View dialogView = AppHelpers.inflateIntoDialog(activity, R.layout.activity_list_ordenacao_dialog, null, dialogBuilder);
        dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onSort();
                }
            }
        });
        // Cancel only closes the dialog. Any swaps already made stay in the caller's list.
        dialogBuilder.setNegativeButton(android.R.string.cancel, null);
        final ListView listView = (ListView) dialogView.findViewById(R.id.lvListDialog);
        final ItemOrdenacaoAdapter adapter = new ItemOrdenacaoAdapter(activity, items);
        // Select the first row only when the list has entries. An empty list keeps the adapter's
        // default selection, and both move guards then do nothing.
        if (items.size() > 0) {
            adapter.selectedPosition = 0;
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                adapter.selectedPosition = i;
                listView.invalidateViews();
            }
        });
        listView.setAdapter(adapter);
        ImageView tv_iv_up = (ImageView) dialogView.findViewById(R.id.btn_up);
        tv_iv_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This guard keeps selectedPosition - 1 in range. Swap the row with the one above,
                // then move the selection so it stays on the same item.
                if (adapter.selectedPosition > 0) {
                    CargaItem nivelMinimoInfo1 = items.get(adapter.selectedPosition - 1);
                    CargaItem nivelMinimoInfo2 = items.get(adapter.selectedPosition);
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
                // Bounded by the adapter's count, so the last row cannot move down. Swap with the
                // row below and keep the selection on the moved item.
                if (adapter.selectedPosition < adapter.getCount() - 1) {
                    CargaItem nivelMinimoInfo1 = items.get(adapter.selectedPosition);
                    CargaItem nivelMinimoInfo2 = items.get(adapter.selectedPosition + 1);
                    items.set(adapter.selectedPosition, nivelMinimoInfo2);
                    items.set(adapter.selectedPosition + 1, nivelMinimoInfo1);
                    adapter.selectedPosition += 1;
                    listView.invalidateViews();
                }
            }
        });
    }
}
