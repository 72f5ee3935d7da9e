/*
 * Reads a title id from the launching intent and loads that receivable and its company. It
 * preselects the title's charge method and account in two spinners. It then seeds the shared
 * calculo with days overdue, the balance and the fine and interest percentages from preferences.
 * The payment calculator dialog writes the paid value back into calculo, and updateTotals redraws
 * every total from calculo after each change. Confirming checks company, account, method and
 * amount, fills settlement from calculo and the title, and writes both in one transaction. It then
 * builds a receipt and returns the settlement id.
 */
package com.lannotro.vendas.drawer;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.dlg.DateDisplayPicker;
import com.lannotro.vendas.global.R;

import app.sales.db.AppConfig;
import app.sales.db.DatabaseHelper;
import app.sales.db.BillTitle;
import app.sales.db.Company2;
import app.sales.db.PaymentCalculator;
import app.sales.db.PaymentMethod;
import app.sales.db.Prefs;
import app.sales.db.PaymentSettlement;
import app.listener.MessageListener;
import app.listener.ValueCallback;
import app.report.BaixaTituloListener;
import app.sales.ui.ContaSpinnerAdapter;
import app.sales.ui.FormaCobrancaAdapter;
import app.util.AppDate;
import app.util.AppUtils;
import app.dialogs.CalculatorDialog;
import app.dialogs.Calculator;
import app.dialogs.FineCalcDialog;
import app.dialogs.ObsDialog;

import java.util.Locale;

/**
 * Screen that settles one receivable title: it loads the title, computes fine, interest and
 * discounts, saves a PaymentSettlement and returns the settlement id as its result.
 */
public class HomeLstTitulosBaixasFragment2 extends AppCompatActivity
{
    public TextView acresDescView;
    public TextView saldoComAcresView;
    public TextView valorBaixaView;
    public TextView saldoTrocoView;
    public TextView novoSaldoView;
    public TextView saldoTitView;
    /**
     * Shared calculation state: onCreate seeds it, the calculator callback changes paid, and
     * updateTotals reads it for every total shown on screen.
     */
    public PaymentCalculator calculo = new PaymentCalculator();
    public View emAbertoView;
    public View trocoLayout;
    public DateDisplayPicker dataPicker;
    public Spinner contaSpinner;
    public Spinner formaSpinner;
    public ContaSpinnerAdapter contaAdapter;
    public Button obsButton;
    public Button okButton;
    public BillTitle receivable;
    /**
     * Stays null until the notes dialog returns a message, and is copied as is into
     * settlement.notes on confirm.
     */
    public String observacao;
    /**
     * Filled only by the confirm listener, just before it is saved.
     */
    public PaymentSettlement settlement = new PaymentSettlement();

    @Override
    public void onCreate(Bundle savedInstanceSatate)
    {
        super.onCreate(savedInstanceSatate);
        setContentView(R.layout.home_lst_titulos_baixas_activity2);

        TextView nomeCliView;
        // Stays 0 when the intent has no extras or no "idtitulo" key, and that 0 is what reaches
        // loadTitulo.
        long titId = 0;
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            if (extras.containsKey("idtitulo"))
                titId = extras.getLong("idtitulo", 0);

        }
        //Banco
        DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
        // The loaded title is used right away with no null check, so the rest of onCreate depends
        // on loadTitulo returning an object.
        receivable = db.loadTitulo(titId);
        receivable.company = db.getEmpresa(receivable.companyId);
        // An empty company keeps the displayNameSimple calls for the window title and the customer
        // name from dereferencing null.
        if (receivable.company == null)
            receivable.company = new Company2();

