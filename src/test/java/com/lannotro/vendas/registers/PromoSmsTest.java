/*
 * Drives the promotional SMS screen end to end under Robolectric. Three customers with the same
 * phone are saved straight into the database, and the SMS list is opened from the drawer. Two of
 * the three are ticked in the customer selection dialog, and the list must then hold exactly those
 * two rows, the first with a message that carries its customer's name in capitals. Finally the
 * send menu is tapped, and some dialog shown during the test must have the restriction notice
 * string resource as its message.
 */
package com.lannotro.vendas.registers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HomeLstEnvioSMSActivity;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;

/** The promotional SMS screen of "Comercial": the chosen customers are listed, and the send tells of the restriction. */
@RunWith(RobolectricTestRunner.class)
public class PromoSmsTest {

    @Test
    public void chosenCustomersAreListedAndTheSendShowsTheRestriction() {
        MainActivity main = AppStart.start();
        // All three names share the prefix typed into the search field later, so the search must
        // list all of them before any is ticked.
        for (String name : new String[]{"Loja Ana", "Loja Bruno", "Loja Carla"}) {
            Company2 c = new Company2();
            c.name = name;
            c.phone = "11987654321";
            DatabaseHelper.getInstance(VMApp.instance).save(c);
        }
        HomeLstEnvioSMSActivity sms = AppStart.open(HomeLstEnvioSMSActivity.class,
                AppStart.tapDrawerEntry(main, HomeLstEnvioSMSActivity.class.getSimpleName()));
        Screen.menu(sms, R.id.action_incluir_sms);
        // Entry 1 of the list dialog that the include menu opens is the pick-from-register choice.
        Screen.choose(1); // "Selecionar"
        Dialog pick = Screen.dialog();
        ((EditText) pick.findViewById(R.id.txt_busca_empresa)).setText("Loja");
        ListView clients = pick.findViewById(R.id.lvSelecionaEmpresas);
        // The dialog's list fills from a loader on another thread, so the test polls until all
        // three matches show instead of reading the adapter at once.
        Screen.waitFor(() -> clients.getAdapter().getCount() == 3);
        Screen.tapRow(clients, Screen.rowWith(clients, R.id.txt_row_select_empresa_dialog_nome, "Loja Ana"));
        Screen.tapRow(clients, Screen.rowWith(clients, R.id.txt_row_select_empresa_dialog_nome, "Loja Carla"));
        pick.findViewById(R.id.fabCofirmar).performClick();

        ListView list = sms.findViewById(R.id.lvSMS);
        Screen.waitFor(() -> list.getAdapter().getCount() == 2);
        // Rows are located by the name view they show, so the assertions fix the two customers at
        // positions 0 and 1 of the SMS list.
        assertEquals(0, Screen.rowWith(list, R.id.contacts_name, "Loja Ana"));
        assertEquals(1, Screen.rowWith(list, R.id.contacts_name, "Loja Carla"));
        TextView text = list.getAdapter().getView(0, null, list).findViewById(R.id.contacts_message);
        // The rendered message text is also the assertion's message, so a failure prints what the
        // row actually showed; the check expects the name in upper case inside it.
        assertTrue(text.getText().toString(), text.getText().toString().contains("LOJA ANA"));

        Screen.menu(sms, R.id.action_enviar_sms);
        String notice = sms.getString(R.string.a_funcao_de_envio_de_sms_foi_restrita_pelo_google_em_sua_nova_politica_de_privacidade_so_aplicativos_especificos_de_envio_de_sms_sao_permitidos_pelo_google_esta_funcao_esta_indisponivel_ate_novo_aviso);
        // Every dialog shown so far is searched, not only the latest, and dialogs without a
        // standard message view are skipped before the cast.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d ->
                d.findViewById(android.R.id.message) != null
                        && notice.equals(((TextView) d.findViewById(android.R.id.message)).getText().toString())));
    }
}
