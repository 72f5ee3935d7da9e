/*
 * Turns a date-range change on the account entries screen into a JSON date filter for the
 * activity's current account. It stores that filter as the last-used one in preferences, then
 * reloads the entries and the totals. Both dates are written as yyyy-MM-dd text.
 */
package app.report;

import android.text.format.DateFormat;
import android.view.View;
import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HomeContasLancActivity;
import com.lannotro.vendas.global.R;

import app.sales.db.BudgetCategory;
import app.sales.db.Transaction;
import app.ui2.DateRangeListener;
import app.util.AppUtils;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Filtra as contas conforme as datas da tela.
 */
public class ContasFilterListener implements DateRangeListener {
    public final HomeContasLancActivity activity;

    public ContasFilterListener(HomeContasLancActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateRangeChanged(View view, Date dtIni, Date dtFim) {
        try {
            // TAG_FILTRO names the filter kind and is also saved below as the last filter name.
            final JSONObject filter = new JSONObject();
            filter.put("TAG_FILTRO", "FILTRO_DATAS");
            Map<Long, BudgetCategory> categorias = Transaction.categoriesById;
            filter.put("idconta", activity.conta.id);
            // The dates are copied into new Date objects, so the filter never holds the listener's
            // own Date instances.
            Date desde = new Date(dtIni.getTime());
            Date ate = new Date(dtFim.getTime());
            String dtDesde = "";
            // If formatting fails, the date is stored as an empty string and the filter is still
            // saved and applied.
            try {
                dtDesde = DateFormat.format("yyyy-MM-dd", desde).toString();
            } catch (Exception ignored) {
            }
            filter.put("DT_DESDE", dtDesde);
            String dtAte = "";
            try {
                dtAte = DateFormat.format("yyyy-MM-dd", ate).toString();
            } catch (Exception ignored) {
            }
            filter.put("DT_ATE", dtAte);
            // These fixed preference keys are overwritten, so each call replaces any previously
            // saved filter.
            AppUtils.putStringPref("LANC_LAST_FILTER_NAME", "FILTRO_DATAS");
            AppUtils.putStringPref("LANC_LAST_FILTER_JSON", filter.toString());
            activity.reloadLancamentos();
            activity.updateTotais();
        } catch (JSONException e) {
            // Only a JSON error reaches this toast; no preference is written and nothing is
            // reloaded.
            Toast.makeText(activity, VMApp.getResourceString(R.string.nao_foi_possivel_filtrar_os_dados), Toast.LENGTH_LONG).show();
        }
    }
}
