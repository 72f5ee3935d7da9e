/*
 * Exercises the finance tab of the main screen, selected as tab 2 of the bottom bar, and its
 * panels: the income and expense card, the account list, goals, the month header, the sales chart,
 * the reminder cards and a category broadcast. Data is written straight through DatabaseHelper
 * (accounts, entries, clients and receivables) before the tab or panel reads it. Each check then
 * waits with Wait.until on a panel's adapter or shown text. The helpers at the bottom find panel
 * views by id and read the text they display.
 */
package com.lannotro.vendas.finance;

import com.lannotro.vendas.testing.Wait;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.drawer.HomeSonhosLancActivity;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.finan.FinanView11Lembretes;
import com.lannotro.vendas.finan.FinanView115LembretesSlide;
import com.lannotro.vendas.finan.FinanView12VendasResumoGrafico;
import com.lannotro.vendas.finan.FinanView16Sonhos;
import com.lannotro.vendas.finan.FinanView65Header;
import com.github.mikephil.charting.highlight.Highlight;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import app.core.period.BroadcastSender;
import app.sales.db.BillTitle;
import app.sales.db.BudgetCategory;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.sales.db.Transaction;
import app.util.AppUtils;
import app.util.AppUtils2;

import java.util.stream.IntStream;

/** The finance tab's dashboard shows the month's income and expenses and each account's balance. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Saves an entry under the catch-all category that matches its direction, chosen through
     * isCredit. It returns the entry so a test can change it and save it again, or reverse it.
     */
    private static Transaction entry(DatabaseHelper db, long contaId, String tipo, String text, double value) {
        Transaction t = new Transaction();
        t.contaId = contaId;
        t.tipo = tipo;
        t.codigoTipo = "AV";
        t.documento = text;
        t.valor = value;
        t.sequence = BudgetCategory.selectOther(db, t.isCredit()).recordId;
        db.saveLancamento(t);
        return t;
    }

    @Test
    public void financeTabShowsTheMonthsIncomeExpensesAndAccountBalances() {
        MainActivity main = AppStart.start();
        DatabaseHelper db = DatabaseHelper.getInstance(main);
        long caixa = db.getContas().get(0).id;
        Conta banco = new Conta();
        banco.nome = "Banco";
        db.saveConta(banco);
        entry(db, caixa, "R", "Venda", 150);
        Transaction rent = entry(db, caixa, "D", "Aluguel", 40);
        // a transfer as the ledger writes it: out of Caixa, into Banco
        Transaction out = entry(db, caixa, "D", "Depósito", 30);
        // The same object is saved a second time with indicador S. The balances asserted below
        // count it only once, so this second save must update the entry rather than add another.
        out.indicador = "S";
        db.saveLancamento(out);
        entry(db, banco.id, "R", "Depósito", 30);
        db.createReversal(rent);

        ((TabHost) main.findViewById(R.id.bottomBar)).setCurrentTab(2);
        // Income of 220 is 150 plus the 30 that went into Banco plus the 40 given back by the
        // reversal. Expenses of −70 are the 40 rent and the 30 transfer out.
        Wait.until(() -> accounts(main).getCount() == 2
                && shown(main, R.id.txt_vlr_receitas).equals(AppUtils.formatCurrency(220.0)));
        assertEquals(AppUtils.formatCurrency(-70.0), shown(main, R.id.txt_vlr_despesas));
        // Caixa: 150 − 40 − 30 + 40 = 120. Banco holds only the 30 it received.
        assertEquals(AppUtils.formatCurrency(120.0), balanceShown(accounts(main), 0));
        assertEquals(AppUtils.formatCurrency(30.0), balanceShown(accounts(main), 1));
    }

    @Test
    public void goalsPanelListsTheGoalsAlone() {
        MainActivity main = AppStart.start();
        Conta banco = new Conta();
        banco.nome = "Banco";
        DatabaseHelper.getInstance(main).saveConta(banco);
        // A second account exists when the goal is added, and the goals panel must still list the
        // goal alone.
        FinanView16Sonhos goals = addGoal(main);
        Wait.until(() -> IntStream.range(0, goals.adapter.getCount()).anyMatch(i -> "Viagem".equals(goals.adapter.getItem(i).nome)));
        assertEquals(1, goals.adapter.getCount());
    }

    @Test
    public void aGoalsEntrySheetThatTheSystemRebuildsClosesInsteadOfCrashing() {
        MainActivity main = AppStart.start();
        FinanView16Sonhos goals = addGoal(main);
        Wait.until(() -> goals.adapter.getCount() == 1);
        goals.listView.performItemClick(null, 0, 0);
        // Tapping the goal opens its entry screen from the main screen.
        HomeSonhosLancActivity screen = AppStart.open(HomeSonhosLancActivity.class, Shadows.shadowOf(main).getNextStartedActivity());
        // when the device turns, the system rebuilds an open sheet through its empty constructor, without its listener
        new HomeSonhosLancActivity.EntrySheet().show(screen.getSupportFragmentManager(), null);
        // The sheet, rebuilt without its listener, must remove itself, leaving the fragment
        // manager with no fragments.
        Wait.until(() -> screen.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void headerPreviousArrowGoesBackAMonth() {
        MainActivity main = AppStart.start();
        ((TabHost) main.findViewById(R.id.bottomBar)).setCurrentTab(2);
        FinanView65Header header = main.findViewById(R.id.finanView65Header);
        // Compares the start of the shown period before and after the previous arrow. Only a move
        // to an earlier date is checked.
        long shown = header.getSettings().getStartDate().date.getTime();
        header.prevMonthButton.performClick();
        assertTrue(header.getSettings().getStartDate().date.getTime() < shown);
    }

    @Test
    public void tappingAPointOfTheMetricLineKeepsTheSalesChart() {
        MainActivity main = AppStart.start();
        ((TabHost) main.findViewById(R.id.bottomBar)).setCurrentTab(2);
        FinanView12VendasResumoGrafico sales = main.findViewById(R.id.finanView12VendasResumoGrafico);
        sales.menuButton.performClick();
        // Picks the popup's item with id 52, after which the chart holds two data sets.
        // Highlighting x 0 of data set 1 must leave the chart visible.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(52, 0);
        assertEquals(2, sales.combinedChart.getData().getDataSetCount());
        sales.combinedChart.highlightValue(new Highlight(0, 1));
        assertEquals(android.view.View.VISIBLE, sales.combinedChart.getVisibility());
    }

    @Test
    public void theRemindersWeekCardLeavesOutATitleDueLastSaturday() {
        MainActivity main = AppStart.start();
        // One day after this week's Sunday is taken as minus one, which is the Saturday before
        // this week.
        saveReceivable(main, 150, -1);

        FinanView16Sonhos goals = main.findViewById(R.id.finanView16Sonhos);
        // The reminders panel is built by hand. It shares the goals panel's appSettings and is
        // added to the same parent so it is attached to the screen.
        FinanView11Lembretes reminders = new FinanView11Lembretes(main, null);
        reminders.appSettings = goals.appSettings;
        ((ViewGroup) goals.getParent()).addView(reminders);
        Wait.until(() -> reminders.pagerAdapter.entries.size() == 2 && receivableShown(reminders, 1).length() > 0);
        // Card 1 is the week card, and the 150 due last Saturday must leave it at zero to receive.
        assertEquals(String.format(main.getString(R.string.s_a_receber), AppUtils.formatCurrency(0)), receivableShown(reminders, 1));
    }

    @Test
    public void theRemindersWeekSlideLeavesOutATitleDueLastSaturday() {
        MainActivity main = AppStart.start();
        saveReceivable(main, 150, -1);
        // The 150 falls last Saturday and the 40 falls this Sunday, so the week slide at index 4
        // must show 40 only.
        saveReceivable(main, 40, 0);

        FinanView115LembretesSlide slides = main.findViewById(R.id.finanView115LembretesSlide);
        slides.refresh();
        TextView week = slides.registry.slides.get(4).view.findViewById(R.id.txt_tit_receber);
        Wait.until(() -> week.getText().length() > 0);
        assertEquals(String.format(main.getString(R.string.s_a_receber), AppUtils.formatCurrency(40)), week.getText().toString());
    }

    /** A receivable of this value for a new client, due this many days after this week's Sunday. */
    private static void saveReceivable(MainActivity main, double value, int daysAfterSunday) {
        Company2 client = new Company2();
        client.name = "Mercado Boa Vista";
        DatabaseHelper.getInstance(main).saveCompany(client);
        BillTitle title = new BillTitle();
        title.companyId = client.companyId;
        title.type = "R";
        title.totalValue = value;
        title.balance = value;
        // Building the number from the value keeps two receivables saved in the same test apart.
        title.number = "100-" + value;
        title.dueDate = AppUtils2.startOfWeek();
        // addDays works on the date returned by startOfWeek, and a negative count moves it back
        // before Sunday.
        title.dueDate.addDays(daysAfterSunday);
        DatabaseHelper.getInstance(main).saveTitulo(title);
    }

    @Test
    public void aCategoryChangeAfterTheStartTabIsLeftReachesNoChartOfIt() {
        MainActivity main = AppStart.start();
        ((TabHost) main.findViewById(R.id.bottomBar)).setCurrentTab(1);
        // Runs the queued work of switching to tab 1 before the broadcast is sent.
        ShadowLooper.idleMainLooper();

        BroadcastSender sender = BroadcastSender.getInstance(main);
        sender.send(new Intent("com.lannotro.vendas.CHANGE_CAD_CATEGORIAS"), true);
        // After the start tab is left, a category change sent with the flag true must stay pending
        // rather than be delivered.
        assertTrue(sender.isPending("com.lannotro.vendas.CHANGE_CAD_CATEGORIAS"));
    }

    /** The finance tab's goals panel, with the goal "Viagem" of 5000 typed and saved through its add dialog. */
    private static FinanView16Sonhos addGoal(MainActivity main) {
        ((TabHost) main.findViewById(R.id.bottomBar)).setCurrentTab(2);
        FinanView16Sonhos goals = main.findViewById(R.id.finanView16Sonhos);
        // The add button opens the goal dialog, and the latest dialog is taken to be that one.
        goals.addButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txt_conta_nome)).setText("Viagem");
        ((EditText) dialog.findViewById(R.id.txt_vlr_orcamento)).setText("5000");
        dialog.findViewById(R.id.confirmSubmitButton).performClick();
        return goals;
    }

    private static ListView accounts(MainActivity main) {
        return main.findViewById(R.id.finanView5Contas).findViewById(R.id.lvContas);
    }

    private static String shown(MainActivity main, int id) {
        return ((TextView) main.findViewById(R.id.finanView1ReceitaDesdespesaCartao).findViewById(id)).getText().toString();
    }

    private static String receivableShown(FinanView11Lembretes reminders, int card) {
        return ((TextView) reminders.pagerAdapter.entries.get(card).view.findViewById(R.id.txt_tit_receber)).getText().toString();
    }

    private static String balanceShown(ListView accounts, int row) {
        // Builds the row view directly through the adapter, passing no recycled view. The check
        // therefore does not depend on the ListView having laid out its rows.
        TextView saldo = accounts.getAdapter().getView(row, null, accounts).findViewById(R.id.txt_saldo);
        return saldo.getText().toString();
    }
}
