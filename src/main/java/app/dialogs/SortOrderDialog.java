/*
 * Lets the user reorder a list of Conta entries in place by selecting a row and moving it up or
 * down one step at a time. The adapter's selectedPosition is the shared state that the row clicks
 * and both move buttons read and update. OK calls the SortCallback without arguments, since the
 * list itself already holds the new order. Cancel only closes the dialog, so moves made before it
 * stay in the list.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import app.ui2.SortOrderAdapter;
import app.listener.SortCallback;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.global.R;

import java.util.List;

public class SortOrderDialog {
  public final AlertDialog.Builder builder;

  public SortOrderDialog(final Activity activity, final List<Conta> list, final SortCallback callback) {
    this.builder = new AlertDialog.Builder(activity);
    View view = activity.getLayoutInflater().inflate(R.layout.activity_list_ordenacao_dialog, null);
    this.builder.setView(view);
    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) { if (callback != null) { callback.onSort(); } }
    });
    builder.setNegativeButton(android.R.string.cancel, null);

    final ListView listView = (ListView) view.findViewById(R.id.lvListDialog);
    final SortOrderAdapter adapter = new SortOrderAdapter(activity, list);
    // Selection starts on the first row, but only when there is one, so the move buttons have a
    // valid index.
    if (list.size() > 0) { adapter.selectedPosition = 0; }
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.selectedPosition = position;
        listView.invalidateViews();
      }});
    listView.setAdapter(adapter);

    ImageView sortUpButton = (ImageView) view.findViewById(R.id.btn_up);
    sortUpButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Conta previous;
        // Swaps the selected entry with the one above it and moves the selection with it. For
        // example, selection 2 swaps items 1 and 2 and becomes 1. Nothing happens at the top.
        if (adapter.selectedPosition > 0) {
          previous = list.get(adapter.selectedPosition - 1);
          Conta selected = list.get(adapter.selectedPosition);
          list.set(adapter.selectedPosition - 1, selected);
          list.set(adapter.selectedPosition, previous);
          adapter.selectedPosition--;
          listView.invalidateViews();
        }
      }});

    ImageView sortDownButton = (ImageView) view.findViewById(R.id.btn_down);
    sortDownButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Conta next;
        // The bound comes from the adapter's count, so the last row cannot move down. Selection 0
        // in a 3-item list swaps items 0 and 1 and becomes 1.
        if (adapter.selectedPosition < adapter.getCount() - 1) {
          next = list.get(adapter.selectedPosition);
          Conta nextPos = list.get(adapter.selectedPosition + 1);
          list.set(adapter.selectedPosition, nextPos);
          list.set(adapter.selectedPosition + 1, next);
          adapter.selectedPosition++;
          listView.invalidateViews();
        }
      }});
  }
}
