/*
 * Background loader that turns a JSON filter string into the list of financial entries for one
 * account. It always filters by account id. It then adds either a text search on the description
 * or a date range, depending on the filter tag. It joins these conditions into a raw SQL query
 * over contas_lanc, sorted newest first. For each matching id it loads the full entry and attaches
 * its category, and it collects everything in a SonhoList.
 */
package app.report;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.sales.db.BudgetCategory;
import app.sales.db.DatabaseHelper;
import app.sales.db.Profile;
import app.sales.db.Transaction;
import app.ui.AppHelpers;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class LancamentosLoader extends AsyncTaskLoader {
    public String query = "";

    public LancamentosLoader(Context context, Profile prof, String query) {
        super(context);
        this.query = query;
    }

    /**
     * Adds a condition only when both the start and end keys hold non-empty strings; if either is
     * missing, no date condition is added. The dates go through sqlEscapeString, so they enter the
     * SQL as quoted literals and both sides are compared as strftime('%s', ...) epoch seconds.
     */
    public final void addDateFilter(JSONObject json, List<String> wheres, String startKey, String endKey, String aliasDoc, String columnDate) {
        if (!json.optString(startKey, "").isEmpty() && !json.optString(endKey, "").isEmpty()) {
            String startDate = json.optString(startKey);
            String endDate = json.optString(endKey);
            wheres.add(AppHelpers.buildFiveStrings(
                    "(strftime('%s',",
                    aliasDoc,
                    columnDate,
                    ")  between  strftime('%s',",
                    DatabaseUtils.sqlEscapeString(startDate)).append(")  and strftime('%s', ").append(DatabaseUtils.sqlEscapeString(endDate))
                    .append("))").toString());
        }

    }

    /**
     * Builds a substring match. For example, a search text of ab"c becomes a like pattern
     * "%ab""c%" against the column reference returned by concatPair. An empty or absent key adds
     * nothing.
     */
    public final void addTextFilter(JSONObject json, List<String> wheres, String key, String table, String column) {
        if (!json.optString(key, "").isEmpty()) {
            // double quotes are doubled so the search text stays inside the quoted pattern
            String filter = String.format("(%s like \"%%%s%%\")",
                    AppHelpers.concatPair(table, column),
                    json.optString(key).replace("\"", "\"\""));
            wheres.add(filter);
        }

    }

    @Override
    public Object loadInBackground() {
        SonhoList lancamentos = new SonhoList();

        try {
            JSONObject filterResult = new JSONObject(query);
            DatabaseHelper helper = DatabaseHelper.getInstance(getContext().getApplicationContext());
            List<String> wheres = new ArrayList<String>();
            AppUtils.splitToLongList(filterResult.optString("IDSUSUARIO_COMMATEXT", "0"));
            Map<Long, BudgetCategory> categoriesById = Transaction.categoriesById;
            long idconta = filterResult.optLong("idconta", 0L);
            // This condition is always present, so the where clause is never empty even when
            // neither extra filter applies. A missing idconta gives c.idconta = 0.
            wheres.add(String.format(Locale.US, "(c.idconta = %d)", idconta));
            // Only the exact tag FILTRO_LUPA selects the text search; any other or absent tag
            // selects the date range instead.
            if (filterResult.optString("TAG_FILTRO").equals("FILTRO_LUPA")) {
                addTextFilter(filterResult, wheres, "TEXTO_LUPA", "c.", "ds_lanc");
            } else {
                addDateFilter(filterResult, wheres, "DT_DESDE", "DT_ATE", "c.", "dt_lanc");
            }

            String filtro = TextUtils.join( " and ", wheres);
            String sql = "" + " select\n" + "\tc.idlanc\n" + " from\n" + "\tcontas_lanc c\n" + " where\n" +
                    filtro +
                    " order by strftime('%s', c.dt_lanc) desc, c.idlanc desc";
            SQLiteDatabase database = helper.getReadableDatabase();
            Cursor cursorresult = database.rawQuery(sql, (String[])null);
            if (cursorresult != null) {
                if (cursorresult.moveToFirst()) {
                    do {
                        Map<Long, BudgetCategory> categs = Transaction.categoriesById;
                        // Each row triggers a separate lookup of the full entry and then of its
                        // category. When a category is found, its iconIndex is copied into
                        // parcela.
                        Transaction lanc = helper.findFinancialEntry(cursorresult.getLong(cursorresult.getColumnIndex("idlanc")));
                        BudgetCategory cateogory = helper.getFinancialCategory(lanc.sequence);
                        if (cateogory != null) {
                            lanc.parcela = cateogory.iconIndex;
                            lanc.category = cateogory;
                        }

                        lancamentos.sonhos.add(lanc);
                    } while(cursorresult.moveToNext());
                }

                cursorresult.close();
            }
        } catch (Exception e) {
            // Any exception, including malformed JSON, makes the loader deliver null rather than a
            // partial list.
            lancamentos = null;
        }

       return lancamentos;
    }

    /**
     * Forces a new query every time loading starts; no earlier result is kept and delivered again.
     */
    @Override
    public void onStartLoading() {
        this.forceLoad();
    }


}
