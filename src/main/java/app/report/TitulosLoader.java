/*
 * Builds and runs one SQL query over titulos left-joined with empresas from a JSON filter, and
 * returns a TotalsHolder with the matching titles and their sums. loadInBackground parses the
 * filter string and lets TAG_FILTRO pick which clauses apply. Each clause comes from the three
 * append helpers or is built inline, and all are ANDed with the logged-user condition. Each
 * matched id is then loaded in full with its company and account, and any exception along the way
 * yields null instead of a partial result.
 */
package app.report;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.util.Log;

import app.common.CommonUtils;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.sales.db.BillTitle;
import app.sales.db.DatabaseHelper;
import app.sales.db.PaymentMethod;
import app.sales.db.Profile;
import app.util.AppUtils;

public class TitulosLoader extends AsyncTaskLoader {
    /**
     * Company column used by the text search; the constructor sets it to nome_fantasia.
     */
    public String groupField = "";
    /**
     * Raw JSON text of the filter, parsed again on every load.
     */
    public String filtro = "";

    public TitulosLoader(Context context, Profile conta, String jsonFiltro) {
        super(context);
        this.filtro = jsonFiltro;
        this.groupField = "nome_fantasia";
    }

    /**
     * Adds "(prefix+column = 'value')" when paramKey holds a non-empty string; sqlEscapeString
     * quotes and escapes the value. Example: TIPO_TITULO "X" with "t." and "tipo" gives (t.tipo =
     * 'X').
     */
    public final void appendEqualsFilter(JSONObject filter, List<String> filters, String paramKey, String qualified, String columnName) {
        if (!filter.optString(paramKey, "").isEmpty()) {
            filters.add(String.format("(%s = %s)", qualified + columnName, DatabaseUtils.sqlEscapeString(filter.optString(paramKey, ""))));
        }
    }

    /**
     * Needs both keys non-empty, and adds nothing if either is missing. Both sides go through
     * strftime('%s', ...) and compare as Unix seconds, and BETWEEN includes both ends.
     */
    public final void appendDateRangeFilter(JSONObject filter, List<String> filters, String startKey, String endKey, String tablePrefix, String columnName) {
        if (!filter.optString(startKey, "").isEmpty() && !filter.optString(endKey, "").isEmpty()) {
            String start = filter.optString(startKey);
            String end = filter.optString(endKey);
            StringBuilder clause = new StringBuilder("(strftime('%s',");
            clause.append(tablePrefix);
            clause.append(columnName);
            clause.append(")  between  strftime('%s',");
            clause.append(DatabaseUtils.sqlEscapeString(start));
            clause.append(")  and strftime('%s', ");
            clause.append(DatabaseUtils.sqlEscapeString(end));
            clause.append("))");
            filters.add(clause.toString());
        }
    }

    /**
     * Matches the company and item columns against the term as typed and the alias column against
     * the term with accents removed, each wrapped in % for a substring match. The term passes
     * through CommonUtils.escapeSql before sqlEscapeString adds quotes; for the term ab the
     * pattern is '%ab%'.
     */
    public final void appendSearchFilter(JSONObject filter, List<String> filters, String searchKey, String companyCol, String aliasCol, String itemCol) {
        if (!filter.optString(searchKey, "").isEmpty()) {
            String term = CommonUtils.escapeSql(filter.optString(searchKey));
            String stripped = CommonUtils.removeAccents(term, false);
            String termPattern = DatabaseUtils.sqlEscapeString("%" + term + "%");
            String strippedPattern = DatabaseUtils.sqlEscapeString("%" + stripped + "%");
            filters.add(String.format(
                    "( (%s like %s) or (%s like %s) or (%s like %s) )",
                    companyCol, termPattern, aliasCol, strippedPattern, itemCol, termPattern));
        }
    }

