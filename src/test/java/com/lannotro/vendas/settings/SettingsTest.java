/*
 * Walks each ConfigActivity group to its screen and changes one setting there. It then checks the
 * value through the accessor the rest of the app reads: AppUtils, CommonUtils, MoneyCurrency or
 * the database. openScreen starts the app afresh, follows the drawer entry to ConfigActivity, taps
 * the group row and opens the screen that row starts. choose and SettingRows.tap drive the list
 * rows and their dialogs. The maintenance tests call tasks.finish after confirming, to run the
 * tasks the rule holds back before querying the database.
 */
package com.lannotro.vendas.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.lannotro.vendas.ConfigActivity;
import com.lannotro.vendas.ConfigAgendaActivity;
import com.lannotro.vendas.ConfigBluetoothActivity;
import com.lannotro.vendas.ConfigOpcoesGeraisActivity;
import com.lannotro.vendas.ConfigProcessosActivity;
import com.lannotro.vendas.ConfigSobreAppActivity;
import com.lannotro.vendas.ConfigVendasActivity;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.testing.AppStart;
import com.lannotro.vendas.testing.PausedTasksRule;
import com.lannotro.vendas.testing.SettingRows;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.common.CommonUtils;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.Product;
import app.util.AppUtils;
import app.util.MoneyCurrency;

