/*
 * Covers the financial category screens. One test creates an expense category through the
 * categories screen's dialog. The others work with the per-category entry screens, opened by an
 * intent that categoryScreen builds from the first account and a category looked up with getByKey.
 * expense writes an Aluguel entry straight through DatabaseHelper, so a category screen has a row
 * to show, move between months or recategorize.
 */
package com.lannotro.vendas.finance;

import com.lannotro.vendas.testing.Wait;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.lannotro.vendas.drawer.HomeCatFinanActivity;
import com.lannotro.vendas.drawer.HomeContasActivity;
import com.lannotro.vendas.drawer.HomeLancCategoriasActivity;
import com.lannotro.vendas.drawer.HomeLancSubCategoriasActivity;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.sales.db.BudgetCategory;
import app.sales.db.DatabaseHelper;
import app.sales.db.Transaction;

import java.util.Calendar;

/** The accounts screen's financial categories: a new expense category with its budget share; the screens of one category's entries. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    @Test
    public void aNewExpenseCategoryKeepsItsBudgetShareCappedAtAHundred() {
        HomeContasActivity contas = AppStart.open(HomeContasActivity.class,
                AppStart.tapDrawerEntry(AppStart.start(), HomeContasActivity.class.getSimpleName()));
        Shadows.shadowOf(contas).clickMenuItem(R.id.action_cat_financeiras);
        HomeCatFinanActivity cats = AppStart.open(HomeCatFinanActivity.class, Shadows.shadowOf(contas).getNextStartedActivity());
        Wait.until(() -> cats.viewPager != null);
        // Page 1 of the pager is taken to be the expenses page, which matches the isIncome check
        // below.
        cats.viewPager.setCurrentItem(1);
        int before = cats.despesas.size();

        Shadows.shadowOf(cats).clickMenuItem(R.id.img_menu_add);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.txt_conta_nome)).setText("Academia");
        ((EditText) dialog.findViewById(R.id.txt_perc_meta)).setText("150");
        dialog.findViewById(R.id.confirmSubmitButton).performClick();

        // Waits until page 1's list shows exactly one row more than the expense count taken before
        // the add.
        ListView expenses = cats.pagerAdapter.pages.get(1).findViewById(R.id.dragListView);
        Wait.until(() -> expenses.getAdapter().getCount() == before + 1);
        BudgetCategory saved = null;
        for (BudgetCategory c : DatabaseHelper.getInstance(cats).listFinancialCategories())
            if (c.label.equals("Academia")) saved = c;
        assertEquals(100.0, saved.limit, 0.001);
        assertEquals(false, saved.isIncome());
    }

    @Test
    public void theCategorysEntriesScreenOffersItsExportAndSearchInTheToolbar() {
        MainActivity main = AppStart.start();
        DatabaseHelper db = DatabaseHelper.getInstance(main);
        HomeLancCategoriasActivity screen = AppStart.open(HomeLancCategoriasActivity.class,
                categoryScreen(main, HomeLancCategoriasActivity.class, db.getByKey("MO").recordId));
        // Runs the main looper's queued work before the toolbar menu is read.
        ShadowLooper.idleMainLooper();
        Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
        assertNotNull(menu.findItem(R.id.action_menu_contas));
        assertNotNull(menu.findItem(R.id.search));
    }

    @Test
    public void steppingTheMonthReloadsTheCategorysEntries() {
        HomeLancSubCategoriasActivity screen = moradiaWithAnExpense();
        // The expense is dated today and the screen opens on the current month, so it shows one
        // row.
        Wait.until(() -> screen.adapter.getCount() == 1);
        // Stepping forward a month leaves that entry outside the period, so the list becomes
        // empty.
        screen.rightArrow.performClick();
        Wait.until(() -> screen.adapter.getCount() == 0);
    }

    @Test
    public void recategorizingLeavesAnEntryOutOfTheDefaultCategory() {
        HomeLancSubCategoriasActivity screen = moradiaWithAnExpense();
        Wait.until(() -> screen.adapter.getCount() == 1);
        long aluguel = screen.adapter.getItem(0).localId;
        DatabaseHelper db = DatabaseHelper.getInstance(screen);
        // Adds a second expense, this one in the catch-all expense category. The false passed to
        // selectOther matches what DashboardTest passes for a non-credit entry.
        expense(db, BudgetCategory.selectOther(db, false).recordId);

        Shadows.shadowOf(screen).clickMenuItem(R.id.action_menu_recategorizar);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // sequence holds the category id, as expense sets it. So after the recategorize dialog is
        // confirmed, the Aluguel entry must still belong to this screen's category and not to the
        // catch-all one.
        assertEquals(screen.categoryId, db.findFinancialEntry(aluguel).sequence);
    }

    /** The screen of the "Moradia" expense category, opened after an expense there today. */
    private static HomeLancSubCategoriasActivity moradiaWithAnExpense() {
        MainActivity main = AppStart.start();
        DatabaseHelper db = DatabaseHelper.getInstance(main);
        expense(db, db.getByKey("MO").recordId);
        return AppStart.open(HomeLancSubCategoriasActivity.class,
                categoryScreen(main, HomeLancSubCategoriasActivity.class, db.getByKey("MO").recordId));
    }

    /** An "Aluguel" expense of today in the first account, under the given category. */
    static void expense(DatabaseHelper db, long category) {
        Transaction t = new Transaction();
        t.contaId = db.getContas().get(0).id;
        t.tipo = "D";
        t.codigoTipo = "AV";
        t.documento = "Aluguel";
        t.valor = 40;
        // The category id is carried in sequence, the field the recategorize check reads back.
        t.sequence = category;
        db.saveLancamento(t);
    }

    /** The extras the finance tab's category chart sends: the accounts, the category and this month. */
    private static Intent categoryScreen(MainActivity main, Class<?> screen, long category) {
        Intent intent = new Intent(main, screen);
        // COMMA_TEXT carries a single account id as text. navmode MONTH and timeinmillis set to
        // now make the screen show the current month, which holds today's expense.
        intent.putExtra("COMMA_TEXT", String.valueOf(DatabaseHelper.getInstance(main).getContas().get(0).id));
        intent.putExtra("idcatfinan", category);
        intent.putExtra("navmode", Calendar.MONTH);
        intent.putExtra("timeinmillis", System.currentTimeMillis());
        return intent;
    }
}
