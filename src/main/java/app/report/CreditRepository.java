/*
 * Reads customer credit figures from the local SQLite database and fills message templates. Static
 * helpers build the collection SMS and the birthday message and list open bill titles by account,
 * due-date range and type. Instance methods read the credit limit, open and overdue balances and
 * order totals, each scoped to the logged-in user. computeAvailableCredit combines limit, open
 * balance and an order value, and the inner CreditCheck holds mutable fields that checkOrder and
 * check fill in for one order.
 */
package app.report;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HomeLstCobrancaSMSActivity;
import com.lannotro.vendas.global.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.sales.db.BillTitle;
import app.sales.db.Company2;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.Order2;
import app.sales.db.Prefs;
import app.util.AppDate;
import app.util.AppUtils;
import app.util.DecimalMath;

public class CreditRepository {

    /**
     * Birthday text used when the preference modelo_msg_aniversario is unset; it is resolved once,
     * when the class loads.
     */
    public static String defaultTemplate = VMApp.getResString(R.string.modelo_aniv_padrao);

    /**
     * Tokens replaced in buildBirthdayMessage; the switch there matches these exact strings, so a
     * token added here without a matching case stays in the text unchanged.
     */
    public static String[] placeholders =
            new String[]{"#NOME_FAN_REPRESENTADA#",
                    "#NOME_REPRESENTADA#",
                    "#NOME_FAN_CLIENTE#",
                    "#NOME_CLIENTE#"};

    public final DatabaseHelper db;
    public final Context        context;

    /**
     * context is kept for the logged-user lookups that scope the balance and order queries.
     */
    public CreditRepository(Context context) {
        db = DatabaseHelper.getInstance(context);
        this.context = context;
    }

    /**
     * Returns an empty string when the title's company is not found. isOverdue picks which stored
     * template is read, with defaults from HomeLstCobrancaSMSActivity, and that class's
     * fillTemplate does the substitution.
     */
    public static String buildCollectionSms(BillTitle titulo) {

        Company2 cli = Company2.load(titulo.companyId);

        if (cli == null)
            return "";

        Customer represented = AppUtils.getCurrentConfig();

        String template =
                titulo.isOverdue()
                        ? Prefs.getString("modelo_sms_tit_vencidos",
                        HomeLstCobrancaSMSActivity.templateOverdue)
                        : Prefs.getString("modelo_sms_tit_a_vencer",
                        HomeLstCobrancaSMSActivity.templateDueSoon);

        return HomeLstCobrancaSMSActivity.fillTemplate(template, titulo, represented, cli);
    }

    /**
     * Only cli is checked for null; represented is dereferenced by the first two tokens. Each
     * substitution is uppercased, so a template "Parabéns #NOME_CLIENTE#" for a client whose
     * simple name is "abc" becomes "Parabéns ABC".
     */
    public static String buildBirthdayMessage(Customer represented, Company2 cli) {

        if (cli == null)
            return "";

        String template = Prefs.getString("modelo_msg_aniversario", defaultTemplate);

        for (String placeholder: placeholders) {
            switch (placeholder) {
                case "#NOME_FAN_REPRESENTADA#":
                    template = template.replace(placeholder,
                        represented.getDisplayName().toUpperCase());
                    break;
                case "#NOME_REPRESENTADA#":
                    // firstNonEmpty chooses between the trimmed name and the representada label
                    // followed by representedName; the choice is uppercased either way.
                    template = template.replace(placeholder,
                        AppUtils.firstNonEmpty(represented.name.trim(),
                            VMApp.getResString(R.string.representada) + " " + represented.representedName)
                            .toUpperCase());
                    break;
                case "#NOME_FAN_CLIENTE#":
                    template = template.replace(placeholder,
                        cli.displayNameTrade().toUpperCase());
                    break;
                case "#NOME_CLIENTE#":
                    template = template.replace(placeholder,
                        cli.displayNameSimple().toUpperCase());
                    break;
            }
        }

        return template;
    }

    /**
     * Returns titles with a positive balance, not in status CN, that belong to the given accounts
     * and fall due between the two dates. An empty tipo drops the type filter; tipo must not be
     * null because its length is read. Each matching id is loaded separately through loadTitulo.
     */
    public static List<BillTitle> findTitles(List<Long> customerIds, AppDate inicial,
            AppDate final_, String tipo) {

        DatabaseHelper db =
                DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());

