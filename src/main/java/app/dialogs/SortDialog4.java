/*
 * Builds, but does not show, a dialog that lets the user reorder a list of Seller items by
 * selecting a row and moving it up or down. Each move swaps neighbours directly in the caller's
 * list and shifts the adapter's selectedPosition so the selection follows the moved item. OK calls
 * SortCallback.onSort, and the caller then reads the new order from that same list. Callers create
 * and show the dialog through dialogBuilder.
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
import app.sales.db.Seller;
import app.ui.AppHelpers;
import app.ui2.FormaCobrancaAdapter3;

import java.util.List;

public class SortDialog4
{
    /**
     * Exposed so the caller can create and show the dialog after construction.
     */
    public final AlertDialog.Builder dialogBuilder;

    public SortDialog4(final Activity activity, final List<Seller> items, final SortCallback callback)
    {
        dialogBuilder = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.ordenacao));
        View content = AppHelpers.inflateIntoDialog(activity, R.layout.activity_list_ordenacao_dialog, null, dialogBuilder);
        dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if(callback != null)
                {
                    // onSort takes no arguments, so the result is the order already written into
                    // items.
                    callback.onSort();
                }
            }
        });
        // Cancel only closes the dialog, and swaps already made stay in items.
        dialogBuilder.setNegativeButton(android.R.string.cancel, null);
        final ListView listView = (ListView) content.findViewById(R.id.lvListDialog);
        final FormaCobrancaAdapter3 adapter = new FormaCobrancaAdapter3(activity, items);
        // The first row starts selected, while an empty list leaves the adapter's own default in
        // place.
        if(items.size() > 0) adapter.selectedPosition = 0;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Tapping a row moves the selection there and redraws the list to show the
                // highlight.
                adapter.selectedPosition = position;
                listView.invalidateViews();
            }
        });
        listView.setAdapter(adapter);
        ((ImageView) content.findViewById(R.id.btn_up)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Guarded at 0 so the top row cannot move up. For example, with A, B, C, D and C
                // selected at 2, the swap gives A, C, B, D and the selection becomes 1.
                if(adapter.selectedPosition > 0)
                {
                    Seller itemAbove = items.get(adapter.selectedPosition - 1);
                    Seller currentItem = items.get(adapter.selectedPosition);
                    items.set(adapter.selectedPosition - 1, currentItem);
                    items.set(adapter.selectedPosition, itemAbove);
                    adapter.selectedPosition--;
                    listView.invalidateViews();
                }
            }
        });
        ((ImageView) content.findViewById(R.id.btn_down)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Bounded by the adapter's count so the last row cannot move down; the swap
                // mirrors the up button with the item below.
                if(adapter.selectedPosition < adapter.getCount() - 1)
                {
                    Seller currentItem = items.get(adapter.selectedPosition);
                    Seller itemBelow = items.get(adapter.selectedPosition + 1);
                    items.set(adapter.selectedPosition, itemBelow);
                    items.set(adapter.selectedPosition + 1, currentItem);
                    adapter.selectedPosition++;
                    listView.invalidateViews();
                }
            }
        });
    }
}
