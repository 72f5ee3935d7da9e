/*
 * Checks the collection SMS path: a receivable for a client with a phone is shown on the forecast
 * screen, the finance menu's SMS button starts HomeLstCobrancaSMSActivity, and that screen lists
 * one message and stores it through the ProviderUris.smsUri content provider. The second test
 * calls the static fillTemplate directly to show that a client name containing "R$" is written
 * into the message as typed, in upper case.
 */
package com.lannotro.vendas.titles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.FinanTitulosPrevistoActivity2;
import com.lannotro.vendas.drawer.HomeLstCobrancaSMSActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import app.sales.db.BillTitle;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.sms.ProviderUris;

@RunWith(RobolectricTestRunner.class)
public class SmsGroupTest {

    @Test
    public void collectionSmsGroupIsBuiltFromTheMonthsReceivables() {
        AppStart.start();
        // The device has a SIM card ready.
        shadowOf((TelephonyManager) VMApp.instance.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_READY);
        Company2 client = Screens.client("Ana Lima");
        // The phone is set and saved before the title is made, because the stored message row must
        // carry this number.
        client.phone = "11987654321";
        DatabaseHelper.getInstance(VMApp.instance).save(client);
        BillTitle t = Screens.receivable(client, 80, -2);

        FinanTitulosPrevistoActivity2 forecast = Screens.forecast(t);
        // The finance menu item brings up sheetFinanceiro; Screens.idle runs before that sheet's
        // view is read.
        forecast.onOptionsItemSelected(new RoboMenuItem(R.id.action_menu_finan));
        Screens.idle();
        forecast.sheetFinanceiro.getView().findViewById(R.id.btn_enviar_sms).performClick();
        // Robolectric records a started activity instead of launching it, so the test checks the
        // intent's class and then opens the activity with the same intent.
        Intent next = shadowOf(forecast).getNextStartedActivity();
        assertEquals(HomeLstCobrancaSMSActivity.class.getName(), next.getComponent().getClassName());

        HomeLstCobrancaSMSActivity sms = AppStart.open(HomeLstCobrancaSMSActivity.class, next);
        Screens.settle();
        assertEquals(1, ((ListView) sms.findViewById(R.id.lvSMS)).getAdapter().getCount());
        // Rows are filtered on _idgruposms = 2, the group this screen is expected to have built.
        Cursor row = sms.getContentResolver().query(ProviderUris.smsUri, new String[]{"fone", "mensagen", "selecionado"},
                "_idgruposms=?", new String[]{"2"}, null);
        assertTrue(row.moveToFirst());
        assertEquals("11987654321", row.getString(0));
        // The message text is passed as the assertion message so a mismatch prints it; it must
        // hold the upper-cased client name and the title number NF 501.
        assertTrue(row.getString(1), row.getString(1).contains("Olá ANA LIMA") && row.getString(1).contains("parcela NF 501"));
        // The new row is stored with selecionado = 1.
        assertEquals(1, row.getInt(2));
        row.close();
    }

    @Test
    public void aClientNameWithADollarSignIsWrittenIntoTheSms() {
        AppStart.start();
        Company2 client = new Company2();
        client.name = "Tudo por R$ 1,99";
        BillTitle t = new BillTitle();
        t.number = "NF 77";
        // #NOME_CLIENTE# becomes the upper-cased name and #NRO_TITULO# the title number; the "$"
        // in the name must come through unchanged.
        assertEquals("Olá TUDO POR R$ 1,99, parcela NF 77", HomeLstCobrancaSMSActivity.fillTemplate(
                "Olá #NOME_CLIENTE#, parcela #NRO_TITULO#", t, app.sales.db.Customer.getInstance(), client));
    }
}
