/*
 * Exercises the help and tool entries reachable from the main screen: footer links to bundled HTML
 * pages, the support FAQ and the helpdesk form, the payment proof sent to WhatsApp, the floating
 * calculator's overlay permission and the interest calculator. Each test starts the app through
 * AppStart and triggers a view or drawer entry. It then follows the started intent or the latest
 * dialog, using Robolectric shadows to read what was launched or shown. The server rule records
 * outgoing mail so the helpdesk test can wait for it; pickDate fills a date field through its
 * picker dialog.
 */
package com.lannotro.vendas.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lannotro.helpcenter.Helpdesk;
import com.lannotro.vendas.ComprarGlobalActivity;
import com.lannotro.vendas.SuporteActivity;
import com.lannotro.vendas.WebViewActivity;
import com.lannotro.vendas.download.OverlayCalcService;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;
import com.lannotro.vendas.testing.StandInServerRule;
import com.lannotro.vendas.testing.Wait;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.Calendar;

import app.dialogs.InterestCalcDialog;
import app.sales.db.AppConfig;
import app.sales.db.DatabaseHelper;
import app.util.AppUtils;

/** Support and help screens, the footer's terms and policy pages, the floating and interest calculators. */
@RunWith(RobolectricTestRunner.class)
public class HelpAndToolsTest {

    @Rule
    public final StandInServerRule server = new StandInServerRule();

    @Test
    public void footerOpensTheTermsAndPolicyPagesFromTheAssets() throws Exception {
        MainActivity main = AppStart.start();
        String[] pages = {"termos.html", "politica.html"};
        int[] links = {R.id.txt_termos_uso, R.id.txt_politica_priv};
        // pages and links are parallel arrays: index i pairs a footer link with the asset file its
        // WebView must load.
        for (int i = 0; i < 2; i++) {
            main.findViewById(links[i]).performClick();
            Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
            WebViewActivity screen = AppStart.open(WebViewActivity.class, intent);
            WebView web = screen.findViewById(R.id.webView);
            assertEquals("file:///android_asset/" + pages[i], Shadows.shadowOf(web).getLastLoadedUrl());
            try (java.io.InputStream in = screen.getAssets().open(pages[i])) {
                // read returns -1 on an empty stream, so getting at least one byte proves the
                // asset exists and is not empty.
                assertTrue(in.read() >= 0);
            }
        }
    }

    @Test
    public void supportEntryShowsTheFaqAndHelpdeskAsksForContactFirst() {
        MainActivity main = AppStart.start();
        Intent intent = AppStart.tapDrawerEntry(main, SuporteActivity.class.getSimpleName());
        SuporteActivity support = AppStart.open(SuporteActivity.class, intent);
        WebView web = support.findViewById(R.id.webViewSuporte);
        assertTrue(Shadows.shadowOf(web).getLastLoadedUrl(), Shadows.shadowOf(web).getLastLoadedUrl().endsWith("webapp/faq/app-faq.html"));

        // Opened with a plain intent while the app still has its first-start config, with no
        // licence number saved.
        Helpdesk helpdesk = AppStart.open(Helpdesk.class, new Intent(main, Helpdesk.class));
        helpdesk.nameField.setText("Vendedor");
        helpdesk.subjectField.setText("Dúvida");
        helpdesk.messageField.setText("Como emitir um orçamento?");
        helpdesk.confirmButton.performClick();
        ShadowLooper.idleMainLooper();
        // no licence number on a trial: the contact form opens instead of sending
        AlertDialog contact = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(contact);
        assertTrue(contact.isShowing());
    }

    @Test
    public void helpdeskEntrySendsTheTicketByMailAndRefusesAnEmptySubject() throws Exception {
        MainActivity main = AppStart.start();
        AppConfig config = AppConfig.current();
        config.email = "LIC-4711"; // the licence number, once logged in
        // Saved through updateMyConfig so the Helpdesk screen, opened next, sees the licence
        // number; with it the form sends instead of asking for contact.
        DatabaseHelper.getInstance(main).updateMyConfig(config);
        Helpdesk helpdesk = AppStart.open(Helpdesk.class, AppStart.tapDrawerEntry(main, Helpdesk.class.getSimpleName()));
        helpdesk.nameField.setText("Vendedor");
        helpdesk.messageField.setText("Como emitir um orçamento?");
        helpdesk.confirmButton.performClick();
        ShadowLooper.idleMainLooper();
        // The subject was left empty, so confirming shows this refusal and nothing reaches the
        // mail records.
        AlertDialog refusal = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(helpdesk.getString(R.string.o_nome_para_contato_assunto_ou_mensagem_nao_pode_ser_vazio),
                Shadows.shadowOf(refusal).getMessage().toString());
        assertTrue(server.records("mail").isEmpty());

        helpdesk.subjectField.setText("Dúvida sobre orçamentos");
        helpdesk.confirmButton.performClick();
        // Sending is not finished when performClick returns, so the test polls with Wait.until
        // until the server holds a mail record.
        Wait.until(() -> !server.records("mail").isEmpty());
        JSONObject mail = server.records("mail").get(0);
        assertTrue(mail.getString("html"), mail.getString("html").contains("Assunto: Dúvida sobre orçamentos"));
        Wait.until(() -> helpdesk.cancelButton.getVisibility() == View.GONE); // sent: only "Fechar" is left
    }

