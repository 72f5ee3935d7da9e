/*
 * Turns a chosen date range into a JSON date filter for the hosting activity. The JSON holds the
 * filter tag, the current account id, the comma-joined user ids and both bounds as yyyy-MM-dd
 * text. The filter name and the JSON are stored as string preferences, then the activity's loader
 * is restarted and the balance reloaded. A JSON error shows a long toast instead and skips both
 * reloads.
 */
package app.report;

import android.text.format.DateFormat;
import android.view.View;
import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HomeContasLancActivity2;
import com.lannotro.vendas.global.R;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui2.DateRangeListener;
import app.util.AppUtils;

public class DateRangeFilterListener implements DateRangeListener {
    public final HomeContasLancActivity2 activity;

    public DateRangeFilterListener(HomeContasLancActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onDateRangeChanged(View anchor, Date start, Date end) {
        try {
            JSONObject jsonPost = new JSONObject();
            jsonPost.put("TAG_FILTRO", "FILTRO_DATAS");

            Map<Long, app.sales.db.BudgetCategory> categoriesCache = app.sales.db.Transaction.categoriesById;
            jsonPost.put("idconta", activity.currentConta.id);
            String ids = AppUtils.joinIds(activity.accountLoader.getUserIds());
            jsonPost.put("IDSUSUARIO_COMMATEXT", ids);

            Date dtDesdeFilter = new Date();
            Date dtAteFilter = new Date();

            // The bounds are copied into new Date objects, so the filter does not keep the
            // caller's instances.
            dtDesdeFilter = new Date(start.getTime());
            dtAteFilter = new Date(end.getTime());
            final String format = "yyyy-MM-dd";

            CharSequence dtDesdeTxt = "";
            try {
                // If formatting fails, the bound stays an empty string and the JSON still gets the
                // key.
                dtDesdeTxt = DateFormat.format(format, dtDesdeFilter);
            } catch (Exception ignore1) {

            }

            jsonPost.put("DT_DESDE", dtDesdeTxt.toString());
            CharSequence dtAteTxt = "";
            try {
                dtAteTxt = DateFormat.format(format, dtAteFilter);
            } catch (Exception ignore2) {

            }

            jsonPost.put("DT_ATE", dtAteTxt.toString());
            // Both preferences are written before restartLoader and loadBalance are called, so the
            // stored filter is already in place when the reload begins.
            AppUtils.putStringPref("LANC_LAST_FILTER_NAME", "FILTRO_DATAS");
            AppUtils.putStringPref("LANC_LAST_FILTER_JSON", jsonPost.toString());
            activity.restartLoader();
            activity.loadBalance();
        } catch (JSONException e1) {
            Toast.makeText(activity, VMApp.getStringRes(R.string.nao_foi_possivel_filtrar_os_dados), Toast.LENGTH_LONG).show();
        }
    }
}
