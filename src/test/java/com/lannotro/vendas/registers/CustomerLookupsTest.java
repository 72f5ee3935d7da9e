/*
 * Runs the customer edit screen's CNPJ and CEP look-ups against a local StandInServer. Before each
 * test the server is started and the vendas.api.base system property is pointed at its base URL;
 * after each test the property is cleared and the server stopped. A test seeds the server's answer
 * when it needs one, opens a new customer from the drawer's list, fills the document or postal
 * code, clicks the look-up button and waits for the dialog to be filled. It then confirms the
 * dialog and reads the edit fields.
 */
package com.lannotro.vendas.registers;

import static com.lannotro.vendas.registers.Screen.*;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lannotro.stubs.server.StandInServer;
import com.lannotro.vendas.drawer.HomeEmpresaEdicaoActivity;
import com.lannotro.vendas.drawer.HomeLstEmpresasActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.sales.db.Tag;

/**
 * The look-ups behind the customer edit screen's CNPJ and CEP buttons, against the stand-in server
 * (consultacnpj/&lt;cnpj&gt; and ws/&lt;cep&gt;/json). The screen hides both buttons; their own click
 * listeners are what is tapped here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR") // a Brazilian phone: the first run seeds the CNPJ and CPF document types
public class CustomerLookupsTest {

    private StandInServer server;

    @Before
    public void server() throws Exception {
        server = new StandInServer(0).start();
        // Setting this before the app starts makes its look-ups go to the local server.
        System.setProperty("vendas.api.base", server.baseUrl());
    }

    @After
    public void stop() {
        // Cleared before stopping so no later test in the same JVM reaches a server that is no
        // longer running.
        System.clearProperty("vendas.api.base");
        server.stop();
    }

    /** A new customer's edit screen, from the drawer's customer list ("Manual" in the add choice). */
    private static HomeEmpresaEdicaoActivity newCustomer() {
        Class<HomeLstEmpresasActivity> type = HomeLstEmpresasActivity.class;
        HomeLstEmpresasActivity list = AppStart.open(type, AppStart.tapDrawerEntry(AppStart.start(), type.getSimpleName()));
        menu(list, R.id.action_add_empresa);
        // Picks the first entry of the add choice, which is the manual entry.
        choose(1);
        return next(list, HomeEmpresaEdicaoActivity.class);
    }

    /**
     * Selects the spinner entry whose Tag name matches, skipping null items; a missing type fails
     * at once rather than leaving the default selected.
     */
    private static void documentType(HomeEmpresaEdicaoActivity edit, String name) {
        Spinner s = edit.spinnerTipoDocto;
        for (int i = 0; i < s.getAdapter().getCount(); i++) {
            Tag t = (Tag) s.getAdapter().getItem(i);
            if (t != null && name.equals(t.name)) {
                s.setSelection(i);
                return;
            }
        }
        throw new AssertionError("no document type " + name);
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void theCnpjFoundOnTheServerFillsTheCustomer() throws Exception {
        server.seed("cnpj", new JSONObject().put("cnpj", "11.222.333/0001-81").put("nome", "PAPELARIA CENTRAL LTDA")
                .put("fantasia", "Papelaria Central").put("logradouro", "Rua Direita").put("numero", "120")
                .put("municipio", "Campinas").put("uf", "SP").put("cep", "13010-000"));
        HomeEmpresaEdicaoActivity edit = newCustomer();
        // The CNPJ type must be selected first so that the document field and its look-up deal
        // with a CNPJ.
        documentType(edit, "CNPJ");
        edit.editCnpj.setText("11222333000181");
        edit.buscarCnpjButton.performClick();
        Dialog d = dialog();
        // The dialog is filled once the server answers, so the test polls for a non-empty name
        // before confirming.
        waitFor(() -> text(d, R.id.edt_nome).length() > 0);
        // Only the positive button copies the found data into the edit screen; the asserts after
        // it depend on that.
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals("PAPELARIA CENTRAL LTDA", edit.editNome.getText().toString());
        assertEquals("Rua Direita", edit.editEndereco.getText().toString());
        assertEquals("Campinas", edit.editCidade.getText().toString());
    }

    @Test
    public void aCnpjTheServerDoesNotKnowShowsItsMessage() {
        // Nothing is seeded here, so the server has no record for this number and the dialog must
        // show its not-found label.
        HomeEmpresaEdicaoActivity edit = newCustomer();
        documentType(edit, "CNPJ");
        edit.editCnpj.setText("99888777000166");
        edit.buscarCnpjButton.performClick();
        Dialog d = dialog();
        View label = d.findViewById(R.id.lbl_cnpj_sem_dados);
        waitFor(() -> label.getVisibility() == View.VISIBLE);
        assertEquals("CNPJ não encontrado.", text(d, R.id.lbl_cnpj_sem_dados));
        // The not-found path leaves the new customer's name empty.
        assertEquals("", edit.editNome.getText().toString());
    }

    @Test
    public void theCepFillsTheAddress() throws Exception {
        server.seed("cep", new JSONObject().put("cep", "01310-100").put("logradouro", "Avenida Paulista")
                .put("bairro", "Bela Vista").put("complemento", "").put("localidade", "São Paulo").put("uf", "SP"));
        HomeEmpresaEdicaoActivity edit = newCustomer();
        edit.editCep.setText("01310-100");
        edit.cepButton.performClick();
        Dialog d = dialog();
        // Waits until the server's address is shown in the dialog, then confirms it so the address
        // fields are filled.
        waitFor(() -> text(d, R.id.txt_conf_cep_ende).length() > 0);
        ok();
        assertEquals("Avenida Paulista", edit.editEndereco.getText().toString());
        assertEquals("Bela Vista", edit.editBairro.getText().toString());
        assertEquals("São Paulo", edit.editCidade.getText().toString());
        assertEquals("SP", edit.editUf.getText().toString());
    }
}