    @Override
    public Object loadInBackground() {
        TotalsHolder totalesTotal;
        try {
            JSONObject with = new JSONObject(this.filtro);
            DatabaseHelper database = DatabaseHelper.getInstance(this.getContext().getApplicationContext());
            List<String> filterClauses = new ArrayList<String>();
            Map<Long, PaymentMethod> chargeCache = BillTitle.chargeCache;
            // This must remain the only '?', because it is bound to getLoggedUserId at rawQuery and
            // every other value is inlined escaped.
            filterClauses.add("(t.idusuario = ?)");
            this.appendEqualsFilter(with, filterClauses, "TIPO_TITULO", "t.", "tipo");
            // The first two tags add status and due range, FILTRO_LUPA adds status and text
            // search, FILTRO_VERSAO_PRO adds nothing further, and FILTRO_VERSAO_SIMPLE adds due
            // range, status and overdue state. Any other tag only logs and keeps the user and type
            // filters.
            if (with.optString("TAG_FILTRO").equals("FILTRO_ULTIMOS_MOVIMENTOS")) {
                if (!with.optString("STATUS").equals("")) {
                    StringBuilder cond = new StringBuilder();
                    cond.append(" t.");
                    cond.append("vlr_saldo");
                    cond.append(" ");
                    // STATUS AB keeps titles with a positive balance, giving " t.vlr_saldo > 0";
                    // any other non-empty value keeps zero-balance titles.
                    cond.append(with.optString("STATUS").equals("AB") ? ">" : "=");
                    cond.append(" 0");
                    filterClauses.add(cond.toString());
                }
                this.appendDateRangeFilter(with, filterClauses, "DT_VENCIM_INI", "DT_VENCIM_FIM", "t.", "dt_vencim");
            } else if (with.optString("TAG_FILTRO").equals("FILTRO_PERIODO")) {
                if (!with.optString("STATUS").equals("")) {
                    StringBuilder cond = new StringBuilder();
                    cond.append(" t.");
                    cond.append("vlr_saldo");
                    cond.append(" ");
                    cond.append(with.optString("STATUS").equals("AB") ? ">" : "=");
                    cond.append(" 0");
                    filterClauses.add(cond.toString());
                }
                this.appendDateRangeFilter(with, filterClauses, "DT_VENCIM_INI", "DT_VENCIM_FIM", "t.", "dt_vencim");
            } else if (with.optString("TAG_FILTRO").equals("FILTRO_LUPA")) {
                if (!with.optString("STATUS").equals("")) {
                    StringBuilder cond = new StringBuilder();
                    cond.append(" t.");
                    cond.append("vlr_saldo");
                    cond.append(" ");
                    cond.append(with.optString("STATUS").equals("AB") ? ">" : "=");
                    cond.append(" 0");
                    filterClauses.add(cond.toString());
                }
                this.appendSearchFilter(with, filterClauses, "TEXTO_LUPA", "e." + this.groupField, "e.nome_busca", "t.numero");
            } else if (with.optString("TAG_FILTRO").equals("FILTRO_VERSAO_PRO")) {
            } else if (with.optString("TAG_FILTRO").equals("FILTRO_VERSAO_SIMPLE")) {
                this.appendDateRangeFilter(with, filterClauses, "DT_VENCIM_INI", "DT_VENCIM_FIM", "t.", "dt_vencim");
                if (!with.optString("STATUS").equals("")) {
                    StringBuilder cond = new StringBuilder();
                    cond.append(" t.");
                    cond.append("vlr_saldo");
                    cond.append(" ");
                    cond.append(with.optString("STATUS").equals("AB") ? ">" : "=");
                    cond.append(" 0");
                    filterClauses.add(cond.toString());
                }
                // SITUACAO S keeps titles due before today, and any other non-empty value keeps
                // those due today or later; today is formatted as yyyy-MM-dd and compared through
                // strftime seconds.
                if (!with.optString("SITUACAO").equals("")) {
                    Date d = new Date();
                    String ft = "";
                    try {
                        ft = android.text.format.DateFormat.format("yyyy-MM-dd", d).toString();
                    } catch (Exception e) {
                    }
                    boolean isVencido = with.optString("SITUACAO").equals("S");
                    StringBuilder dateCond = new StringBuilder();
                    dateCond.append("(strftime('%s',");
                    dateCond.append("t.");
                    dateCond.append("dt_vencim");
                    dateCond.append(") ");
                    dateCond.append(isVencido ? "<" : ">=");
                    dateCond.append(" strftime('%s','");
                    dateCond.append(ft);
                    dateCond.append("') )");
                    filterClauses.add(dateCond.toString());
                }
            } else {
                Log.e("erro", "Erro ao filtrar...nao poderia ter entrado aqui.");
            }
            // Joined with "and" and led by the user condition, e.g. (t.idusuario = ?) and (t.tipo
            // = 'X').
            String clause = TextUtils.join(" and ", filterClauses);
            String query = "".concat(" select");
            query = query.concat("\n");
            query = query.concat("\tt.idtitulo");
            query = query.concat("\n");
            query = query.concat(" from");
            query = query.concat("\n");
            query = query.concat("\ttitulos t");
            query = query.concat("\n");
            query = query.concat("\tleft join empresas e on e.idempresa = t.idempresa");
            query = query.concat("\n");
            query = query.concat(" where");
            query = query.concat("\n");
            query = query.concat(clause);
            // Rows come back in due-date order, which becomes the order of items.
            query = query.concat(" order by strftime('%s', t.dt_vencim)");
            Cursor cursor = database.getReadableDatabase().rawQuery(query, new String[]{String.valueOf(AppUtils.getLoggedUserId(this.getContext()))});
            totalesTotal = new TotalsHolder();
            BigDecimal totalEm = BigDecimal.ZERO;
            BigDecimal descontos = BigDecimal.ZERO;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Map<Long, PaymentMethod> cachedCharges = BillTitle.chargeCache;
                        Long idtitulo = cursor.getLong(cursor.getColumnIndex("idtitulo"));
                        // Each row costs a title query plus a company and an account query.
                        BillTitle t = database.loadTitulo(idtitulo);
                        t.company = database.getEmpresa(t.companyId);
                        t.account = database.getConta(t.accountId);
                        // Receivable balances add to subtotal and all others to discount, and
                        // total is their difference. Receivables of 100 and 50 plus one other
                        // title of 30 give subtotal 150, discount 30 and total 120.
                        if (t.isReceivable()) {
                            totalEm = totalEm.add(BigDecimal.valueOf(t.balance));
                        } else {
                            descontos = descontos.add(BigDecimal.valueOf(t.balance));
                        }
                        totalesTotal.items.add(t);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            totalesTotal.subtotal = totalEm;
            totalesTotal.discount = descontos;
            totalesTotal.total = totalEm.subtract(descontos);
        } catch (Exception e) {
            totalesTotal = null;
        }

        return totalesTotal;
    }

    @Override
    public void onStartLoading() {
        // Forces a fresh query on every start, with no cached result delivered first.
        this.forceLoad();
    }
}
