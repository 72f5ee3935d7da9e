/*
 * Builds and runs SQLite queries over ledger entries (contas_lanc), titles (titulos), their
 * settlements (titulos_baixas) and companies (empresas), and returns signed totals or lists of
 * loaded domain objects; it also applies license payloads to AppConfig or Seller. Each query is a
 * list of WHERE fragments joined with " and ". Dates are compared as strftime('%s') epoch seconds,
 * inclusive at both ends, and sums are signed so that 'R' adds while 'D' (entries) or 'P' (titles)
 * subtracts. Most list methods select only ids and reload each row through DatabaseHelper loaders
 * such as findFinancialEntry and loadTitulo, and fillTituloFields turns titles into Transactions
 * when they are listed beside entries. Period helpers turn a MonthPeriod and an AccountLoader into
 * dates and user ids and then delegate to the raw sum methods. License methods write into
 * AppConfig.current() and persist it with updateMyConfig, and trialStart decides whether
 * updateLicenseState may recompute it.
 */
package app.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import app.util.AppUtils;
import app.sales.db.BillTitle;
import app.sales.db.BudgetCategory;
import app.sales.db.AppConfig;
import app.sales.db.DatabaseHelper;
import app.sales.db.PaymentMethod;
import app.sales.db.Seller;
import app.sales.db.PaymentSettlement;
import app.sales.db.Transaction;
import app.core.period.AccountLoader;
import app.core.period.MonthPeriod;
import app.ui.AppHelpers;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * Has no fields and only static methods, so calls need no setup or order. Each query method opens
 * the database from the DatabaseHelper it is given and closes its cursor before returning.
 */
public class FinanceQueries {

    /**
     * Totals the face value (vlr_titulo) of titles due within the month period for the given
     * accounts and the loader's user ids. It skips status 'CN' but keeps titles that are already
     * settled. The amount is signed: titles R 500 and P 200 give amount 300 and quantity 2. search
     * picks one type, with "D" read as "P", and "" keeps both types. The result is a new LineItem,
     * left at its defaults when the cursor has no row.
     */
    public static LineItem queryTitulosTotais(DatabaseHelper database, AccountLoader loader, List<Long> contaIds, String search, MonthPeriod m) {
        AppDate dt1 = m.getStartDate();
        AppDate dt2 = m.getEndDate();
        List<Long> sellerIds = loader.getUserIds();
        LineItem item = new LineItem();
        Map<Long, BudgetCategory> categoryMap = Transaction.categoriesById;
        String ownId = search.equals("D") ? "P" : search;

        String ids = TextUtils.join(",", sellerIds);
        String strContas = TextUtils.join(",", contaIds);
        String startDateString = dt1.toDateString();
        String endsDateString = dt2.toDateString();
        ArrayList<String> wheres = new ArrayList<>();
        // The id lists are written straight into IN clauses as comma-joined text, so accounts [3,
        // 7] become t.idconta in (3,7).
        wheres.add(String.format("t.idconta in (%s)", TextUtils.join(",", contaIds)));
        wheres.add(String.format("t.idusuario in (%s)", TextUtils.join(",", sellerIds)));
        wheres.add("t.status <> 'CN'");
        if (ownId.length() > 0) {
            wheres.add(String.format("(t.tipo = '%s')", ownId));
        }

        // The pieces are joined by concatFiveOperator, not String.format, so the '%s' inside
        // strftime reaches SQLite as written. Both dates become epoch seconds and the range
        // includes both ends.
        wheres.add(
                AppHelpers.concatFiveOperator(" (strftime('%s', t.dt_vencim) >= strftime('%s','", startDateString, "'))"
                        + " and (strftime('%s', t.dt_vencim) <= strftime('%s','", endsDateString, "'))")
        );
        String whereString = TextUtils.join(" and ", wheres);

        String sql = "";
        // Types other than 'R' and 'P' fall through the CASE to NULL, which SUM skips but
        // count(t.idtitulo) still counts. ifnull turns the NULL sum of an empty set into 0.
        sql = AppHelpers.concatFive(
                sql,
                " select\n",
                "ifnull(sum(\n",
                "CASE (tipo)\n",
                " WHEN 'R' THEN  t.vlr_titulo\n"
        );

        sql = AppHelpers.concatFive(
                sql,
                " WHEN 'P'  THEN -t.vlr_titulo\n",
                "END \n",
                "),0) as vlr_titulo,\n",
                "count(t.idtitulo) as cnt\n"
        );

        sql = AppHelpers.concatFive(
                sql,
                " from\n",
                "\ttitulos t\n",
                " where\n",
                whereString
        );

        // The SQL has no placeholders, so no bind arguments are passed.
        Cursor cursor = database.getReadableDatabase().rawQuery(sql, null);
        if (cursor != null) {
            // Column 0 is the signed sum and column 1 the count, in the order of the select above.
            if (cursor.moveToFirst()) {
                item.amount = cursor.getDouble(0);
                item.quantity = cursor.getInt(1);
            }
            cursor.close();
        }
        return item;
    }

    /**
     * Resolves the month period into its start and end dates and takes the loader's user ids, then
     * delegates to queryBaixasTotal for the amount settled in that window.
     */
    public static double sumBaixas(DatabaseHelper database, AccountLoader accountLoader, List<Long> accounts, String search, MonthPeriod m) {

        AppDate dt1 = m.getStartDate();
        AppDate dt2 = m.getEndDate();
        List<Long> ids = accountLoader.getUserIds();
        return queryBaixasTotal(database, ids, accounts, search, dt1, dt2);
    }

