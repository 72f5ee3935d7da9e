/*
 * Moves the checked entries of a category list to another category. The callback opens a
 * CategoryPickerDialog preset to the item's expense or income type. When a category is picked,
 * each checked entry's new category is written through DatabaseHelper and the entry is unchecked
 * in the list adapter. The entries are then reloaded and AccountLoader is refreshed.
 */
package app.report;

import android.app.Activity;

import com.lannotro.vendas.drawer.HomeLstLancSinteticoCategor;

import java.util.ArrayList;
import java.util.Map;

import app.core.period.AccountLoader;
import app.dialogs.CategoryPickerDialog;
import app.listener.BooleanCallback;
import app.listener.ErrorListener;
import app.sales.db.BudgetCategory;
import app.sales.db.DatabaseHelper;
import app.sales.db.Transaction;
import app.ui2.EntryCheckAdapter;

public class LancCategorDeleteHandler implements BooleanCallback {
   public final HomeLstLancSinteticoCategor category;
   public final Activity activity;
   public final BudgetCategory item;

   public LancCategorDeleteHandler(HomeLstLancSinteticoCategor category, Activity activity, BudgetCategory item) {
      this.category = category;
      this.activity = activity;
      this.item = item;
   }

   @Override
   public void onResult(Boolean aBoolean) {
      // The picker opens whatever Boolean arrives, null included; the picked category comes back
      // through the ErrorListener's onError.
      CategoryPickerDialog categoryPickerDialog = new CategoryPickerDialog(this.activity, "", new ErrorListener() {
         @Override
         public void onError(Object object) {
            // A null object means no category was picked, so nothing is changed.
            if (object == null) {
               return;
            }

            BudgetCategory budgetCategory = (BudgetCategory) object;
            DatabaseHelper databaseHelper = DatabaseHelper.getInstanceFromApp();
            ArrayList list = (ArrayList) category.lancAdapter.getCheckedIds();

            // moves every checked entry to the chosen category and unchecks it
            for (Object id : list) {
               // Checked ids must be Long values; a different type fails this cast and stops the
               // loop part way.
               long entryId = (Long) id;
               databaseHelper.setLancCatFinanceira(entryId, budgetCategory.recordId);
               EntryCheckAdapter adapter = category.lancAdapter;
               adapter.checkedIds.remove(Long.valueOf(entryId));
               // Observers are notified once for each moved entry, and the list is reloaded only
               // once, after the loop.
               adapter.observable.notifyObservers();
            }

            category.loadLancamentos();
            AccountLoader.refresh();
         }
      });
      String type;
      // D is preselected for items that are not income and R for income items.
      if (!this.item.isIncome()) {
         Map<Long, BudgetCategory> categories = Transaction.categoriesById;
         type = "D";
      } else {
         Map<Long, BudgetCategory> categories = Transaction.categoriesById;
         type = "R";
      }

      categoryPickerDialog.selectType(type);
      categoryPickerDialog.show();
   }
}
