/*
 * Lets the user reorder a list of payment terms by selecting a row and pressing the up or down
 * button. Each press swaps two entries directly in the caller's list and moves the selection with
 * the moved item. OK only calls the sort callback. Because the swaps have already changed the
 * list, Cancel does not restore the old order. The builder is exposed for the caller to show.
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

import java.util.List;

import app.listener.SortCallback;
import app.sales.db.PaymentTerm;
import app.ui.AppHelpers;
import app.ui2.FormaCobrancaOrdenacaoAdapter;

public class OrdenacaoDialog {

    public final AlertDialog.Builder builder;

    public OrdenacaoDialog(Activity activity, final List<PaymentTerm> items, final SortCallback callback) {

        this.builder = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.ordenacao));

        View view = AppHelpers.inflateIntoDialog(activity, R.layout.activity_list_ordenacao_dialog, null, this.builder);

        this.builder
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onSort();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);

        final ListView listView = (ListView) view.findViewById(R.id.lvListDialog);

        final FormaCobrancaOrdenacaoAdapter adapter = new FormaCobrancaOrdenacaoAdapter(activity, items);
        // A non-empty list starts with its first row selected. An empty list keeps the adapter's
        // own initial selection.
        if (items.size() > 0) {
            adapter.selectedPosition = 0;
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping only moves the selection, and redrawing updates the highlighted row.
                adapter.selectedPosition = position;
                listView.invalidateViews();
            }

        });

        listView.setAdapter(adapter);

        ImageView btnUp = (ImageView) view.findViewById(R.id.btn_up);
        btnUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, with the selection at 2, entries 1 and 2 swap and the selection
                // becomes 1, so it still marks the same term. At row 0 nothing happens.
                if (adapter.selectedPosition > 0) {
                    PaymentTerm i = items.get(adapter.selectedPosition - 1);
                    PaymentTerm j = items.get(adapter.selectedPosition);

                    items.set(adapter.selectedPosition - 1, j);
                    items.set(adapter.selectedPosition, i);
                    adapter.selectedPosition--;
                    listView.invalidateViews();
                }
            }
        });

        ImageView btnDown = (ImageView) view.findViewById(R.id.btn_down);
        btnDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The last valid index comes from the adapter's count, so at the bottom row a
                // press does nothing.
                if (adapter.selectedPosition < adapter.getCount() - 1) {
                    PaymentTerm i = items.get(adapter.selectedPosition);
                    PaymentTerm j = items.get(adapter.selectedPosition + 1);

                    items.set(adapter.selectedPosition, j);
                    items.set(adapter.selectedPosition + 1, i);
                    adapter.selectedPosition++;
                    listView.invalidateViews();
                }
            }
        });
    }
}
