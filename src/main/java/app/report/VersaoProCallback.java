/*
 * JSON listener that shows an alert under the free license. Otherwise it stores the reply text as
 * a version-pro filter on the order list fragment and reloads the list.
 */
package app.report;

import org.json.JSONObject;

import app.dialogs.AlertBuilder;
import app.listener.JsonListener;
import app.sales.db.AppConfig;

public class VersaoProCallback implements JsonListener {
    public final PedidoListFragment filtro;

    public VersaoProCallback(PedidoListFragment f) {
        filtro = f;
    }

    @Override
    public void onJsonReceived(JSONObject respJson) {
        if (AppConfig.isFreeLicense()) {
            new AlertBuilder(this.filtro.getActivity()).dialog.show();

        } else {
            // The tag and the JSON are both set before reloadList, so the reload uses the new
            // filter.
            this.filtro.tagFiltro = "FILTRO_VERSAO_PRO";
            filtro.filtroJson = respJson.toString();
            filtro.reloadList();
        }
    }
}
