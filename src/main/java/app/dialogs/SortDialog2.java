/*
 * Builds a dialog, without showing it, that lets the user reorder a list of Brand items in place:
 * tapping a row selects it, and the up and down buttons swap it with its neighbour. The swaps
 * change the list that was passed in. OK calls SortCallback.onSort with no arguments, so the new
 * order is seen through that same list. Cancel closes the dialog without undoing swaps already
 * made.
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
import app.sales.db.Brand;
import app.ui.AppHelpers;
import app.ui2.FormaCobrancaAdapter;

import java.util.List;

public class SortDialog2 {
   public final AlertDialog.Builder builder;

   public SortDialog2(Activity activity, List<Brand> list, SortCallback callback) {
      builder = new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.ordenacao));
      View view = AppHelpers.inflateIntoDialog(activity, R.layout.activity_list_ordenacao_dialog, null, builder);
      builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialogInterface, int which) {
            if(callback != null) {
               callback.onSort();
            }
         }
      });
      builder.setNegativeButton(android.R.string.cancel, null);
      ListView listView = (ListView)view.findViewById(R.id.lvListDialog);
      FormaCobrancaAdapter adapter = new FormaCobrancaAdapter(activity, list);
      // The first row starts selected when the list has entries. With an empty list, selectedIndex
      // keeps whatever initial value the adapter gives it.
      if(list.size() > 0) {
         adapter.selectedIndex = 0;
      }

      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
            // invalidateViews redraws the visible rows so the adapter can mark the new selection.
            adapter.selectedIndex = position;
            listView.invalidateViews();
         }
      });
      listView.setAdapter(adapter);
      ((ImageView)view.findViewById(R.id.btn_up)).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View clicked) {
            // Swaps the selected brand with the one above it and moves the selection along with
            // it. For example, with index 2 selected, entries 1 and 2 trade places and index 1
            // becomes selected. At index 0 nothing happens.
            int selected = adapter.selectedIndex;
            if(selected > 0) {
               Brand previous = list.get(selected - 1);
               Brand current = list.get(adapter.selectedIndex);
               list.set(adapter.selectedIndex - 1, current);
               list.set(adapter.selectedIndex, previous);
               adapter.selectedIndex--;
               listView.invalidateViews();
            }
         }
      });
      ((ImageView)view.findViewById(R.id.btn_down)).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View clicked) {
            // The bound is adapter.getCount() - 1, so the last row cannot move down.
            if(adapter.selectedIndex < adapter.getCount() - 1) {
               Brand current = list.get(adapter.selectedIndex);
               Brand next = list.get(adapter.selectedIndex + 1);
               list.set(adapter.selectedIndex, next);
               list.set(adapter.selectedIndex + 1, current);
               adapter.selectedIndex++;
               listView.invalidateViews();
            }
         }
      });
   }
}
