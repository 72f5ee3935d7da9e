/*
 * Non-cancelable dialog that records a bill marked as receita or despesa, either as a fixed
 * recurring entry or as a set of installments. The constructor binds the layout views and wires
 * the listener fields, which Java initializes before the constructor body runs. It then applies
 * the fixed and monthly layout and starts LookupLoader on a background thread. Numpad callbacks
 * keep first installment, count, installment value and total in step, while the picked company,
 * category and spinner choices are stored on the view tags and the draft BillTitle. On confirm the
 * form is validated and packed into a Person passed to RecurrenceGenerator.buildSchedule, and the
 * schedule is saved only after a second confirmation.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.dlg.DateDisplayPicker;
import com.lannotro.vendas.global.R;

import app.listener.ClientSelectListener;
import app.listener.ErrorListener;
import app.listener.OrderItemsListener;
import app.listener.ValueCallback;
import app.common.CommonUtils;
import app.sales.db.BillTitle;
import app.sales.db.BudgetCategory;
import app.sales.db.Company2;
import app.sales.db.PaymentMethod;
import app.sales.db.PaymentTerm;
import app.sales.db.Permissions;
import app.sales.db.Person;
import app.sales.ui.ContaSpinnerAdapter;
import app.sales.ui.FormaCobrancaAdapter;
import app.ui.AppHelpers;
import app.util.AppDate;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.RecurrenceGenerator;

import java.text.ParsePosition;
import java.util.Calendar;
import java.util.List;

public class InstallmentDialog {

    public AlertDialog dialog;
    public BillTitle title;
    public String label;
    public Activity activity;
    public OrderItemsListener onSavedCallback;
    public RadioButton rbReceita;
    public RadioButton rbDespesa;
    public RadioButton rbFixa;
    public RadioButton rbParcelada;
    public RadioButton rbQuinzenal;
    public RadioButton rbMensal;
    public RadioButton rbTrimestral;
    public RadioButton rbSemestral;
    public RadioButton rbAnual;
    public TextView txtParcIni;
    public TextView txtQtdeParcelas;
    public TextView txtVlrParcela;
    public TextView txtVlrTotal;
    public DateDisplayPicker dtVencimento;
    public EditText edtVlrTitulo;
    public View llVlrFixo;
    public View llDiaVencim;
    public View llFixo;
    public View llParcelamento;
    public ImageButton btnCalc;
    public Button btnConfirm;
    public Button btnCancel;
    public Spinner spnConta;
    public Spinner spnFormaCob;
    public TextView txtCliFor;
    public ImageView btnAddCliente;
    public EditText edtNumero;
    /**
     * Defaults to 1, so a schedule starts at the first installment unless another is picked;
     * confirm compares it against installmentCount.
     */
    public double firstInstallment = 1;
    /**
     * The installment figures are kept in step by installmentFieldListener and copied into the
     * Person on confirm; for a fixed bill totalValue is overwritten from edtVlrTitulo instead.
     */
    public double installmentCount;
    public double installmentValue;
    public double totalValue;
    public ContaSpinnerAdapter contaAdapter;
    public FormaCobrancaAdapter formaAdapter;
    /**
     * True when the installment value was typed last and false when the total was; it is passed to
     * the schedule as p.active.
     */
    public boolean valueEditedByInstallment;
    public CategoryListView calcPanel;

    public InstallmentDialog(Activity activity, String param, BillTitle draft, OrderItemsListener cb) {
        this.activity        = activity;
        this.onSavedCallback = cb;
        title                = draft;
        label                = param;

        // With setCancelable(false), back presses and outside taps don't close the dialog; only
        // the cancel button or the final OK of the confirm flow dismiss it.
        dialog               = new AlertDialog.Builder(activity)
            .setCancelable(false)
            .create();

        final View ui              = activity.getLayoutInflater().inflate(
            R.layout.dialog_parcelamento,
            null);

        dialog.setView(ui);

        rbReceita      = ui.findViewById(R.id.rb_receita);

        rbDespesa      = ui.findViewById(R.id.rb_despesa);

        rbFixa         = ui.findViewById(R.id.rb_fixa);

        rbParcelada    = ui.findViewById(R.id.rb_parcelada);


        rbQuinzenal    = ui.findViewById(R.id.rb_rec_quincenal);

        rbMensal       = ui.findViewById(R.id.rb_rec_mensal);

        rbTrimestral   = ui.findViewById(R.id.rb_rec_trimestral);

        rbSemestral    = ui.findViewById(R.id.rb_rec_semestral);

        rbAnual        = ui.findViewById(R.id.rb_rec_anual);


        txtParcIni     = ui.findViewById(R.id.txt_parc_ini);

        txtQtdeParcelas= ui.findViewById(R.id.txt_qtde_parcelas);

        txtVlrParcela  = ui.findViewById(R.id.txt_vlr_parcela);

        txtVlrTotal    = ui.findViewById(R.id.txt_vlr_total);


        RadioGroup rgDias      = ui.findViewById(R.id.rg_dias_semana);

        dtVencimento   = ui.findViewById(R.id.edtDtVencimTit);

        edtVlrTitulo   = ui.findViewById(R.id.edtVlrTit);

        llVlrFixo      = ui.findViewById(R.id.ll_vlr_fixo);

        llDiaVencim    = ui.findViewById(R.id.ll_dia_vencim);

        Button btnDiaFixo     = ui.findViewById(R.id.btn_dia_fixo);

        // The listener fields are usable here because field initializers run before the
        // constructor body.
        rbFixa.setOnClickListener(typeToggleListener);

        rbParcelada.setOnClickListener(typeToggleListener);

        llFixo         = ui.findViewById(R.id.ll_fixo);

        llParcelamento = ui.findViewById(R.id.ll_parcelamento);

        txtParcIni.setOnClickListener(installmentFieldListener);

        txtQtdeParcelas.setOnClickListener(installmentFieldListener);

        txtVlrParcela.setOnClickListener(installmentFieldListener);

        txtVlrTotal.setOnClickListener(installmentFieldListener);

        rbQuinzenal.setOnClickListener(recurrenceListener);

        rbMensal.setOnClickListener(recurrenceListener);

        btnCalc = ui.findViewById(R.id.btnCalcTit);

        btnCalc.setOnClickListener(calcListener);

        btnConfirm = ui.findViewById(R.id.confirmSubmitButton);

        btnConfirm.setOnClickListener(confirmListener);

        btnCancel = ui.findViewById(R.id.confirmCancelButton);

        btnCancel.setOnClickListener(cancelListener);

        // The due date starts at the beginning of today.
        dtVencimento.showDate(AppDate.startOfToday(), activity);

        ImageView btnCategorias = ui.findViewById(R.id.btnConfigCateg);

        ImageView btnFormas     = ui.findViewById(R.id.btnConfigFormaCob);

        spnConta       = ui.findViewById(R.id.cmb_conta);

        Spinner spnTipoDocumento = ui.findViewById(R.id.cmbCategoria);

        spnFormaCob    = ui.findViewById(R.id.cmbFormaCob);

        txtCliFor      = ui.findViewById(R.id.txt_cli_for);

        View btnBuscarCliFor= ui.findViewById(R.id.btn_dlg_cli_for);

        // The chosen company is kept as the tag of txtCliFor, which confirm later reads back; a
        // null pick leaves any earlier choice in place.
        btnBuscarCliFor.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new CompanySearchDialog(activity, "", new ClientSelectListener() {
                    @Override
                    public void onClientSelected(Company2 company) {
                        if (company == null) {
                            return;
                        }
                        txtCliFor.setTag(company);
                        txtCliFor.setText(company.displayNameTrade());
                    }
                }).show();
            }
        });

        btnAddCliente  = ui.findViewById(R.id.btnAddClienteTit);

        btnAddCliente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Two separate checks with different messages, one through CommonUtils and one
                // through Permissions; either one stops the client form from opening.
                if (CommonUtils.isNotRecognized("PERM_CAD_CLIENTES")) {
                    AppUtils.showAlert(
                        activity,
                        activity.getString(R.string.acesso_bloqueado_titulo),
                        activity.getString(R.string.acesso_bloqueado)
                    );
                    return;
                }

                if (Permissions.isNotAllowed("PERM_CAD_CLIENTES")) {
                    AppUtils.showAlert(
                        activity,
                        activity.getString(R.string.acesso_bloqueado_titulo),
                        activity.getString(R.string.acesso_bloqueado_site)
                    );
                    return;
                }

                AddEmpresaDialog clientDialog = new AddEmpresaDialog(
                    activity,
                    "",
                    new ProductLabelBinder(InstallmentDialog.this)
                );

                String clientTitle = VMApp.resString(R.string.cadastrar_cliente_fornecedor);

                clientDialog.dialog.setTitle(clientTitle);

                clientDialog.dialog.show();
            }
        });

        edtNumero      = ui.findViewById(R.id.edtNumeroTit);

        contaAdapter   = new ContaSpinnerAdapter(activity);

        spnConta.setAdapter(contaAdapter);

        formaAdapter   = new FormaCobrancaAdapter(activity);

        spnFormaCob.setAdapter(formaAdapter);

        // Choosing a payment method writes its id straight into the draft; confirm writes the
        // spinner's selection into the same field again.
        spnFormaCob.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                PaymentMethod p = (PaymentMethod) parent.getSelectedItem();
                draft.chargeId = p.id;
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // calcPanel is built with clientListener, which opens the category picker.
        calcPanel          = new CategoryListView(activity, ui, clientListener);

        // Calling the listeners directly applies the fixed layout and the monthly due-day row at
        // startup; this changes visibility only and checks no radio button.
        typeToggleListener.onClick(rbFixa);

        recurrenceListener.onClick(rbMensal);

        // LookupLoader runs on a new thread, so the constructor returns without waiting for it.
        new Thread(new LookupLoader(this)).start();
    }

    public View.OnClickListener typeToggleListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Visibility follows the clicked view's id: rb_fixa shows ll_fixo and ll_vlr_fixo,
            // rb_parcelada shows ll_parcelamento, and each choice hides the other section.
            llFixo.setVisibility(v.getId() == R.id.rb_fixa ? View.VISIBLE : View.GONE);
            llParcelamento.setVisibility(v.getId() == R.id.rb_parcelada ? View.VISIBLE : View.GONE);
            llVlrFixo.setVisibility(v.getId() == R.id.rb_fixa ? View.VISIBLE : View.GONE);
        }
    };

    public View.OnClickListener recurrenceListener = new View.OnClickListener() {
        public void onClick(View v) {

            // The due-day row is shown only for rb_rec_mensal; any other clicked view hides it.
            llDiaVencim.setVisibility(v.getId() == R.id.rb_rec_mensal ? View.VISIBLE : View.GONE);

            // Fortnightly also asks for the day interval on a numpad starting at 0; the value is
            // truncated to an int, kept in fixedDay and shown in the button text.
            if (v == rbQuinzenal) {

                NumpadDialog nd = new NumpadDialog(activity, new ValueCallback() {
                    public void onValue(double value) {
                        fixedDay = (int) value;
                        rbQuinzenal.setText(
                            VMApp.getFormattedString(R.string.cada_s_dias, String.valueOf(fixedDay))
                        );
                    }
                });

                nd.setValue(0);
                nd.dialog.show();
            }
        }
    };


    /**
     * Day interval from the fortnightly numpad; it is sent to the schedule as p.rank only when the
     * recurrence code is D.
     */
    public int fixedDay;

    public View.OnClickListener calcListener = new View.OnClickListener() {
        public void onClick(final View v) {
            new CalculatorDialog(activity, new ValueCallback() {
                public void onValue(double value) {
                    // The result goes into edtVlrTitulo as String.valueOf text, e.g. 150.0, which
                    // Double.parseDouble reads back on confirm.
                    if (v.getId() == R.id.btnCalcTit) {
                        edtVlrTitulo.setText(String.valueOf(value));
                    }
                }
            }).dialog.show();
        }
    };

    public View.OnClickListener clientListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The picker is locked to the revenue side when rbReceita is checked, and its segment
            // selector is hidden.
            CategoryPickerDialog d = new CategoryPickerDialog(
                activity,
                "",
                new ErrorListener() {
                    public void onError(Object bt) {

                        if (bt == null) {
                            return;
                        }

                        // The picked category goes on the title and also fills the description
                        // field while that field is still empty.
                        title.category = (BudgetCategory) bt;

                        if (TextUtils.isEmpty(edtNumero.getText())) {
                            edtNumero.setText(title.categoryOrDefault().label);
                        }

                        // The panel is refreshed to show the single selected category.
                        calcPanel.showEntities(AppUtils2.nonNullList(title.category));
                    }
                }
            ).setLockedType(rbReceita.isChecked());

            d.setSegmentVisible(false);
            d.show();
        }
    };

    public View.OnClickListener installmentFieldListener = new View.OnClickListener() {
        public void onClick(final View c) {
            // Each of the four fields opens a numpad, and the typed value drives how the other
            // figures are recomputed before all four are redrawn.
            NumpadDialog nd = new NumpadDialog(activity, new ValueCallback() {
                public void onValue(double value) {
                    if (c.getId() == R.id.txt_parc_ini) {
                        // The first installment is rounded to zero decimals.
                        firstInstallment = AppUtils.round(value, 0);
                    }
                    if (c.getId() == R.id.txt_qtde_parcelas) {
                        installmentCount = value;
                        // The installment value is read back from its displayed text, and text
                        // that fails to parse counts as 0; e.g. count 3 with 100.00 shown gives a
                        // total of 300.00.
                        Number shown     = AppUtils2.getDecimalFormat("#,##0.00").parse(txtVlrParcela.getText().toString(), new ParsePosition(0));
                        installmentValue = shown == null ? 0 : shown.doubleValue();
                        totalValue       = AppUtils.round(installmentCount * installmentValue, 2);
                    }
                    if (c.getId() == R.id.txt_vlr_parcela) {
                        // Editing the installment value derives the total: count 4 and value 25.50
                        // give 102.00.
                        valueEditedByInstallment = true;
                        installmentCount = AppUtils.parseIntOrNull(txtQtdeParcelas.getText().toString());
                        installmentValue = value;
                        totalValue       = AppUtils.round(installmentCount * value, 2);
                    }
                    if (c.getId() == R.id.txt_vlr_total) {
                        // Editing the total derives the installment value: 250 over 3 gives 83.33,
                        // and a count of 0 divides by 1, so the installment equals the total.
                        valueEditedByInstallment = false;
                        installmentCount = AppUtils.parseIntOrNull(txtQtdeParcelas.getText().toString());
                        totalValue       = value;
                        installmentValue = AppUtils.round(value / (installmentCount == 0 ? 1 : installmentCount), 2);
                    }

                    // All four fields are rewritten after any edit, with the first installment and
                    // count shown truncated to ints.
                    txtParcIni.setText(
                        String.valueOf((int) firstInstallment)
                    );
                    txtQtdeParcelas.setText(
                        String.valueOf((int) installmentCount));
                    txtVlrParcela.setText(
                        AppUtils.formatDecimal(installmentValue)
                    );
                    txtVlrTotal.setText(
                        AppUtils.formatDecimal(totalValue)
                    );
                }
            });

            nd.setValue(0);
            nd.dialog.show();
        }
    };

    public View.OnClickListener confirmListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Checks run in a fixed order and stop at the first failure, each showing its own
            // message; valid becomes true only when all pass.
            boolean valid = false;
            BillTitle b   = title;
            if (!rbReceita.isChecked() && !rbDespesa.isChecked()) {
                AppHelpers.toastString(activity, R.string.receita_despesa_nao_informado, activity, Toast.LENGTH_LONG);
            } else {
                Company2 client = (Company2) txtCliFor.getTag();
                if (client == null) {
                    AppHelpers.showToast(R.string.cliente_fornecedor_nao_informado, activity, Toast.LENGTH_LONG);
                } else {
                    if (spnConta.getSelectedItem() == null) {
                        AppHelpers.showToast(R.string.conta_nao_informada, activity, Toast.LENGTH_LONG);
                    } else {
                        if (spnFormaCob.getSelectedItem() == null) {
                            AppHelpers.showToast(R.string.forma_de_pago_nao_informada, activity, Toast.LENGTH_LONG);
                        } else {
                            // A picker time of 0 millis is treated as no due date.
                            if (dtVencimento.selectedDate.getTime() == 0) {
                                AppHelpers.showToast(R.string.data_de_vencimento_nao_definida, activity, Toast.LENGTH_LONG);
                            } else {
                                if (TextUtils.isEmpty(edtNumero.getText().toString().trim())) {
                                    AppHelpers.toastString(activity, R.string.descricao_nao_informada, activity, Toast.LENGTH_LONG);
                                } else {
                                    if (rbParcelada.isChecked()) {
                                        // Only installment bills check that the first installment
                                        // doesn't exceed the count, so first 4 of 3 is rejected;
                                        // fixed bills skip this check.
                                        if (firstInstallment > installmentCount) {
                                            AppHelpers.toastString(activity, R.string.parcela_inicial_invalida, activity, Toast.LENGTH_LONG);
                                        } else {
                                            valid = true;
                                        }
                                    } else {
                                        valid = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (!valid) return;

            // Form values are copied onto the shared title, and the issue and creation dates are
            // set to now.
            b.companyId   = ((Company2) txtCliFor.getTag()).companyId;
            b.number      = AppHelpers.readTrimmedText(edtNumero);
            b.chargeId    = ((PaymentMethod) spnFormaCob.getSelectedItem()).id;
            b.accountId   = ((Conta) spnConta.getSelectedItem()).id;
            b.issuedOn    = new AppDate();
            b.createdOn   = new AppDate();
            b.dueDate.setMillis(dtVencimento.selectedDate.getTime());

            // A fixed bill takes its total from edtVlrTitulo; unparsable text stops the save with
            // a message.
            if (rbFixa.isChecked()) {
                try {
                    totalValue = Double.parseDouble(edtVlrTitulo.getText().toString());
                } catch (Exception e) {
                    AppHelpers.showToast(R.string.o_valor_do_titulo_e_invalido, activity, Toast.LENGTH_LONG);
                    return;
                }
            }

            // Person serves here as the parameter record for RecurrenceGenerator, and each field
            // below receives a bill value.
            final Person p= new Person();
            p.personId  = 0;
            p.name      = b.number;
            p.startTime = b.companyId;
            p.endTime   = b.accountId;
            p.openedAt  = b.chargeId;
            p.closedAt  = PaymentTerm.loadDefault().termId;
            // Type codes: R for receita and P otherwise; F for fixed and P for installments.
            p.email     = rbReceita.isChecked() ? "R" : "P";
            p.dueAt     = title.categoryOrDefault().recordId;
            p.sexCode   = rbFixa.isChecked() ? "F" : "P";
            // Recurrence code is M, T, S or A from the checked button, with D as the fallback that
            // covers fortnightly.
            p.altSexCode= rbMensal.isChecked() ? "M" : (
                rbTrimestral.isChecked() ? "T" : (
                    rbSemestral.isChecked() ? "S" : (
                        rbAnual.isChecked() ? "A" : "D"
                    ) 
                ) 
            );
            p.creditLimit.setMillis(dtVencimento.selectedDate.getTime());
            p.weight    = totalValue;
            // quantity is set two years past the current calendar year.
            p.quantity  = Calendar.getInstance().get(Calendar.YEAR) + 2;
            // The fortnightly day interval is sent only with code D; every other code gets 0.
            if (p.altSexCode.equals("D")) {
                p.rank = fixedDay;
            } else {
                p.rank = 0;
            }
            p.level     = (int) firstInstallment;
            p.flags     = (int) installmentCount;
            p.rate      = installmentValue;
            p.active    = valueEditedByInstallment;

            List transactionsListToSave;
            // If building the schedule throws, the exception is logged, a message is shown and
            // nothing is saved.
            try {
                transactionsListToSave = RecurrenceGenerator.buildSchedule(
                    p, Calendar.getInstance().get(Calendar.YEAR)
                );
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showMessage(activity, "Não foi possivel gerar as parcelas.");
                return;
            }

            final List list = transactionsListToSave;

            // Nothing is stored until OK is pressed in this second dialog; its cancel closes only
            // the prompt and leaves the form open for changes.
            new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.parcelas))
                .setMessage(activity.getString(R.string.confirma_o_lancamento_das_parcelas))
                .setPositiveButton(
                    activity.getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // On OK the schedule is saved, the caller receives the generated list
                            // through onItemsLoaded, and the form dialog is closed.
                            RecurrenceGenerator.saveSchedule(p, list);
                            Toast.makeText(
                                activity,
                                VMApp.resString(R.string.processo_finalizado_com_sucesso),
                                Toast.LENGTH_LONG
                            ).show();
                            if (onSavedCallback != null) {
                                onSavedCallback.onItemsLoaded(list);
                            }
                            InstallmentDialog.this.dialog.dismiss();
                        }
                    })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        }
    };

    public View.OnClickListener cancelListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Closes without saving, but picks already written to the draft title, such as
            // chargeId and category, stay there.
            dialog.dismiss();
        }
    };
}
