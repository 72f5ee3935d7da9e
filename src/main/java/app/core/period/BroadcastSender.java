/*
 * Wraps one LocalBroadcastManager for in-process broadcasts and keeps a set of pending action
 * names. send adds the intent's action before delivering it, and a receiver that handled it calls
 * log to remove it. isPending therefore tells whether a sent action is still unhandled.
 * getInstance creates the single instance on first use.
 */
package app.core.period;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The app's in-process broadcasts (over LocalBroadcastManager). Besides registering and sending,
 * it keeps the actions that were announced and not yet handled by a receiver: a sender announces
 * an action (addAction) and sends it; the receiver that handles it logs it off (log).
 */
public class BroadcastSender {
	private static BroadcastSender instance;

	public final LocalBroadcastManager manager;
	/**
	 * Synchronized, so each add, remove and contains call is atomic; insertion order is kept.
	 */
	private final Set<String> pendingActions = Collections.synchronizedSet(new LinkedHashSet<String>());

	private BroadcastSender(Context context) {
		// The application context is used so the singleton keeps no Activity alive.
		manager = LocalBroadcastManager.getInstance(context.getApplicationContext());
	}

	public static synchronized BroadcastSender getInstance(Context context) {
		if (instance == null) {
			instance = new BroadcastSender(context);
		}
		return instance;
	}

	public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		manager.registerReceiver(receiver, filter);
	}

	public void unregisterReceiver(BroadcastReceiver receiver) {
		manager.unregisterReceiver(receiver);
	}

	/** Announces that the action is about to be sent and is pending until a receiver logs it. */
	public void addAction(String action) {
		pendingActions.add(action);
	}

	/** Drops the action from the pending ones without it being handled. */
	public void clear(String action) {
		pendingActions.remove(action);
	}

	/** Called by a receiver that handled the action. */
	public void log(String action) {
		pendingActions.remove(action);
	}

	public boolean isPending(String action) {
		return pendingActions.contains(action);
	}

	/** Sends the intent; with sync the receivers run before this returns. */
	public boolean send(Intent intent, boolean sync) {
		if (intent.getAction() != null) {
			// Recorded before sending, so a receiver run synchronously can already log it; an
			// intent without an action is delivered but not tracked.
			pendingActions.add(intent.getAction());
		}
		if (sync) {
			manager.sendBroadcastSync(intent);
			// sendBroadcastSync returns nothing, so true is reported whether or not a receiver
			// matched. The asynchronous branch returns whether any receiver matched.
			return true;
		}
		return manager.sendBroadcast(intent);
	}

	public boolean send(Intent intent) {
		return send(intent, false);
	}

	public boolean send(String action) {
		return send(new Intent(action), false);
	}
}