/** Settings: each screen of ConfigActivity (opened from the drawer) saves a change that the program then reads. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule
    public final PausedTasksRule tasks = new PausedTasksRule();

    /** Start → drawer "configurações" → ConfigActivity → the group row → its screen. */
    private static <T extends Activity> T openScreen(Class<T> type, String group) {
        MainActivity main = AppStart.start();
        // The drawer key here is the full class name, where the other tests in these files use
        // simple names.
        Intent intent = AppStart.tapDrawerEntry(main, ConfigActivity.class.getName());
        assertEquals(ConfigActivity.class.getName(), intent.getComponent().getClassName());
        ConfigActivity config = AppStart.open(ConfigActivity.class, intent);
        SettingRows.tap(config.listView, group);
        // Tapping a group row starts that group's screen; its intent is read from ConfigActivity's
        // shadow and checked against the expected class before it is opened.
        Intent next = Shadows.shadowOf(config).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return AppStart.open(type, next);
    }

    /** Taps the row and picks the entry whose stored value is {@code value} in its choice dialog. */
    private static void choose(Activity screen, ListView list, String field, String value, CharSequence[] values) {
        SettingRows.tap(list, field);
        // The dialog's items follow the order of values, so the index of value is the item to
        // click; value must appear in values.
        int index = java.util.Arrays.asList(values).indexOf(value);
        Shadows.shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Item order of the two-value choice dialogs: "S" at index 0, "N" at index 1.
     */
    private static final String[] SIM_NAO = {"S", "N"};

    @Test
    public void generalOptionsTurnOffTheNewFinancePanel() {
        ConfigOpcoesGeraisActivity screen = openScreen(ConfigOpcoesGeraisActivity.class, "grupo_opcoes_gerais");
        // The panel is on by default, so the change to "N" is what turns it off.
        assertTrue(AppUtils.isFinancePanelUsed());
        choose(screen, screen.listView, "USA_PAINEL_FINANCEIRO_FRAGMENT", "N", SIM_NAO);
        assertFalse(AppUtils.isFinancePanelUsed());
    }

    @Test
    public void choosingPortugueseKeepsTheChosenCurrency() {
        ConfigOpcoesGeraisActivity screen = openScreen(ConfigOpcoesGeraisActivity.class, "grupo_opcoes_gerais");
        // BRL is saved first so the assertion can show that choosing a language keeps it instead
        // of resetting the currency.
        MoneyCurrency.savePreferences(MoneyCurrency.fromIsoCode("BRL"));
        SettingRows.tap(screen.listView, "IDIOMA_PADRAO");
        ListView languages = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The item click passes no row view; position 0 is the first language.
        languages.performItemClick(null, 0, 0); // "pt"
        ShadowLooper.idleMainLooper();
        assertEquals("BRL", AppUtils.getAppPref("isocode"));
    }

    @Test
    public void salesOptionSetsTheValidityOfQuotes() {
        ConfigVendasActivity screen = openScreen(ConfigVendasActivity.class, "grupo_vendas");
        SettingRows.tap(screen.listView, "nro_dias_validade_orcamento");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.EditText) Shadows.shadowOf(dialog).getView()).setText("15");
        // The EditText is the dialog's whole view; the 15 typed there becomes the validity days
        // once OK is pressed.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(15, AppUtils.getValidityDays());
    }

    @Test
    public void bluetoothOptionSetsTheFeedLinesAfterPrinting() {
        ConfigBluetoothActivity screen = openScreen(ConfigBluetoothActivity.class, "grupo_bluetooth_printer");
        CharSequence[] values = screen.getResources().getStringArray(com.lannotro.vendas.global.R.array.nro_linhas_avanco_fim_bluetooth_values);
        // The last entry of the values array is chosen so the check holds for whatever the array
        // contains; it is parsed as an int for the comparison.
        String last = values[values.length - 1].toString();
        choose(screen, screen.listView, "nro_linhas_avanco_fim_bluetooth", last, values);
        assertEquals(Integer.parseInt(last), AppUtils.getBluetoothFeedLines());
    }

    @Test
    public void agendaOptionSetsTheReminderLeadTime() {
        ConfigAgendaActivity screen = openScreen(ConfigAgendaActivity.class, "grupo_agenda");
        CharSequence[] values = screen.getResources().getStringArray(com.lannotro.vendas.global.R.array.agenda_pre_aviso_values);
        // Same steps as the Bluetooth test, with the reminder lead-time values.
        String last = values[values.length - 1].toString();
        choose(screen, screen.listView, "AGENDA_TEMPO_PRE_NOTIFICACAO", last, values);
        assertEquals(Integer.parseInt(last), CommonUtils.getNotificationLeadTime());
    }

    @Test
    public void maintenanceZeroesTheStock() {
        ConfigProcessosActivity screen = openScreen(ConfigProcessosActivity.class, "grupo_processos_internos");
        DatabaseHelper db = DatabaseHelper.getInstance(screen);
        Product p = new Product();
        p.description = "Caneta azul";
        // A non-zero stock of 7 is saved first so the zeroing has something to change.
        p.realStock = 7;
        db.saveProduto(p, true);

        SettingRows.tap(screen.listView, "ZERAR_ESTOQUE");
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) confirm.findViewById(com.lannotro.vendas.global.R.id.checkConfirm)).setChecked(true);
        ((Button) confirm.findViewById(com.lannotro.vendas.global.R.id.confirmSubmitButton)).performClick();
        // Runs the held-back zeroing task before the query reads estoque_real.
        tasks.finish();

        try (Cursor c = db.getReadableDatabase().rawQuery("select estoque_real from produtos where idmaterial = ?",
                new String[]{String.valueOf(p.id)})) {
            assertTrue(c.moveToFirst());
            assertEquals(0, c.getDouble(0), 0);
        }
    }

    @Test
    public void clearingTheIntegrationKeepsTheOrderItemsOfOtherUsers() {
        ConfigProcessosActivity screen = openScreen(ConfigProcessosActivity.class, "grupo_processos_internos");
        DatabaseHelper db = DatabaseHelper.getInstance(screen);
        long me = Customer.getInstance().customerId;
        long[] rows = new long[2];
        // Two order items: the first for the current user, the second for the next user id, with
        // server ids 500 and 501.
        for (int i = 0; i < 2; i++) {
            ContentValues item = new ContentValues();
            item.put("idusuario", me + i);
            item.put("idpeditem_web", 500 + i);
            item.put("_rev_web", "r1");
            // insert returns the new row id, which the query below matches against idpeditem.
            rows[i] = db.getWritableDatabase().insert("pedidos_itens", null, item);
        }

        // Called directly rather than through its settings row, then confirmed by ticking the
        // check box and pressing submit.
        ConfigProcessosActivity.confirmarLimpezaIntegracao(screen);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) confirm.findViewById(com.lannotro.vendas.global.R.id.checkConfirm)).setChecked(true);
        ((Button) confirm.findViewById(com.lannotro.vendas.global.R.id.confirmSubmitButton)).performClick();
        tasks.finish();

        // Ordered by idpeditem so the first row read is the one inserted first, the current
        // user's.
        try (Cursor c = db.getReadableDatabase().rawQuery(
                "select idpeditem_web from pedidos_itens where idpeditem in (?, ?) order by idpeditem",
                new String[]{String.valueOf(rows[0]), String.valueOf(rows[1])})) {
            assertTrue(c.moveToFirst());
            assertTrue(c.isNull(0)); // this user's item is cleared
            assertTrue(c.moveToNext());
            assertEquals(501, c.getLong(0)); // another user's item keeps its server id
        }
    }

    @Test
    public void aboutScreenTurnsOnExtraOptionsAfterElevenTapsOnTheVersion() {
        ConfigSobreAppActivity screen = openScreen(ConfigSobreAppActivity.class, "grupo_sobre_o_app");
        // Ten taps leave the extra options off; the eleventh turns them on, and the
        // "desativar_opcoes_extras" row then turns them off again.
        for (int i = 0; i < 10; i++) SettingRows.tap(screen.listView, "versao");
        assertFalse(AppUtils.isExtraOptionsEnabled());
        SettingRows.tap(screen.listView, "versao");
        assertTrue(AppUtils.isExtraOptionsEnabled());
        SettingRows.tap(screen.listView, "desativar_opcoes_extras");
        assertFalse(AppUtils.isExtraOptionsEnabled());
    }
}
