/*
 * Shows the current customer's brands in a checkable list and hands back those picked. show()
 * reads the brands for the customerId held by Customer and labels each as reference and name. It
 * pre-checks those whose ids are in selectedIds, so with an empty selection nothing starts
 * checked. On OK the checked rows are mapped back to the brand list and passed to the listener's
 * onItemsReady, while cancel only closes.
 */
package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.Brand;
import app.sales.db.DatabaseHelper;
import app.sales.db.Customer;

import java.util.ArrayList;
import java.util.List;

public class BrandPickerDialog {
    public List<Long> selectedIds = new ArrayList();
    public Context context;
    public ListCallback listener;

    public BrandPickerDialog(Context context, ListCallback accountsLoadedListener) {
        this.context = context;
        this.listener = accountsLoadedListener;
    }

    public void show() {
        final List<Brand> brands = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext()).getBrands(Customer.getInstance().customerId, false);
        String[] brandsNames = new String[brands.size()];
        final boolean[] checkedItems = new boolean[brands.size()];
        for (int index = 0; index < brands.size(); index++) {
            Brand brand = brands.get(index);
            // With no locale argument the label is formatted in the device's default locale.
            brandsNames[index] = String.format("%1$s %2$s", brand.reference, brand.name);
            checkedItems[index] = this.selectedIds.contains(brand.id);
        }
        new AlertDialog.Builder(this.context)
                .setMultiChoiceItems(brandsNames, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // This array mirrors each tap, but the OK handler reads the checked rows
                        // from the ListView instead.
                        checkedItems[which] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        List<Brand> chosen = new ArrayList<>();
                        SparseBooleanArray checkedItemPositions = ((AlertDialog) dialogInterface).getListView().getCheckedItemPositions();
                        for (int index = 0; index < checkedItemPositions.size(); index++) {
                            if (checkedItemPositions.valueAt(index)) {
                                // keyAt gives the row position, which indexes brands because the
                                // labels were built in the same order.
                                chosen.add(brands.get(checkedItemPositions.keyAt(index)));
                            }
                        }
                        // A null listener drops the choice, and the dialog still closes.
                        if (BrandPickerDialog.this.listener != null) {
                            BrandPickerDialog.this.listener.onItemsReady(chosen);
                        }
                        dialogInterface.dismiss();
                    }
                })
                .setTitle(this.context.getString(R.string.marcas))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
