/*
 * Models one receivable or payable installment title as loaded by DatabaseHelper. It offers checks
 * derived from its balance, total and due date, icon choices for lists, and JSON building for
 * sync. toJson first gives the title a sync code if it has none and saves it through
 * updateCodSinc. It then looks up the related customer, company, charge, payment term and order
 * through the same helper to fill the id fields. Both JSON builders use LengthLimitedJson with the
 * limits from fieldLimits. A JSONException stops the filling, but the object built so far is still
 * returned.
 */
package app.sales.db;

import app.ui.AppHelpers;
import app.util.AppDate;
import app.util.AppUtils;
import app.util.LengthLimitedJson;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.global.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BillTitle {
    // Columns read and written by DatabaseHelper.
    public String webRevision = "";


    /**
     * Maps keyed by id, shared by every instance across the process.
     */
    public static final Map<Long, PaymentMethod> chargeCache = new HashMap<>();
    public static final Map<Long, PaymentTerm> conditionCache = new HashMap<>();
    /**
     * Local row id, set from idtitulo by the full constructor and passed to updateCodSinc by
     * toJson. titleId is a separate value, and it is the one sent as idtitulo in the JSON.
     */
    public long titleRowId;
    public int titleId; // idtitulo
    public long agentId = 0;
    public long companyId = 0;
    public long chargeId = 0;
    public long conditionId = 0;
    public AppDate createdOn = new AppDate();
    public AppDate dueDate = new AppDate();
    public String number = "";
    public long orderId = 0;
    public long paidId = 0; // pagamento_id
    public double totalValue = 0;
    public double balance = 0;
    public double fine = 0; //vlr_multa
    public double interestRate = 0; // perc_juros_mes
    /**
     * AB is the open status and QT the settled one, as produced by statusFor; isCnStatus tests for
     * CN.
     */
    public String status = "AB";
    public String note = "";
    public int installmentNo = 0;
    public int installmentTotal = 0;
    public String type = "R"; // R=Receita  D=Despesa
    public AppDate issuedOn = new AppDate();
    public long accountId = 0;
    public String barCode = "";
    public String syncRevision; // _rev
    public BudgetCategory category;
    public String serverTitleId = ""; // sidtitulo
    public String serverRev = ""; // _rev
    public String serverAgentId = ""; // sidag
    public String serverAtId = ""; // sidat
    public String extraA = ""; // sidempresa
    public String extraB = ""; // sidcobranca
    public String extraC = ""; // sidcondpagto
    public String extraD = ""; // sidpedido
    public String installmentOf = "1";
    public String cancelReason = "";
    public String extraG = ""; // sidcustomer
    public String extraH = ""; // customer_portal_id
    public String extraI = ""; // _origem
    public AppDate paidDate = AppDate.empty();
    public AppDate discountDate = AppDate.empty();
    public long sourceId = 0; // origin_entry_id
    public int kind2 = 0;
    /**
     * hasPayments is true only when this count is above zero.
     */
    public long paymentCount = 0;
    public long syncOrder = 0;
    public long parentId = 0;
    public String syncCode = ""; // cod_sinc
    public int syncState = 0;
    public Company2 company = null;
    public Conta account = null;
    public Order2 order = null;
    public PaymentMethod charge = null;
    public PaymentTerm condPayment = null;
    public List<PaymentSettlement> items = null;
    public BillTitle() {
    }

    /**
     * For example, formatKey("NF10", 2, 3) gives "NF10/2-3". Locale.US keeps the digits ASCII.
     */
    public static String formatKey(String reference, int installmentNo, int installmentTotal) {
        return String.format(Locale.US, "%s/%d-%d", reference, installmentNo, installmentTotal);
    }

    public boolean isPartiallyPaid() {
        // True only when the balance lies strictly between zero and the total. With a total of
        // 100, a balance of 40 gives true, while a balance of 100 or 0 gives false.
        return balance < totalValue && balance > 0;
    }

    /**
     * Returns whole days from the due date's midnight to today's midnight: positive when past due,
     * negative before it. A zero balance returns 0 whatever the date.
     */
    public long daysOverdue() {
        if (balance == 0) {
            return 0;
        }
        Date today = AppDate.startOfToday();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dueDate.date.getTime());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // Dividing by a day in milliseconds and rounding absorbs 23- or 25-hour days around clock
        // changes. A title due three days ago gives 3; one due tomorrow gives -1.
        return Math.round((today.getTime() - calendar.getTimeInMillis()) / 86400000d);
    }

    public boolean isCnStatus() {
        return status.equals("CN");
    }

    /**
     * Compares dates only, so a title due today is not overdue until tomorrow. A zero balance is
     * never overdue, but a negative balance is still checked.
     */
    public boolean isOverdue() {
        boolean vencido = false;
        if (balance == 0.0) {
            return vencido;
        }

        Calendar dataAtual = AppHelpers.calendarWithFields(
                Calendar.MILLISECOND, 0, Calendar.HOUR_OF_DAY, 0);
        // The remaining time fields are zeroed here so that both calendars sit at local midnight
        // before comparing.
        dataAtual.set(Calendar.MINUTE, 0);
        dataAtual.set(Calendar.SECOND, 0);

        Calendar dataVencimento = Calendar.getInstance();
        dataVencimento.setTimeInMillis(this.dueDate.date.getTime());
        dataVencimento.set(Calendar.MILLISECOND, 0);
        dataVencimento.set(Calendar.HOUR_OF_DAY, 0);
        dataVencimento.set(Calendar.MINUTE, 0);
        dataVencimento.set(Calendar.SECOND, 0);

        if (dataVencimento.getTimeInMillis() < dataAtual.getTimeInMillis()) {
            vencido = true;
        }
        return vencido;
    }

    //region toJson Antigo
    @Deprecated
    public JSONObject toJsonLegacy(DatabaseHelper db) {
        // Older payload that refers to related records by their server ids (the sid fields). It
        // also stores the looked-up company in the company field.
        LengthLimitedJson json = new LengthLimitedJson();
        json.maxLengths = fieldLimits();

        try {
            json.put("sidtitulo", serverTitleId);
            json.put("_rev", serverRev);
            json.put("sidag", serverAgentId);
            json.put("sidat", serverAtId);

            json.put("dt_cadastro", createdOn.toDateString());
            json.put("dt_vencim", dueDate.toDateString());
            json.put("numero", number);

            json.put("vlr_titulo", AppUtils.truncateDecimal(totalValue, 2));
            json.put("vlr_saldo", AppUtils.truncateDecimal(balance, 2));
            json.put("vlr_multa", AppUtils.truncateDecimal(fine, 2));
            json.put("perc_juros_mes", interestRate);
            json.put("status", status);
            json.put("obs", note);
            json.put("nro_parc", installmentNo);
            json.put("tot_parc", installmentTotal);
            json.put("tipo", type);
            json.put("dt_emissao", issuedOn.toDateString());
            json.put("cod_barras", barCode);

            company = db.getEmpresa(companyId);
            json.put("sidempresa", company == null ? "" : company.legacySidCompany);
            PaymentMethod cobranca = db.loadCharge(chargeId);
            json.put("sidcobranca", cobranca.sidCobranca);

            PaymentTerm condPagto = db.loadCondPagto(conditionId);
            json.put("sidcondpagto", condPagto.sidcondpagto);

            Order2 pedido = db.get_Pedido(orderId);
            json.put("sidpedido", pedido.sidOrder);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }
    //endregion

    public JSONObject toJson() {
        DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance);
        // A missing sync code is generated and saved to the titulos row before serializing, so
        // every later call sends the same code.
        if (syncCode.equals("")) {
            syncCode = AppUtils.randomUuid();
            db.updateCodSinc("titulos", "idtitulo", titleRowId, syncCode);
        }
        LengthLimitedJson json = new LengthLimitedJson();
        json.maxLengths = fieldLimits();

        try {
            json.put("dt_cadastro", createdOn.toDateString());
            json.put("dt_vencim", dueDate.toDateString());
            json.put("numero", number);

            json.put("vlr_titulo", AppUtils.truncateDecimal(totalValue, 2));
            json.put("vlr_saldo", AppUtils.truncateDecimal(balance, 2));

            json.put("vlr_multa", AppUtils.truncateDecimal(fine, 2));
            json.put("perc_juros_mes", interestRate);

            json.put("status", status);
            json.put("obs", note);
            json.put("nro_parc", installmentNo);
            json.put("tot_parc", installmentTotal);
            json.put("tipo", type);
            json.put("dt_emissao", issuedOn.toDateString());
            json.put("cod_barras", barCode);

            // idag and idat come from the customer loaded by agentId, not from the title's own
            // server fields.
            Customer customer = db.getUsuario(agentId);
            json.put("idag", customer.agentGroupId);
            json.put("idat", customer.agentId);

            json.put("idtitulo", titleId);
            json.put("cod_sinc", syncCode);
            json.put("_rev", syncRevision);

            // The loaded company is kept in the company field. When none is found, both company
            // keys are sent as empty strings.
            company = db.getEmpresa(companyId);
            json.put("sidempresa", company == null ? "" : company.reference);
            json.put("idempresa", company == null ? "" : company.webCompanyId);

            PaymentMethod cobranca = db.loadCharge(chargeId);
            json.put("sidcobranca", cobranca.reference);
            json.put("idcobranca", cobranca.dueDays);

            PaymentTerm condPagto = db.loadCondPagto(conditionId);
            json.put("sidcondpagto", condPagto.reference);
            json.put("idcondpagto", condPagto.webId);

            Order2 pedido = db.get_Pedido(orderId);
            // The web order id is sent only when the order lookup returns a row.
            if (pedido != null) {
                json.put("idpedido_web", pedido.webOrderId);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    public int paymentIconRes() {
        // Returns 0 when nothing has been paid (balance equals total), the full-coin icon when the
        // balance is zero, and the partial icon otherwise. A title with zero total and zero
        // balance hits the first test and gets 0.
        boolean isZero = totalValue == balance;
        boolean isPaid = balance == 0;
        if (isZero) {
            return 0;
        } else if (isPaid) {
            return R.drawable.pedido_img_moeda;
        } else {
            return R.drawable.pedido_img_moeda_parcial;
        }
    }

    public int typeIconRes() {
        // Receivable titles get the income icon; any other type code gets the expense icon.
        return isReceivable() ?
                R.drawable.img_tit_single_receita
                : R.drawable.img_tit_single_despesa;
    }

    public boolean hasPayments() {
        return paymentCount > 0;
    }

    public BudgetCategory categoryOrDefault() {
        return category == null ? new BudgetCategory() : category;
    }

    public Conta accountOrDefault() {
        // A zero accountId gives a blank Conta even when the account field is set.
        return accountId == 0 ? new Conta()
                : (account == null
                ? new Conta() : account);
    }

    public Company2 companyOrDefault() {
        // Uses the company field already in memory, whereas companyOrNew reads from the database
        // on each call.
        return company == null ? new Company2() : company;
    }

    public Company2 companyOrNew() {
        // A zero id or a null load result yields a blank Company2 instead of null.
        if (companyId == 0) {
            return new Company2();
        }
        Company2 empresa = Company2.load(companyId);
        return empresa == null ? new Company2() : empresa;
    }

    public boolean hasCancelReason() {
        return !this.cancelReason.equals("");
    }

    public boolean isExpense() {
        // Any type code other than R counts as an expense.
        return !isReceivable();
    }

    public boolean isReceivable() {
        return type.equals("R");
    }

    public Map<String, Integer> fieldLimits() {
        // A new map is built on each call and handed to LengthLimitedJson as maxLengths. Its keys
        // match the JSON field names, with status capped at 2 and tipo at 1.
        Map<String, Integer> limits = new HashMap<>();
        limits.put("numero", 100);
        limits.put("obs", 1000);
        limits.put("status", 2);
        limits.put("tipo", 1);
        limits.put("cod_barras", 255);
        return limits;
    }

    //region Construtor Completo
    public BillTitle(long idtitulo,
              long idag,
              long idempresa,
              long idcobranca,
              long idcondpagto,
              AppDate dt_cadastro,
              AppDate dt_vencim,
              String numero,
              long idpedido,
              long pagamento_id,
              Double vlr_titulo,
              Double vlr_saldo,
              Double vlr_multa,
              Double perc_juros_mes,
              String status,
              String obs,
              int nro_parc,
              int tot_parc,
              String tipo,
              AppDate dt_emissao,
              long idcaixa,
              String cod_barras,
              String sidtitulo,
              String _rev,
              String sidag,
              String sidat,
              String sidempresa,
              String sidcobranca,
              String sidcondpagto,
              String sidpedido,
              String cancel_reason,
              String sidcustomer,
              String customer_portal_id,
              String _origem,
              AppDate dt_baixa,
              AppDate dt_desconto,
              long origin_entry_id
    ) {
        // Copies row columns in the order the arguments list them: idtitulo becomes titleRowId and
        // idcaixa becomes accountId. titleId and syncCode keep their field defaults.
        titleRowId = idtitulo;
        agentId = idag;
        companyId = idempresa;
        chargeId = idcobranca;
        conditionId = idcondpagto;
        // Only the inner Date is assigned, so this title keeps its own AppDate wrappers while
        // sharing the Date objects with the arguments.
        this.createdOn.date = dt_cadastro.date;
        this.dueDate.date = dt_vencim.date;
        this.number = numero;
        this.orderId = idpedido;
        this.paidId = pagamento_id;
        // The Double arguments are unboxed here, so a null value throws NullPointerException.
        this.totalValue = vlr_titulo;
        this.balance = vlr_saldo;
        this.fine = vlr_multa;
        this.interestRate = perc_juros_mes;
        this.status = status;
        this.note = obs;
        this.installmentNo = nro_parc;
        this.installmentTotal = tot_parc;
        this.type = tipo;
        this.issuedOn.date = dt_emissao.date;
        this.accountId = idcaixa;
        this.barCode = cod_barras;

        this.serverTitleId = sidtitulo;
        this.serverRev = _rev;
        this.serverAgentId = sidag;
        this.serverAtId = sidat;
        this.extraA = sidempresa;
        this.extraB = sidcobranca;
        this.extraC = sidcondpagto;
        this.extraD = sidpedido;

        // Always set to "1", whatever the arguments.
        this.installmentOf = "1";
        this.cancelReason = cancel_reason;

        this.extraG = sidcustomer;
        this.extraH = customer_portal_id;
        this.extraI = _origem;

        this.paidDate.date = dt_baixa.date;
        this.discountDate.date = dt_desconto.date;

        this.sourceId = origin_entry_id;

    }
    //endregion

    public static String statusFor(double balance) {
        // A balance of 0 or below is settled (QT); any positive balance, even 0.01, is open (AB).
        return balance <= 0.0 ? "QT" : "AB";
    }


    /**
     * Destacado quando ainda há saldo e o vencimento já passou.
     */
    public boolean isHighlighted() {
        // Unlike isOverdue, this compares the full due timestamp with the current time, so a title
        // due earlier today is highlighted though not yet overdue. A null due date gives false.
        return balance > 0 && dueDate != null && dueDate.date != null
                && dueDate.date.getTime() < System.currentTimeMillis();
    }
}
