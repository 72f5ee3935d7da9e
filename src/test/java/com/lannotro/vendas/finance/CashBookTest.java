package com.lannotro.vendas.finance;

import com.lannotro.vendas.testing.Wait;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.lannotro.vendas.drawer.HomeCaixaDiarioActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import app.util.AppUtils;

/** The drawer's daily cash book: an entry made there shows in the day's takings and balance. */
@RunWith(RobolectricTestRunner.class)
public class CashBookTest {

    @Test
    public void entriesOfTheDayShowInTheCashBookTotals() {
        HomeCaixaDiarioActivity book = AppStart.open(HomeCaixaDiarioActivity.class,
                AppStart.tapDrawerEntry(AppStart.start(), HomeCaixaDiarioActivity.class.getSimpleName()));
        Wait.until(() -> "0".equals(book.itemCountView.getText().toString()));
        entry(book, R.id.rb_receita, "Venda", "200.00");
        entry(book, R.id.rb_despesa, "Troco", "35.00");
        Wait.until(() -> "2".equals(book.itemCountView.getText().toString()));
        assertEquals(AppUtils.formatDecimal(200.0), book.incomeView.getText().toString());
        assertEquals(AppUtils.formatDecimal(-35.0), book.expenseView.getText().toString());
        assertEquals(AppUtils.formatCurrency(165.0), book.balanceView.getText().toString());
    }

    private static void entry(HomeCaixaDiarioActivity book, int kind, String text, String value) {
        Shadows.shadowOf(book).clickMenuItem(R.id.action_incluir_lancto);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        Wait.until(() -> ((EditText) dialog.findViewById(R.id.edt_conta_lanc_valor)).getText().length() > 0);
        dialog.findViewById(kind).performClick();
        ((EditText) dialog.findViewById(R.id.edt_conta_lanc_desc)).setText(text);
        ((EditText) dialog.findViewById(R.id.edt_conta_lanc_valor)).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> !dialog.isShowing());
    }
}
