/*
 * Account model holding column-name constants, field defaults, type checks, date helpers and
 * Parcelable support. The static lookups use the DatabaseHelper singleton. getContaPadrao always
 * returns an account, creating a demo one when the table is empty. getContaPorId falls back to a
 * blank instance. tipoConta sets the description, the icon and the isBanco, isCartao and
 * isObjetivo checks. Only part of the fields is written to a Parcel, so the rest come back at
 * their initial values.
 */
package com.lannotro.vendas.dao;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.DatabaseHelper;
import app.util.AppDate;

import java.util.Calendar;
import java.util.List;

public class Conta implements Parcelable {

    /**
     * Fifteen fixed colors, parsed once when the class loads.
     */
    public static int[] CORES_PADRAO = new int[]{Color.parseColor("#2062af"), Color.parseColor("#58aeb7"), Color.parseColor("#f4b528"),
            Color.parseColor("#dd3e48"), Color.parseColor("#bf89ae"), Color.parseColor("#5c88be"), Color.parseColor("#59bc10"),
            Color.parseColor("#e87034"), Color.parseColor("#f84c44"), Color.parseColor("#8c47fb"), Color.parseColor("#51c1ee"),
            Color.parseColor("#8cc453"), Color.parseColor("#c2987d"), Color.parseColor("#ce7777"), Color.parseColor("#9086ba")};

    /**
     * Five drawable resource ids.
     */
    public static int[] IMAGENS_PADRAO = new int[]{R.drawable.ballons, R.drawable.travel, R.drawable.concerto,
            R.drawable.monuments, R.drawable.music};

    public static String COL_ID_CONTA = "idconta";
    public static String COL_ID_PERFIL = "idperfil";
    public static String COL_USUARIOS = "usuarios";
    public static String COL_NOME = "nome";
    public static String COL_BANCO = "banco";
    public static String COL_AGENCIA_CC = "agencia_cc";
    public static String COL_CONTA_CC = "conta_cc";
    public static String COL_OBS = "obs";
    public static String COL_DEMO = "demo";
    public static String COL_ORDENACAO_LANCAM = "ordenacao_lancam";
    public static String COL_DIAS_LANCAM = "dias_lancam";
    public static String COL_COR_DESPESAS = "cor_despesas";
    public static String COL_COR_RECEITA = "cor_receita";
    public static String COL_TIPO_CONTA = "tipo_conta";
    public static String COL_INCLUIR_FLUXO_CAIXA = "incluir_fluxo_caixa";
    public static String COL_ORDEM = "ordem";
    public static String COL_DT_FECHAMENTO = "dt_fechamento";
    public static String COL_DIA_FECHAMENTO = "dia_fechamento";
    public static String COL_DIA_VENCIMENTO = "dia_vencimento";
    public static String COL_VLR_LIMITE_CRED = "vlr_limite_cred";
    public static String COL_VLR_ORCAMENTO = "vlr_orcamento";
    public static String COL_VLR_SALDO = "vlr_saldo";
    public static String COL_COR = "cor";
    public static String COL_ICONE = "icone";
    public static String COL_MOTIVACAO = "motivacao";
    public static String COL_PERFIL = "perfil";
    public static String COL_SOMAR = "somar";

    // Columns added to contas by onUpgrade.
    public static final String IDUSUARIO = "idusuario";
    public static final String ATIVO = "ativo";
    public static final String PADRAO = "padrao";
    public static final String SDID = "sdid";
    public static final String PERMISSOES = "permissoes";
    public static final String PERMITE_DOADOR = "permite_doador";
    public static final String IDBANCO = "idbanco";
    public static final String IDTIPO = "idtipo";
    public static final String SIDAG = "sidag";
    public static final String IDCOBRANCA = "idcobranca";
    public static final String SALDO = "saldo";
    public static final String SALDO_LIMITE = "saldo_limite";
    public static final String NOME_BUSCA = "nome_busca";
    public static final String DHCAD = "dhcad";
    public static final String DHREV = "dhrev";
    public static final String DHMOV = "dhmov";
    public static final String _REV = "_rev";
    public static final String TRANSMITIDO = "transmitido";

    /** Intent extra carrying the id of the account to open. */
    public static final String EXTRA_ID = "idconta";