        // Ids are joined straight into the IN list, so [3, 7] gives "t.idconta in (3,7)", and an
        // empty list gives "in ()", which matches no row in SQLite.
        String inClause = TextUtils.join(",", customerIds);
        List<String> whereConds = new ArrayList<String>();
        whereConds.add("t.idconta in (" + inClause + ")");
        whereConds.add("t.vlr_saldo > 0");
        whereConds.add("t.status <> 'CN'");
        // args stays null when there is no type filter, since the date bounds are written into the
        // text and no other placeholder exists.
        String[] args = null;
        if (tipo.length() > 0) {
            whereConds.add("t.tipo = ?");
            args = new String[]{tipo};
        }
        // Due dates are compared as epoch seconds from strftime('%s'), so the stored dates and
        // toDateString output must be in a form SQLite parses. BETWEEN includes both end dates.
        whereConds.add(
                new StringBuilder().append("(strftime('%s', t.dt_vencim) ").append(" between ").append(
                        " strftime('%s','").append(inicial.toDateString()).append("') ").append(" and ").append(
                        "strftime('%s', '").append(final_.toDateString()).append("'))").toString());

        String where = TextUtils.join(" and ", whereConds);

        String sql =
                " select\n"
                        + "\tt.idtitulo\n"
                        + " from\n"
                        + "\ttitulos t\n";

        sql += " where\n" + where;

        SQLiteDatabase sqldb = db.getReadableDatabase();
        // args is non-null only when tipo added its single placeholder, so the binding count
        // matches the query.
        Cursor c = sqldb.rawQuery(sql, args);

        List<BillTitle> lista = new ArrayList<BillTitle>();

        if (c != null) {

            if (c.moveToFirst()) {
                do {
                    long id = c.getLong(c.getColumnIndex("idtitulo"));
                    BillTitle titulo = db.loadTitulo(id);
                    lista.add(titulo);

                } while (c.moveToNext());
            }

            c.close();
        }