        setTitle(this.getTitle() + " " + receivable.company.displayNameSimple());
        // Controles
        nomeCliView = (TextView)this.findViewById(R.id.txt_nome_cliente_baixa);
        saldoTitView = (TextView)this.findViewById(R.id.txt_vlr_saldo_tit);
        saldoComAcresView = (TextView)this.findViewById(R.id.txt_vlr_saldo_com_acres_desc);
        valorBaixaView = (TextView)this.findViewById(R.id.txt_vlr_baixa_a_receber);
        // Copies the balance text as it is in the layout; updateTotals at the end of onCreate
        // overwrites it with the formatted paid value.
        valorBaixaView.setText(saldoTitView.getText());
        emAbertoView = this.findViewById(R.id.dr_em_aberto);
        contaSpinner = this.findViewById(R.id.cmb_conta);
        dataPicker = findViewById(R.id.txt_data_baixa_tit);
        acresDescView = (TextView)this.findViewById(R.id.tbxVlrAcresDesc);
        trocoLayout = this.findViewById(R.id.ll_saldo_troco);
        saldoTrocoView = (TextView)this.findViewById(R.id.txt_saldo_troco);
        novoSaldoView = (TextView)this.findViewById(R.id.txt_vlr_baixa_novo_saldo);
        ImageView acresDescButton = (ImageView)this.findViewById(R.id.btn_acres_desc);
        ImageView pagarButton = (ImageView)findViewById(R.id.btn_vlr_pagar);
        formaSpinner = this.findViewById(R.id.cmbFormaCob);
        obsButton = this.findViewById(R.id.btn_obs);
        okButton = (Button)this.findViewById(R.id.ok);


        nomeCliView.setText(receivable.company.displayNameSimple());
        // Atribui data corrente
        dataPicker.showDate(AppDate.startOfToday(), this);

        acresDescButton.setOnClickListener(acresDescClickListener);
        pagarButton.setOnClickListener(pagarClickListener);
        obsButton.setOnClickListener(obsClickListener);
        okButton.setOnClickListener(okClickListener);

        //region Combos
        FormaCobrancaAdapter formaCobrancaAdapter = new FormaCobrancaAdapter(this);
        formaCobrancaAdapter.addAll(db.listFormasCobranca());
        formaSpinner.setAdapter(formaCobrancaAdapter);
        // Seleciona a forma de cobrança do título, ou a primeira
        FormaCobrancaAdapter formasAdapter = (FormaCobrancaAdapter) formaSpinner.getAdapter();
        // If no method matches the title's chargeId, position 0 is kept, so the first method is
        // selected.
        int formaPos = 0;
        for (int i = 0; i < formasAdapter.getCount(); i++) {
            PaymentMethod item = (PaymentMethod) formasAdapter.getItem(i);
            if (item != null && item.id == receivable.chargeId) {
                formaPos = i;
                break;
            }
        }
        formaSpinner.setSelection(formaPos);

        // Contas
        contaAdapter = new ContaSpinnerAdapter(this);
        contaAdapter.addAll(db.getContas());
        contaSpinner.setAdapter(contaAdapter);
        // Seleciona a conta do título, ou a primeira
        ContaSpinnerAdapter contasAdapter = (ContaSpinnerAdapter) contaSpinner.getAdapter();
        // Same fallback as for the methods: with no account matching accountId, the first account
        // is selected.
        int contaPos = 0;
        for (int i = 0; i < contasAdapter.getCount(); i++) {
            Conta item = (Conta) contasAdapter.getItem(i);
            if (item != null && item.id == receivable.accountId) {
                contaPos = i;
                break;
            }
        }
        contaSpinner.setSelection(contaPos);
        //endregion

        this.findViewById(R.id.cancel).setOnClickListener(view -> finish());

        // Hidden until the calculator dialog returns a value, which makes it visible.
        emAbertoView.setVisibility(View.INVISIBLE);

