package com.lannotro.vendas.titles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.lannotro.stubs.server.StandInServer;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.FinanTitulosPrevistoActivity2;
import com.lannotro.vendas.drawer.HomeLstCobrancaEmailFragment;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.sales.db.BillTitle;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;

/** Collection by e-mail: the overdue titles of each client, sent through MailSender to the stand-in mail API. */
@RunWith(RobolectricTestRunner.class)
public class CollectionEmailTest {

    private StandInServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
        System.clearProperty("vendas.api.base");
    }

    @Test
    public void overdueTitlesAreSentToTheClientByEmail() throws Exception {
        server = new StandInServer(0).start();
        System.setProperty("vendas.api.base", server.baseUrl());
        AppStart.start();
        Company2 client = Screens.client("Ana Lima");
        client.email = "ana.lima@exemplo.com.br";
        DatabaseHelper.getInstance(VMApp.instance).save(client);
        BillTitle t = Screens.receivable(client, 80, 3);

        FinanTitulosPrevistoActivity2 forecast = Screens.forecast(t);
        forecast.onOptionsItemSelected(new RoboMenuItem(R.id.action_menu_finan));
        Screens.idle();
        forecast.sheetFinanceiro.getView().findViewById(R.id.btn_enviar_cobranca).performClick();
        Intent next = shadowOf(forecast).getNextStartedActivity();
        HomeLstCobrancaEmailFragment mail = AppStart.open(HomeLstCobrancaEmailFragment.class, next);
        Screens.settle();
        assertEquals(1, mail.adapter.getCount());
        shadowOf(mail).clickMenuItem(R.id.action_selecionar_todos_cobranca_emails);
        shadowOf(mail).clickMenuItem(R.id.action_enviar_cobranca_email);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle();

        List<JSONObject> sent = server.records("mail");
        assertEquals(1, sent.size());
        JSONObject message = sent.get(0);
        assertEquals("ana.lima@exemplo.com.br", message.getJSONArray("to").getJSONObject(0).getString("email"));
        assertTrue(message.getString("html"), message.getString("html").contains("NF 501"));
        assertEquals("sent", message.getJSONArray("result").getJSONObject(0).getString("status"));
    }
}