    @Test
    public void proofOfPaymentGoesToWhatsAppWithThePlanLicenceAndVersion() {
        MainActivity main = AppStart.start();
        AppConfig config = AppConfig.current();
        config.plan = "Plano anual";
        DatabaseHelper.getInstance(main).updateMyConfig(config);
        // Cleared so that the next started activity read below is the one the buy button launches,
        // not one queued during start.
        Shadows.shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.btn_comprar).performClick();
        ComprarGlobalActivity screen = AppStart.open(ComprarGlobalActivity.class, Shadows.shadowOf(main).getNextStartedActivity());
        screen.findViewById(R.id.btnEnviarComprovanteWhatsapp).performClick();
        Intent whatsApp = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, whatsApp.getAction());
        // The message lines are joined with the platform line separator, and a blank line sits
        // before the closing request to attach the proof.
        String n = System.lineSeparator();
        // The expected text carries the saved plan, the licence type and version the app reports,
        // and config.lastBackup as the ID.
        assertEquals("Comprovante de pagamento" + n + "Plano: Plano anual" + n + "Tipo de licença: T" + n + "Versão: 1.0"
                + n + "ID: " + config.lastBackup + n + n + "Anexe o comprovante",
                whatsApp.getData().getQueryParameter("text"));
    }

    @Test
    public void floatingCalculatorAsksForTheOverlayPermission() {
        MainActivity main = AppStart.start();
        // With overlays not allowed, tapping the entry shows a dialog asking for the permission.
        ShadowSettings.setCanDrawOverlays(false);
        AppStart.tapDrawerEntry(main, OverlayCalcService.class.getSimpleName());
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming starts the system screen for this package's overlay permission; the
        // calculator service is started as well, and is read next from the started-services queue.
        Intent settings = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getDataString());
        Intent service = Shadows.shadowOf(main).getNextStartedService();
        assertEquals(OverlayCalcService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void interestCalculatorAddsDailyInterestOverTheDays() {
        MainActivity main = AppStart.start();
        AppStart.tapDrawerEntry(main, InterestCalcDialog.class.getSimpleName());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Start and end nine days apart count as 10 days, both ends included, as the day-count
        // field shows below.
        pickDate(dialog.findViewById(R.id.tbxDataInicial), 2026, Calendar.MARCH, 1);
        pickDate(dialog.findViewById(R.id.tbxDataFinal), 2026, Calendar.MARCH, 10);
        ((TextView) dialog.findViewById(R.id.tbxVlr)).setText("1000");
        ((TextView) dialog.findViewById(R.id.tbxVlrMulta)).setText("20");
        ((TextView) dialog.findViewById(R.id.tbxPercJuros)).setText("3");
        assertEquals("10", ((TextView) dialog.findViewById(R.id.tbxQtdeDias)).getText().toString());
        // 3% a month = 0.1% a day; 10 days on 1020.00 = 10.20
        assertEquals(AppUtils.formatDecimal(10.20), ((TextView) dialog.findViewById(R.id.tbxValorJuros)).getText().toString());
        // Final value = 1000 principal + 20 fine + 10.20 interest = 1030.20; both expected figures
        // go through AppUtils.formatDecimal so they match the screen's own formatting.
        assertEquals(AppUtils.formatDecimal(1030.20), ((TextView) dialog.findViewById(R.id.tbxValorFinal)).getText().toString());
    }

    /**
     * Clicking the field opens a DatePickerDialog; the date is set on it and confirmed, and the
     * looper is flushed so the field and the day count update before the next step.
     */
    private static void pickDate(View field, int year, int month, int day) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
