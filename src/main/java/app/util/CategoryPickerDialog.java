/*
 * Shows a multi-select list of every category read from the database and pre-checks those whose
 * ids are in selectedIds. On OK it hands the checked categories to the listener. The label array,
 * the checked array and the category list share one index, so a list position maps straight back
 * to its category.
 */
package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.Category;
import app.sales.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Category picker dialog
 */
public class CategoryPickerDialog {

    public Context context;
    public ItemsListener listener;
    /**
     * These are the ids to pre-check when the dialog opens, set by the caller before showDialog.
     * The dialog only reads this list and never writes the user's choices back into it.
     */
    public List<Long> selectedIds = new ArrayList<>();

    public CategoryPickerDialog(Context context, ItemsListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void showDialog() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
        final List<Category> categories = databaseHelper.getCategories(false);
        CharSequence[] categoryNames = new CharSequence[categories.size()];
        final boolean[] checked = new boolean[categories.size()];
        int i = 0;
        for (Category category : categories) {
            categoryNames[i] = String.format("%1$s %2$s", category.description, category.reference);
            // A row starts checked when its category id appears in selectedIds, so reopening the
            // dialog with the same list restores the earlier choice.
            checked[i] = selectedIds.contains(category.id);
            i++;
        }
        AlertDialog dlg = new AlertDialog.Builder(context)
                .setMultiChoiceItems(categoryNames, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        AlertDialog alert = (AlertDialog) dlg;
                        ArrayList<Category> selectedCategories = new ArrayList<>();
                        // The selection is read from the list view's checked positions, not from
                        // the checked array. Only entries whose value is true count, because the
                        // sparse array can also hold positions that were checked and then
                        // unchecked again.
                        SparseBooleanArray sp = alert.getListView().getCheckedItemPositions();
                        List<Long> selectedColumns = new ArrayList<>();
                        for (int i = 0; i < sp.size(); i++) {
                            if (sp.valueAt(i))
                                selectedCategories.add(categories.get(sp.keyAt(i)));
                        }
                        // With no listener, OK only closes the dialog and the selection is
                        // dropped.
                        if (listener != null)
                            listener.onItemsLoaded(selectedCategories);
                        dlg.dismiss();
                    }
                })
                .setTitle(context.getString(R.string.categorias))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

}
