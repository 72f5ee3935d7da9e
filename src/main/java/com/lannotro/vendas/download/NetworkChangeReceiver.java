/*
 * Restarts pending synchronisation when the network comes back. Each broadcast compares the
 * current connection state with the state seen last time. Only a change from disconnected to
 * connected goes further, and even then the service starts only when SyncManager reports no run in
 * progress.
 */
package com.lannotro.vendas.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.listener.NetworkUtils;
import app.listener.SyncManager;

/**
 * Registered by VMApp for ConnectivityManager.CONNECTIVITY_ACTION. When the device goes from no
 * network to a connected network it starts SynchronizationService, which sends the orders still
 * waiting in SyncManager's queue.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Connection state seen by the previous broadcast. It starts false, so the first broadcast
     * (the sticky one delivered at registration) also sends what was left pending.
     */
    public boolean wasConnected = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connected = NetworkUtils.isConnected();
        // Only a change from disconnected to connected counts. Connected then connected again does
        // nothing. A disconnect stores false, so the next connection triggers a run.
        boolean cameBack = connected && !wasConnected;
        wasConnected = connected;
        // The state is saved before this check, so every broadcast updates it, including the ones
        // that start nothing.
        if (!cameBack) return;

        // A send already running picks up the queue by itself.
        synchronized (SyncManager.INSTANCE.lock) {
            // running is read while holding SyncManager's lock.
            if (SyncManager.INSTANCE.running) return;
        }
        try {
            context.startService(new Intent(context, SynchronizationService.class));
        } catch (Exception e) {
            // Background start limits (API 26+) refuse the start while the app is not in front;
            // the next change of network tries again.
            e.printStackTrace();
        }
    }
}
