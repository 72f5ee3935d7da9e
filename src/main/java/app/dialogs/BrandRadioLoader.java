/*
 * Loads the current customer's brands and rebuilds the brand RadioGroup in the dialog, with one
 * segmented button per brand. The database read happens in run(), on whatever thread runs this
 * Runnable. The view work is posted to the activity's UI thread, because Android views may only be
 * touched there. Each button gets a FilterRadioListener bound to its own brand, so checking a
 * button drives the owner's filtering.
 */
package app.dialogs;

import android.app.Dialog;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.sales.db.Brand;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;

import com.lannotro.vendas.SegmentedControlButton;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.util.List;

public class BrandRadioLoader implements Runnable {
    public final ProductSearchDialog owner;
    public final Dialog dialog;

    public BrandRadioLoader(ProductSearchDialog productSearchDialog, Dialog dialog) {
        owner = productSearchDialog;
        this.dialog = dialog;
    }

    public void run() {
        final List<Brand> brands = DatabaseHelper.getInstance(owner.activity).getBrands(Customer.getInstance().customerId, false);
        // The "todas" entry with id 0 is put in front only when at least one brand exists. With an
        // empty list the group is left empty and no button is checked.
        if (brands.size() > 0) {
            brands.add(0, new Brand(0L, 0L, "", VMApp.getResourceString(R.string.todas), "", "", "", "", "", ""));
        }
        owner.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final RadioGroup grbMarcas = (RadioGroup) dialog.findViewById(R.id.grbMarcas);
                // Drops the buttons from any earlier run, so running the loader again does not
                // duplicate entries.
                grbMarcas.removeAllViews();
                for (int i = 0; i < brands.size(); i++) {
                    Brand brand = brands.get(i);
                    // Only index 0 starts checked. That is the "todas" entry whenever the list was
                    // not empty.
                    Boolean result = i == 0;
                    RadioButton imageView = new SegmentedControlButton(owner.activity);
                    imageView.setText("" + brand.name);
                    // ids start at 1000 to stay clear of layout ids
                    imageView.setId(i + 1000);
                    imageView.setTextSize(12.0F);
                    imageView.setChecked(result);
                    imageView.setOnCheckedChangeListener(new FilterRadioListener(owner, grbMarcas, brand));
                    grbMarcas.addView(imageView);
                }
            }
        });
    }
}
