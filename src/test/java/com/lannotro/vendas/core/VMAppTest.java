/*
 * Checks what VMApp sets up when Robolectric creates the application. A connectivity receiver and
 * a user-present receiver must be registered, and the push token must be written to RegistryStore.
 * An order send tried with no network must be retried by starting SynchronizationService once a
 * connectivity broadcast reports a connection.
 */
package com.lannotro.vendas.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.download.NetworkChangeReceiver;
import com.lannotro.vendas.download.SynchronizationService;
import com.lannotro.vendas.reminder.UserPresentReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;

import app.listener.SyncManager;

import app.sales.db.RegistryStore;

/** VMApp's start: the receivers it registers and the push token it stores. */
@RunWith(RobolectricTestRunner.class)
public class VMAppTest {

    @Test
    public void startRegistersTheReceiversAndStoresThePushToken() {
        VMApp app = (VMApp) RuntimeEnvironment.getApplication();
        boolean network = false, userPresent = false;
        // Each flag needs the right receiver class registered together with its action, so a
        // receiver under another filter does not count.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            network |= w.broadcastReceiver instanceof NetworkChangeReceiver
                    && w.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION);
            userPresent |= w.broadcastReceiver instanceof UserPresentReceiver
                    && w.intentFilter.hasAction(Intent.ACTION_USER_PRESENT);
        }
        assertTrue("NetworkChangeReceiver", network);
        assertTrue("UserPresentReceiver", userPresent);

        // Idling the main looper runs work queued during startup before the stored token is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                RegistryStore.readString(RegistryStore.RegistryKey.GCM_TOKEN, ""));
    }

    @Test
    public void anOrderSendTriedOfflineStartsAgainWhenTheNetworkComesBack() {
        VMApp app = (VMApp) RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        SyncManager.INSTANCE.sendOrders(new ArrayList<>());
        // With no active network, sending an empty list must leave SyncManager's status at 5, the
        // state the reconnect below is expected to act on.
        assertEquals(5, SyncManager.INSTANCE.status);

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The broadcast reaches the registered NetworkChangeReceiver only when the main looper is
        // idled on the next line.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // A null started intent compares as null, so a missing start fails the assertion instead
        // of throwing.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SynchronizationService.class.getName(),
                started == null ? null : started.getComponent().getClassName());
    }
}