    public long id = 0;
    public int ordemExibicao;
    public int idPerfil;
    public String nome = "";
    public String banco = "";
    public String agencia = "";
    public String conta = "";
    public String obs = "";
    /**
     * "S" marks the account that getContaPadrao prefers; new accounts start as "N".
     */
    public String demo = "N";
    public String tipoDebito = "D";
    public int diasLancam = 45;
    public int corDespesas = 0;
    public int corReceita = 0;
    /**
     * An empty string means bank, "CT" card and "SN" objective, per isBanco, isCartao and
     * isObjetivo; any other value, null included, matches none of them.
     */
    public String tipoConta = "";
    public String somar = "S";
    public int ordem = 0;
    public String descricao;
    public int diaVencimento = 10;
    public int diaFechamento = 17;
    public double vlrLimiteCred = 0;
    public double vlrOrcamento = 0;
    public double vlrSaldo = 0;
    public String cor = "";
    public double vlrLimite = 0;
    public double vlrInicial = 0;
    public AppDate dtFechamento;
    /**
     * Any value other than "S" strikes the name through in getNomeFormatado and makes isInativa
     * true.
     */
    public String incluirFluxoCaixa = "S";
    public String motivacao = "";

    /**
     * When no account exists, one named with the "caixa" resource and marked demo is saved and
     * used. Otherwise the first account with demo "S" wins, and if none has it, the first in the
     * list returned by getContas is returned.
     */
    public static Conta getContaPadrao() {
        DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
        List<Conta> contas = db.getContas();
        if (contas.size() == 0) {
            Conta conta = new Conta();
            conta.nome = VMApp.getResourceString(R.string.caixa);
            conta.demo = "S";
            db.saveConta(conta);
            contas.add(conta);
        }

        Conta contaPadrao = null;
        for (Conta c : contas) {
            if (c.demo.equals("S")) {
                contaPadrao = c;
                break;
            }
        }

        if (contaPadrao == null)
            contaPadrao = contas.get(0);

        return contaPadrao;
    }

    /**
     * An id that getConta does not find gives a blank Conta with id 0 and default values instead
     * of null.
     */
    public static Conta getContaPorId(long idConta) {

        DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
        Conta conta = db.getConta(idConta);
        if (conta == null)
            conta = new Conta();

        return conta;
    }

    public Conta() {
    }

    /**
     * Anything that is neither bank nor card, including unknown types, is described as an
     * objective.
     */
    public String getTipoDescricao() {

        if (isBanco())
            return VMApp.getResourceString(R.string.conta3);
        else if (isCartao())
            return VMApp.getResourceString(R.string.cartao);
        else
            return VMApp.getResourceString(R.string.objetivo);
    }

    /**
     * The input calendar is copied, so it is not modified. Hour, minute and second are zeroed but
     * milliseconds are kept. For a calendar at 15:30 on any day and diaVencimento 10, the result
     * is day 10 of the same month at 00:00. Under Calendar's default lenient mode a day past the
     * month's end rolls over, so day 31 in a 30-day month gives day 1 of the next month.
     */
    public AppDate getDataVencimento(Calendar cal) {
        Calendar calTmp = Calendar.getInstance();
        calTmp.setTimeInMillis(cal.getTimeInMillis());
        calTmp.set(Calendar.HOUR_OF_DAY, 0);
        calTmp.set(Calendar.MINUTE, 0);
        calTmp.set(Calendar.SECOND, 0);
        calTmp.set(Calendar.DAY_OF_MONTH, diaVencimento);
        AppDate d = new AppDate();
        d.setMillis(calTmp.getTimeInMillis());
        return d;
    }

    /**
     * Same steps as getDataVencimento with diaFechamento, whose default is 17.
     */
    public AppDate getDataFechamento(Calendar cal) {
        Calendar calTmp = Calendar.getInstance();
        calTmp.setTimeInMillis(cal.getTimeInMillis());
        calTmp.set(Calendar.HOUR_OF_DAY, 0);
        calTmp.set(Calendar.MINUTE, 0);
        calTmp.set(Calendar.SECOND, 0);
        calTmp.set(Calendar.DAY_OF_MONTH, diaFechamento);
        AppDate d = new AppDate();
        d.setMillis(calTmp.getTimeInMillis());
        return d;
    }

    /**
     * Returns 0, not a drawable, when tipoConta matches none of the three known types.
     */
    public int getImagemResId() {
        if (isBanco()) {
            return R.drawable.img_bank;
        } else if (isCartao()) {
            return R.drawable.img_credit_card;
        } else if (isObjetivo()) {
            return R.drawable.img_sonho;
        }
        return 0;
    }

    public boolean isSomar() {
        return somar.equals("S");
    }

    /**
     * The day is set before the month is subtracted. With diaFechamento 17 and any date in a
     * month, the result is day 17 of the previous month at 00:00. Calendar.add clamps a day that
     * the earlier month lacks to that month's last day.
     */
    public AppDate getDataFechamentoAnterior(Calendar cal) {
        Calendar calTmp = Calendar.getInstance();
        calTmp.setTimeInMillis(cal.getTimeInMillis());
        calTmp.set(Calendar.HOUR_OF_DAY, 0);
        calTmp.set(Calendar.MINUTE, 0);
        calTmp.set(Calendar.SECOND, 0);
        calTmp.set(Calendar.DAY_OF_MONTH, diaFechamento);
        calTmp.add(Calendar.MONTH, -1);
        AppDate d = new AppDate();
        d.setMillis(calTmp.getTimeInMillis());
        return d;
    }

