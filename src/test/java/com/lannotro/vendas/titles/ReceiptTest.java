/*
 * Robolectric tests of the payment receipt. One test goes from the drawer's payments list to
 * sharing a text receipt and reads the text out of the chooser intent. The other checks
 * CurrencyWords on a sum with floating-point error and on a negative amount.
 */
package com.lannotro.vendas.titles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.lannotro.vendas.drawer.HomeLstBaixasFragment;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.sales.db.BillTitle;
import app.util.CurrencyWords;

@RunWith(RobolectricTestRunner.class)
public class ReceiptTest {

    @Test
    public void receiptOfAPaymentIsSharedAsText() {
        MainActivity main = AppStart.start();
        BillTitle t = Screens.receivable(Screens.client("Padaria Sol"), 150, 0);
        Screens.payment(t, 150);
        // The drawer entry is keyed by the fragment's simple class name with "R" appended.
        Intent open = AppStart.tapDrawerEntry(main, HomeLstBaixasFragment.class.getSimpleName() + "R");
        HomeLstBaixasFragment payments = AppStart.open(HomeLstBaixasFragment.class, open);
        Screens.settle();
        Screens.tapRow((ListView) payments.findViewById(R.id.lvTitulos), 0);
        // The row opens a list dialog; its first item leads to the receipt dialog.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Screens.settle();
        AlertDialog receipt = (AlertDialog) ShadowDialog.getLatestDialog();
        receipt.findViewById(R.id.rbn_recibo_print_text).performClick();
        receipt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle();

        Intent chooser = shadowOf(payments).getNextStartedActivity();
        // The chooser carries the real send intent in EXTRA_INTENT, and the receipt text is in
        // that intent's EXTRA_TEXT.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Padaria Sol"));
        // The 150 paid also appears spelled out in words.
        assertTrue(text, text.contains("CENTO E CINQUENTA REAIS"));
    }

    @Test
    public void amountInWordsTakesASumOfPaymentsAndANegativeAmount() {
        AppStart.start();
        // 10.10 + 10.20 + 9.70 is 29.999999999999996 as a double
        assertEquals("TRINTA REAIS", CurrencyWords.toWords(10.1 + 10.2 + 9.7).toUpperCase());
        // A negative amount gives the same words as its absolute value.
        assertEquals(CurrencyWords.toWords(12.34), CurrencyWords.toWords(-12.34));
    }
}
