/*
 * Turns a picked date range into a date filter for the activity's entry list. It builds a JSON
 * object with the filter tag, the account id, the session user ids joined by AppUtils.joinIds and
 * both dates as yyyy-MM-dd text. It saves that object and the filter name as string preferences,
 * then reloads the activity's loader and totals. Any JSONException shows the
 * nao_foi_possivel_filtrar_os_dados toast and stops.
 */
package app.report;

import android.text.format.DateFormat;
import android.view.View;
import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HomeSonhosLancActivity;
import com.lannotro.vendas.global.R;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.sales.db.BudgetCategory;
import app.sales.db.Transaction;
import app.ui2.DateRangeListener;
import app.util.AppUtils;

public class DateFilterListener2 implements DateRangeListener {
   public final HomeSonhosLancActivity activity;

   public DateFilterListener2(HomeSonhosLancActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onDateRangeChanged(View view, Date dateFrom, Date dateTo) {
      String dtAteText = "";
      JSONObject json;
      Date dtDe;
      Date dtAte;
      String dtDesdeText;

      try {
         json = new JSONObject();
         json.put("TAG_FILTRO", "FILTRO_DATAS");
         Map<Long, BudgetCategory> categories = Transaction.categoriesById;
         json.put("idconta", activity.account.id);
         json.put("IDSUSUARIO_COMMATEXT", AppUtils.joinIds(activity.session.getUserIds()));
         dtDe = new Date();
         dtAte = new Date();
         // Both dates must be non-null, because getTime() on null throws and only JSONException is
         // caught here.
         dtDe = new Date(dateFrom.getTime());
         dtAte = new Date(dateTo.getTime());
         dtDesdeText = "";
      } catch (JSONException e) {
         Toast.makeText(activity, VMApp.stringOf(R.string.nao_foi_possivel_filtrar_os_dados), Toast.LENGTH_LONG).show();
         return;
      }

      try {
         // If formatting fails the value stays an empty string, and the filter is still saved with
         // DT_DESDE empty.
         dtDesdeText = DateFormat.format("yyyy-MM-dd", dtDe).toString();
      } catch (Exception e) {
      }

      try {
         json.put("DT_DESDE", dtDesdeText);
      } catch (JSONException e) {
         Toast.makeText(activity, VMApp.stringOf(R.string.nao_foi_possivel_filtrar_os_dados), Toast.LENGTH_LONG).show();
         return;
      }

      try {
         dtAteText = DateFormat.format("yyyy-MM-dd", dtAte).toString();
      } catch (Exception e) {
      }

      try {
         json.put("DT_ATE", dtAteText);
         // Preferences are written before reloadLoader and refreshTotals run; a JSONException from
         // DT_ATE skips all four steps, so nothing is saved.
         AppUtils.putStringPref("LANC_LAST_FILTER_NAME", "FILTRO_DATAS");
         AppUtils.putStringPref("LANC_LAST_FILTER_JSON", json.toString());
         activity.reloadLoader();
         activity.refreshTotals();
      } catch (JSONException e) {
         Toast.makeText(activity, VMApp.stringOf(R.string.nao_foi_possivel_filtrar_os_dados), Toast.LENGTH_LONG).show();
      }
   }
}
