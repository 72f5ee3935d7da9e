/*
 * Builds a non-cancelable payment dialog that settles one bill title. The constructor loads the
 * title, its company and its account from DatabaseHelper, wires the views, and seeds the shared
 * PaymentCalculator valores with days overdue, the balance and stored percentages. Date changes,
 * the extras dialog and the amount calculator each update valores and then call updateLabels to
 * redraw the figures. Confirming validates the inputs and asks for confirmation with the payment
 * month. It then writes the settlement, a receipt and an optional transfer inside one database
 * transaction, notifies the callback and closes.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import app.common.CommonUtils;
import app.core.period.AccountLoader;
import app.core.period.MonthPeriod;
import app.listener.ErrorListener;
import app.listener.MessageListener;
import app.listener.ValueCallback;
import app.sales.db.AppConfig;
import app.sales.db.BillTitle;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.sales.db.PaymentCalculator;
import app.sales.db.PaymentMethod;
import app.sales.db.PaymentSettlement;
import app.sales.db.Prefs;
import app.sales.ui.FormaCobrancaAdapter;
import app.util.AppDate;
import app.util.AppUtils;
import app.util.AppUtils2;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.dlg.DateDisplayPicker;
import com.lannotro.vendas.drawer.HomeReceitasDespesasActivity;
import com.lannotro.vendas.global.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class BaixaTituloDialog {
    public Activity activity;

    public BillTitle titulo;
    /**
     * Filled field by field only on final confirmation; this instance is the one that gets saved,
     * and its recordId is what the callback receives.
     */
    public PaymentSettlement pagamento = new PaymentSettlement();

    public PaymentMethod formaSelecionada;

    /**
     * Starts as null; when it is non-null at confirmation, a settlement transfer between it and
     * the bound account is also posted.
     */
    public Conta contaSelecionada = null;

    /**
     * Shared calculation state read by updateLabels and by the save; each handler that changes it
     * recalculates before redrawing.
     */
    public PaymentCalculator valores = new PaymentCalculator();
    /**
     * Null until the notes dialog returns a value; it is saved unchanged as the payment's notes.
     */
    public String observacao;

    public AlertDialog dialog;
    public Button contaButton;
    public ImageView outroPerfilButton;
    public DateDisplayPicker dataPicker;
    public TextView saldoView;
    public TextView saldoAcresView;
    public TextView baixaView;
    public TextView diasVencidoView;
    public TextView acresDescView;
    public View saldoTrocoLayout;
    public TextView saldoTrocoView;
    public TextView novoSaldoView;
    public View emAbertoView;

    public RadioButton radioPagarHoje;
    public RadioButton radioPagarVencimento;
    public RadioButton radioPagarOutro;

    public Button obsButton;
    public Button okButton;

    public Spinner formaSpinner;

    public AccountLoader perfilSource;

    public ErrorListener callback;

    public BaixaTituloDialog(Activity activity, long idtitulo, final AccountLoader perfilSource, MonthPeriod period, final ErrorListener callback) {
        this.activity = activity;
        this.callback = callback;
        this.perfilSource = perfilSource;
        // setCancelable(false) means the back button does not close it; only the cancel button or
        // a confirmed save dismiss it.
        dialog = new AlertDialog.Builder(activity).setCancelable(false).create();
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.app_baixa_titulo_dialog, null);
        dialog.setView(view);

        Context context = activity.getApplicationContext();
        final DatabaseHelper db = DatabaseHelper.getInstance(context);

        titulo = db.loadTitulo(idtitulo);
        titulo.company = db.getEmpresa(titulo.companyId);
        // A blank Company2 replaces a missing company so the title and the name line can still
        // call displayNameSimple; the save itself is blocked later when companyId is 0.
        if (titulo.company == null) titulo.company = new Company2();
        dialog.setTitle(activity.getString(R.string.pagamento) + " " + titulo.company.displayNameSimple());
        TextView nomeClienteView = view.findViewById(R.id.txt_nome_cliente_baixa    );
        saldoView                = view.findViewById(R.id.txt_vlr_saldo_tit         );
        saldoAcresView           = view.findViewById(R.id.txt_vlr_saldo_com_acres_desc);
        baixaView                = view.findViewById(R.id.txt_vlr_baixa_a_receber   );
        baixaView.setText(saldoView.getText());

        emAbertoView = view.findViewById(R.id.dr_em_aberto);
        contaButton = view.findViewById(R.id.btn_conta);
        outroPerfilButton = view.findViewById(R.id.btn_conta_outro_perfil);

        dataPicker             = view.findViewById(R.id.txt_data_baixa_tit     );
        diasVencidoView        = view.findViewById(R.id.tbxDiasVencido         );
        acresDescView          = view.findViewById(R.id.tbxVlrAcresDesc        );
        saldoTrocoLayout       = view.findViewById(R.id.ll_saldo_troco         );
        saldoTrocoView         = view.findViewById(R.id.txt_saldo_troco        );
        novoSaldoView          = view.findViewById(R.id.txt_vlr_baixa_novo_saldo);

        ImageView acresDescBtn = view.findViewById(R.id.btn_acres_desc);
        ImageView valorPagarBtn = view.findViewById(R.id.btn_vlr_pagar);

        formaSpinner     = view.findViewById(R.id.cmbFormaCob);
        obsButton        = view.findViewById(R.id.btn_obs   );
        okButton         = view.findViewById(R.id.ok        );

        radioPagarHoje     = view.findViewById(R.id.rb_pagar_hoje  );
        radioPagarVencimento = view.findViewById(R.id.rb_pagar_vencim);
        radioPagarOutro       = view.findViewById(R.id.rb_pagar_outro );

        radioPagarHoje.setOnCheckedChangeListener(checkedListener);
        radioPagarVencimento.setOnCheckedChangeListener(checkedListener);
        radioPagarOutro.setOnCheckedChangeListener(checkedListener);

        nomeClienteView.setText(titulo.company.displayNameSimple());
        // Defaults the payment date to today, which matches the initial day count computed near
        // the end of the constructor.
        dataPicker.showDate(AppDate.today().date, activity);

        dataPicker.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Days are counted from the due date to the picked date and drop to 0 while no
                // date is picked. Resetting paid to sumBase afterwards means that any amount typed
                // in the calculator is replaced by the full charged total whenever the date
                // changes.
                valores.days = (dataPicker.selectedDate == null) ? 0 : AppUtils2.daysBetween(titulo.dueDate.date, dataPicker.selectedDate);
                valores.recalculate();
                valores.paid = valores.sumBase();
                updateLabels();
            }
        });

        acresDescBtn.setOnClickListener(acrescimoDescontoClick);
        valorPagarBtn.setOnClickListener(valorPagarClick);
        obsButton.setOnClickListener(observacaoClick);
        okButton.setOnClickListener(confirmarClick);

        ArrayAdapter<PaymentMethod> formaAdapter = new FormaCobrancaAdapter(activity);
        formaAdapter.addAll(db.listFormasCobranca());
        formaSpinner.setAdapter(formaAdapter);

        // Seleciona a forma de cobrança do título ou, se não houver, a primeira
        long idForma = titulo.chargeId;
        ArrayAdapter<PaymentMethod> formas = (FormaCobrancaAdapter) formaSpinner.getAdapter();
        int posicao = 0;
        // The loop leaves posicao at the matching index, or at getCount when nothing matches. For
        // example, with three methods and no match it ends at 3, so the selection falls back to
        // position 0.
        while (posicao < formas.getCount()) {
            PaymentMethod forma = formas.getItem(posicao);
            if (forma != null && forma.id == idForma) break;
            posicao++;
        }
        formaSpinner.setSelection(posicao < formas.getCount() ? posicao : 0);

        // The title's account is the starting choice and the one the picker highlights; the
        // button's tag, not this variable, holds the account used at save time.
        final Conta contaAtual = db.getConta(titulo.accountId);

        contaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Conta> contas = perfilSource.loadAccounts();
                HomeReceitasDespesasActivity.showContaPicker(activity, contas, contaAtual, new ErrorListener() {
                    @Override
                    public void onError(Object params) {
                        Conta novaConta = (Conta)params;
                        // The picker's reply arrives through ErrorListener.onError, and the chosen
                        // account replaces the button's tag and text.
                        bindConta(contaButton, novaConta);
                    }
                });
            }
        });
        bindConta(contaButton, contaAtual);

        outroPerfilButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the account currently bound to the button so that AccountOpener receives
                // it along with this dialog; the confirm dialog stays unsubmittable until its
                // checkbox is ticked.
                final Conta contaSelet = (Conta)contaButton.getTag();
                ConfirmCheckDialog dialog = new ConfirmCheckDialog(BaixaTituloDialog.this.activity);
                dialog.messageView.setText(BaixaTituloDialog.this.activity.getString(R.string.pagamento_com_conta_de_outro_perfil));
                dialog.checkBox.setText(BaixaTituloDialog.this.activity.getString(R.string.sim_entendi));
                dialog.setSubmitEnabled(false);
                dialog.submitButton.setText(BaixaTituloDialog.this.activity.getString(R.string.continuar));
                dialog.setCheckVisible(true);
                dialog.setRequireCheck(true);
                dialog.submitCallback = new AccountOpener(BaixaTituloDialog.this, contaSelet);
                dialog.dialog.show();
            }
        });

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Hidden until the user enters an amount through the calculator.
        emAbertoView.setVisibility(View.INVISIBLE);
        // On a free license the calculator is marked inactive.
        valores.active = !AppConfig.isFreeLicense();
        // The initial day count runs from the due date to today, the same span the text watcher
        // computes for the default date. Both percentages come from stored preferences, default to
        // 0.0, and are later saved as the payment's fine and interest percentages.
        valores.days = AppUtils2.daysBetween(titulo.dueDate.date, AppDate.today().date);
        valores.baseValue = titulo.balance;
        valores.baseAmount = Prefs.getDouble("perc_multa", 0.0);
        valores.rate = Prefs.getDouble("perc_juros_mes", 0.0);
        valores.recalculate();
        // The amount to pay starts as the full charged total, so an untouched dialog settles the
        // whole balance.
        valores.paid = valores.sumBase();

        updateLabels();
    }

    /**
     * The tag is the single holder of the selected account; confirmation and the other-profile
     * button both read it back from here.
     */
    public void bindConta(Button contaButton, Conta conta) {
        contaButton.setTag(conta);
        contaButton.setText(String.format("%s %s", conta.id, conta.nome));
    }

    /**
     * Shared by all three radios. Both the newly checked and the newly unchecked button fire it,
     * so only isChecked events act. Clearing the text for "other" fires the text watcher, which
     * sets days to 0 until a date is picked.
     */
    public RadioButton.OnCheckedChangeListener checkedListener = new RadioButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                if (buttonView == radioPagarHoje) dataPicker.showDate(AppDate.today().date, activity);
                if (buttonView == radioPagarVencimento) dataPicker.showDate(titulo.dueDate.date, activity);
                if (buttonView == radioPagarOutro) {
                    dataPicker.selectedDate = null;
                    dataPicker.setText("");
                }
            }
        }
    };

    /**
     * All amounts are formatted with Locale.US and two decimal places, so the decimal separator is
     * always a dot.
     */
    public void updateLabels() {
        saldoView.setText(String.format(Locale.US, "%.2f", titulo.balance));
        diasVencidoView.setText(VMApp.getQuantityString2(R.plurals.qtde_dias, (int)valores.days, (int)valores.days));
        acresDescView.setText(String.format(Locale.US, "%.2f", valores.subtotal()));
        saldoAcresView.setText(String.format(Locale.US, "%.2f", valores.sumBase()));
        baixaView.setText(String.format(Locale.US, "%.2f", valores.paid));
        // A positive remaining balance gets the alert border and the saldo2 label. A negative one
        // gets the positive border and the Troco2 label, and its absolute value is shown. For
        // example, a balance of -12.5 shows 12.50 under Troco2. A balance of zero removes the
        // border and keeps saldo2.
        if (valores.balance() > 0) {
            saldoTrocoLayout.setBackgroundResource(R.drawable.border_ui_flex_alerta);
        } else if (valores.balance() < 0) {
            saldoTrocoLayout.setBackgroundResource(R.drawable.border_ui_flex_positivo);
        } else {
            saldoTrocoLayout.setBackground(null);
        }
        saldoTrocoView.setText(valores.balance() >= 0 ? activity.getString(R.string.saldo2) : activity.getString(R.string.Troco2));
        novoSaldoView.setText(String.format(Locale.US, "%.2f", Math.abs(valores.balance())));
    }

    public View.OnClickListener acrescimoDescontoClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The fine/discount dialog edits a copy, so this handler leaves valores itself
            // untouched; applying the result is left to RecordCallbackWrapper.
            PaymentCalculator valoresCopia = new PaymentCalculator();
            valoresCopia.copyFrom(valores);

            FineCalcDialog dialog = new FineCalcDialog(activity, valoresCopia, new RecordCallbackWrapper(BaixaTituloDialog.this));
            dialog.builder.show();
        }
    };

    public View.OnClickListener valorPagarClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CalculatorDialog calc = new CalculatorDialog(activity, new ValueCallback() {
                @Override
                public void onValue(double value) {
                    // A typed amount replaces paid, and recalculating updates the remaining
                    // balance. The open-amount view is shown from then on.
                    valores.paid = value;
                    valores.recalculate();
                    updateLabels();
                    emAbertoView.setVisibility(View.VISIBLE);
                }
            });
            calc.dialog.show();
        }
    };

    public View.OnClickListener observacaoClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The current note is passed in so that editing starts from it; the reply replaces
            // observacao.
            ObsDialog obsDialog = new ObsDialog(activity, "", observacao, 250, new MessageListener() {
                @Override
                public void onMessage(String value) {
                    BaixaTituloDialog.this.observacao = value;
                }
            });
            obsDialog.show();
        }
    };

    public View.OnClickListener confirmarClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Checks run in this order: company, payment method, non-negative amount, date. The
            // first failure shows a message and returns without saving. A zero amount passes.
            if (titulo.companyId == 0) {
                AppUtils.showMessage(activity, VMApp.getResString(R.string.nao_e_possivel_fazer_a_baixa_pois_nao_tem_empresa_no_titulo));
                return;
            }

            formaSelecionada = (PaymentMethod)formaSpinner.getSelectedItem();

            if (formaSelecionada == null) {
                AppUtils.showMessage(activity, VMApp.getResString(R.string.forma_de_pago_nao_informada));
                return;
            }
            if (valores.paid < 0) {
                AppUtils.showMessage(activity, VMApp.getResString(R.string.valor_do_pagamento_invalido));
                return;
            }
            if (dataPicker.selectedDate == null) {
                AppUtils.showMessage(activity, VMApp.getResString(R.string.data_do_pagamento_invalida));
                return;
            }

            // The month name comes from the selected date, using the default locale's month names
            // and capitalised. A date in March gives index 2 and that locale's third month name.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(dataPicker.selectedDate.getTime());
            DateFormatSymbols symbols = new DateFormatSymbols();
            String mes = AppUtils.capitalize(symbols.getMonths()[cal.get(Calendar.MONTH)]);
            String mensagem = String.format(activity.getString(R.string.confirma_pagamento_do_mes), mes);
            new AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.confirmar))
                    .setMessage(mensagem)
                    .setPositiveButton(activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // A title with accountId 0 stops the save with an AssertionError
                            // before anything is written.
                            if (titulo.accountId == 0) {
                                throw new AssertionError("idconta não pode ser 0");
                            }
                            pagamento.customerId = titulo.titleRowId;
                            pagamento.userId = titulo.orderId;
                            pagamento.profileId = titulo.paidId;
                            pagamento.companyId = titulo.companyId;
                            pagamento.registrationDate = new AppDate();
                            pagamento.settlementDate = new AppDate(dataPicker.selectedDate);
                            // A zero paid amount records zero. Otherwise the recorded amount is
                            // sumBase when negativeBalance is non-negative, and paid itself when
                            // it is negative.
                            pagamento.settledAmount = valores.paid == 0 ? 0 : valores.negativeBalance() >= 0 ? valores.sumBase() : valores.paid;
                            // Captures the title balance before the save changes it below.
                            pagamento.remainingBalance = titulo.balance;
                            pagamento.finePercent = valores.baseAmount;
                            pagamento.fineAmount = valores.baseFee;
                            pagamento.interestPercent = valores.rate;
                            pagamento.interestAmount = valores.interest;
                            pagamento.discountPercent = valores.commissionBase;
                            pagamento.discountAmount = valores.commission;
                            pagamento.otherChargesPercent = valores.extraBase;
                            pagamento.otherChargesAmount = valores.extra;
                            pagamento.chargeId = formaSelecionada.id;
                            pagamento.paymentMethod = formaSelecionada.description;
                            pagamento.notes = observacao;
                            // Taken from the button tag, so it reflects any account chosen in the
                            // picker, not necessarily the title's own account.
                            Conta contaAtual = (Conta)contaButton.getTag();
                            pagamento.accountId = contaAtual.id;

                            DatabaseHelper db = DatabaseHelper.getInstance(activity.getApplicationContext());

                            // With a zero payment the title balance is set to 0; otherwise it
                            // takes the calculator's remaining balance. The status is then derived
                            // from that new balance.
                            titulo.balance = valores.paid != 0 ? valores.balance() : 0;
                            titulo.status = BillTitle.statusFor(titulo.balance);
                            SQLiteDatabase localDb = db.getWritableDatabase();
                            // The settlement, the receipt and the optional transfer share one
                            // transaction. If any step throws, setTransactionSuccessful is skipped
                            // and endTransaction in the finally block rolls all of them back.
                            localDb.beginTransaction();
                            try {

                                db.saveBaixa(titulo, pagamento, localDb);
                                CommonUtils.createTitleReceipt(db, titulo, pagamento);

                                if (contaSelecionada != null) {
                                    CommonUtils.postSettlementTransfer(db, perfilSource, titulo, pagamento, contaSelecionada, contaAtual);
                                }

                                localDb.setTransactionSuccessful();
                            } finally {
                                localDb.endTransaction();
                            }
                            // Runs only after the commit and receives pagamento.recordId; it is
                            // skipped when no callback was given.
                            if (callback != null) {
                                callback.onError(pagamento.recordId);
                            }
                            BaixaTituloDialog.this.dialog.dismiss();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    };
}
