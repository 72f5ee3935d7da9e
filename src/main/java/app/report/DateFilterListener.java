/*
 * Turns a chosen date range into the saved filter for the card expenses screen: it builds a JSON
 * object with the filter tag, account id, comma-joined user ids and both dates, stores it with the
 * filter name in string preferences, then reloads the loader and refreshes the entries. A JSON
 * failure shows a toast, and since every put comes before the preference writes, the previous
 * filter stays in place.
 */
package app.report;

import android.text.format.DateFormat;
import android.view.View;
import android.widget.Toast;

import app.ui2.DateRangeListener;
import app.sales.db.BudgetCategory;
import app.sales.db.Transaction;
import app.util.AppUtils;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HomeCartoesDespesasActivity;
import com.lannotro.vendas.global.R;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DateFilterListener implements DateRangeListener {
    public final HomeCartoesDespesasActivity activity;

    public DateFilterListener(HomeCartoesDespesasActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateRangeChanged(View view, Date start, Date end) {
        try {
            JSONObject json = new JSONObject();

            json.put("TAG_FILTRO", "FILTRO_DATAS");

            Map<Long, BudgetCategory> categories = Transaction.categoriesById;
            json.put("idconta", activity.conta.id);
            json.put("IDSUSUARIO_COMMATEXT", AppUtils.joinIds(activity.contaManager.getUserIds()));

            Date dtDe = new Date();
            Date dtAte = new Date();
            // Copies the times into new Date objects, so formatting never works on the caller's
            // start and end.
            dtDe.setTime(start.getTime());
            dtAte.setTime(end.getTime());
            String dataDe = "";
            try {
                // Stored as year-month-day text in yyyy-MM-dd form; if formatting throws, the
                // field keeps the empty string.
                dataDe = DateFormat.format("yyyy-MM-dd", dtDe).toString();
            } catch (Exception err) {
            }
            json.put("DT_DESDE", dataDe);
            String dataAte = "";
            try {
                dataAte = DateFormat.format("yyyy-MM-dd", dtAte).toString();
            } catch (Exception err) {
            }
            json.put("DT_ATE", dataAte);

            AppUtils.putStringPref("LANC_LAST_FILTER_NAME", "FILTRO_DATAS");
            AppUtils.putStringPref("LANC_LAST_FILTER_JSON", json.toString());

            activity.reloadLoader();
            activity.refreshLancamentos();

        } catch (JSONException err) {
            Toast toast = Toast.makeText(activity, VMApp.getResString(R.string.nao_foi_possivel_filtrar_os_dados), Toast.LENGTH_LONG);
            toast.show();
        }
    }
}
