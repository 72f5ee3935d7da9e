/*
 * Takes the brands picked in a selection list, stores them in the export activity's
 * selectedTabPrecoMarcas list and relabels that activity's brand button; hostActivity is used only
 * to resolve the button's strings.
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
 * Callback simples para marcas selecionadas.
 */
public class BoletoHost implements ListCallback {

  public final ExportarExcelActivity exportActivity;
  public final Activity hostActivity;

  public BoletoHost(ExportarExcelActivity exportActivity, Activity hostActivity) {
    this.exportActivity = exportActivity;
    this.hostActivity = hostActivity;
  }

  @Override
  public void onItemsReady(List items) {
    List<Brand> selected = (List<Brand>) items;
    // Clearing before addAll replaces the earlier selection instead of appending to it, so an
    // empty list leaves no brand selected.
    exportActivity.selectedTabPrecoMarcas.clear();
    exportActivity.selectedTabPrecoMarcas.addAll(selected);
    if (selected.size() == 0) {
      exportActivity.selecMarcasButton.setText(hostActivity.getString(R.string.marcas));
    } else {
      // Caso tenho alguma marca selecionada, colocamos no botão
      String marcas = AppUtils.truncateWithEllipsis(AppUtils2.joinPaymentCodes(items), 20);
      // The joined codes go through truncateWithEllipsis with a limit of 20 and are then placed
      // into the marcas_s2 format string.
      exportActivity.selecMarcasButton.setText(hostActivity.getString(R.string.marcas_s2, marcas));

    }
  }

}
