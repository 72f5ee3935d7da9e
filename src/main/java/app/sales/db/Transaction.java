/*
 * Financial entry with issue, due and payment dates, a type, a value and flags, plus optional
 * settlement titles. Type R counts as credit and D as debit. getAmount negates debits, and
 * getIconResId picks one of four drawables from credit or not and settled-or-BXTS or not. copy
 * builds a fresh entry from the local and descriptive fields. The getters for category and account
 * fall back to new empty objects when those are unset.
 */
package app.sales.db;

import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.global.R;

import app.util.AppDate;

import java.util.HashMap;
import java.util.Map;

public class Transaction {
    /**
     * Static map from id to BudgetCategory, shared by all instances.
     */
    public static final Map<Long, BudgetCategory> categoriesById = new HashMap<>();

    public long id = 0;
    public long remoteId = 0;
    public long localId = 0;
    public long grupoId = 0;
    public long contaId = 0;
    public long sequence = 0;
    public long paidAmountCents = 0L;
    public long updatedTime = 0;
    @Deprecated
    public long legacyId = 0;
    public BudgetCategory category;
    public BudgetCategory parent;
    public Conta account;
    public AppDate dataEmissao = new AppDate();
    public AppDate dataVencimento = new AppDate();
    public AppDate dataPagamento = new AppDate();
    public String tipo = "";
    public String codigoTipo = "";
    public String observacao = "";
    public String confirmado = "N";
    public String indicador = "N";
    public String documento = "";
    public String referencia = "";
    public String description = "";
    public double valor = 0d;
    public int parcela = 0;
    public BillTitle baixa;
    public BillTitle baixaPagamento;

    /**
     * Dates are copied by millis into the new object's own AppDate instances, so later changes do
     * not reach the original. id, remoteId, grupoId, paidAmountCents, updatedTime, account and
     * both baixa fields are not copied and keep their defaults. category and parent are shared
     * references.
     */
    public Transaction copy() {
        Transaction t = new Transaction();
        t.localId = this.localId;
        t.contaId = this.contaId;
        t.sequence = this.sequence;
        t.legacyId = this.legacyId;
        t.dataEmissao.setMillis(this.dataEmissao.date.getTime());
        t.dataVencimento.setMillis(this.dataVencimento.date.getTime());
        t.dataPagamento.setMillis(this.dataPagamento.date.getTime());

        t.tipo = this.tipo;
        t.codigoTipo = this.codigoTipo;
        t.documento = this.documento;
        t.observacao = this.observacao;
        t.valor = this.valor;
        t.confirmado = this.confirmado;
        t.indicador = this.indicador;
        t.parcela = this.parcela;
        t.referencia = this.referencia;
        t.description = this.description;

        t.category = this.category;
        t.parent = this.parent;

        return t;
    }

    public boolean hasBaixa() {
        return baixa != null;
    }

    public int getIconResId() {
        // Settled or BXTS entries get the title icons and others the entry icons; any tipo other
        // than R picks the expense variant.
        if (hasBaixa() || isBxts()) {
            return isCredit() ? R.drawable.img_tit_single_receita : R.drawable.img_tit_single_despesa;
        } else {
            return isCredit() ? R.drawable.img_lanc_single_receita : R.drawable.img_lanc_single_despesa;
        }
    }

    public double getAmount() {
        // Returns 0 early so a zero debit does not come out as -0.0. Example: valor 50 with tipo D
        // gives -50; any tipo other than D keeps the sign.
        if (valor == 0) {
            return 0;
        }

        return isDebit() ? -1d * valor : valor;
    }

    /**
     * When unset, each call returns a new empty BudgetCategory, so changes made to it are not
     * kept.
     */
    public BudgetCategory getCategory() {
        return category == null ? new BudgetCategory() : category;
    }

    /**
     * Same fallback as getCategory: an unset account yields a fresh empty Conta on every call.
     */
    public Conta getAccount() {
        return account == null ? new Conta() : account;
    }

    public Transaction() {
    }

    /**
     * The issue and payment dates accept any format supported by AppDate, but the due date only
     * ISO. valor is unboxed, so a null throws NullPointerException. description, parcela, category
     * and account stay at their defaults.
     */
    public Transaction(long localId, long contaId, long sequence, long legacyId, long paidAmountCents,
                       long updatedTime,
                       String dataEmissao, String dataVencimento, String dataPagamento,
                       String tipo, String codigoTipo, String observacao,
                       Double valor, String confirmado, String indicador, String referencia, String doc) {
        this.localId = localId;
        this.contaId = contaId;
        this.sequence = sequence;
        this.legacyId = legacyId;
        this.paidAmountCents = paidAmountCents;
        this.updatedTime = updatedTime;

        this.dataEmissao.setFromAnyFormat(dataEmissao);
        this.dataVencimento.setFromIsoDate(dataVencimento);
        this.dataPagamento.setFromAnyFormat(dataPagamento);

        this.tipo = tipo;
        this.codigoTipo = codigoTipo;
        this.documento = doc;
        this.observacao = observacao;
        this.valor = valor;
        this.confirmado = confirmado;
        this.indicador = indicador;
        this.referencia = referencia;
    }

    /**
     * tipo.equals throws if tipo is null, which the full constructor allows; the codigoTipo checks
     * put the constant first and accept null.
     */
    public boolean isCredit() {
        return tipo.equals("R");
    }

    public boolean isDebit() {
        return tipo.equals("D");
    }

    public boolean isBxts() {
        return "BXTS".equals(codigoTipo);
    }

    /**
     * Only S counts as confirmed; the default N and any other value do not.
     */
    public boolean isConfirmed() {
        return confirmado.equals("S");
    }

    public boolean isSnoType() {
        return "SNO".equals(this.codigoTipo);
    }

    /**
     * Pending means no baixa is set; baixaPagamento is not considered.
     */
    public boolean isPending() {
        return !hasBaixa();
    }

}
