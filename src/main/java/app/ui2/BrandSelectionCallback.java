/*
 * Receives the brands chosen in a list selection, stores them on the export activity and relabels
 * that activity's brand button. The stored selection is replaced rather than merged. The button
 * shows a plain label when nothing is chosen, otherwise the joined codes passed through
 * truncateWithEllipsis with a limit of 20.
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

public class BrandSelectionCallback implements ListCallback {
    public final ExportarExcelActivity activity;
    public final Activity context;

    public BrandSelectionCallback(ExportarExcelActivity activity, Activity context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onItemsReady(List<Brand> items) {
        // Clearing before addAll makes the activity's list hold exactly the delivered items, in
        // their order; duplicates in items are kept.
        activity.selectedProdutoMarcas.clear();
        activity.selectedProdutoMarcas.addAll(items);

        // Atualiza o texto do botão dependendo do número de marcas selecionadas
        if (items.size() == 0)
            activity.selecMarcasProdutosButton.setText(context.getString(R.string.marcas));
        else
            activity.selecMarcasProdutosButton.setText(context.getString(R.string.marcas_s2,
                    AppUtils.truncateWithEllipsis(AppUtils2.joinPaymentCodes(items), 20)));
    }
}
