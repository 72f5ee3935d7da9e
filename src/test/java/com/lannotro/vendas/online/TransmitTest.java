/*
 * Robolectric test of the online transmit screen. It saves two sales and links a seller, then
 * ticks each sale's row on HomeLstTransmitirOnlineV2 and confirms the sync menu's dialog. Finally
 * it reads the job repository for that seller and expects the CAD_PEDIDO jobs to carry exactly the
 * two order ids in their tries field. The tick helper finds rows by customer name, and
 * linkedSeller sets up the account and seller state that the screen and the job lookup rely on.
 */
package com.lannotro.vendas.online;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lannotro.vendas.drawer.HomeLstTransmitirOnlineV2;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.orders.OrdersTabActionsTest;
import com.lannotro.vendas.testing.AppStart;
import com.lannotro.vendas.testing.StandInServerRule;
import com.lannotro.vendas.testing.Wait;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import app.jobs.JobRepository;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.Seller;
import app.sales.db.SyncJob;
import app.util.AppUtils;
import app.util.FinanceQueries;

/** "Transmitir" of the online version: the chosen orders go into the job queue for the current seller. */
@RunWith(RobolectricTestRunner.class)
public class TransmitTest {

    @Rule
    public final StandInServerRule server = new StandInServerRule();

    /** Ticks the order row of {@code customer} and returns its order id. */
    private static long tick(HomeLstTransmitirOnlineV2 screen, String customer) {
        // Each row is built fresh from the adapter with no view to recycle, so rows that are off
        // screen are found too; the match is by exact customer name.
        for (int i = 0; i < screen.adapter.getCount(); i++) {
            View row = screen.adapter.getView(i, null, screen.listView);
            if (((TextView) row.findViewById(R.id.pedido_razao)).getText().toString().equals(customer)) {
                CheckBox box = row.findViewById(R.id.chk_transmitir);
                box.performClick();
                // The row's checkbox tag holds its order id as a boxed Long, which is cast back to
                // a primitive long; the click just before ticks that row.
                return (long) box.getTag();
            }
        }
        // A missing customer fails the test instead of returning a default id.
        throw new AssertionError("no row for " + customer);
    }

    @Test
    public void transmitQueuesTheTwoChosenOrdersForTheCurrentSeller() throws Exception {
        MainActivity main = AppStart.start();
        long ana = OrdersTabActionsTest.twoSales(main);
        Seller seller = linkedSeller(new JSONObject());

        HomeLstTransmitirOnlineV2 screen = AppStart.open(HomeLstTransmitirOnlineV2.class,
                AppStart.tapDrawerEntry(main, "HomeLstTransmitirOnlineV2"));
        // The list fills after the screen opens, so the test waits for at least the two sales; the
        // list may hold more rows than that.
        Wait.until(() -> screen.adapter.getCount() >= 2);
        assertEquals(ana, tick(screen, "Ana Mercearia"));
        long bruno = tick(screen, "Bruno Bazar");
        shadowOf(screen).clickMenuItem(R.id.action_iniciar_sincronizar);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets work posted by the confirmed dialog run before the job queue
        // is read.
        ShadowLooper.idleMainLooper();

        Set<Long> queued = new HashSet<>();
        for (long id : JobRepository.queryIdsWhere("q_time", "idvendedor", seller.id)) {
            SyncJob job = JobRepository.findJob(id);
            // Only CAD_PEDIDO jobs count, and their tries values are collected, so the set must
            // hold both order ids and nothing else.
            if (job.jobType.equals("CAD_PEDIDO")) queued.add(job.tries);
        }
        assertEquals(new HashSet<>(Arrays.asList(ana, bruno)), queued);
    }

    /** The account and its seller as a linking with the site leaves them (CatalogSync, SellerSync). */
    static Seller linkedSeller(JSONObject licence) throws Exception {
        DatabaseHelper db = DatabaseHelper.getInstanceFromApp();
        Customer user = Customer.getInstance();
        // The user gets agent group 7 and agent 9 and is saved before the seller is built.
        user.agentGroupId = 7;
        user.agentId = 9;
        db.updateUsuario(user);
        // The caller's licence JSON is filled with seller id 41, a name, a uid and two dates, then
        // parsed into a Seller; org.json's put returns the same object, so the caller's JSONObject
        // is changed too.
        Seller seller = FinanceQueries.parseLicense(licence.put("id", 41).put("nome", "Carla Souza")
                .put("uid", "u41").put("dh_cadastro", "2026-01-05").put("dt_valido_ate", "2027-01-05"));
        // The seller is tied to the saved user's profile reference before it is stored.
        seller.profileId = user.profileRef;
        db.saveVendedor(seller);
        // Setting the seller id makes seller 41 current, and that is the id the test later queries
        // queued jobs by.
        AppUtils.setSellerId(seller.id);
        return seller;
    }
}
