/*
 * Screen where the user picks which groups of local data to erase. clickZerarDados first checks
 * that at least one box is ticked, then shows a confirmation dialog whose submit starts disabled
 * and whose check box is required. The dialog's callback turns the ticked boxes into a list of
 * table names and starts ZerarDadosTask with it. onResume and onStop hide or dismiss
 * progressDialog, a public field that this class never assigns.
 */
package com.lannotro.vendas;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.global.R;

import app.ui2.ClearDatabaseTask;
import app.ui2.ZerarDadosTask;
import app.dialogs.ConfirmCheckDialog;
import app.listener.BooleanCallback;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ZerarDadosActivity extends AppCompatActivity {

    public ProgressDialog progressDialog;
    public CheckBox chkZerarClientesBox;
    public CheckBox chkZerarProdutosBox;
    public CheckBox chkZerarImagensBox;
    public CheckBox chkZerarTabPrecoBox;
    public CheckBox chkZerarFormaCobBox;
    public CheckBox chkZerarCondPagtosBox;
    public CheckBox chkZerarAgendaBox;
    public CheckBox chkZerarLancBox;
    public CheckBox chkZerarTodosBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zerar_dados);

        // These lookups must run before clickZerarDados, which reads every box without a null
        // check.
        chkZerarTodosBox = (CheckBox) findViewById(R.id.chkZerarTodos);
        chkZerarClientesBox = (CheckBox) findViewById(R.id.chkZerarClientes);
        chkZerarProdutosBox = (CheckBox) findViewById(R.id.chkZerarProdutos);
        chkZerarImagensBox = (CheckBox) findViewById(R.id.chkZerarImagens);
        chkZerarTabPrecoBox = (CheckBox) findViewById(R.id.chkZerarTabPreco);
        chkZerarFormaCobBox = (CheckBox) findViewById(R.id.chkZerarFormaCob);
        chkZerarCondPagtosBox = (CheckBox) findViewById(R.id.chkZerarCondPagtos);
        chkZerarAgendaBox = (CheckBox) findViewById(R.id.chkZerarAgenda);
        chkZerarLancBox = (CheckBox) findViewById(R.id.chkZerarLanc);
    }

    /**
     * The view argument is not used; all input comes from the nine check boxes.
     */
    public void clickZerarDados(View view) {

        // With all nine boxes unchecked, only a message is shown: no dialog opens and no table is
        // touched.
        if (!chkZerarTodosBox.isChecked() && !chkZerarClientesBox.isChecked() && !chkZerarProdutosBox.isChecked()
                && !chkZerarImagensBox.isChecked() && !chkZerarTabPrecoBox.isChecked() && !chkZerarFormaCobBox.isChecked()
                && !chkZerarCondPagtosBox.isChecked() && !chkZerarAgendaBox.isChecked() && !chkZerarLancBox.isChecked()) {
            AppUtils.showMessage(this, VMApp.getResourceString(R.string.nenhuma_opcao_selecionada));
            return;
        }

        ConfirmCheckDialog confirmDialog = new ConfirmCheckDialog(this);
        confirmDialog.dialog.setTitle(VMApp.getResourceString(R.string.excluir_dados));
        confirmDialog.messageView.setText(VMApp.getResourceString(R.string.deseja_continuar_e_apagar_os_dados));
        confirmDialog.checkBox.setText(getString(R.string.sim_entendi));
        // Submit starts disabled, and the check box is made visible and marked as required before
        // the dialog is shown.
        confirmDialog.setSubmitEnabled(false);
        confirmDialog.submitButton.setText(getString(R.string.continuar));
        confirmDialog.setCheckVisible(true);
        confirmDialog.checkBox.setText(getString(R.string.entendi));
        confirmDialog.setRequireCheck(true);
        // The check boxes are read when this callback runs, not when the dialog was built, and the
        // result argument is not inspected.
        confirmDialog.submitCallback = new BooleanCallback() {
            @Override
            public void onResult(Boolean result) {

                // Tables to be cleared, according to the selected options
                List<String> tables = new ArrayList<String>();

                // The "all" box takes precedence: every name from
                // ClearDatabaseTask.getTableNames() is used and the individual boxes are ignored.
                if (chkZerarTodosBox.isChecked())
                    tables.addAll(ClearDatabaseTask.getTableNames());
                else {

                    if (chkZerarClientesBox.isChecked())
                        tables.add("empresas");

                    // Clearing products also clears images, and the list is not deduplicated, so
                    // ticking both this box and the images box adds "imagens" twice.
                    if (chkZerarProdutosBox.isChecked()) {
                        tables.add("marcas");
                        tables.add("produtos");
                        tables.add("produtos_grades");
                        tables.add("imagens");
                    }

                    if (chkZerarImagensBox.isChecked())
                        tables.add("imagens");

                    if (chkZerarTabPrecoBox.isChecked()) {
                        tables.add("tabprecos");
                        tables.add("tabprecos_itens");
                    }

                    if (chkZerarFormaCobBox.isChecked())
                        tables.add("formas_cobrancas");

                    if (chkZerarCondPagtosBox.isChecked())
                        tables.add("cond_pagtos");

                    if (chkZerarAgendaBox.isChecked()) {
                        tables.add("tipos_eventos");
                        tables.add("motivo_eventos");
                        tables.add("status_eventos");
                        tables.add("eventos");
                    }

                    // Orders and their item, field and grade tables are cleared together with
                    // titles, settlements, stock movements, documents, history and sms, so one box
                    // clears this whole group.
                    if (chkZerarLancBox.isChecked()) {
                        tables.add("pedidos");
                        tables.add("pedidos_itens");
                        tables.add("pedidos_campos");
                        tables.add("pedidos_grades");
                        tables.add("titulos");
                        tables.add("titulos_baixas");
                        tables.add("movestoque");
                        tables.add("doctos");
                        tables.add("doctos_itens");
                        tables.add("hist");
                        tables.add("cat_produtos_atualiz");
                        tables.add("sms");
                    }
                }

                // The same activity instance fills three of the task's four constructor arguments;
                // the table list is its only other input.
                ZerarDadosTask clearDBTask = new ZerarDadosTask(ZerarDadosActivity.this, ZerarDadosActivity.this, tables, ZerarDadosActivity.this);
                clearDBTask.execute();
            }
        };

        confirmDialog.dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A dialog still showing on return is only hidden here, so the object stays in
        // progressDialog; onStop is where it is dismissed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.hide();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
