/*
 * Helpers used by the finance tests to seed data through DatabaseHelper and to drive screens by
 * clicks. Most UI steps end in settle(), so background loaders have finished and the main looper
 * is drained before the next step. tap() returns whatever dialog was shown last, so callers chain
 * taps and dialogs without holding references to the screens.
 */
package com.lannotro.vendas.titles;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.FinanTitulosEfetuadosPendentesActivity;
import com.lannotro.vendas.drawer.FinanTitulosPrevistoActivity2;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;

import org.robolectric.shadows.ShadowDialog;

import app.sales.db.BillTitle;
import app.sales.db.BudgetCategory;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.sales.db.PaymentSettlement;
import app.util.AppDate;

/** Test steps on the finance screens, taken as a person takes them. */
final class Screens {

    private Screens() {
    }

    /**
     * Runs the main looper's pending tasks once, without waiting for background threads.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The receivable titles with the given status ("AB" open), on the month of the title's due date. */
    static FinanTitulosEfetuadosPendentesActivity receivables(String status, BillTitle t) {
        Intent intent = new Intent(VMApp.instance, FinanTitulosEfetuadosPendentesActivity.class)
                .putExtra("grupo", "").putExtra("tipo", "R").putExtra("status", status)
                .putExtra("navmode", 2).putExtra("timeinmillis", t.dueDate.date.getTime());
        FinanTitulosEfetuadosPendentesActivity screen = AppStart.open(FinanTitulosEfetuadosPendentesActivity.class, intent);
        settle();
        return screen;
    }

    /** Lets the screen's loader threads finish, then runs what they posted. */
    static void settle() {
        // A fixed 20 rounds of idle plus 50 ms sleep, about one second, with no condition to
        // check: slow loaders can still be running when it returns.
        for (int i = 0; i < 20; i++) {
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /** Taps the bottom tab "Financeiro" and returns the fragment it shows. */
    static Fragment financeTab(MainActivity main) {
        TabHost tabs = main.findViewById(R.id.bottomBar);
        // Index 2 of the bottom TabHost is the Financeiro tab.
        tabs.setCurrentTab(2);
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /**
     * Numpad button ids indexed by digit value, so DIGITS[3] is btnThree.
     */
    private static final int[] DIGITS = {R.id.btnZero, R.id.btnOne, R.id.btnTwo, R.id.btnThree, R.id.btnFour,
            R.id.btnFive, R.id.btnSix, R.id.btnSeven, R.id.btnEight, R.id.btnNine};

    /** Taps a field that opens the numpad, keys in {@code number} and confirms. */
    static void numpad(View field, String number) {
        Dialog pad = tap(field);
        for (char c : number.toCharArray()) {
            // c - '0' turns a digit character into its index, for example '7' into 7; any
            // character other than a digit or '.' falls outside the array.
            pad.findViewById(c == '.' ? R.id.btnDecimal : DIGITS[c - '0']).performClick();
        }
        // Submitting closes the pad and writes the number into the field.
        pad.findViewById(R.id.ratingSubmitButton).performClick();
        settle();
    }

    /** Opens the client search from {@code button} and picks the first client listed. */
    static void pickFirstClient(View button) {
        Dialog search = tap(button);
        ListView list = search.findViewById(R.id.lvBuscaEmpres);
        tapRow(list, 0);
    }

    /** A client registered through the program's database helper. */
    static Company2 client(String name) {
        // The same name is used for name and tradeName; companyId is expected to be set on c by
        // save.
        Company2 c = new Company2();
        c.name = name;
        c.tradeName = name;
        DatabaseHelper.getInstance(VMApp.instance).save(c);
        return c;
    }

    /** A receivable of {@code value} due {@code daysAgo} days ago, saved through the program's helper. */
    static BillTitle receivable(Company2 client, double value, int daysAgo) {
        // A chargeId of 0 means no payment method is given.
        return receivable(client, value, daysAgo, 0);
    }

    /** The same, charged through the payment method {@code chargeId}. */
    static BillTitle receivable(Company2 client, double value, int daysAgo, long chargeId) {
        BillTitle t = new BillTitle();
        t.companyId = client.companyId;
        t.chargeId = chargeId;
        // Every title gets the number "NF 501", which CollectionEmailTest looks for in mails and
        // letters.
        t.number = "NF 501";
        t.type = "R";
        t.totalValue = value;
        // The balance starts equal to the full value, so the title is fully open.
        t.balance = value;
        t.installmentNo = 1;
        t.installmentTotal = 1;
        t.syncOrder = BudgetCategory.defaultOther(true).recordId;
        // daysAgo is multiplied by a long day in ms: 3 gives the start of today minus 259,200,000
        // ms, and a negative value moves the due date into the future.
        t.dueDate.setMillis(AppDate.startOfToday().getTime() - daysAgo * 86400000L);
        DatabaseHelper.getInstance(VMApp.instance).saveTitulo(t);
        return t;
    }

    /** A payment of {@code amount} today on {@code t}, kept through the program's helper. */
    static PaymentSettlement payment(BillTitle t, double amount) {
        DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance);
        PaymentSettlement p = new PaymentSettlement();
        p.customerId = t.titleRowId;
        p.companyId = t.companyId;
        p.accountId = t.accountId;
        p.settlementDate = new AppDate();
        p.settledAmount = amount;
        // remainingBalance takes the balance before this payment: for a balance of 200 and an
        // amount of 120 it stores 200, and the title is left with 80.
        p.remainingBalance = t.balance;
        p.paymentMethod = "Dinheiro";
        t.balance -= amount;
        // Status is recomputed from the new balance, and t is changed in place, so the caller's
        // title shows the result.
        t.status = BillTitle.statusFor(t.balance);
        // saveBaixa gets the updated title and the payment together, on the writable database.
        db.saveBaixa(t, p, db.getWritableDatabase());
        return p;
    }

    /** The month forecast of the finance panel ("Parcelas"), opened on the month of {@code t}. */
    static FinanTitulosPrevistoActivity2 forecast(BillTitle t) {
        Intent intent = new Intent(VMApp.instance, FinanTitulosPrevistoActivity2.class);
        intent.putExtra("grupo", "");
        intent.putExtra("timeinmillis", t.dueDate.date.getTime());
        intent.putExtra("navmode", 2);
        FinanTitulosPrevistoActivity2 screen = AppStart.open(FinanTitulosPrevistoActivity2.class, intent);
        settle();
        return screen;
    }

    /** Taps row {@code row} of {@code list}, as a finger does. */
    static void tapRow(ListView list, int row) {
        // The row view is built fresh from the adapter and passed with the row's position and id,
        // as a real click does.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
        settle();
    }

    /**
     * Returns the latest dialog, which can be one opened earlier if this click opened none.
     */
    static Dialog tap(View v) {
        v.performClick();
        settle();
        return ShadowDialog.getLatestDialog();
    }
}