        // On a free license the calculator is marked inactive.
        calculo.active = !AppConfig.isFreeLicense();
        // A title not yet due gives a negative day count, which is clamped so no interest days
        // apply. For example, due in 5 days gives -5, which becomes 0.
        calculo.days = receivable.daysOverdue() >= 0 ? receivable.daysOverdue() : 0 ;
        calculo.baseValue = receivable.balance;
        // Fine percent and monthly interest percent come from preferences and default to 0 when
        // unset; they are later saved as finePercent and interestPercent.
        calculo.baseAmount =  Prefs.getDouble("perc_multa",0d);
        calculo.rate =  Prefs.getDouble("perc_juros_mes",0d);
        // recalculate must run after all inputs are set and before updateTotals, so the derived
        // values match the inputs.
        calculo.recalculate();
        updateTotals();
    }

    /**
     * Redraws every total from receivable and calculo. Locale.US with two decimals always uses a
     * period as separator, so 12.5 shows as "12.50" on any device locale.
     */
    public void updateTotals()
    {
        saldoTitView.setText(String.format(Locale.US,"%.2f", receivable.balance));
        acresDescView.setText(String.format(Locale.US,"%.2f", calculo.subtotal()));
        saldoComAcresView.setText(String.format(Locale.US,"%.2f", calculo.sumBase()));
        valorBaixaView.setText(String.format(Locale.US,"%.2f", calculo.paid));
        // A positive balance (still owed) gets the alert border, a negative one (change) gets the
        // positive border, and zero clears the background.
        if (calculo.balance() > 0) {
            trocoLayout.setBackgroundResource(R.drawable.border_ui_flex_alerta);
        } else if (calculo.balance() < 0) {
            trocoLayout.setBackgroundResource(R.drawable.border_ui_flex_positivo);
        } else {
            trocoLayout.setBackground(null);
        }
        // Zero or positive shows the balance label, negative shows the change label. With Math.abs
        // below, a balance of -3.2 reads as change "3.20".
        saldoTrocoView.setText(getString(calculo.balance() >= 0 ? R.string.saldo2 : R.string.Troco2));
        novoSaldoView.setText(String.format(Locale.US,"%.2f", Math.abs(calculo.balance())));
    }

    public View.OnClickListener obsClickListener = new View.OnClickListener()
    {
        public void onClick(View v) {
            // Each confirmed message replaces the previous note.
            new ObsDialog(HomeLstTitulosBaixasFragment2.this, "", "", 250,new MessageListener() {
                @Override
                public void onMessage(String message) {
                    observacao = message;
                }
            }).show();
        }
    };

    public View.OnClickListener pagarClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            CalculatorDialog calculatorDialog = new CalculatorDialog(HomeLstTitulosBaixasFragment2.this, new ValueCallback() {
                @Override
                public void onValue(double value) {
                    // Order matters: paid is stored, derived values recalculated, the screen
                    // redrawn, and only then the open-balance area shown.
                    calculo.paid = value;
                    calculo.recalculate();
                    updateTotals();
                    emAbertoView.setVisibility(View.VISIBLE);


                }
            });
            // Calculadora inicia com o saldo com acréscimos/descontos
            double valorBase = calculo.sumBase();
            // The calculator starts at the balance with additions and discounts, set both in its
            // accumulator and on its display.
            Calculator calculator = calculatorDialog.calcView;
            calculator.accumulator = valorBase;
            calculator.display.setText(Double.toString(valorBase));
            calculatorDialog.dialog.show();
        }
    };

    public View.OnClickListener acresDescClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The adjustments dialog works on a copy, so calculo is not changed while the dialog
            // is open.
            PaymentCalculator copia = new PaymentCalculator();
            copia.copyFrom(calculo);
            BaixaTituloListener listener = new BaixaTituloListener(HomeLstTitulosBaixasFragment2.this);
            FineCalcDialog dlg = new FineCalcDialog(HomeLstTitulosBaixasFragment2.this, copia, listener);
            dlg.builder.show();
        }
    };

    public View.OnClickListener okClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            // A title without a company is rejected before anything is read from the spinners.
            if (receivable.companyId == 0) {
                //nao é possivel fazer a baixa pois nao tem empresa no titulo
                AppUtils.showMessage(HomeLstTitulosBaixasFragment2.this, VMApp.getResourceString(R.string.nao_e_possivel_fazer_a_baixa_pois_nao_tem_empresa_no_titulo));
                return;
            }

            Conta account = (Conta) contaSpinner.getSelectedItem();
            if (account == null) {
                AppUtils.showMessage(HomeLstTitulosBaixasFragment2.this, VMApp.getResourceString(R.string.nao_e_possivel_fazer_a_baixa_pois_nao_for_informada_a_conta));
                return;
            }
            PaymentMethod formaPgto = (PaymentMethod)formaSpinner.getSelectedItem();
            if (formaPgto == null){
                AppUtils.showMessage(HomeLstTitulosBaixasFragment2.this, VMApp.getResourceString(R.string.forma_de_pago_nao_informada));
                return;
            }

            // A zero or negative payment is rejected, so nothing below runs without a positive
            // paid value.
            if (calculo.paid <= 0) {
                AppUtils.showMessage(HomeLstTitulosBaixasFragment2.this, VMApp.getResourceString(R.string.valor_do_pagamento_invalido));
                return;
            }
            // Identifiers are copied from the title's fields as mapped here; registrationDate is
            // the moment of saving, while the settlement date comes from the date picker.
            settlement.customerId = receivable.titleRowId;
            settlement.userId = receivable.orderId;
            settlement.profileId = receivable.paidId;
            settlement.companyId = receivable.companyId;
            settlement.registrationDate = new AppDate();

            // baixa
            settlement.settlementDate = new AppDate((dataPicker.selectedDate));
            // When negativeBalance() is zero or more, the adjusted base sumBase() is recorded as
            // settled; otherwise the typed paid value is recorded.
            settlement.settledAmount = calculo.paid == 0 ? 0d : calculo.negativeBalance() >= 0 ? calculo.sumBase() : calculo.paid;
            // Taken before the title balance is replaced a few lines below, so it holds the
            // balance the title had before this payment.
            settlement.remainingBalance = receivable.balance;
            // Each percentage and amount pair for fine, interest, discount and other charges is
            // copied from calculo as it stood when confirmed.
            settlement.finePercent = calculo.baseAmount;
            settlement.fineAmount = calculo.baseFee;
            settlement.interestPercent = calculo.rate;
            settlement.interestAmount = calculo.interest;
            settlement.discountPercent = calculo.commissionBase;
            settlement.discountAmount = calculo.commission;
            settlement.otherChargesPercent = calculo.extraBase;
            settlement.otherChargesAmount = calculo.extra;

            settlement.chargeId = formaPgto.id;
            settlement.paymentMethod = formaPgto.description;
            settlement.notes = observacao;
            settlement.accountId = account.id;

            DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
            // The new title balance is calculo.balance(), which is negative when the payment
            // exceeds the adjusted total.
            receivable.balance = calculo.paid != 0 ? calculo.balance() : 0; // pode ser negativo (troco)
            // Status is derived from the new balance, so it must be set after the line above.
            receivable.status = BillTitle.statusFor(receivable.balance);
            SQLiteDatabase dbw = db.getWritableDatabase();
            // saveBaixa writes title and settlement on the same writable connection, and
            // endTransaction commits them together because setTransactionSuccessful was called
            // first.
            dbw.beginTransaction();
            db.saveBaixa(receivable, settlement, dbw);
            dbw.setTransactionSuccessful();
            dbw.endTransaction();
            // The receipt is built after the commit, from the updated title and settlement.
            app.common.CommonUtils.createTitleReceipt(db, receivable, settlement);
            // Returns info
            Intent intent = new Intent();
            Bundle b = new Bundle();
            // settlement.recordId is read after saveBaixa and handed back to the caller under
            // "idbaixa".
            b.putLong("idbaixa", settlement.recordId);
            intent.putExtras(b);
            // Only this path sets RESULT_OK. Cancel just finishes, so the caller gets Android's
            // default RESULT_CANCELED and no "idbaixa".
            setResult(RESULT_OK, intent);
            finish();
        }
    };
}
