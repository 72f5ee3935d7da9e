/*
 * Drives the accounts screens under Robolectric. AppStart opens the main screen and taps a drawer
 * entry to reach the accounts list, a row there opens that account's ledger, and the entry helper
 * adds income, expenses and transfers through the ledger's account menu sheet and its dialog. Each
 * action is followed by Wait.until on the shown text or an adapter rather than an immediate
 * assertion. Balances are compared as strings built with AppUtils.formatCurrency or formatDecimal,
 * so the checks follow the app's own number formatting.
 */
package com.lannotro.vendas.finance;

import com.lannotro.vendas.testing.Wait;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lannotro.vendas.drawer.HomeContasActivity;
import com.lannotro.vendas.drawer.HomeContasLancActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.common.CommonUtils;
import app.sales.db.DatabaseHelper;
import app.sales.db.Transaction;
import app.ui2.ContaLancAdapter;
import app.ui2.SelectedItem;
import app.util.AppUtils;

/** The drawer's accounts: a new account, then the ledger's income, expense, transfer and reversal. */
@RunWith(RobolectricTestRunner.class)
public class AccountLedgerTest {

    @Test
    public void ledgerTakesEachKindOfEntryATransferAndAReversalWithTheBalancesRight() {
        HomeContasActivity contas = AppStart.open(HomeContasActivity.class,
                AppStart.tapDrawerEntry(AppStart.start(), HomeContasActivity.class.getSimpleName()));
        // The screen starts with a single account. The dialog adds a second one, Banco, which a
        // transfer needs.
        Wait.until(() -> contas.contasAdapter.getCount() == 1);
        Shadows.shadowOf(contas).clickMenuItem(R.id.action_criar_conta);
        AlertDialog accountDialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) accountDialog.findViewById(R.id.txt_conta_nome)).setText("Banco");
        accountDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Row 0 is the account that was already there, not the new Banco, and its ledger starts at
        // 0.0.
        contas.contasList.performItemClick(null, 0, 0);
        Intent opened = Shadows.shadowOf(contas).getNextStartedActivity();
        HomeContasLancActivity ledger = AppStart.open(HomeContasLancActivity.class, opened);
        Wait.until(() -> ledger.conta != null && shows(ledger, 0.0));
        entry(ledger, R.id.btn_lanc_lancar_receita, "Venda", "150.00", 150.0);
        entry(ledger, R.id.btn_lanc_lancar_despesa, "Aluguel", "40.00", 110.0);
        // The transfer takes 30 out of this account: 110 − 30 = 80.
        entry(ledger, R.id.btn_lanc_lancar_transferir, "Depósito", "30.00", 80.0);

        ledger.lancamentosList.performItemClick(null, rowOf(ledger, "Aluguel"), 0);
        Wait.until(() -> ledger.lancamentoSheet.getView() != null);
        ledger.lancamentoSheet.getView().findViewById(R.id.btn_lanc_lancar_estornar).performClick();
        // Reversing the 40 expense gives it back: 80 + 40 = 120.
        Wait.until(() -> shows(ledger, 120.0));

        DatabaseHelper db = DatabaseHelper.getInstance(ledger);
        assertEquals(120.0, CommonUtils.getAccountBalance(db, ledger.conta.id, false), 0.001);
        // Account index 1 is taken to be the one that received the 30.
        assertEquals(30.0, CommonUtils.getAccountBalance(db, db.getContas().get(1).id, false), 0.001);
        // The ledger's result is handed back to the accounts screen. The total it then shows, 150,
        // is 120 + 30 across both accounts.
        Shadows.shadowOf(contas).receiveResult(opened, Activity.RESULT_OK, null);
        Wait.until(() -> contas.balanceText.getText().toString().equals(AppUtils.formatCurrency(150.0)));
    }

    /** Opens the first account's ledger from the drawer's accounts screen. */
    private static HomeContasLancActivity openLedger() {
        HomeContasActivity contas = AppStart.open(HomeContasActivity.class,
                AppStart.tapDrawerEntry(AppStart.start(), HomeContasActivity.class.getSimpleName()));
        Wait.until(() -> contas.contasAdapter.getCount() == 1);
        contas.contasList.performItemClick(null, 0, 0);
        HomeContasLancActivity ledger = AppStart.open(HomeContasLancActivity.class, Shadows.shadowOf(contas).getNextStartedActivity());
        Wait.until(() -> ledger.conta != null && shows(ledger, 0.0));
        return ledger;
    }

    @Test
    public void aTransferNeedsASecondAccountAndReconcilingMovesAnEntryIntoTheBankBalance() {
        HomeContasLancActivity ledger = openLedger();
        Shadows.shadowOf(ledger).clickMenuItem(R.id.action_menu_contas);
        Wait.until(() -> ledger.contaSheet.getView() != null);
        // With only the one account, the transfer button shows this toast instead of an entry
        // dialog.
        ledger.contaSheet.getView().findViewById(R.id.btn_lanc_lancar_transferir).performClick();
        assertEquals(ledger.getString(R.string.deve_existir_no_minimo_duas_contas_cadastradas_para_ser_possivel_realizar_a_operacao_processo_cancelado),
                ShadowToast.getTextOfLatestToast());

        entry(ledger, R.id.btn_lanc_lancar_receita, "Venda", "150.00", 150.0);
        // An income entry does not count in the bank balance until it is reconciled. After
        // reconciling, the bank balance is 150 and the difference is 0, since it matches the
        // ledger's balance of 150.
        assertEquals(AppUtils.formatDecimal(0.0), ledger.saldoBancoView.getText().toString());
        ledger.lancamentosList.performItemClick(null, rowOf(ledger, "Venda"), 0);
        Wait.until(() -> ledger.lancamentoSheet.getView() != null);
        ledger.lancamentoSheet.getView().findViewById(R.id.btn_lanc_lancar_conciliar).performClick();
        Wait.until(() -> ledger.saldoBancoView.getText().toString().equals(AppUtils.formatDecimal(150.0)));
        assertEquals(AppUtils.formatDecimal(0.0), ledger.diferencaView.getText().toString());
    }

    /** A search of the entries refreshes the list that shows them with the matching rows. */
    @Test
    public void searchingTheEntriesRefreshesTheList() {
        HomeContasLancActivity ledger = openLedger();
        entry(ledger, R.id.btn_lanc_lancar_receita, "Venda", "150.00", 150.0);
        entry(ledger, R.id.btn_lanc_lancar_despesa, "Aluguel", "40.00", 110.0);
        // A second adapter for the same account, attached to a fresh ListView. Filtering on Venda
        // drops the Aluguel row, and the list's count must follow the adapter's filtered count.
        ContaLancAdapter search = new ContaLancAdapter(ledger, ledger.conta.id);
        ListView list = new ListView(ledger);
        list.setAdapter(search);
        search.getFilter().filter("Venda");
        Wait.until(() -> search.getCount() == 2); // the date header and the matching entry
        assertEquals(2, list.getCount());
    }

    @Test
    public void exportingTheStatementLeavesTheListedEntrysDateAsItWas() {
        HomeContasLancActivity ledger = openLedger();
        entry(ledger, R.id.btn_lanc_lancar_receita, "Venda", "150.00", 150.0);
        // Keeps the very Transaction object the adapter holds and formats its date before the
        // export.
        Transaction venda = ledger.lancamentosAdapter.getItemAt(rowOf(ledger, "Venda")).item;
        String date = venda.dataVencimento.format();
        Shadows.shadowOf(ledger).clickMenuItem(R.id.action_menu_contas);
        Wait.until(() -> ledger.contaSheet.getView() != null);
        ledger.contaSheet.getView().findViewById(R.id.btn_conta_extrato).performClick();
        // The latest dialog is taken to be the export's progress dialog. Once it closes, the same
        // object's date must still format the same, so the export may not change the listed
        // entry's date in place.
        Dialog progress = ShadowDialog.getLatestDialog();
        Wait.until(() -> !progress.isShowing());
        assertEquals(date, venda.dataVencimento.format());
    }

    /** Opens the account menu, picks the kind of entry and fills the entry dialog. */
    private static void entry(HomeContasLancActivity ledger, int kind, String text, String value, double balance) {
        Shadows.shadowOf(ledger).clickMenuItem(R.id.action_menu_contas);
        Wait.until(() -> ledger.contaSheet.getView() != null);
        ledger.contaSheet.getView().findViewById(kind).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Waits until the dialog's label has text before typing, then fills the description and
        // the value and confirms.
        Wait.until(() -> ((TextView) dialog.findViewById(R.id.txt_label_lancamento)).getText().length() > 0);
        ((EditText) dialog.findViewById(R.id.edt_conta_lanc_desc)).setText(text);
        ((EditText) dialog.findViewById(R.id.edt_conta_lanc_valor)).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // balance is what the ledger must show after this entry is saved.
        Wait.until(() -> shows(ledger, balance));
    }

    private static boolean shows(HomeContasLancActivity ledger, double balance) {
        // Compares the formatted text, so a balance only matches when the app formats it exactly
        // this way.
        return ledger.saldoView.getText().toString().equals(AppUtils.formatCurrency(balance));
    }

    private static int rowOf(HomeContasLancActivity ledger, String text) {
        for (int i = 0; i < ledger.lancamentosAdapter.getCount(); i++) {
            SelectedItem row = ledger.lancamentosAdapter.getItemAt(i);
            // Rows with hasValue set are skipped. The first remaining row whose documento equals
            // the text wins, and if none matches the test fails.
            if (!row.hasValue && text.equals(row.item.documento)) return i;
        }
        throw new AssertionError("no row " + text);
    }
}