    /**
     * Sums vlr_baixa of the settlements whose b.dt_baixa falls in the inclusive range. Each
     * settlement is joined to its title so that the title's account, user and type can filter it.
     * The amounts are not signed by type: with search "", an 'R' settlement of 100 and a 'P' one
     * of 40 add up to 140. Returns 0 when the cursor is null or has no row.
     */
    public static double queryBaixasTotal(DatabaseHelper database, List<Long> ids, List<Long> accountIds, String search, AppDate dt1, AppDate dt2) {
        String sql = "";
        ArrayList<String> wheres = new ArrayList<>();
        Map<Long, BudgetCategory> categoryMap = Transaction.categoriesById;

        // Settlements are filtered by their title's type, so "D" is mapped to "P" here as well.
        String ownId = search.equals("D") ? "P" : search;
        String strIdentifiers = TextUtils.join(",", ids);

        String strContas = TextUtils.join(",", accountIds);

        String startDateString = dt1.toDateString();
        String endsDateString = dt2.toDateString();

        wheres.add(String.format("t.idconta in (%s)", TextUtils.join(",", accountIds)));
        wheres.add(String.format("t.idusuario in (%s)", TextUtils.join(",", ids)));
        if (ownId.length() > 0) {
            wheres.add(String.format("(t.tipo = '%s')", ownId));
        }

        // The window is tested on the settlement date, not the title due date. A title due last
        // month but settled in this period counts here.
        wheres.add(
                AppHelpers.concatFiveOperator(" (strftime('%s', b.dt_baixa) >= strftime('%s','", startDateString, "'))"
                        + " and (strftime('%s', b.dt_baixa) <= strftime('%s','", endsDateString, "'))")
        );
        String strWhere = TextUtils.join(" and ", wheres);

        sql = AppHelpers.concatFive(
                sql,
                " select\n",
                "ifnull(sum(b.vlr_baixa),0) as vlr_baixa,\n",
                "count(b.idtitulo) as cnt\n",
                " from\n"
        );

        sql = AppHelpers.concatFive(
                sql,
                "\ttitulos_baixas b\n",
                "\tjoin titulos t on b.idtitulo = t.idtitulo\n",
                " where\n",
                strWhere
        );

        double valor = 0;
        Cursor cursor = database.getReadableDatabase().rawQuery(sql, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                valor = cursor.getDouble(0);
                int cnt = cursor.getInt(1);
                // The cursor is closed before the early return, and only column 0 forms the
                // result.
                cursor.close();
                return valor;
            } else {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Builds a new Seller from a license JSON object, copying each key into the field assigned
     * below. The Seller field names do not follow the JSON keys, so read each assignment to see
     * where a key lands. Both dates are parsed through AppDate and stored as milliseconds on
     * createdDate and updatedDate.
     */
    public static Seller parseLicense(JSONObject from) {
        Seller usr = new Seller();
        AppDate dtCadastro = new AppDate(AppUtils2.optString(from, "dh_cadastro"));
        AppDate dtVence = new AppDate(AppUtils2.optString(from, "dt_valido_ate"));
        usr.commission = AppUtils2.optInt(from, "id");
        usr.lastName = AppUtils2.optString(from, "nome");
        usr.firstName = AppUtils2.optString(from, "nome_fantasia");
        usr.code = AppUtils2.optString(from, "email");
        usr.email = AppUtils2.optString(from, "email_contato");
        usr.phone = AppUtils2.optString(from, "fone");
        usr.document = AppUtils2.optString(from, "fone2");
        usr.note = AppUtils2.optString(from, "nro_licenca");
        usr.city = AppUtils2.optString(from, "uid");
        usr.stateCode = AppUtils2.optString(from, "token");
        usr.createdDate.setMillis(dtCadastro.date.getTime());
        usr.updatedDate.setMillis(dtVence.date.getTime());
        // An absent tipo_lic gives "F" and an absent tipo gives "V".
        usr.gender = from.optString("tipo_lic", "F");
        usr.role = from.optString("tipo", "V");
        usr.region = AppUtils2.optString(from, "_rev");
        usr.deletedFlag = AppUtils2.optString(from, "versao_online");
        usr.blockedFlag = AppUtils2.optString(from, "bloqueio");
        usr.priority = from.optInt("idcarteira", 0);
        usr.goal = AppUtils2.optInt(from, "idag");
        usr.maxOrders = AppUtils2.optInt(from, "idacesso");
        // vencido defaults to "S", so a payload without that key is treated like one marked "S"
        // and gender is forced to "F", overriding tipo_lic. Only an explicit value other than "S"
        // keeps the tipo_lic value.
        String vencido = from.optString("vencido", "S");
        if (vencido.equals("S")) {
            usr.gender = "F";
        }
        return usr;
    }

    /**
     * Copies a license payload into the AppConfig.current() object and persists it through
     * updateMyConfig. It uses the same key mapping as applyOnlineLicense, without the broadcasts
     * or the profile update.
     */
    public static void saveLicense(JSONObject from) {
        AppConfig config = AppConfig.current();
        AppDate dtVence = new AppDate(AppUtils2.optString(from, "dt_valido_ate"));
        config.lastBackup = from.optLong("id", 0L);
        config.plan = AppUtils2.optString(from, "nome");
        config.deviceId = AppUtils2.optString(from, "email");
        config.email = AppUtils2.optString(from, "nro_licenca");
        config.phone = AppUtils2.optString(from, "uid");
        config.document = AppUtils2.optString(from, "token");
        config.lastUse.setMillis(dtVence.date.getTime());
        config.licenseType = from.optString("tipo_lic", "F");
        config.address = AppUtils2.optString(from, "bloqueio");
        config.notifyFlag = from.optString("versao_online_ant", "N");
        config.syncFlag = from.optString("versao_online", "N");
        // trialStart 3 makes a later updateLicenseState(false) return early, so locally computed
        // trial dates do not replace a license saved from a payload. Only a paid call overwrites
        // it.
        config.trialStart = 3L;
        // Same vencido rule as parseLicense: a missing key or "S" forces licenseType "F".
        String vencido = from.optString("vencido", "S");
        if (vencido.equals("S")) {
            config.licenseType = "F";
        }
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
        dbHelper.updateMyConfig(config);
    }

    /**
     * Recomputes the locally held license. A paid call sets the due date 373 days after today,
     * type 'P' and trialStart 1. If not paid, trialStart 0, 2 or 3 leaves the config untouched.
     * Any other trialStart sets the due date 45 days after firstUse, with type 'T' or 'F' chosen
     * by AppConfig.daysSinceStart(). Both paths that change the config clear the payload fields
     * and persist it.
     */
    public static void updateLicenseState(boolean pago) {
        AppConfig config = AppConfig.current();
        AppDate novaDT = AppDate.today();
        // These log lines run on every call, before any early return, and only report current
        // values.
        Log.i("playstore", "dt_cadastro_lic: " + config.firstUse.toDateString());
        Log.i("playstore", "dt_vencim_lic: " + config.lastUse.toDateString());
        Log.i("playstore", "dias restantes: " + AppUtils2.daysBetween(AppDate.startOfToday(), config.lastUse.date));
        Log.i("playstore", "tipo_lic: " + config.licenseType);
        if (pago) {
            novaDT.addDays(373);
            config.licenseType = "P";
            config.trialStart = 1L;
        } else if (config.trialStart == 0L) {
            return;
        } else if (config.trialStart == 2L) {
            return;
        } else if (config.trialStart == 3) {
            return;
        } else {
            // novaDT starts as today but is overwritten here with firstUse. The trial end is
            // therefore firstUse plus 45 days, whatever the day this runs.
            novaDT.date.setTime(config.firstUse.date.getTime());
            novaDT.addDays(45);
            if (AppConfig.daysSinceStart() > 0) {
                config.licenseType = "T";
            } else {
                config.licenseType = "F";
            }
        }
        long lastBackup = config.lastBackup;
        // A zero lastBackup is replaced with a random value. nextDouble() is below 1, so the cast
        // adds 0 to 999999998 and the result lies between 1000000000 and 1999999998. A non-zero
        // value is kept, so the value is drawn only once.
        if (lastBackup == 0) {
            lastBackup = 1000000000 + (long) (new Random().nextDouble() * 999999999);
        }
        config.lastBackup = lastBackup;
        // Clears the fields that saveLicense fills from a payload, so no payload data stays after
        // a local recompute; address "N" replaces the stored bloqueio value.
        config.plan = "";
        config.deviceId = "";
        config.email = "";
        config.phone = "";
        config.document = "";
        config.lastUse.setMillis(novaDT.date.getTime());
        config.address = "N";

        DatabaseHelper dbHelper = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
        dbHelper.updateMyConfig(config);
    }

    /**
     * Applies an online license payload to AppConfig.current(), persists it, then writes the
     * payload's tipo into the perfis table. Returns deviceId, licenseType and lastUse.toDdMmYyyy()
     * concatenated with no separator. For example, deviceId "x" and type "P" give "xP" followed by
     * the date text.
     */
    public static String applyOnlineLicense(JSONObject payload) {
        AppConfig old = AppConfig.current();
        AppConfig config = AppConfig.current();
        boolean oldActive = config.syncFlag.equals("S");
        AppDate dtVence = new AppDate(AppUtils2.optString(payload, "dt_valido_ate"));
        config.lastBackup = payload.optLong("id", 0L);
        config.plan = AppUtils2.optString(payload, "nome");
        config.deviceId = AppUtils2.optString(payload, "email");
        config.email = AppUtils2.optString(payload, "nro_licenca");
        config.phone = AppUtils2.optString(payload, "uid");
        config.document = AppUtils2.optString(payload, "token");
        config.lastUse.setMillis(dtVence.date.getTime());
        config.licenseType = payload.optString("tipo_lic", "F");
        config.address = AppUtils2.optString(payload, "bloqueio");
        config.notifyFlag = payload.optString("versao_online_ant", "N");
        config.syncFlag = payload.optString("versao_online", "N");
        // Both broadcasts are sent whatever the payload holds, and before the config is persisted
        // below.
        AccountLoader.broadcastAction("com.lannotro.vendas.EXIBIR_CARD_VERSAO_ONLINE");
        AccountLoader.broadcastAction("com.lannotro.vendas.CHANGE_VERSAO_ONLINE_ANTIGA");
        // As in saveLicense, a missing vencido or "S" turns licenseType into "F" before it is
        // stored.
        String vencido = payload.optString("vencido", "S");
        if (vencido.equals("S")) {
            config.licenseType = "F";
        }
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
        dbHelper.updateMyConfig(config);
        String tipo = AppUtils2.optString(payload, "tipo");
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        ContentValues values = AppHelpers.newValues("tipo", tipo);
        // With a null where clause, SQLiteDatabase.update changes every row, so every profile gets
        // the same tipo.
        database.update("perfis", values, null, null);

        return config.deviceId + config.licenseType + config.lastUse.toDdMmYyyy();
    }

    /**
     * Copies a title into a Transaction so it can be listed beside ledger entries. Types map to
     * the entry convention: 'R' stays 'R' and anything else, such as 'P', becomes 'D'. valor takes
     * the title's balance field, and the title's company is loaded and stored on the title itself
     * as a side effect.
     */
    public static void fillTituloFields(DatabaseHelper db, BillTitle tit, Transaction from) {
        tit.company = db.getEmpresa(tit.companyId);
        from.baixa = tit;
        Map<Long, BudgetCategory> categoryMap = Transaction.categoriesById;
        from.tipo = tit.type.equals("R") ? "R" : "D";
        from.contaId = tit.accountId;
        from.dataEmissao.setMillis(tit.createdOn.date.getTime());
        from.dataVencimento.setMillis(tit.dueDate.date.getTime());
        // documento holds the company display name from companyOrDefault(), and observacao holds
        // the title number.
        from.documento = tit.companyOrDefault().displayName();
        from.observacao = tit.number;
        from.valor = tit.balance;
        from.referencia = tit.note;
    }

    /**
     * Lists companies of the active profile whose dt_aniv falls between start and end by month and
     * day, ignoring the year. Each date becomes the key month*100+day, so 3 March is 303 and 25
     * December is 1225. When start's key is not above end's, the window is a plain range.
     * Otherwise it wraps past the year end: 1220 to 110 matches 1225 and 105 but not 600.
     */
    public static List<BirthdayDate> findBirthdaysBetween(DatabaseHelper dbHelper, final AppDate start, AppDate end) {
        String startMonth = start.toDateString().split("-")[1];
        String startDay = start.toDateString().split("-")[2];
        String endMonth = end.toDateString().split("-")[1];
        String endDay = end.toDateString().split("-")[2];
        // Calendar.MONTH counts from zero, hence the +1 to give months 1 to 12 for the keys.
        int firstMonth = start.toCalendar().get(Calendar.MONTH) + 1;
        int firstDay = start.toCalendar().get(Calendar.DAY_OF_MONTH);
        int lastMonth = end.toCalendar().get(Calendar.MONTH) + 1;
        int lastDay = end.toCalendar().get(Calendar.DAY_OF_MONTH);
        int startKey = firstMonth * 100 + firstDay;
        int endKey = lastMonth * 100 + lastDay;
        List<BirthdayDate> customers = new ArrayList<>();
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        List<BirthdayDate> finalList = new ArrayList<>();
        // Rows whose dt_aniv is shorter than ten characters are dropped in SQL, so fromIsoDate
        // only sees values at least that long.
        Cursor cursor = database.rawQuery("select * from empresas where idperfil = ? and  length(dt_aniv) >= 10", new String[]{String.valueOf(AppUtils.getActiveProfileId())});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    BirthdayDate date = BirthdayDate.fromIsoDate(cursor.getString(cursor.getColumnIndex("dt_aniv")));
                    int key = date.month * 100 + date.day;
                    if (startKey <= endKey ? (key >= startKey && key <= endKey) : (key >= startKey || key <= endKey)) {
                        // readRecord builds the company from the current cursor row using its
                        // idempresa column, so it must run before moveToNext advances the cursor.
                        date.person = AppHelpers.readRecord(cursor, "idempresa", dbHelper);
                        finalList.add(date);
                    }
                } while (cursor.moveToNext());
            }
            Collections.sort(finalList, new Comparator<BirthdayDate>() {
                public int compare(BirthdayDate b1, BirthdayDate b2) {
                    return b1.day - b2.day;
                }
            });

            cursor.close();
        }
        return finalList;
    }

    /**
     * Lists settlements joined to their titles and companies, newest settlement date first and
     * then highest idbaixa. A non-empty filter replaces the date window with a text match on
     * company names or title number, so a search covers every date. Each row's idbaixa is reloaded
     * through findBaixa, then given its title, company, charge and account.
     */
    public static List<PaymentSettlement> listBaixas(DatabaseHelper dbHelper, List<Long> ids, List<Long> accountIds, String search, AppDate dt1, AppDate dt2, String filter) {
        Map<Long, BudgetCategory> categoryMap = Transaction.categoriesById;
        String ownId = search.equals("D") ? "P" : search;
        List<PaymentSettlement> finalList = new ArrayList<>();

        String startDateString = dt1.toDateString();
        String endsDateString = dt2.toDateString();

        ArrayList<String> wheres = new ArrayList<>();
        wheres.add(String.format("t.idusuario in (%s)", TextUtils.join(",", ids)));
        wheres.add(String.format("b.idconta in (%s)", TextUtils.join(",", accountIds)));
        // Each %% survives String.format as a single %, which gives strftime('%s', ...). Only the
        // first 11 characters of dt_baixa are converted before the inclusive between.
        if (filter.length() == 0) {
            wheres.add(String.format(
                    " strftime('%%s', substr(b.dt_baixa,1,11)) between strftime('%%s','%s') and strftime('%%s', '%s')\n",
                    startDateString,
                    endsDateString
            ));
        }
        if (ownId.length() > 0) {
            wheres.add(String.format("t.tipo = '%s'", ownId));
        }

        ArrayList<String> args = new ArrayList<>();
        // The three ? placeholders are bound in order: the raw filter for nome_fantasia, the
        // accent-stripped filter for nome_busca, and the raw filter again for the title number.
        if (filter.length() > 0) {
            String noAccent = app.common.CommonUtils.removeAccents(filter, false);
            String where = "( (e.nome_fantasia like ?) or (e.nome_busca like ?) or (t.numero like ?) )";
            args.add("%" + filter + "%");
            args.add("%" + noAccent + "%");
            args.add("%" + filter + "%");

            wheres.add(where);
        }
        String strWhere = TextUtils.join(" and ", wheres);

        String sql = "";
        sql = AppHelpers.concatFive(
                sql,
                " select\n",
                "\tt.idtitulo,\n",
                "\tb.idbaixa,\n",
                "\tt.idempresa\n"
        );
        sql = AppHelpers.concatFive(
                sql,
                " from\n",
                "\ttitulos_baixas b\n",
                "\tjoin titulos t on b.idtitulo = t.idtitulo\n",
                "\tjoin empresas e on t.idempresa = e.idempresa\n"
        );

        // concatFour joins the text without formatting, so the '%s' in the order clause reaches
        // SQLite as written.
        sql = AppHelpers.concatFour(
                sql,
                " where \n",
                strWhere,
                " order by strftime('%s', b.dt_baixa) desc, b.idbaixa desc"
        );

        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, args.toArray(new String[0]));
        if (cursor.moveToFirst()) {
            do {
                long idBaixa = cursor.getLong(cursor.getColumnIndex("idbaixa"));
                PaymentSettlement baixa = dbHelper.findBaixa(idBaixa);
                // The title is loaded by the settlement's customerId field and the company comes
                // from that title, so titleRecord must be loaded before relatedRecord.
                baixa.titleRecord = dbHelper.loadTitulo(baixa.customerId);
                baixa.relatedRecord = dbHelper.getEmpresa(baixa.titleRecord.companyId);
                baixa.sourceRecord = dbHelper.loadCharge(baixa.chargeId);
                baixa.account = dbHelper.getConta(baixa.accountId);
                finalList.add(baixa);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return finalList;
    }

    /**
     * Returns the ledger entries of one financial category across the given accounts, newest
     * dt_lanc first, excluding origin 'SNO'. An empty account list returns an empty list without
     * querying. The select also computes category and signed amount columns, but only idlanc is
     * read. Each entry is reloaded whole by findFinancialEntry and skipped when that returns null.
     */
    public static List<Transaction> listLancamentosByCategoria(DatabaseHelper database, List<Long> contaIds, long catFinanId, String filter, String search, AppDate dt1, AppDate dt2) {
        List<Transaction> lancamentos = new ArrayList<>();
        if (contaIds.size() == 0) {
            return lancamentos;
        }

        ArrayList<String> wheres = new ArrayList<>();
        ArrayList<String> args = new ArrayList<>();
        String whereContas = AppHelpers.newBuilderOf("l.idconta in (").append(TextUtils.join(",", contaIds)).append(")").toString();
        String ignoreTransfer = "l.origem <> 'SNO'";
        wheres.add(whereContas);
        wheres.add(ignoreTransfer);

        wheres.add("l.idcatfinan in (" + String.valueOf(catFinanId) + ")");

        // The date window and the text filter exclude each other: with a filter the range is
        // dropped, and entries of any date can match ds_lanc or numero_doc.
        if (filter.length() == 0) {
            wheres.add(String.format(
                    " strftime('%%s', l.dt_lanc)  between  strftime('%%s','%s')  and strftime('%%s', '%s')\n",
                    dt1.toDateString(),
                    dt2.toDateString()
            ));
        }
        if (filter.length() > 0) {
            String where = "( (l.ds_lanc like ?) or (l.numero_doc like ?))";
            args.add("%" + filter + "%");
            args.add("%" + filter + "%");
            wheres.add(where);
        }

        // search is compared with l.tipo as given, with no 'D' to 'P' mapping, since entries are
        // signed by 'R' and 'D' below; "" keeps both types.
        if (search.length() > 0) {
            wheres.add(String.format("l.tipo = '%s'", search));
        }

        String whereString = TextUtils.join(" and ", wheres);

        String sql = "";
        sql = AppHelpers.concatFive(
                sql,
                "select \n",
                "l.idlanc, \n",
                "c.idcatfinan, \n",
                "c.ds_cat, \n"
        );

        sql = AppHelpers.concatFive(
                sql,
                "\tCASE (l.tipo) \n",
                "\t WHEN 'R' THEN l.vlr_lanc \n",
                "\t WHEN 'D'  THEN -l.vlr_lanc \n",
                "\tEND  \n"
        );

        sql = AppHelpers.concatFive(
                sql,
                "  as vlr_lanc \n",
                "from contas_lanc l \n",
                " join cat_financeiras c on l.idcatfinan = c.idcatfinan \n",
                "where\n"
        ).concat(whereString).concat(" order by strftime('%s', l.dt_lanc) desc, l.idlanc desc");

        Cursor cursor = database.getReadableDatabase().rawQuery(sql, args.toArray(new String[0]));
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Map<Long, BudgetCategory> categories = Transaction.categoriesById;
                    long idLancamento = cursor.getLong(cursor.getColumnIndex("idlanc"));
                    Transaction livro = database.findFinancialEntry(idLancamento);
                    if (livro != null) {
                        lancamentos.add(livro);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return lancamentos;
    }

    /**
     * Builds one list from two queries. The first gives ledger entries of the accounts in the
     * window, or matching the filter. The second gives open titles due in the window, converted to
     * Transactions and appended after the entries. Each part keeps its own order, entries newest
     * first and titles by due date ascending, and the two are not sorted together. An empty
     * contaIds returns an empty list without querying.
     */
    public static List<Transaction> listPendingLancamentos(DatabaseHelper dbHelper, List<Long> ids, List<Long> contaIds, String search, String filter, AppDate dt1, AppDate dt2) {
        List<Transaction> pendingList = new ArrayList<>();
        if (contaIds.size() == 0) {
            return pendingList;
        }

        String startDateString = dt1.toDateString();
        String endsDateString = dt2.toDateString();

        ArrayList<String> wheres = new ArrayList<>();

        String where = String.format("l.idconta in (%s)", TextUtils.join(",", contaIds));
        wheres.add(where);
        String ignoreTransfer = "l.origem <> 'SNO'";
        wheres.add(ignoreTransfer);

        if (filter.length() == 0) {
            wheres.add(
                    AppHelpers.concatFiveOperator("(strftime('%s', l.dt_lanc) >= strftime('%s','", startDateString, "'))"
                            + " and (strftime('%s', l.dt_lanc) <= strftime('%s','", endsDateString, "'))")); //data do registro
        }
        if (search.length() > 0) {
            wheres.add(String.format("(l.tipo = '%s')", search));
        }

        ArrayList<String> args = new ArrayList<>();
        if (filter.length() > 0) {
            where = "( (l.ds_lanc like ?) or (l.numero_doc like ?))";
            args.add("%" + filter + "%");
            args.add("%" + filter + "%");

            wheres.add(where);
        }

        String whereString = TextUtils.join(" and ", wheres);

        String sql = AppHelpers.concatFive(
                "",
                "select\n",
                "l.idlanc\n",
                "from contas_lanc l\n",
                "where\n"
        ).concat(whereString).concat(" order by strftime('%s', l.dt_lanc) desc, l.idlanc desc");

        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, args.toArray(new String[0]));
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Map<Long, BudgetCategory> categories = Transaction.categoriesById;
                    long idLancamento = cursor.getLong(cursor.getColumnIndex("idlanc"));
                    Transaction livro = dbHelper.findFinancialEntry(idLancamento);
                    // For entries flagged by isBxts(), the linked title is loaded with
                    // paidAmountCents as its id. Its company is attached only when that title
                    // exists.
                    if (livro.isBxts()) {
                        livro.baixaPagamento = dbHelper.loadTitulo(livro.paidAmountCents);
                        if (livro.baixaPagamento != null) {
                            livro.baixaPagamento.company = dbHelper.getEmpresa(livro.baixaPagamento.companyId);
                        }
                    }
                    pendingList.add(livro);
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        // The title query reuses the wheres and args variables with fresh lists. Unlike the entry
        // query, it also filters by the user ids.
        Map<Long, BudgetCategory> categoryMap = Transaction.categoriesById;
        String ownId = search.equals("D") ? "P" : search;

        wheres = new ArrayList<>();
        wheres.add(String.format("t.idusuario in (%s)", TextUtils.join(",", ids)));
        wheres.add(String.format("t.idconta in (%s)", TextUtils.join(",", contaIds)));
        wheres.add("t.vlr_saldo > 0");
        wheres.add("t.status <> 'CN'");

        if (filter.length() == 0) {
            wheres.add(
                    AppHelpers.concatFiveOperator("(strftime('%s', t.dt_vencim)  between  strftime('%s','", startDateString, "')"
                            + "  and strftime('%s', '", endsDateString, "'))")
            );
        }

        if (ownId.length() > 0) {
            // ownId is non-empty here, so the nested conditional reduces to 'R' for "R" and 'P'
            // for anything else. Both search "D" and search "X" filter on 'P'.
            wheres.add(String.format("t.tipo = '%s'", ownId.length() == 0 ? "" : ownId.equals("R") ? "R" : "P"));
        }

        String filterTrimmed = filter;
        args = new ArrayList<>();

        // With a filter the due-date window was left out above, so titles of any due date can
        // match. The left join keeps titles without a company, but such titles can match only
        // through t.numero.
        if (filterTrimmed.length() > 0) {
            String noAccent = app.common.CommonUtils.removeAccents(filterTrimmed, false);
            where = "( (e.nome_fantasia like ?) or (e.nome_busca like ?) or (t.numero like ?) )";
            args.add("%" + filterTrimmed + "%");
            args.add("%" + noAccent + "%");
            args.add("%" + filterTrimmed + "%");

            wheres.add(where);
        }

        whereString = TextUtils.join(" and ", wheres);

        sql = AppHelpers.concatFive("", " select\n", "\tt.idtitulo\n", " from\n", "\ttitulos t\n");
        sql = AppHelpers.concatFive(sql, "\tleft join empresas e on e.idempresa = t.idempresa\n", " where\n", whereString, " order by strftime('%s', t.dt_vencim), t.idtitulo desc");

        Cursor c = dbHelper.getReadableDatabase().rawQuery(sql, args.toArray(new String[0]));
        List<BillTitle> tituloList = new ArrayList<>();
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    Map<Long, PaymentMethod> charges = BillTitle.chargeCache;
                    BillTitle t = dbHelper.loadTitulo(c.getLong(c.getColumnIndex("idtitulo")));
                    tituloList.add(t);
                } while (c.moveToNext());
            }
            c.close();
        }
        // Titles are converted only after their cursor is closed, each through fillTituloFields,
        // which sets valor from the title's balance.
        List<Transaction> convertedTitles = new ArrayList<>();
        for (BillTitle tit : tituloList) {
            Transaction entry = new Transaction();
            fillTituloFields(dbHelper, tit, entry);
            convertedTitles.add(entry);
        }
        pendingList.addAll(convertedTitles);

        return pendingList;
    }

    /**
     * Gives the same query and result as listLancamentosByCategoria: one category's entries over
     * the given accounts, newest first, with 'SNO' origins excluded. A filter replaces the date
     * window, and each idlanc is reloaded through findFinancialEntry with nulls skipped.
     */
    public static List<Transaction> listLancamentosByCatFin(DatabaseHelper database, List<Long> contaIds, long catFinanId, String filter, String search, AppDate dt1, AppDate dt2) {
        List<Transaction> lancamentos = new ArrayList<>();
        if (contaIds.size() == 0) {
            return lancamentos;
        }

        ArrayList<String> wheres = new ArrayList<>();
        ArrayList<String> args = new ArrayList<>();
        String whereContas = AppHelpers.newBuilderOf("l.idconta in (").append(TextUtils.join(",", contaIds)).append(")").toString();
        String ignoreTransfer = "l.origem <> 'SNO'";
        wheres.add(whereContas);
        wheres.add(ignoreTransfer);

        wheres.add("l.idcatfinan in (" + String.valueOf(catFinanId) + ")");

        if (filter.length() == 0) {
            wheres.add(String.format(
                    " strftime('%%s', l.dt_lanc)  between  strftime('%%s','%s')  and strftime('%%s', '%s')\n",
                    dt1.toDateString(),
                    dt2.toDateString()
            ));
        }
        if (filter.length() > 0) {
            String where = "( (l.ds_lanc like ?) or (l.numero_doc like ?))";
            args.add("%" + filter + "%");
            args.add("%" + filter + "%");
            wheres.add(where);
        }

        // An empty search keeps both entry types; any other value is matched against l.tipo
        // exactly.
        if (search.length() > 0) {
            wheres.add(String.format("l.tipo = '%s'", search));
        }

        String whereString = TextUtils.join(" and ", wheres);

        String sql = "";
        sql = AppHelpers.concatFive(
                sql,
                "select \n",
                "l.idlanc, \n",
                "c.idcatfinan, \n",
                "c.ds_cat, \n"
        );

        sql = AppHelpers.concatFive(
                sql,
                "\tCASE (l.tipo) \n",
                "\t WHEN 'R' THEN l.vlr_lanc \n",
                "\t WHEN 'D'  THEN -l.vlr_lanc \n",
                "\tEND  \n"
        );

        sql = AppHelpers.concatFive(
                sql,
                "  as vlr_lanc \n",
                "from contas_lanc l \n",
                " join cat_financeiras c on l.idcatfinan = c.idcatfinan \n",
                "where\n"
        ).concat(whereString).concat(" order by strftime('%s', l.dt_lanc) desc, l.idlanc desc");

        Cursor cursor = database.getReadableDatabase().rawQuery(sql, args.toArray(new String[0]));
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Map<Long, BudgetCategory> categories = Transaction.categoriesById;
                    long idLancamento = cursor.getLong(cursor.getColumnIndex("idlanc"));
                    Transaction livro = database.findFinancialEntry(idLancamento);
                    if (livro != null) {
                        lancamentos.add(livro);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return lancamentos;
    }

    /**
     * Lists open titles, meaning vlr_saldo above zero and status other than 'CN', for the given
     * users and accounts, ordered by due date ascending then highest id. orderby is used as a
     * search text: when non-empty it matches t.numero or e.nome and replaces the due-date window.
     * A companyId above zero limits the list to one company, and tipo is compared as given, with
     * no 'D' mapping.
     */
    public static List<BillTitle> listTitulosFiltered(DatabaseHelper dbHelper, List<Long> userIds, List<Long> accountIds, AppDate dt1, AppDate dt2, String orderby, long companyId, String tipo) {
        String startDateString = dt1.toDateString();
        String endsDateString = dt2.toDateString();

        List<BillTitle> finalList = new ArrayList<>();

        String userIdsString = TextUtils.join(",", userIds);
        String contaIdsString = TextUtils.join(",", accountIds);

        ArrayList<String> wheres = new ArrayList<>();
        wheres.add("t.idusuario in (" + userIdsString + ")");
        wheres.add("t.idconta in (" + contaIdsString + ")");
        wheres.add("t.vlr_saldo > 0");
        wheres.add("t.status <> 'CN'");
        if (companyId > 0) {
            wheres.add(AppHelpers.newBuilderOf("t.idempresa = ").append(String.valueOf(companyId)).toString());
        }

        if (tipo.length() > 0) {
            String str = String.format("t.tipo = '%s'", tipo);
            wheres.add(str);
        }
        ArrayList<String> args = new ArrayList<>();
        if (orderby.length() > 0) {
            String where = "( (t.numero like ?) or (e.nome like ?))";
            args.add("%" + orderby + "%");
            args.add("%" + orderby + "%");
            wheres.add(where);
        } else {
            String where =
                    AppHelpers.concatFiveOperator("strftime('%s', t.dt_vencim) >= strftime('%s', '", startDateString, "')"
                            + " and strftime('%s', t.dt_vencim) <= strftime('%s', '", endsDateString, "')");
            wheres.add(where);
        }


        String whereString = TextUtils.join(" and ", wheres);

        String sql = "";
        sql = AppHelpers.concatFive(sql, " select\n", "\tidtitulo\n", " from\n", "\ttitulos t\n");
        // The inner join drops titles whose idempresa has no company row; listTitulosByConta uses
        // a left join instead.
        sql = AppHelpers.concatFive(sql, "\tjoin empresas e on t.idempresa = e.idempresa\n", " where\n", whereString, " order by strftime('%s', t.dt_vencim), t.idtitulo desc");

        Cursor c = dbHelper.getReadableDatabase().rawQuery(sql, args.toArray(new String[0]));
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    Map<Long, PaymentMethod> charges = BillTitle.chargeCache;
                    BillTitle t = dbHelper.loadTitulo(c.getLong(c.getColumnIndex("idtitulo")));
                    finalList.add(t);
                } while (c.moveToNext());
            }

            c.close();
        }
        return finalList;
    }

    /**
     * Merges up to 50 recent ledger entries with up to 50 open titles into one list sorted by
     * emission date, newest first, so at most 100 items are returned. Accounts come from
     * accountLoader.getContas() and users from getUserIds(), and no accounts gives an empty list.
     * A search filters entries by description or document number and titles by company name or
     * number.
     */
    public static List<Transaction> listRecentMovements(DatabaseHelper dbHelper, AccountLoader accountLoader, String search) {
        List<Transaction> finalList = new ArrayList<>();
        List<Long> contaIds = new ArrayList<>();
        for (Conta conta : accountLoader.getContas()) {
            contaIds.add(Long.valueOf(conta.id));
        }
        if (contaIds.size() == 0) {
            return finalList;
        }

        ArrayList<String> wheres = new ArrayList<>();

        // Only the account clause and the optional search apply here: there is no date window and
        // no 'SNO' exclusion. Recency comes from the highest idlanc, not from dt_lanc.
        String where = String.format("l.idconta in (%s)", TextUtils.join(",", contaIds));
        wheres.add(where);

        ArrayList<String> movementArgs = new ArrayList<>();
        if (search.length() > 0) {
            where = "( (l.ds_lanc like ?) or (l.numero_doc like ?))";
            movementArgs.add("%" + search + "%");
            movementArgs.add("%" + search + "%");

            wheres.add(where);
        }

        String whereString = TextUtils.join(" and ", wheres);

        // The where text, the order and the limit follow the fixed select, so the 50 entries with
        // the highest idlanc are kept.
        String sql = AppHelpers.concatFour(
                AppHelpers.concatFive(
                        "",
                        "select\n",
                        "l.idlanc\n",
                        "from contas_lanc l\n",
                        "where\n"
                ),
                whereString,
                " order by l.idlanc desc",
                " limit 50"
        );

        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, movementArgs.toArray(new String[0]));
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Map<Long, BudgetCategory> categories = Transaction.categoriesById;
                    long idLancamento = cursor.getLong(cursor.getColumnIndex("idlanc"));
                    Transaction livro = dbHelper.findFinancialEntry(idLancamento);
                    finalList.add(livro);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        List<Long> ids = accountLoader.getUserIds();

        wheres = new ArrayList<>();
        wheres.add(String.format("t.idconta in (%s)", TextUtils.join(",", contaIds)));
        wheres.add(String.format("t.idusuario in (%s)", TextUtils.join(",", ids)));


        ArrayList<String> titleArgs = new ArrayList<>();
        if (search.length() > 0) {
            String noAccent = app.common.CommonUtils.removeAccents(search, false);
            where = "( (e.nome_fantasia like ?) or (e.nome_busca like ?) or (t.numero like ?) )";
            titleArgs.add("%" + search + "%");
            titleArgs.add("%" + noAccent + "%");
            titleArgs.add("%" + search + "%");

            wheres.add(where);
        } else {
            wheres.add("t.nro_parc = 1\n");
        }
        wheres.add("t.vlr_saldo > 0\n");
        wheres.add("t.status <> 'CN'\n");
        String strWheres = TextUtils.join(" and ", wheres);

        sql = "";
        sql = AppHelpers.concatFive(sql, " select\n", "\tidtitulo\n", " from\n", "\ttitulos t\n");
        sql = AppHelpers.concatFive(sql, "\tleft join empresas e on e.idempresa = t.idempresa\n", " where\n", strWheres, " order by idtitulo desc");

        // The limit comes after the order by, so the 50 titles with the highest idtitulo are kept.
        sql = sql.concat(" limit 50");

        String[] args = titleArgs.toArray(new String[0]);

        Cursor c = dbHelper.getReadableDatabase().rawQuery(sql, args);
        List<BillTitle> tituloList = new ArrayList<>();
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    Map<Long, PaymentMethod> charges = BillTitle.chargeCache;
                    BillTitle t = dbHelper.loadTitulo(c.getLong(c.getColumnIndex("idtitulo")));
                    tituloList.add(t);
                } while (c.moveToNext());
            }

            c.close();
        }
        List<Transaction> convertedTitles = new ArrayList<>();
        for (BillTitle tit : tituloList) {
            Transaction entry = new Transaction();
            fillTituloFields(dbHelper, tit, entry);
            convertedTitles.add(entry);
        }
        finalList.addAll(convertedTitles);

        // Every item, entry or converted title, gets its account loaded from contaId before
        // sorting.
        for (Transaction lnc : finalList) {
            lnc.account = dbHelper.getConta(lnc.contaId);
        }
        // The comparator uses comparisons rather than subtracting two long timestamps, and returns
        // 1 when l1 is older, so later dates come first. Collections.sort is stable, so items with
        // equal dates keep entries ahead of titles.
        Collections.sort(finalList, new Comparator<Transaction>() {
            public int compare(Transaction l1, Transaction l2) {
                long t1 = l1.dataEmissao.date.getTime();
                long t2 = l2.dataEmissao.date.getTime();
                if (t1 < t2) {
                    return 1;
                }
                if (t2 < t1) {
                    return -1;
                }
                return 0;
            }
        });

        return finalList;
    }

    /**
     * Gives the balance of one account over its own statement cycle, from
     * getDataFechamentoAnterior to getDataFechamento for the period's calendar. The sum comes from
     * sumLancamentos, which drops 'SNO' origins and keeps 'TRANSF'.
     */
    public static double getContaBalance(DatabaseHelper db, Conta srcConta, MonthPeriod period) {
        List<Long> otherCardsIds = new ArrayList<>();
        otherCardsIds.add(srcConta.id);
        AppDate dt1 = srcConta.getDataFechamentoAnterior(period.calendar);
        AppDate dt2 = srcConta.getDataFechamento(period.calendar);
        double tempBalance = sumLancamentos(db, otherCardsIds, "", dt1, dt2);
        return tempBalance;
    }

    /**
     * Adds getContaBalance for every account in contas, each over its own closing-date window, so
     * accounts with different closing days are summed over different ranges. An empty list gives
     * 0.
     */
    public static double sumContaBalances(DatabaseHelper db, List<Conta> contas, MonthPeriod period) {
        List<Long> otherCardsIds = new ArrayList<>();
        for (Conta outroCartao : contas) {
            if (outroCartao.isCartao()) {
                otherCardsIds.add(outroCartao.id);
            }
        }
        double tempBalance = 0;
        for (Conta srcConta : contas) {
            double amount = getContaBalance(db, srcConta, period);
            tempBalance += amount;
        }
        return tempBalance;
    }

    /**
     * Sums one account's entries over the period's calendar start and end rather than its closing
     * dates. The sum is signed and leaves out 'SNO' origins.
     */
    public static double getContaBalanceById(DatabaseHelper db, long idContaDestino, MonthPeriod period) {
        List<Long> contaIds = new ArrayList<>();
        contaIds.add(idContaDestino);
        AppDate data1 = period.getStartDate();
        AppDate data2 = period.getEndDate();
        double contaBalance = sumLancamentos(db, contaIds, "", data1, data2);
        return contaBalance;
    }

    /**
     * Gives the signed entry total of the accounts over the period's start and end dates. search
     * limits it to 'R' or 'D', and "" keeps both.
     */
    public static double getBalanceForContas(DatabaseHelper db, List<Long> contaIds, String search, MonthPeriod period) {
        AppDate startDate = period.getStartDate();
        AppDate endDate = period.getEndDate();
        double result = sumLancamentos(db, contaIds, search, startDate, endDate);
        return result;
    }

    /**
     * Fixes the origin flags of sumLancamentosFiltered so that 'SNO' entries are excluded and
     * 'TRANSF' entries included.
     */
    public static double sumLancamentos(DatabaseHelper database, List<Long> contaIds, String search, AppDate startDate, AppDate endDate) {
        return sumLancamentosFiltered(database, contaIds, search, startDate, endDate, false, true);
    }

    /**
     * Returns the signed sum of vlr_lanc for the accounts between the two dates, both ends
     * included. 'R' adds and 'D' subtracts, so R 200 and D 50 give 150, and other types become
     * NULL and are skipped. No matching rows give 0 through ifnull. includeSno and includeTransf
     * decide whether origins 'SNO' and 'TRANSF' are kept. Unlike sumLancamentosInPeriod, an empty
     * contaIds does not return early.
     */
    public static double sumLancamentosFiltered(DatabaseHelper database, List<Long> contaIds, String search, AppDate startDate, AppDate endDate, boolean includeSno, boolean includeTransf) {
        String sql = "";
        String startDateString = startDate.toDateString();
        String endsDateString = endDate.toDateString();

        ArrayList<String> wheres = new ArrayList<>();
        String whereContas = AppHelpers.newBuilderOf("l.idconta in (").append(TextUtils.join(",", contaIds)).append(")").toString();
        wheres.add(whereContas);
        if (!includeSno) {
            wheres.add("l.origem <> 'SNO'");
        }
        if (!includeTransf) {
            wheres.add("l.origem <> 'TRANSF'");
        }

        wheres.add(
                AppHelpers.concatFiveOperator("(strftime('%s', l.dt_lanc) >= strftime('%s','", startDateString, "'))"
                        + " and (strftime('%s', l.dt_lanc) <= strftime('%s','", endsDateString, "'))")
        );
        if (search.length() > 0) {
            String where = String.format("l.tipo = '%s'", search);
            wheres.add(where);
        }

        String strWhere = TextUtils.join(" and ", wheres);

        sql = AppHelpers.concatFive(
                sql,
                "select\n",
                "ifnull(sum(\n",
                "CASE (l.tipo)\n",
                " WHEN 'R' THEN vlr_lanc\n"
        );
        sql = AppHelpers.concatFive(
                sql,
                " WHEN 'D'  THEN -vlr_lanc\n",
                "END \n",
                "),0) as vlr_lanc\n",
                "from contas_lanc l\n"
        );
        sql = sql.concat("where\n").concat(strWhere);

        double valor = 0;
        Cursor cursor = database.getReadableDatabase().rawQuery(sql, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                Map<Long, BudgetCategory> categories = Transaction.categoriesById;
                // The column is found by its alias vlr_lanc, and the cursor is closed before the
                // early return.
                valor = cursor.getDouble(cursor.getColumnIndex("vlr_lanc"));
                cursor.close();
                return valor;
            } else {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Gives the signed entry total for the period with both 'SNO' and 'TRANSF' origins left out;
     * unlike sumLancamentos, transfers do not count.
     */
    public static double sumAllLancamentos(DatabaseHelper database, List<Long> contaIds, String search, MonthPeriod period) {

        AppDate startDate = period.getStartDate();
        AppDate endDate = period.getEndDate();

        double sumR = sumLancamentosFiltered(database, contaIds, search, startDate, endDate, false, false);
        return sumR;
    }

    /**
     * Totals only the accounts' 'SNO' origin entries over the widest range this code builds: from
     * AppDate.empty() to the current moment moved to year 9999.
     */
    public static double sumAllTimeLancamentos(DatabaseHelper database, List<Long> ids) {
        // Carrega todos os valores desde o princípio dos tempos.
        AppDate dinitial = AppDate.empty();
        Calendar c = Calendar.getInstance();
        // Only the year changes on the current date, so the upper bound is today's month, day and
        // time in year 9999.
        c.set(Calendar.YEAR, 9999);
        AppDate dfinal = new AppDate(c.getTime());

        return sumSnoLancamentos(database, ids, dinitial, dfinal);
    }

    /**
     * Gives the signed total of the accounts' 'SNO' origin entries between the two dates
     * inclusive. It is the complement of the 'SNO' exclusion used by the other sums.
     */
    public static double sumSnoLancamentos(DatabaseHelper database, List<Long> contaIds, AppDate startDate, AppDate endDate) {
        String sql = "";
        String startDateString = startDate.toDateString();
        String endsDateString = endDate.toDateString();

        ArrayList<String> wheres = new ArrayList<>();
        String whereContas = AppHelpers.newBuilderOf("l.idconta in (").append(TextUtils.join(",", contaIds)).append(")").toString();
        String only_transfer = "l.origem = 'SNO'";
        wheres.add(whereContas);
        wheres.add(only_transfer);
        // appendFour builds the same inclusive epoch-seconds range clause from a StringBuilder.
        wheres.add(
                AppHelpers.appendFour(new StringBuilder().append("(strftime('%s', l.dt_lanc) >= strftime('%s','"), startDateString, "'))"
                        + " and (strftime('%s', l.dt_lanc) <= strftime('%s','", endsDateString, "'))")
        );
        String strWhere = TextUtils.join(" and ", wheres);

        sql = AppHelpers.concatFive(
                sql,
                "select\n",
                "ifnull(sum(\n",
                "CASE (l.tipo)\n",
                " WHEN 'R' THEN vlr_lanc\n"
        );

        sql = AppHelpers.concatFive(
                sql,
                " WHEN 'D'  THEN -vlr_lanc\n",
                "END \n",
                "),0) as vlr_lanc\n",
                "from contas_lanc l\n"
        );
        sql = sql.concat("where\n").concat(strWhere);

        double valor = 0;
        Cursor cursor = database.getReadableDatabase().rawQuery(sql, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                Map<Long, BudgetCategory> categories = Transaction.categoriesById;
                valor = cursor.getDouble(cursor.getColumnIndex("vlr_lanc"));
                cursor.close();
                return valor;
            } else {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Gives the signed entry total of the accounts for the month period, with 'SNO' origins
     * excluded and 'TRANSF' kept. This matches getBalanceForContas with an empty search, except
     * that an empty account list returns 0 before any query.
     */
    public static double sumLancamentosInPeriod(DatabaseHelper database, List<Long> contaIds, MonthPeriod period) {
        AppDate startDate = period.getStartDate();
        AppDate endDate = period.getEndDate();
        if (contaIds.size() == 0) {
            return 0;
        }

        String sql = "";
        String startDateString = startDate.toDateString();
        String endsDateString = endDate.toDateString();

        ArrayList<String> wheres = new ArrayList<>();
        String whereContas = AppHelpers.newBuilderOf("l.idconta in (").append(TextUtils.join(",", contaIds)).append(")").toString();
        String ignoreTransfer = "l.origem <> 'SNO'";
        wheres.add(whereContas);
        wheres.add(ignoreTransfer);

        wheres.add(
                AppHelpers.appendFour(new StringBuilder().append("(strftime('%s', l.dt_lanc) >= strftime('%s','"), startDateString, "'))"
                        + " and (strftime('%s', l.dt_lanc) <= strftime('%s','", endsDateString, "'))")
        );

        String strWhere = TextUtils.join(" and ", wheres);

        sql = AppHelpers.concatFive(
                sql,
                "select\n",
                "ifnull(sum(\n",
                "CASE (l.tipo)\n",
                " WHEN 'R' THEN vlr_lanc\n"
        );

        sql = AppHelpers.concatFive(
                sql,
                " WHEN 'D'  THEN -vlr_lanc\n",
                "END \n",
                "),0) as vlr_lanc\n",
                "from contas_lanc l\n"
        );
        sql = sql.concat("where\n").concat(strWhere);

        double valor = 0;
        Cursor cursor = database.getReadableDatabase().rawQuery(sql, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                Map<Long, BudgetCategory> categories = Transaction.categoriesById;
                valor = cursor.getDouble(cursor.getColumnIndex("vlr_lanc"));
                cursor.close();
                return valor;
            } else {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Gives the opening balance of one account for the period: every entry dated up to the end of
     * the previous period, with 'SNO' origins excluded. previous() is called on the result of
     * copy(), not on the caller's period.
     */
    public static double getBalanceUpToDate(DatabaseHelper db, long idConta, MonthPeriod period) {
        List<Long> acctSpecified = new ArrayList<>();
        acctSpecified.add(idConta);
        // Ignora o periodo atual, registros anteriores somente.
        MonthPeriod offsetDate = period.copy();
        offsetDate.previous();
        period = offsetDate;
        // Passing false also counts unreconciled entries.
        double tempBalance = sumLancamentosUpTo(db, acctSpecified, false, period.getEndDate());

        return tempBalance;
    }

    /**
     * Soma os registros ate a data informada para as contas especificadas.
     *
     * @param database    Referencia ao banco de dados
     * @param contaIds    Lista de contas
     * @param conciliated Somente registros conciliados
     * @param endDate     Somente registros anteriores ou igual a data
     * @return Saldo
     */
    public static double sumLancamentosUpTo(DatabaseHelper database, List<Long> contaIds, boolean conciliated, AppDate endDate) {
        if (contaIds.size() == 0) {
            return 0.0;
        }

        String sql = "";
        String endsDateString = endDate.toDateString();

        ArrayList<String> wheres = new ArrayList<>();
        String whereContas = AppHelpers.newBuilderOf("l.idconta in (").append(TextUtils.join(",", contaIds)).append(")").toString();
        String ignoreTransfer = "l.origem <> 'SNO'";
        wheres.add(whereContas);
        wheres.add(ignoreTransfer);

        // There is only an upper bound, so every entry dated on or before endDate counts, however
        // old.
        String whereDate = "(strftime('%s', l.dt_lanc) <= strftime('%s','" + endsDateString + "'))";
        wheres.add(whereDate);
        if (conciliated) {
            wheres.add("l.conciliado = 'S'");
        }
        String strWhere = TextUtils.join(" and ", wheres);

        sql = AppHelpers.concatFive(
                sql,
                "select\n",
                "ifnull(sum(\n",
                "CASE (l.tipo)\n",
                " WHEN 'R' THEN vlr_lanc\n"
        );

        sql = AppHelpers.concatFive(
                sql,
                " WHEN 'D'  THEN -vlr_lanc\n",
                "END \n",
                "),0) as vlr_lanc\n",
                "from contas_lanc l\n"
        );
        sql = sql.concat("where\n").concat(strWhere);

        double valor = 0;
        Cursor cursor = database.getReadableDatabase().rawQuery(sql, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                Map<Long, BudgetCategory> categories = Transaction.categoriesById;
                valor = cursor.getDouble(cursor.getColumnIndex("vlr_lanc"));
                cursor.close();
                return valor;
            } else {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Gives a projected balance. It takes the accounts' signed entries up to the end of the
     * previous period and adds the signed open balances of titles ('R' adds, 'P' subtracts) due
     * between AppUtils2.firstDayOfMonth() and that same end date. If the first date is after the
     * end date, the title window matches nothing and only the entry total is returned.
     */
    public static double getTotalBalanceWithTitulos(DatabaseHelper database, AccountLoader accountLoader, List<Long> accountIds, MonthPeriod period) {
        MonthPeriod offsetDate = period.copy(); // copia a data recebida
        offsetDate.previous();
        double totalLancamentos = sumLancamentosUpTo(database, accountIds, false, offsetDate.getEndDate());

        List<Long> userIds = accountLoader.getUserIds();
        // The period is copied and moved back a second time, so both halves use the same end date.
        MonthPeriod monthPeriod = period.copy(); // copia a data recebida
        monthPeriod.previous();
        AppDate date1 = monthPeriod.getEndDate();
        double totalTitulos = 0;
        // Unlike the entry half, the title window has a lower bound, so titles due before
        // firstDayOfMonth() are left out.
        String startDateString = AppUtils2.firstDayOfMonth().toDateString();
        String endsDateString = date1.toDateString();
        String strIdentifiers = TextUtils.join(",", userIds);
        String strContas = TextUtils.join(",", accountIds);

        String sql = "";
        sql = AppHelpers.concatFive(sql, " select\n", "ifnull(sum(\n", "CASE (tipo)\n", " WHEN 'R' THEN vlr_saldo\n");
        sql = AppHelpers.concatFive(sql, " WHEN 'P'  THEN -vlr_saldo\n", "END \n", "),0) as vlr_saldo\n", " from\n");
        sql = sql.concat("\ttitulos t\n").concat(" where\n").concat("   t.idusuario in (" + strIdentifiers + ")\n");
        sql = sql.concat("   and t.idconta in (" + strContas + ")\n").concat("   and t.vlr_saldo > 0\n").concat("   and t.status <> 'CN'\n").concat(
                AppHelpers.concatFiveOperator("   and strftime('%s', t.dt_vencim) >= strftime('%s', '", startDateString, "')"
                        + " and strftime('%s', t.dt_vencim) <= strftime('%s', '", endsDateString, "')")
        );

        // An empty selection array is passed because the SQL has no placeholders.
        String[] selectionArgs = new String[]{};
        Cursor cursor = database.getReadableDatabase().rawQuery(sql, selectionArgs);
        double valor = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                Map<Long, PaymentMethod> charges = BillTitle.chargeCache;
                valor = cursor.getDouble(cursor.getColumnIndex("vlr_saldo"));
                totalTitulos = valor;
            }
            cursor.close();
        }
        // Both totals go through BigDecimal.valueOf, which uses each double's shortest decimal
        // text, so 0.1 plus 0.2 returns 0.3 rather than 0.30000000000000004.
        BigDecimal totalLanc = BigDecimal.valueOf(totalLancamentos);
        BigDecimal totalTitul = BigDecimal.valueOf(totalTitulos);
        return totalLanc.add(totalTitul).doubleValue();
    }

    /**
     * Returns only the signed open-balance amount from queryTitulosSaldoTotais and drops the
     * count.
     */
    public static double getTituloSaldoTotal(DatabaseHelper dbHelper, List<Long> userIds, List<Long> accountIds, String search/*"" = both R,D*/, AppDate dt1, AppDate dt2) {
        LineItem line = queryTitulosSaldoTotais(dbHelper, userIds, accountIds, search, dt1, dt2);
        return line.amount;
    }

    /**
     * Lists open titles of the given sellers and accounts, due date ascending then highest id,
     * each with its company and account attached. ordem is a search text: when non-empty it
     * replaces the due-date window with a match on company names or title number. search picks a
     * type, with "D" read as "P".
     */
    public static List<BillTitle> listTitulosByConta(DatabaseHelper db, List<Long> sellerIds, List<Long> contaIds, String search, String ordem, AppDate dt1, AppDate dt2) {
        ArrayList<String> wheres = new ArrayList<>();
        Map<Long, BudgetCategory> categoryMap = Transaction.categoriesById;
        String ownId = search.equals("D") ? "P" : search;

        String ids = TextUtils.join(",", sellerIds);
        String strContas = TextUtils.join(",", contaIds);
        String startDateString = dt1.toDateString();
        String endsDateString = dt2.toDateString();
        String where = String.format("t.idconta in (%s)", TextUtils.join(",", contaIds));
        wheres.add(where);
        wheres.add(String.format("t.idusuario in (%s)", TextUtils.join(",", sellerIds)));

        wheres.add("t.status <> 'CN'");
        wheres.add("t.vlr_saldo > 0");
        if (ordem.length() == 0) {
            wheres.add(
                    AppHelpers.concatFiveOperator(" (strftime('%s', t.dt_vencim) >= strftime('%s','", startDateString, "'))"
                            + " and (strftime('%s', t.dt_vencim) <= strftime('%s','", endsDateString, "'))")
            );
        }
        if (ownId.length() > 0) {
            wheres.add(String.format("(t.tipo = '%s')", ownId));
        }
        ArrayList<String> args = new ArrayList<>();
        if (ordem.length() > 0) {
            String noAccent = app.common.CommonUtils.removeAccents(ordem, false);
            where = "( (e.nome_fantasia like ?) or (e.nome_busca like ?) or (t.numero like ?) )";
            args.add("%" + ordem + "%");
            args.add("%" + noAccent + "%");
            args.add("%" + ordem + "%");
            wheres.add(where);
        }

        String whereString = TextUtils.join(" and ", wheres);

        String sql = AppHelpers.concatFive("", " select\n", "  t.idtitulo\n", " from\n", "\ttitulos t\n");
        sql = AppHelpers.concatFive(sql, "\tleft join empresas e on e.idempresa = t.idempresa\n", " where\n", whereString, " order by strftime('%s', t.dt_vencim), t.idtitulo desc");

        Cursor c = db.getReadableDatabase().rawQuery(sql, args.toArray(new String[0]));
        List<BillTitle> tituloList = new ArrayList<>();
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    // The id is read as an int by position, since idtitulo is the only selected
                    // column. Titles that loadTitulo returns as null are skipped.
                    int idtitulo = c.getInt(0);
                    BillTitle titulo = db.loadTitulo(idtitulo);
                    if (titulo != null) {
                        titulo.company = db.getEmpresa(titulo.companyId);
                        titulo.account = db.getConta(titulo.accountId);
                        tituloList.add(titulo);
                    }
                } while (c.moveToNext());
            }

            c.close();
        }

        return tituloList;
    }

    /**
     * Returns the signed sum of vlr_saldo and the count of open titles due in the inclusive
     * window. Unlike queryTitulosTotais, it excludes titles with no balance left and sums the
     * balance, not the face value. A title with vlr_saldo 200 and vlr_titulo 500 adds 200 here and
     * 500 there.
     */
    public static LineItem queryTitulosSaldoTotais(DatabaseHelper dbHelper, List<Long> userIds, List<Long> accountIds, String search/*"" = both R,D*/, AppDate dt1, AppDate dt2) {
        LineItem item = new LineItem();

        Map<Long, BudgetCategory> categoryMap = Transaction.categoriesById;
        String ownId = search.equals("D") ? "P" : search;

        String ids = TextUtils.join(",", userIds);
        String strContas = TextUtils.join(",", accountIds);
        String startDateString = dt1.toDateString();
        String endsDateString = dt2.toDateString();

        ArrayList<String> wheres = new ArrayList<>();
        wheres.add(String.format("t.idconta in (%s)", TextUtils.join(",", accountIds)));
        wheres.add(String.format("t.idusuario in (%s)", TextUtils.join(",", userIds)));
        wheres.add("t.status <> 'CN'");
        wheres.add("t.vlr_saldo > 0");

        if (ownId.length() > 0) {
            wheres.add(String.format("(t.tipo = '%s')", ownId));
        }

        wheres.add(
                AppHelpers.concatFiveOperator(" (strftime('%s', t.dt_vencim) >= strftime('%s','", startDateString, "'))"
                        + " and (strftime('%s', t.dt_vencim) <= strftime('%s','", endsDateString, "'))")
        );

        String whereString = TextUtils.join(" and ", wheres);

        String sql = AppHelpers.concatFive(
                AppHelpers.concatFive(
                        AppHelpers.concatFive(
                                "",
                                " select\n",
                                "ifnull(sum(\n",
                                "CASE (tipo)\n",
                                " WHEN 'R' THEN  t.vlr_saldo\n"
                        ),
                        " WHEN 'P'  THEN -t.vlr_saldo\n",
                        "END \n",
                        "),0) as vlr_saldo,\n",
                        "count(t.idtitulo) as cnt\n"
                ),
                " from\n",
                "\ttitulos t\n",
                " where\n",
                whereString
        );

        // The item keeps its defaults when the cursor is null or empty.
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                item.amount = cursor.getDouble(0);
                item.quantity = cursor.getInt(1);
                cursor.close();
                return item;
            }
            cursor.close();
        }
        return item;
    }


    /**
     * Gives the open-balance total for the period over both title types, using all of the loader's
     * user ids.
     */
    public static double getTitulosSaldoTotal(DatabaseHelper database, AccountLoader accountLoader, List<Long> accounts, MonthPeriod period) {
        AppDate dt1 = period.getStartDate();
        AppDate dt2 = period.getEndDate();
        List<Long> sellerIds = accountLoader.getUserIds();
        return getTituloSaldoTotal(database, sellerIds, accounts, "", dt1, dt2);
    }


    /**
     * Works as getTitulosSaldoTotal, except that search chooses the type; queryTitulosSaldoTotais
     * reads "D" as "P".
     */
    public static double getTitulosSaldoByFilter(DatabaseHelper database, AccountLoader accountLoader, List<Long> accounts, String search, MonthPeriod period) {
        AppDate startDate = period.getStartDate();
        AppDate endDate = period.getEndDate();
        List<Long> sellerIds = accountLoader.getUserIds();
        return getTituloSaldoTotal(database, sellerIds, accounts, search, startDate, endDate);
    }

    /**
     * Gives the open-balance total of one account over the period, for both types and all of the
     * loader's user ids.
     */
    public static double getTitulosSaldoByConta(DatabaseHelper database, AccountLoader accountLoader, long idconta, MonthPeriod period) {
        List<Long> accounts = new ArrayList<>();
        accounts.add(idconta);
        AppDate startDate = period.getStartDate();
        AppDate endDate = period.getEndDate();
        List<Long> sellerIds = accountLoader.getUserIds();
        return getTituloSaldoTotal(database, sellerIds, accounts, "", startDate, endDate);
    }

}
