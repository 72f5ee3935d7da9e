/*
 * Implements ListCallback for the brand picker. onItemsReady copies the chosen Brand list into
 * activity.selectedTabPrecoMarcas and updates activity.selecMarcasButton, using context only to
 * load strings.
 */
package app.ui2;

import android.app.Activity;

import com.lannotro.vendas.ExportarExcelActivity;
import com.lannotro.vendas.global.R;

import app.sales.db.Brand;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.ListCallback;

import java.util.List;

/**
 * Receives the brands chosen for the price table sheet of the Excel export, stores them in the
 * activity and relabels the price table brand button (BrandSelectionCallback does the same for
 * the product sheet).
 */
public class ExportMarcasCallback implements ListCallback {
    public final ExportarExcelActivity activity;
    public final Activity context;

    public ExportMarcasCallback(ExportarExcelActivity activity, Activity context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onItemsReady(List<Brand> items) {
        // The previous selection is replaced wholesale; an empty list exports every brand and
        // restores the plain label. Otherwise the joined codes are cut to 20 characters.
        activity.selectedTabPrecoMarcas.clear();
        // Copies the elements instead of keeping items, so later changes to the picker's list do
        // not alter the stored selection.
        activity.selectedTabPrecoMarcas.addAll(items);

        if (items.size() == 0)
            activity.selecMarcasButton.setText(context.getString(R.string.marcas));
        else
            activity.selecMarcasButton.setText(context.getString(R.string.marcas_s2,
                    AppUtils.truncateWithEllipsis(AppUtils2.joinPaymentCodes(items), 20)));
    }
}
