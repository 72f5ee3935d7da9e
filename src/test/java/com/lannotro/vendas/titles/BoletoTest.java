/*
 * Issues boletos for receivable titles from the open-titles screen against a local test server and
 * checks both what the server received and what was written back on the title. Before
 * AppStart.start each test starts the server on a free port and points the app at it through the
 * vendas.api.base system property; stopServer undoes both after each test. One test sets up a
 * payment method keyed B, the other two share pagSeguroReceivable with a method keyed P and fuller
 * client data, and issueBoleto performs the same taps for all three.
 */
package com.lannotro.vendas.titles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;

import com.lannotro.stubs.server.StandInServer;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.FinanTitulosEfetuadosPendentesActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import app.sales.db.BillTitle;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.sales.db.PaymentMethod;

@RunWith(RobolectricTestRunner.class)
public class BoletoTest {

    /**
     * Each test starts its own server; stopServer shuts it down after the test.
     */
    private StandInServer server;

    @After
    public void stopServer() {
        server.stop();
        // Clearing the property keeps a later test from reaching a server that has already
        // stopped.
        System.clearProperty("vendas.api.base");
    }

    @Test
    public void boletoIsIssuedThroughTheGatewayAndKeptWithTheTitle() throws Exception {
        // Port 0 lets the system choose a free port, which baseUrl then reports.
        server = new StandInServer(0).start();
        // Set before AppStart.start, so the app is already pointed at the local server when it
        // starts.
        System.setProperty("vendas.api.base", server.baseUrl());
        AppStart.start();
        DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance);
        PaymentMethod boletoFacil = new PaymentMethod();
        boletoFacil.description = "Boleto Fácil";
        boletoFacil.syncId = "B";
        // For this method the account token goes in category.
        boletoFacil.category = "token-da-conta";
        db.saveFormaCobranca(boletoFacil);
        Company2 client = Screens.client("Maria Souza");
        client.docType = "CPF";
        client.taxId = "123.456.789-09";
        db.save(client);
        BillTitle t = Screens.receivable(client, 250, -5, boletoFacil.id);

        issueBoleto(t);

        List<JSONObject> issued = server.records("boletos");
        assertEquals(1, issued.size());
        assertEquals(250.0, issued.get(0).getDouble("valor"), 0.001);
        assertEquals("Maria Souza", issued.get(0).getString("pagador"));
        BillTitle after = db.loadTitulo(t.titleRowId);
        // The title's cancelReason field is where the gateway's boleto code ends up.
        assertEquals(issued.get(0).getString("codigo"), after.cancelReason);
        // extraI holds the path of the saved boleto file, which must begin with the PDF header
        // "%PDF".
        assertTrue(new String(Files.readAllBytes(new File(after.extraI).toPath())).startsWith("%PDF"));
        // A dialog is still showing once the boleto has been issued.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPagSeguroBoletoChargesTheTitlesWholeBalance() throws Exception {
        issueBoleto(pagSeguroReceivable());

        List<JSONObject> issued = server.records("boletos");
        assertEquals(1, issued.size());
        // The whole balance of 250 is charged.
        assertEquals(250.0, issued.get(0).getDouble("valor"), 0.001);
    }

    @Test
    public void aPagSeguroBoletoKeepsItsCodeAndItsBarcodeLine() throws Exception {
        BillTitle t = pagSeguroReceivable();

        issueBoleto(t);

        JSONObject issued = server.records("boletos").get(0);
        BillTitle after = DatabaseHelper.getInstance(VMApp.instance).loadTitulo(t.titleRowId);
        assertEquals(issued.getString("codigo"), after.cancelReason);
        // extraH keeps the boleto's linha_digitavel.
        assertEquals(issued.getString("linha_digitavel"), after.extraH);
    }

    /** A R$ 250 receivable of a customer with the data PagSeguro asks for, charged through PagSeguro. */
    private BillTitle pagSeguroReceivable() throws Exception {
        server = new StandInServer(0).start();
        System.setProperty("vendas.api.base", server.baseUrl());
        AppStart.start();
        DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance);
        PaymentMethod pagSeguro = new PaymentMethod();
        pagSeguro.description = "PagSeguro";
        pagSeguro.syncId = "P";
        // Unlike the B method, this one puts the account e-mail in bankCode and the token in
        // terms.
        pagSeguro.bankCode = "loja@example.com";
        pagSeguro.terms = "token-da-conta";
        db.saveFormaCobranca(pagSeguro);
        Company2 client = Screens.client("Maria Souza");
        client.docType = "CPF";
        client.taxId = "123.456.789-09";
        // E-mail, street and phone are filled because this method asks for more client data than
        // the B one.
        client.email = "maria@example.com";
        client.street = "11";
        client.phone = "98765-4321";
        db.save(client);
        return Screens.receivable(client, 250, -5, pagSeguro.id);
    }

    /** Taps the open title on its month's list, then "gerar boleto", and confirms. */
    private static void issueBoleto(BillTitle t) {
        FinanTitulosEfetuadosPendentesActivity open = Screens.receivables("AB", t);
        // Row 0 is the only open title on the list.
        Screens.tapRow((ListView) open.findViewById(R.id.lvTitulos), 0);
        // The sheet's generate button opens a confirmation, which is accepted right away.
        AlertDialog confirm = (AlertDialog) Screens.tap(open.tituloSheet.getView().findViewById(R.id.btn_sheet_titulo_gerar_boleto));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Settling lets the request and the write-back finish before the caller asserts.
        Screens.settle();
    }
}
