/*
 * Builds, but does not show, a dialog for reordering payment methods. The user selects a row and
 * moves it up or down. The selected index lives in adapter.selectedPosition. Each move swaps
 * entries directly in the caller's list, so the new order remains even after Cancel, while OK only
 * invokes callback.onSort.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lannotro.vendas.global.R;

import app.ui2.PaymentFormAdapter;
import app.listener.SortCallback;
import app.sales.db.PaymentMethod;

import java.util.List;

public class SortDialog {

    public final AlertDialog.Builder builder;

    public SortDialog(Activity activity, final List<PaymentMethod> items, final SortCallback callback) {
        this.builder = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.ordenacao));
        View v = activity.getLayoutInflater().inflate(R.layout.activity_list_ordenacao_dialog, null);
        builder.setView(v);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(callback != null) callback.onSort();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        final ListView lv = (ListView) v.findViewById(R.id.lvListDialog);
        final PaymentFormAdapter adapter = new PaymentFormAdapter(activity, items);
        // A non-empty list starts with the first row selected; an empty list leaves the adapter's
        // default selection.
        if(items.size() > 0) adapter.selectedPosition = 0;
        lv.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                adapter.selectedPosition = i;
                lv.invalidateViews();
            }
        });
        lv.setAdapter(adapter);
        final android.widget.ImageView btnUp = (android.widget.ImageView) v.findViewById(R.id.btn_up);
        btnUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moving up swaps the selected row with the one before it and follows it with the
                // selection. For example, with [A, B, C] and B selected, the result is [B, A, C]
                // with index 0 selected.
                if (adapter.selectedPosition > 0) {
                    PaymentMethod paymentMethod = items.get(adapter.selectedPosition - 1);
                    PaymentMethod rep = items.get(adapter.selectedPosition);
                    items.set(adapter.selectedPosition - 1, rep);
                    items.set(adapter.selectedPosition, paymentMethod);
                    adapter.selectedPosition--;
                    lv.invalidateViews();
                }
            }
        });
        final android.widget.ImageView btnDown = (android.widget.ImageView) v.findViewById(R.id.btn_down);
        btnDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bound uses the adapter's count, which matches the list here because the
                // adapter was built from that same list; the last row cannot move down.
                if ((adapter.selectedPosition < adapter.getCount() - 1)) {
                    PaymentMethod paymentMethod = items.get(adapter.selectedPosition);
                    PaymentMethod rep = items.get(adapter.selectedPosition + 1);
                    items.set(adapter.selectedPosition, rep);
                    items.set(adapter.selectedPosition + 1, paymentMethod);
                    adapter.selectedPosition++;
                    lv.invalidateViews();
                }
            }
        });
    }

}
