package app.report;

import com.lannotro.vendas.drawer.HomeLstRotasItensActivity;

import java.util.List;

import app.sales.db.Activity2;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;

/**
 * Loads route items off the UI thread and hands the finished list to the UI thread.
 */
public class RouteItemsLoader implements Runnable {
    public final HomeLstRotasItensActivity activity;

    public RouteItemsLoader(HomeLstRotasItensActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // Obtém os itens da rota no banco de dados
            DatabaseHelper db = DatabaseHelper.getInstance(activity.getApplicationContext());
            final List<Activity2> rows = db.getRotaItens(activity.routeId);

            // Busca os endereços dos clientes para cada item
            for (Activity2 r : rows) {
                // Only items with companyId above zero get an address; the others keep their existing
                // street.
                if (r.companyId > 0) {
                    Company2 e = db.getEmpresa(r.companyId);
                    if (e == null) {
                        // A missing company is replaced by an empty one, so the address builders
                        // never receive null.
                        e = new Company2();
                    }
                    String rua = HomeLstRotasItensActivity.buildAddress(e);
                    rua += HomeLstRotasItensActivity.buildBuyerLabel(e);
                    r.instructions = rua;
                }
            }

            // Atualiza a interface do usuário
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.adapter.clear();
                    activity.adapter.addAll(rows);
                    activity.adapter.notifyDataSetChanged();
                    activity.updateEmptyView();
                }
            });
        } catch (Exception ex) {
            // Em caso de erro, registra o stack trace
            ex.printStackTrace();
        }
    }
}
