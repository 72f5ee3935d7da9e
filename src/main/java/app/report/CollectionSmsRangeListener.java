/*
 * Builds the rows of the SMS collection list for a chosen due-date range. On each range change it
 * reads the two message templates and selects the user's open bill titles with one of two queries,
 * chosen by mode. It loads each title, fills a PendingOrder from the title, its company and a
 * template, and passes the row to HomeLstCobrancaSMSActivity.insertSmsRow.
 */
package app.report;

import android.database.Cursor;
import android.text.format.DateFormat;
import android.view.View;

import com.lannotro.services.ServiceSMS;
import com.lannotro.vendas.drawer.HomeLstCobrancaSMSActivity;

import app.ui2.DateRangeListener;
import app.sales.db.BillTitle;
import app.sales.db.Company2;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.PendingOrder;
import app.ui.AppHelpers;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class CollectionSmsRangeListener implements DateRangeListener {
    public final HomeLstCobrancaSMSActivity activity;
    /**
     * A mode of 0 selects open titles in the range; any other value uses the second query, which
     * adds the type and overdue filters.
     */
    public final int mode;

    public CollectionSmsRangeListener(HomeLstCobrancaSMSActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onDateRangeChanged(View view, Date startDate, Date endDate) {
        DatabaseHelper database = DatabaseHelper.getInstance(activity);
        // Stored templates override the activity's defaults; the overdue one is used for titles
        // whose isOverdue is true, the other for the rest.
        String overdueTemplate = database.getRecordValue("modelo_sms_tit_vencidos", HomeLstCobrancaSMSActivity.templateOverdue);
        String dueSoonTemplate = database.getRecordValue("modelo_sms_tit_a_vencer", HomeLstCobrancaSMSActivity.templateDueSoon);
        Customer currentConfig = AppUtils.getCurrentConfig();
        ArrayList<BillTitle> titles;
        if (mode == 0) {
            long userId = currentConfig.customerId;
            String charSequence;
            // Dates become yyyy-MM-dd text for the query. A null date or a formatting failure
            // gives an empty string, and SQLite's strftime returns NULL for such a time string, so
            // the range test is never true and no titles match.
            if (startDate != null) {
                try {
                    charSequence = DateFormat.format("yyyy-MM-dd", startDate).toString();
                } catch (Exception e) {
                    charSequence = "";
                }
            } else {
                charSequence = "";
            }
            String charSequence2;
            if (endDate != null) {
                try {
                    charSequence2 = DateFormat.format("yyyy-MM-dd", endDate).toString();
                } catch (Exception e) {
                    charSequence2 = "";
                }
            } else {
                charSequence2 = "";
            }
            // Selects the current user's titles that have a positive balance and a status other
            // than CN, with a due date inside the range inclusive at both ends, compared as epoch
            // seconds from strftime. Only the user id is bound; the dates are placed in the SQL
            // text.
            String query = AppHelpers.concatFive(AppHelpers.concatFive("", " select\n", "\tidtitulo\n", " from\n", "\ttitulos t\n"), " where\n", "   t.idusuario = ?\n", "   and t.vlr_saldo > 0\n", "   and t.status <> 'CN'\n").concat(AppHelpers.concatFiveOperator("   and strftime('%s', t.dt_vencim) >= strftime('%s', '", charSequence, "') and strftime('%s', t.dt_vencim) <= strftime('%s', '", charSequence2, "')"));
            Cursor rawQuery = database.getReadableDatabase().rawQuery(query, new String[]{String.valueOf(userId)});
            titles = new ArrayList<>();
            if (rawQuery != null) {
                if (rawQuery.moveToFirst()) {
                    do {
                        // Each id is loaded in full with its own loadTitulo call.
                        titles.add(database.loadTitulo(rawQuery.getLong(rawQuery.getColumnIndex("idtitulo"))));
                    } while (rawQuery.moveToNext());
                }
                rawQuery.close();
            }
        } else {
            long userId = currentConfig.customerId;
            Date currentDate = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(currentDate);
            // one day back
            calendar.add(Calendar.DATE, -1);
            Date time = calendar.getTime();
            String format;
            if (time != null) {
                try {
                    format = DateFormat.format("yyyy-MM-dd", time).toString();
                } catch (Exception e) {
                    format = "";
                }
            } else {
                format = "";
            }
            String charSequence;
            if (startDate != null) {
                try {
                    charSequence = DateFormat.format("yyyy-MM-dd", startDate).toString();
                } catch (Exception e) {
                    charSequence = "";
                }
            } else {
                charSequence = "";
            }
            String charSequence2;
            if (endDate != null) {
                try {
                    charSequence2 = DateFormat.format("yyyy-MM-dd", endDate).toString();
                } catch (Exception e) {
                    charSequence2 = "";
                }
            } else {
                charSequence2 = "";
            }
            // Requires type R, counting a missing type as R, and a due date strictly before
            // midnight at the start of yesterday, on top of the range bounds. For example, if
            // today is the 10th, a title due on the 8th qualifies and one due on the 9th does not.
            // This query does not filter on status.
            String concatFive = AppHelpers.concatFive(AppHelpers.concatFive("", " select\n", "\tt.idtitulo\n", " from\n", "\ttitulos t\n"), " where\n", "   t.idusuario = ?\n", "   and ifnull(t.tipo, 'R') = 'R'\n", "   and t.vlr_saldo > 0\n").concat("   and strftime('%s', t.dt_vencim) < strftime('%s', '" + format + "')\n").concat(AppHelpers.concatFiveOperator("   and strftime('%s', t.dt_vencim) >= strftime('%s', '", charSequence, "') and strftime('%s', t.dt_vencim) <= strftime('%s', '", charSequence2, "')"));
            Cursor rawQuery = database.getReadableDatabase().rawQuery(concatFive, new String[]{String.valueOf(userId)});
            titles = new ArrayList<>();
            if (rawQuery != null) {
                if (rawQuery.moveToFirst()) {
                    do {
                        titles.add(database.loadTitulo(rawQuery.getLong(rawQuery.getColumnIndex("idtitulo"))));
                    } while (rawQuery.moveToNext());
                }
                rawQuery.close();
            }
        }
        for (BillTitle billTitle : titles) {
            PendingOrder pendingOrder = new PendingOrder();
            // orderId holds the activity's groupId, syncedAt the title row id, updatedAt the
            // company id and serverId the current customer id.
            pendingOrder.orderId = activity.groupId;
            pendingOrder.syncedAt = billTitle.titleRowId;
            pendingOrder.updatedAt = billTitle.companyId;
            pendingOrder.serverId = currentConfig.customerId;
            Company2 company = database.getEmpresa(billTitle.companyId);
            // When no company is found, name, phone, message and quantity stay unset, yet the row
            // is still inserted below.
            if (company != null) {
                String template = billTitle.isOverdue() ? overdueTemplate : dueSoonTemplate;
                pendingOrder.name = company.name;
                pendingOrder.description = company.phone;
                pendingOrder.code = HomeLstCobrancaSMSActivity.fillTemplate(template, billTitle, currentConfig, company);
                // quantity is 1 when the phone passes ServiceSMS.isValidPhone and 0 otherwise.
                pendingOrder.quantity = ServiceSMS.isValidPhone(pendingOrder.description) ? 1 : 0;
            }
            HomeLstCobrancaSMSActivity.insertSmsRow(pendingOrder);
        }
    }
}
