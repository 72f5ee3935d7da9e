/*
 * Collects the print choices: three check boxes, which start with stock and prices on and images
 * off, and two labels that open pickers. The picked categories and brands are kept in two lists
 * that the object owns. Each picker opens on the current selection and writes its result back into
 * the same list and label. OK sends the flags and copies of both lists to the listener.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import java.util.ArrayList;
import java.util.List;

import app.sales.db.Brand;
import app.sales.db.Category;
import app.util.AdjustmentListener;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.BrandPickerDialog;
import app.util.CategoryPickerDialog;
import app.util.ListCallback;

/**
 * Options of the product / price-table print: include stock, prices and images, and restrict the
 * report to some categories and brands (none picked = all). OK hands the choice to the listener;
 * the caller shows `dialog`.
 */
public class PrintOptionsDialog {

    public final Activity activity;
    public final AlertDialog dialog;
    public final AdjustmentListener listener;

    public CheckBox stockCheck;
    public CheckBox priceCheck;
    public CheckBox imageCheck;
    public TextView categoryLabel;
    public TextView brandLabel;

    /**
     * The lists are final and are refilled in place, so the listeners always see the current
     * selection. An empty list means no filter.
     */
    public final List<Category> categories = new ArrayList<>();
    public final List<Brand> brands = new ArrayList<>();

    public PrintOptionsDialog(final Activity activity, final AdjustmentListener listener) {
        this.activity = activity;
        this.listener = listener;

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels. The labels use half of it above and below so they are easier to tap.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, 0);

        stockCheck = new CheckBox(activity);
        stockCheck.setText("Incluir estoque");
        stockCheck.setChecked(true);
        layout.addView(stockCheck);

        priceCheck = new CheckBox(activity);
        priceCheck.setText("Incluir preços");
        priceCheck.setChecked(true);
        layout.addView(priceCheck);

        imageCheck = new CheckBox(activity);
        imageCheck.setText(R.string.incluir_imagens);
        layout.addView(imageCheck);

        categoryLabel = new TextView(activity);
        categoryLabel.setPadding(0, pad / 2, 0, pad / 2);
        categoryLabel.setText(activity.getString(R.string.categorias));
        categoryLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the categories already chosen; CategoryLabelUpdater stores
                // the new choice and rewrites this label.
                CategoryPickerDialog picker = new CategoryPickerDialog(activity, new CategoryLabelUpdater(PrintOptionsDialog.this, activity));
                // The category picker is given the ids of the current choice, so those entries
                // open already ticked.
                picker.selectedIds = AppUtils2.idsOfItems(categories);
                picker.showDialog();
            }
        });
        layout.addView(categoryLabel);

        brandLabel = new TextView(activity);
        brandLabel.setPadding(0, pad / 2, 0, pad / 2);
        brandLabel.setText(activity.getString(R.string.marcas));
        brandLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrandPickerDialog picker = new BrandPickerDialog(activity, new ListCallback() {
                    @Override
                    public void onItemsReady(List<Brand> items) {
                        // The list is cleared and refilled, not replaced, so the same object is
                        // kept for the OK handler and the next picker.
                        brands.clear();
                        brands.addAll(items);
                        if (brands.size() == 0) {
                            brandLabel.setText(activity.getString(R.string.marcas));
                        } else {
                            // The joined names are cut to 20 characters, so a long choice does not
                            // stretch the label.
                            String names = AppUtils.truncateWithEllipsis(joinBrandNames(brands), 20);
                            brandLabel.setText(activity.getString(R.string.marcas_s2, names));
                        }
                    }
                });
                // The picker is given the ids of the brands chosen before.
                picker.selectedIds = AppUtils2.idsOfBrands(brands);
                picker.show();
            }
        });
        layout.addView(brandLabel);

        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.imprimir)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            // Copies of the lists are sent, so picks made after OK cannot change
                            // what the listener already received.
                            listener.onResult(stockCheck.isChecked(), priceCheck.isChecked(), imageCheck.isChecked(),
                                    new ArrayList<>(categories), new ArrayList<>(brands));
                        }
                        d.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /** Brand names joined by ", ". */
    public static String joinBrandNames(List<Brand> list) {
        // Every name but the first gets ", " before it, so [A, B, C] gives "A, B, C" and an empty
        // list gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (Brand b : list) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(b.name);
        }
        return sb.toString();
    }
}
