/*
 * Drives the OFX reader from the financial dashboard: the first account's ledger menu opens the
 * reader, which asks for a file with ACTION_GET_CONTENT. The test writes statement text to the
 * cache directory and returns its file URI as the picker's result. openReader must run before
 * pick, because pick consumes the file request that the reader starts once its intro dialog is
 * confirmed. The three tests cover a valid statement imported and then read again, a CSV text
 * refused with an error message, and an import with no statement read.
 */
package com.lannotro.vendas.finance;

import com.lannotro.vendas.testing.Wait;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.lannotro.vendas.drawer.HomeContasLancActivity2;
import com.lannotro.vendas.drawer.OFXReaderActivity;
import com.lannotro.vendas.drawer.PainelFinanActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import app.common.CommonUtils;
import app.sales.db.DatabaseHelper;
import app.util.AppUtils;

/** A bank statement (OFX) read into an account's ledger: dashboard → account → ledger → OFX reader. */
@RunWith(RobolectricTestRunner.class)
public class OfxImportTest {

    /**
     * Two transactions, a credit of 200.00 and a debit of -75.50, whose sum of 124.50 equals the
     * LEDGERBAL amount. The tests compare that figure with both the reader's balance text and the
     * account balance after the import.
     */
    private static final String STATEMENT = "OFXHEADER:100\nDATA:OFXSGML\nVERSION:102\n\n<OFX><BANKMSGSRSV1><STMTTRNRS><STMTRS>"
            + "<CURDEF>BRL</CURDEF><BANKACCTFROM><BANKID>001</BANKID><BRANCHID>1234</BRANCHID><ACCTID>5678</ACCTID></BANKACCTFROM>"
            + "<BANKTRANLIST><DTSTART>20240101</DTSTART><DTEND>20240131</DTEND>"
            + "<STMTTRN><TRNTYPE>CREDIT</TRNTYPE><DTPOSTED>20240105</DTPOSTED><TRNAMT>200.00</TRNAMT><FITID>A1</FITID><MEMO>Depósito cliente</MEMO></STMTTRN>"
            + "<STMTTRN><TRNTYPE>DEBIT</TRNTYPE><DTPOSTED>20240110</DTPOSTED><TRNAMT>-75.50</TRNAMT><FITID>A2</FITID><MEMO>Tarifa</MEMO></STMTTRN>"
            + "</BANKTRANLIST><LEDGERBAL><BALAMT>124.50</BALAMT><DTASOF>20240131</DTASOF></LEDGERBAL></STMTRS></STMTTRNRS></BANKMSGSRSV1></OFX>";

    /** Opens the first account's ledger from the dashboard, then its OFX reader, past the intro. */
    static OFXReaderActivity openReader() {
        PainelFinanActivity painel = AppStart.open(PainelFinanActivity.class,
                AppStart.tapDrawerEntry(AppStart.start(), PainelFinanActivity.class.getSimpleName()));
        ListView accounts = painel.findViewById(R.id.finanView5Contas).findViewById(R.id.lvContas);
        // The dashboard's account list fills after the screen opens, so the test waits until it
        // shows exactly one account, which is the one whose ledger is opened.
        Wait.until(() -> accounts.getCount() == 1);
        // performItemClick with a null view at position 0 fires the list's item listener, which
        // starts the ledger screen.
        accounts.performItemClick(null, 0, 0);
        HomeContasLancActivity2 ledger = AppStart.open(HomeContasLancActivity2.class, Shadows.shadowOf(painel).getNextStartedActivity());
        Shadows.shadowOf(ledger).clickMenuItem(R.id.action_leitor_arq_ofx);
        OFXReaderActivity reader = AppStart.open(OFXReaderActivity.class, Shadows.shadowOf(ledger).getNextStartedActivity());
        // Confirming the intro dialog lets the reader go on and request a file, which pick then
        // expects as the next started activity.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirmSubmitButton).performClick();
        return reader;
    }

    /** Answers the reader's file request with {@code text} and waits for the reading to end. */
    static void pick(OFXReaderActivity reader, String text) throws IOException {
        Intent request = Shadows.shadowOf(reader).getNextStartedActivity();
        // Fails early if the next started activity is anything other than the content picker
        // request.
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        File file = new File(reader.getCacheDir(), "extrato.ofx");
        try (FileWriter out = new FileWriter(file)) {
            out.write(text);
        }
        // receiveResult delivers the file URI to the reader as if the picker had returned it with
        // RESULT_OK.
        Shadows.shadowOf(reader).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The reader shows progressLayout while it reads, so its leaving the visible state marks
        // the end of reading, whether the read succeeded or failed.
        Wait.until(() -> reader.progressLayout.getVisibility() != android.view.View.VISIBLE);
    }

    @Test
    public void aStatementMadeForTheAccountImportsOnceIntoItsLedger() throws IOException {
        OFXReaderActivity reader = openReader();
        pick(reader, STATEMENT);
        // Each STMTTRN entry becomes one row, and the balance text is the LEDGERBAL amount
        // formatted as currency.
        assertEquals(2, reader.adapter.items.size());
        assertEquals(AppUtils.formatCurrency(124.5), reader.balanceText.getText().toString());

        // Import-all asks for confirmation first. The wait below watches for the RESULT_OK that
        // the reader sets after the import.
        Shadows.shadowOf(reader).clickMenuItem(R.id.action_importar_todos);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        confirm.findViewById(R.id.confirmSubmitButton).performClick();
        DatabaseHelper db = DatabaseHelper.getInstance(reader);
        Wait.until(() -> Shadows.shadowOf(reader).getResultCode() == Activity.RESULT_OK);
        // 200.00 - 75.50 = 124.50, so the account balance matches only if both entries were
        // booked, and each of them exactly once.
        assertEquals(124.5, CommonUtils.getAccountBalance(db, reader.conta.id, false), 0.001);

        Shadows.shadowOf(reader).clickMenuItem(R.id.action_importar_xml);
        pick(reader, STATEMENT);
        // After the same statement is read again, both rows come back marked paid, which the test
        // takes as the sign that they are already in the ledger.
        assertTrue(reader.adapter.items.get(0).paid && reader.adapter.items.get(1).paid);
    }

    @Test
    public void aFileThatIsNoStatementIsRefusedWithAMessage() throws IOException {
        OFXReaderActivity reader = openReader();
        // Semicolon-separated text with no OFX header yields no rows and the processing-error
        // message.
        pick(reader, "Data;Valor\n05/01/2024;200,00\n");
        assertEquals(0, reader.adapter.items.size());
        assertEquals(reader.getString(R.string.erro_ao_processar_o_arquivo),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void importingBeforeAnyStatementWasReadWritesNothing() {
        OFXReaderActivity reader = openReader();
        Intent request = Shadows.shadowOf(reader).getNextStartedActivity();
        // Cancelling the file request leaves the reader with no statement read before import-all
        // is confirmed.
        Shadows.shadowOf(reader).receiveResult(request, Activity.RESULT_CANCELED, null);
        Shadows.shadowOf(reader).clickMenuItem(R.id.action_importar_todos);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirmSubmitButton).performClick();
        Wait.until(() -> true);
        // A balance of 0.0 shows that the confirmed import booked nothing.
        assertEquals(0.0, CommonUtils.getAccountBalance(DatabaseHelper.getInstance(reader), reader.conta.id, false), 0.001);
    }
}
