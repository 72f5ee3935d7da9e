/*
 * Shares the sales summary in two ways through the same print menu. As text, the chosen option
 * starts a chooser around an ACTION_SEND intent whose EXTRA_TEXT must hold the customer and the
 * total. As a PDF attachment, Reports.share returns the attached file, whose text must hold the
 * same.
 */
package com.lannotro.vendas.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HomeLstVendasSinteticoFragment;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.sales.db.DatabaseHelper;

/** A report shared through ShareOptionsDialog as text and as a PDF attached to a message (e-mail and the like). */
@RunWith(RobolectricTestRunner.class)
public class ReportSharingTest {

    @Test
    public void reportIsSharedAsText() {
        MainActivity main = AppStart.start();
        Reports.sale(DatabaseHelper.getInstance(main));
        HomeLstVendasSinteticoFragment screen = Reports.openFromDrawer(main, HomeLstVendasSinteticoFragment.class);
        Reports.tapMenu(screen, R.id.action_imprimir_vendas_sint);
        Reports.choose(Reports.str(R.string.enviar_como_texto));

        // tapMenu cleared the started activities first, so this is the chooser that the text
        // option opened.
        Intent chooser = shadowOf(VMApp.instance).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text form carries the customer name in capitals, hence toUpperCase.
        assertTrue(text, text.contains(Reports.CUSTOMER.toUpperCase()) && text.contains("37.50"));
    }

    @Test
    public void reportIsSentAsPdfAttachment() throws Exception {
        MainActivity main = AppStart.start();
        Reports.sale(DatabaseHelper.getInstance(main));
        HomeLstVendasSinteticoFragment screen = Reports.openFromDrawer(main, HomeLstVendasSinteticoFragment.class);

        // lastFile unwraps the chooser and, since the send intent has no data Uri, takes the file
        // from EXTRA_STREAM.
        String pdf = Reports.pdfText(Reports.share(screen, R.id.action_imprimir_vendas_sint, R.string.enviar_como_pdf));
        assertTrue(pdf, pdf.contains(Reports.CUSTOMER) && pdf.contains("37.50"));
    }
}
