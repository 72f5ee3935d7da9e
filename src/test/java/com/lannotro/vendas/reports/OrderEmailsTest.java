package com.lannotro.vendas.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Base64;
import android.widget.CheckBox;

import com.lannotro.stubs.server.StandInServer;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HomeLstEnvioEmailsFragment;
import com.lannotro.vendas.drawer.HomeLstGrupoPDFActivity;
import com.lannotro.vendas.drawer.MainActivity;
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
import java.util.ArrayList;
import java.util.List;

import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.sales.db.Order2;
import app.sales.db.Profile;
import app.util.AppUtils;

/**
 * The two order screens that take the orders' ids ("fetchList"): e-mailing them and one PDF of a group of them.
 * Nothing in the program opens them, so they are opened as the manifest lets them be.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderEmailsTest {

    private StandInServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
        System.clearProperty("vendas.api.base");
    }

    static <T extends android.app.Activity> T open(Class<T> type, Order2... orders) {
        ArrayList<String> ids = new ArrayList<>();
        for (Order2 o : orders) ids.add(String.valueOf(o.orderId));
        T screen = AppStart.open(type, new Intent(VMApp.instance, type).putStringArrayListExtra("fetchList", ids));
        Reports.settle();
        return screen;
    }

    @Test
    public void orderIsEmailedToTheClientWithItsPdf() throws Exception {
        server = new StandInServer(0).start();
        System.setProperty("vendas.api.base", server.baseUrl());
        MainActivity main = AppStart.start();
        DatabaseHelper dh = DatabaseHelper.getInstance(main);
        Profile represented = AppUtils.getRepresentedCompany();
        represented.email = "vendas@representada.com.br";
        dh.savePerfil(represented);
        Company2 c = Reports.customer(dh, Reports.CUSTOMER);
        c.email = "compras@belavista.com.br";
        dh.saveCompany(c);
        Order2 order = Reports.sale(dh, c, 0);

        HomeLstEnvioEmailsFragment screen = open(HomeLstEnvioEmailsFragment.class, order);
        Reports.tapMenu(screen, R.id.action_enviar_email_config);
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) settings.findViewById(R.id.chk_anexa_pdf)).setChecked(true);
        ((CheckBox) settings.findViewById(R.id.chk_envio_empresa)).setChecked(true);
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Reports.settle();
        Reports.tapMenu(screen, R.id.action_selecionar_todos_emails);
        Reports.tapMenu(screen, R.id.action_enviar_email_pedido);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Reports.settle();

        List<JSONObject> sent = server.records("mail");
        assertEquals(1, sent.size());
        JSONObject message = sent.get(0);
        assertEquals("compras@belavista.com.br", message.getJSONArray("to").getJSONObject(0).getString("email"));
        assertEquals("vendas@representada.com.br", message.getString("from_email"));
        File pdf = File.createTempFile("anexo", ".pdf");
        Files.write(pdf.toPath(), Base64.decode(message.getJSONArray("attachments").getJSONObject(0).getString("content"), Base64.DEFAULT));
        String text = Reports.pdfText(pdf);
        assertTrue(text, text.contains(Reports.PRODUCT) && text.contains("37.50"));
    }

    @Test
    public void selectedOrdersAreJoinedInOnePdf() throws Exception {
        MainActivity main = AppStart.start();
        DatabaseHelper dh = DatabaseHelper.getInstance(main);
        Order2 first = Reports.sale(dh);
        Order2 second = Reports.sale(dh, Reports.customer(dh, "Distribuidora Norte"), 0);

        HomeLstGrupoPDFActivity screen = open(HomeLstGrupoPDFActivity.class, first, second);
        assertEquals(2, screen.adapter.getCount());
        Reports.tapMenu(screen, R.id.action_selecionar_todos_pedidos);
        Reports.tapMenu(screen, R.id.action_agr_pdf_imprimir);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmSubmitButton).performClick();
        Reports.settle();

        String pdf = Reports.pdfText(Reports.lastFile());
        assertTrue(pdf, pdf.contains(Reports.CUSTOMER) && pdf.contains("Distribuidora Norte"));
    }
}
