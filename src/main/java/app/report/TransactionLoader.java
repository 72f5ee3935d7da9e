/*
 * Loader that returns a SonhoList of Transaction entries for one account, newest first. The filter
 * string is a JSON object: idconta picks the account, and TAG_FILTRO selects either a text search
 * on ds_lanc or a date range on dt_lanc. Each condition becomes a SQL clause, and the clauses are
 * joined with and. The query fetches only idlanc values; each entry is then loaded by
 * findFinancialEntry and given its category's icon index. Any failure, including malformed JSON,
 * returns null, and onStartLoading forces a fresh load each time the loader starts.
 */
package app.report;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.sales.db.BudgetCategory;
import app.sales.db.DatabaseHelper;
import app.sales.db.Profile;
import app.sales.db.Transaction;
import app.ui.AppHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class TransactionLoader extends AsyncTaskLoader {

    /**
     * Holds JSON text rather than a plain search term, and it is parsed again on every load.
     */
    public String filter = "";

    /**
     * profile is accepted but not stored.
     */
    public TransactionLoader(Context context, Profile profile, String filter) {
        super(context);
        this.filter = filter;
    }

    @Override
    public Object loadInBackground() {

        SonhoList result = new SonhoList();

        try {

            JSONObject jo = new JSONObject(filter);
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(getContext().getApplicationContext());
            List<String> clauses = new ArrayList<>();
            Map<Long, BudgetCategory> catMap = Transaction.categoriesById;
            long idconta = jo.optLong("idconta", 0);
            // A missing idconta becomes 0, so this clause is always present and the where part is
            // never empty.
            clauses.add(String.format(Locale.US, "(c.idconta = %d)", idconta));


            // Only these two tag values add a clause; any other or missing tag lists the whole
            // account.
            if (jo.optString("TAG_FILTRO").equals("FILTRO_LUPA")) { //TEXTO LUPA

                addTextFilter(jo, clauses, "TEXTO_LUPA", "c.", "ds_lanc");

            } else if (jo.optString("TAG_FILTRO").equals("FILTRO_DATAS")) { //DATA DE / DATA ATE

                addDateFilter(jo, clauses, "DT_DESDE", "DT_ATE", "c.", "dt_lanc");
            }



            String where = TextUtils.join(" and ", clauses);
            String sql = "";
            sql += " select";
            sql += "\n\tc.idlanc";
            sql += "\n from";
            sql += "\n\tcontas_lanc c";
            sql += "\n where";
            sql += "\n" + where;
            // strftime('%s') converts dt_lanc to seconds, so ordering is by time, and idlanc desc
            // breaks ties between entries with the same moment.
            sql += " order by strftime('%s', c.dt_lanc) desc, c.idlanc desc";

            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, null);

            if (cursor != null) {

                if (cursor.moveToFirst()) {

                    do {

                        catMap = Transaction.categoriesById;
                        long idlanc = cursor.getLong(cursor.getColumnIndex("idlanc"));
                        // Each row costs two further lookups: the entry by idlanc, then its
                        // category by the entry's sequence.
                        Transaction sonho = dbHelper.findFinancialEntry(idlanc);
                        BudgetCategory category = dbHelper.getFinancialCategory(sonho.sequence);
                        // Without a matching category, parcela keeps the value findFinancialEntry
                        // gave it.
                        if (category != null) {
                            sonho.parcela = category.iconIndex;
                        }
                        result.sonhos.add(sonho);

                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

        } catch (Exception e) {
            // Any exception discards the rows already loaded and returns null.
            result = null;
        }

        return  result;
    }

    /**
     * Adds a LIKE clause matching the text anywhere in the column, which is built from prefix and
     * name by AppHelpers.concatPair. For example, text ab gives like "%ab%". Nothing is added when
     * the key is missing or empty.
     */
    public final void addTextFilter(JSONObject jo, List<String> clauses, String textoLupa, String prefix, String name) {

        if (! jo.optString(textoLupa, "").isEmpty()) {
            String searchString = AppHelpers.concatPair(prefix, name);
            // aspas duplas dobradas para nao quebrar o literal SQL
            String texto = jo.optString(textoLupa).replace("\"", "\"\"");
            clauses.add(String.format("(%s like \"%%%s%%\")", searchString, texto));
        }
    }

    /**
     * Adds a clause only when both bounds are non-empty. The column and both bounds go through
     * strftime('%s'), so the comparison is in seconds, and BETWEEN includes both ends.
     */
    public final void addDateFilter(JSONObject jo, List<String> clauses, String dtDesde, String dtAte, String prefix, String name) {

        if ((!jo.optString(dtDesde, "").isEmpty()) && (!jo.optString(dtAte, "").isEmpty())) {

            // aspas simples dobradas para nao quebrar o literal SQL
            String desde = jo.optString(dtDesde).replace("'", "''");
            String ate = jo.optString(dtAte).replace("'", "''");

            // buildFiveStrings assembles the opening part from the five pieces; the upper bound
            // and the closing parentheses are appended after it.
            StringBuilder buf = AppHelpers.buildFiveStrings("(strftime('%s',", prefix, name, ")  between  strftime('%s','", desde);
            buf.append("')  and strftime('%s', '").append(ate).append("'))");

            clauses.add(buf.toString());
        }
    }

    /**
     * Calls forceLoad on every start, so a new query runs instead of an earlier result being
     * delivered.
     */
    @Override
    public void onStartLoading() {
        forceLoad();
    }
}
