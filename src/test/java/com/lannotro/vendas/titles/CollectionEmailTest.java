/*
 * Covers two ways of sending a collection for overdue receivables: e-mail through the local
 * server's mail records, and a share to WhatsApp. The e-mail test reaches the collection list from
 * the forecast screen's finance sheet, sends to every listed client and checks each message,
 * decoding its PDF attachment, through assertLetter. The WhatsApp test starts no server.
 */
package com.lannotro.vendas.titles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Base64;

import com.lannotro.stubs.server.StandInServer;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.FinanTitulosPrevistoActivity2;
import com.lannotro.vendas.drawer.HomeLstCobrancaEmailFragment;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.reports.Reports;
import com.lannotro.vendas.testing.AppStart;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import app.sales.db.BillTitle;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;

/** Collection by e-mail: the overdue titles of each client, sent through MailSender to the stand-in mail API with the client's letter as PDF. */
@RunWith(RobolectricTestRunner.class)
public class CollectionEmailTest {

    private StandInServer server;

    @After
    public void stopServer() {
        // The WhatsApp test never starts a server, so server can still be null here.
        if (server != null) server.stop();
        System.clearProperty("vendas.api.base");
    }

    @Test
    public void overdueTitlesAreSentToEachClientByEmailWithItsLetterPdf() throws Exception {
        server = new StandInServer(0).start();
        System.setProperty("vendas.api.base", server.baseUrl());
        AppStart.start();
        // Two clients with one receivable each, 80 and 125; t is kept to open the forecast screen.
        BillTitle t = Screens.receivable(client("Ana Lima", "ana.lima@exemplo.com.br"), 80, 3);
        Screens.receivable(client("Bruno Costa", "bruno.costa@exemplo.com.br"), 125, 5);

        FinanTitulosPrevistoActivity2 forecast = Screens.forecast(t);
        forecast.onOptionsItemSelected(new RoboMenuItem(R.id.action_menu_finan));
        // The finance menu opens a sheet, which is shown only after the main looper runs.
        Screens.idle();
        forecast.sheetFinanceiro.getView().findViewById(R.id.btn_enviar_cobranca).performClick();
        // The send-collection button starts the collection list, opened here from the started
        // intent.
        Intent next = shadowOf(forecast).getNextStartedActivity();
        HomeLstCobrancaEmailFragment mail = AppStart.open(HomeLstCobrancaEmailFragment.class, next);
        Screens.settle();
        // One row per client with an overdue title.
        assertEquals(2, mail.adapter.getCount());
        shadowOf(mail).clickMenuItem(R.id.action_selecionar_todos_cobranca_emails);
        shadowOf(mail).clickMenuItem(R.id.action_enviar_cobranca_email);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle();

        List<JSONObject> sent = server.records("mail");
        assertEquals(2, sent.size());
        // Values are expected in the letter with two decimals and a dot.
        assertLetter(sent, "ana.lima@exemplo.com.br", "Ana Lima", "80.00");
        assertLetter(sent, "bruno.costa@exemplo.com.br", "Bruno Costa", "125.00");
    }

    /**
     * The e-mail is set before the save, so the stored client has it.
     */
    private static Company2 client(String name, String email) {
        Company2 client = Screens.client(name);
        client.email = email;
        DatabaseHelper.getInstance(VMApp.instance).save(client);
        return client;
    }

    /** The mail sent to {@code to} carries the body's title and a PDF letter naming the client and the title's value. */
    private static void assertLetter(List<JSONObject> sent, String to, String name, String value) throws Exception {
        for (JSONObject message : sent) {
            // Only the first recipient of each message is compared.
            if (!to.equals(message.getJSONArray("to").getJSONObject(0).getString("email"))) continue;
            // The html is passed as the failure message, so a failing check shows the whole body.
            assertTrue(message.getString("html"), message.getString("html").contains("NF 501"));
            JSONObject pdf = message.getJSONArray("attachments").getJSONObject(0);
            assertEquals("Cobrança.pdf", pdf.getString("name"));
            File file = File.createTempFile("letter", ".pdf");
            // The attachment arrives Base64 encoded; it is decoded into a temporary file so
            // Reports.pdfText can read the letter's text.
            Files.write(file.toPath(), Base64.decode(pdf.getString("content"), Base64.DEFAULT));
            String text = Reports.pdfText(file);
            assertTrue(text, text.contains(name) && text.contains(value) && text.contains("NF 501"));
            // Stops at the first matching mail; if the loop finds none, the AssertionError below
            // fails the test.
            return;
        }
        throw new AssertionError("no mail to " + to);
    }

    @Test
    public void aCollectionSharedByWhatsAppGoesToTheWhatsAppThatIsInstalled() {
        AppStart.start();
        android.content.pm.PackageInfo business = new android.content.pm.PackageInfo();
        business.packageName = "com.whatsapp.w4b";
        // Only the business package is installed, so the share must target that one.
        shadowOf(VMApp.instance.getPackageManager()).installPackage(business);
        BillTitle t = Screens.receivable(client("Ana Lima", "ana.lima@exemplo.com.br"), 80, 3);

        com.lannotro.vendas.drawer.FinanTitulosEfetuadosPendentesActivity open = Screens.receivables("AB", t);
        Screens.tapRow((android.widget.ListView) open.findViewById(R.id.lvTitulos), 0);
        open.tituloSheet.getView().findViewById(R.id.btn_share_cobranca_whatsapp).performClick();
        Screens.settle();

        // Sharing starts a chooser whose wrapped intent is aimed at the installed WhatsApp
        // package.
        Intent chooser = shadowOf(open).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("com.whatsapp.w4b", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
    }
}