        return lista;
    }

    /**
     * Returns limite_cred of the empresas row with this id, or 0 when no row is found.
     */
    public double getCreditLimit(long customerId) {

        SQLiteDatabase db = this.db.getReadableDatabase();
        Cursor c =
                db.rawQuery("select limite_cred from empresas where idempresa = ?",
                        new String[]{String.valueOf(customerId)});

        double d = 0;

        if (c != null) {
            if (c.moveToFirst()) {
                int idx = c.getColumnIndex("limite_cred");
                d = c.getDouble(idx);
            }

            c.close();
        }

        return d;
    }

    /**
     * Lists up to count orders of type P, where a null type counts as P, for this customer and the
     * logged user, newest id first. Each order then gets its charge and payment terms loaded, so
     * every row costs three lookups.
     */
    public List<Order2> findRecentOrders(long customerId, int count) {

        String sql = "";

        sql += "select\n"
                + "\tp.idpedido\n"
                + "from\n"
                + "\tpedidos p\n";
        sql = sql.concat("where\n"
                + " p.idusuario = ?\n"
                + "  and ifnull(p.tipo_ped, 'P') = 'P'\n"
                + String.format(Locale.US, " and p.idempresa = %d ", customerId));
        // count becomes the LIMIT, and in SQLite a negative LIMIT returns all rows.
        sql = sql.concat(" order by p.idpedido desc limit " + count);

        SQLiteDatabase db = this.db.getReadableDatabase();
        long idUsuario = AppUtils.getLoggedUserId(context);
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(idUsuario)});

        List<Order2> lista = new ArrayList<Order2>();

        if (c != null) {

            if (c.moveToFirst()) {

                do {
                    int idx = c.getColumnIndex("idpedido");
                    long id = c.getLong(idx);

                    Order2 pedido = this.db.get_Pedido(id);
                    pedido.charge = this.db.loadCharge(pedido.chargeId);
                    pedido.paymentTerms = this.db.loadCondPagto(pedido.paymentTermsId);
                    lista.add(pedido);

                } while (c.moveToNext());
            }

            c.close();
        }

        return lista;
    }

    /**
     * Credit available for a new sale, with no order value added back.
     */
    public double getAvailableCredit(long customerId) {
        return computeAvailableCredit(customerId, 0);
    }

    /**
     * Result is limit + vlrPedido - open balance, floored at 0, or 0 when no positive limit is
     * set. With a limit of 1000, vlrPedido 200 and open titles of 1500, the sum is -300 and 0 is
     * returned; with open titles of 700 it returns 500.
     */
    public final double computeAvailableCredit(long customerId, double vlrPedido) {

        double creditoAutorizado = getCreditLimit(customerId);

        if (creditoAutorizado <= 0) {
            // sem limite de credito cadastrado
            return 0;
        }

        double vlrSaldoTitulos = getOpenBalance(customerId);

        {
            // Adding through BigDecimal.valueOf uses each double's shortest decimal string, so 0.1
            // + 0.2 gives 0.3 instead of 0.30000000000000004.
            BigDecimal sum = BigDecimal.ZERO;
            for (double value : new double[]{creditoAutorizado}) {
                sum = sum.add(BigDecimal.valueOf(value));
            }
            for (double value : new double[]{vlrPedido}) {
                sum = sum.add(BigDecimal.valueOf(value));
            }
            for (double value : new double[]{vlrSaldoTitulos}) {
                sum = sum.subtract(BigDecimal.valueOf(value));
            }
            creditoAutorizado = sum.doubleValue();
        }

        if (creditoAutorizado < 0)
            creditoAutorizado = 0;

        return creditoAutorizado;
    }

    /**
     * Sums vlr_saldo over the logged user's titles for this company that have a positive balance.
     * The aggregate returns a single row, whose value is read and the cursor closed before
     * returning.
     */
    public double getOpenBalance(long customerId) {

        List<String> whereConds = new ArrayList<String>();
        whereConds.add(" t.idusuario = ?");
        whereConds.add(" t.vlr_saldo > 0");
        // Locale.US keeps the id in ASCII digits whatever the device locale.
        whereConds.add(String.format(Locale.US, "t.idempresa = %d", customerId));
        String where = TextUtils.join(" and ", whereConds);

        String sql = "";
        sql += " select\n"
                + "\tsum(t.vlr_saldo) vlr_saldo\n"
                + " from\n"
                + "\ttitulos t\n";

        sql += "\tleft join empresas e on e.idempresa = t.idempresa\n"
                + " where\n"
                + where;

        SQLiteDatabase db = this.db.getReadableDatabase();
        long idUsuario = AppUtils.getLoggedUserId(context);
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(idUsuario)});

        if (c != null) {

            if (c.moveToFirst()) {
                int idx = c.getColumnIndex("vlr_saldo");
                double vlrSaldoTitulos = c.getDouble(idx);
                c.close();
                return vlrSaldoTitulos;
            }

            c.close();
        }

        return 0;
    }

    /**
     * Same sum as getOpenBalance, limited to type R (null counts as R) and to titles due no later
     * than yesterday, so a title due today is not counted.
     */
    public double getOverdueBalance(long customerId) {

        Date hoje = new Date();
        Calendar calendario = Calendar.getInstance();
        calendario.setTime(hoje);
        // Stepping back one calendar day makes the <= comparison below exclude today.
        calendario.add(Calendar.DATE, -1);
        hoje = calendario.getTime();

        String yesterday = "";
        if (hoje != null) {
            try {
                yesterday = DateFormat.format("yyyy-MM-dd", hoje).toString();
            }
            catch (Exception e) {
                // data invalida: filtro fica vazio
            }
        }

        String sql = "";
        sql += " select\n"
                + "\tsum(t.vlr_saldo) vlr_saldo\n"
                + " from\n"
                + "\ttitulos t\n";

        sql =
                sql.concat("\tleft join empresas e on e.idempresa = t.idempresa\n"
                        + " where\n"
                        + "   t.idusuario = ?\n"
                        + "   and ifnull(t.tipo, 'R') = 'R'\n");
        sql =
                sql.concat("   and t.vlr_saldo > 0\n");
        sql =
                sql.concat("   and strftime('%s', t.dt_vencim) <= strftime('%s', '" + yesterday + "')\n");
        sql =
                sql.concat(String.format(Locale.US, " and t.idempresa = %d", customerId));

        SQLiteDatabase db = this.db.getReadableDatabase();
        long idUsuario = AppUtils.getLoggedUserId(context);
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(idUsuario)});

        if (c != null) {

            if (c.moveToFirst()) {
                int idx = c.getColumnIndex("vlr_saldo");
                double vlrSaldoTitulos = c.getDouble(idx);
                c.close();
                return vlrSaldoTitulos;
            }

            c.close();
        }

        return 0;
    }

    /**
     * Sums vlr_total of every type P order (null counts as P) of the logged user for this company,
     * with no date or status filter.
     */
    public double getOrderTotal(long customerId) {

        String sql = "";
        sql += " select\n"
                + "\tsum(p.vlr_total) vlr_total\n"
                + " from\n"
                + "\tpedidos p\n";

        sql = sql.concat("\tleft join empresas e on e.idempresa = p.idempresa\n"
                + " where\n"
                + "   p.idusuario = ?\n"
                + "  and ifnull(p.tipo_ped, 'P') = 'P'\n");
        sql = sql.concat(String.format(Locale.US, " and p.idempresa = %d", customerId));

        SQLiteDatabase db = this.db.getReadableDatabase();
        long idUsuario = AppUtils.getLoggedUserId(context);
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(idUsuario)});

        if (c != null) {

            if (c.moveToFirst()) {
                int idx = c.getColumnIndex("vlr_total");
                double vlrTotal = c.getDouble(idx);
                c.close();
                return vlrTotal;
            }

            c.close();
        }

        return 0;
    }

    /**
     * Mutable holder for one order's credit check, bound to its enclosing repository. check reads
     * availableCredit and overdue, which checkOrder sets, so checkOrder has to run first for those
     * fields to hold computed values.
     */
    public class CreditCheck {

        public long orderId;
        public long customerId;
        public double availableCredit;
        public double orderValue;
        /**
         * Default plain text; check replaces it with a formatted, highlighted message once a
         * positive limit is found.
         */
        public CharSequence message =
                "A venda ultrapassou em %s o crédito disponível.";
        public double overdue;
        public double creditLimit;
        public double totalDue;
        public double excess;

        /**
         * With a limit of 0, excess and message stay unchanged; a negative limit sets excess to
         * -Double.MAX_VALUE. Otherwise excess is availableCredit minus orderValue: 300 available
         * and a 450 order give -150, and the message shows the formatted 150.
         */
        public void check() {

            creditLimit = getCreditLimit(customerId);

            if (creditLimit == 0.0)
                return;

            if (creditLimit < 0.0) {
                excess = -Double.MAX_VALUE;
                return;
            }

            excess = DecimalMath.subtract(availableCredit, orderValue);
            String valueDescription = AppUtils.formatCurrency(Math.abs(excess));

            message = AppUtils.highlightText(
                    String.format("A venda ultrapassou em %s o crédito disponível.", valueDescription),
                    valueDescription);

            // totalDue is the open balance minus overdue, which checkOrder fills with the open
            // balance of this order's titles.
            totalDue = DecimalMath.subtract(getOpenBalance(customerId), overdue);
        }

        /**
         * Reads the open balance of the titles tied to orderId, or keeps 0 when orderId is 0.
         * Passing that amount to computeAvailableCredit adds it back, so titles already billed for
         * this order are not charged against the customer's credit.
         */
        public void checkOrder() {

            creditLimit = getCreditLimit(customerId);

            double balance = 0;
            if (orderId != 0) {

                // saldo em aberto dos titulos do pedido
                String sql = "";
                sql += " select\n"
                        + "\tsum(t.vlr_saldo) vlr_saldo\n"
                        + " from\n"
                        + "\ttitulos t\n";

                sql = sql.concat("\tleft join empresas e on e.idempresa = t.idempresa\n"
                        + " where\n"
                        + "   t.idusuario = ?\n"
                        + "   and t.vlr_saldo > 0\n");
                sql = sql.concat(String.format(Locale.US, " and t.idpedido = %d", orderId));

                SQLiteDatabase db = CreditRepository.this.db.getReadableDatabase();
                long userId = AppUtils.getLoggedUserId(context);
                Cursor c = db.rawQuery(sql, new String[]{String.valueOf(userId)});

                if (c != null) {

                    if (c.moveToFirst()) {
                        int idx = c.getColumnIndex("vlr_saldo");
                        balance = c.getDouble(idx);
                    }
                    c.close();
                }
            }

            // overdue receives the order's title balance here, not a due-date filtered sum.
            overdue = balance;
            availableCredit = computeAvailableCredit(customerId, overdue);
        }
    }
}