    /**
     * Both branches wrap the same display name; only accounts left out of cash flow get a
     * strikethrough over its full length.
     */
    public SpannableString getNomeFormatado() {
        SpannableString spannableString;
        if (isIncluirFluxoCaixa()) {
            spannableString = new SpannableString(getNomeExibicao());
        } else {
            spannableString = new SpannableString(getNomeExibicao());
            spannableString.setSpan(new StrikethroughSpan(), 0, getNomeExibicao().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * A zero budget is replaced by 1 to avoid dividing by zero. With vlrSaldo 150 and vlrOrcamento
     * 600 the result is 25. With a zero budget and vlrSaldo 3 the raw 300 is capped at 100.
     * Nothing sets a lower bound, so a negative balance gives a negative percentage.
     */
    public double getPercentualUsado() {
        double vlrBaseCalc = (vlrOrcamento == 0) ? 1 : vlrOrcamento;
        double perc = (vlrSaldo * 100) / vlrBaseCalc;
        if (perc > 100)
            perc = 100;
        return perc;
    }

    /**
     * A null dtFechamento leaves the field null. ordemExibicao, idPerfil, diaFechamento, cor and
     * the other fields not passed keep their initial values.
     */
    public Conta(long id, String descricao, String nome, String banco, String agencia, String conta, String obs,
                 String demo, String tipoDebito, int diasLancam, int corDespesas, int corReceita, String tipoConta,
                 String somar, int ordem, String dtFechamento, int diaVencimento, double vlrLimiteCred,
                 double vlrOrcamento, double vlrSaldo) {
        super();
        this.id = id;
        this.nome = nome;
        this.banco = banco;
        this.agencia = agencia;
        this.conta = conta;
        this.obs = obs;
        this.demo = demo;
        this.tipoDebito = tipoDebito;
        this.diasLancam = diasLancam;
        this.corDespesas = corDespesas;
        this.corReceita = corReceita;
        this.tipoConta = tipoConta;
        this.somar = somar;
        this.ordem = ordem;

        if (dtFechamento != null) {
            AppDate dt = new AppDate(dtFechamento);
            this.dtFechamento = dt;
        }

        this.diaVencimento = diaVencimento;

        this.vlrLimiteCred = vlrLimiteCred;
        this.vlrOrcamento = vlrOrcamento;
        this.vlrSaldo = vlrSaldo;
    }

    public String getNomeExibicao() {
        return TextUtils.isEmpty(nome) ? VMApp.getResourceString(R.string.nao_definido) : nome;
    }

    public boolean isCartao() {
        return "CT".equals(tipoConta);
    }

    public boolean isBanco() {
        return "".equals(tipoConta);
    }

    public boolean isIncluirFluxoCaixa() {
        return "S".equals(incluirFluxoCaixa);
    }

    public boolean isObjetivo() {
        return "SN".equals(tipoConta);
    }

    public boolean isInativa() {
        return !isIncluirFluxoCaixa();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in Conta(Parcel) exactly. Only these twelve fields
     * cross the Parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(nome);
        dest.writeDouble(vlrLimite);
        dest.writeDouble(vlrSaldo);
        dest.writeDouble(vlrInicial);
        dest.writeString(tipoConta);
        dest.writeInt(ordem);
        dest.writeString(incluirFluxoCaixa);
        dest.writeString(motivacao);
        dest.writeInt(idPerfil);
        dest.writeInt(ordemExibicao);
        dest.writeString(cor);
    }

    public static final Creator CREATOR = new Creator() {
        public Object createFromParcel(Parcel src) {
            return new Conta(src);
        }

        public Object[] newArray(int size) {
            return new Conta[size];
        }
    };

    /**
     * Field initializers still run here, so every field that is not read, such as banco, demo or
     * diaVencimento, comes back at its initial value rather than the sender's.
     */
    public Conta(Parcel parcel) {
        this.id = parcel.readLong();
        this.nome = parcel.readString();
        this.vlrLimite = parcel.readDouble();
        this.vlrSaldo = parcel.readDouble();
        this.vlrInicial = parcel.readDouble();
        this.tipoConta = parcel.readString();
        this.ordem = parcel.readInt();
        this.incluirFluxoCaixa = parcel.readString();
        this.motivacao = parcel.readString();
        this.idPerfil = parcel.readInt();
        this.ordemExibicao = parcel.readInt();
        this.cor = parcel.readString();
    }
}
