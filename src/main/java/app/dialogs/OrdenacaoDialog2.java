/*
 * Builds, but does not show, a dialog in which the user reorders a customer list. A row is
 * selected by tapping it, and the up and down buttons swap it with its neighbour directly in the
 * list passed in, so the caller's list changes immediately. OK only calls sortCallback.onSort().
 * Cancel does not undo swaps already made.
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

import app.ui2.UsuarioOrdenacaoAdapter;
import app.listener.SortCallback;
import app.sales.db.Customer;
import app.ui.AppHelpers;

import java.util.List;

public class OrdenacaoDialog2  {

    public final AlertDialog.Builder dialogBuilder;

    /**
     * The caller must create and show dialogBuilder. customers must be a mutable list, because the
     * move buttons call set on it.
     */
    public OrdenacaoDialog2(Activity activity, List<Customer> customers, SortCallback  sortCallback) {

        dialogBuilder = new AlertDialog.Builder(activity)
                .setTitle( activity.getString( R.string.ordenacao ) );
        final View dialogView = AppHelpers.inflateIntoDialog(activity, R.layout.activity_list_ordenacao_dialog, null, dialogBuilder);

        dialogBuilder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (sortCallback != null) {
                            sortCallback.onSort();
                        }
                    }
                });

        dialogBuilder.setNegativeButton(android.R.string.cancel, null);

        final ListView listView = (ListView) dialogView.findViewById(R.id.lvListDialog);

        UsuarioOrdenacaoAdapter adapter = new UsuarioOrdenacaoAdapter(activity, customers);
        // A non-empty list starts with its first row selected, so the move buttons work at once.
        if (customers.size() > 0) {
            adapter.selectedIndex = 0;
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping only moves the highlight. invalidateViews redraws the rows so the
                // adapter shows the new selectedIndex.
                adapter.selectedIndex = position;
                listView.invalidateViews();
            }
        });
        listView.setAdapter(adapter);

        ImageView btn = (ImageView) dialogView.findViewById(R.id.btn_up);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the selected row with the one above, and the selection follows the moved
                // item. For example, with selectedIndex 2, items 1 and 2 swap and the selection
                // becomes 1. The top row cannot move up.
                if (adapter.selectedIndex > 0) {
                    Customer x = customers.get(adapter.selectedIndex - 1);
                    Customer y = customers.get(adapter.selectedIndex);
                    customers.set(adapter.selectedIndex - 1, y);
                    customers.set(adapter.selectedIndex, x);
                    adapter.selectedIndex--;

                    listView.invalidateViews();
                }
            }
        });
        btn = (ImageView) dialogView.findViewById(R.id.btn_down);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bounded by the adapter's count, so the last row cannot move down. With index 1
                // of 4, items 1 and 2 swap and the selection becomes 2.
                if (adapter.selectedIndex < adapter.getCount() - 1) {
                    Customer x = customers.get(adapter.selectedIndex);
                    Customer y = customers.get(adapter.selectedIndex + 1);
                    customers.set(adapter.selectedIndex, y);
                    customers.set(adapter.selectedIndex + 1, x);
                    adapter.selectedIndex++;

                    listView.invalidateViews();
                }
            }
        });

    }
}
