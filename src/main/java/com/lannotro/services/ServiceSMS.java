/*
 * Sends a group of stored SMS rows one at a time and records each outcome. A start intent carrying
 * "_idgruposms" loads the group's selected rows through the SMS content provider, sets the static
 * state counter to their number and posts one SmsSendTask per row on a Handler, spaced
 * sendIntervalMs apart. updateStatus records one outcome: it writes the row status, decrements
 * state, stamps the linked titulo when sent, counts failures in a notification and broadcasts the
 * result. A start intent with an action and the "sent_sms" extra cancels the pending sends
 * instead. failureCount and state are static, so they are shared with NotificationSMSReceiver and
 * across service instances.
 */
package com.lannotro.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Patterns;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.sales.db.PendingOrder;
import app.sales.db.RegistryStore;
import app.sales.db.RegistryStore.RegistryKey;
import app.sms.ProviderUris;
import app.sms.SmsSendTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ServiceSMS extends Service{
	/**
	 * Running number of failed sends shown in the failure notification; reset when a group starts
	 * and when that notification is dismissed.
	 */
	public static int failureCount			=	0; 
	/** Messages of the running send still waiting for their status (0 = no send running). */
	public static int state					=	0;
	/**
	 * Gap between consecutive sends: message n is posted n × 1100 ms after the group starts.
	 */
	public int sendIntervalMs 				= 	1100;
    public Handler handler;
    /**
     * Rows of the group being sent, replaced on every group start.
     */
    public SmsEntryMap smsMap;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// Any intent with an action ends in stopSelf, whether or not it carries the cancel extras.
    	if (intent != null && intent.getAction() != null) {    	
	    	if (intent.hasExtra("sent_sms")) {
				try {
					int notifCode		=	intent.getIntExtra("notification_envio", 0);
					
					// Cancels only when the code is SmsSendTask.NOTIFICATION_ID or 9002, the id
					// showFailureNotification uses; any other code just stops the service.
					if (notifCode == SmsSendTask.NOTIFICATION_ID || notifCode == 9002) {
						((NotificationManager) getSystemService(
								Context.NOTIFICATION_SERVICE)).cancel(notifCode);
						
						// Drops every SmsSendTask still waiting in the handler, so no further
						// messages of the group go out.
						handler.removeCallbacksAndMessages(null);
						ContentValues values	=	new ContentValues();
						// Rows still marked STATUS_SENDING are moved to status -3.
						values.put("status", -3);
						getContentResolver().update(ProviderUris.smsUri, values, "status=?", 
								new String[] { String.valueOf(SmsSendTask.STATUS_SENDING) });
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
	    	}
	    	
	    	stopSelf();
    	}
    	
        if (intent != null && intent.hasExtra("_idgruposms")) {
        	long _idgruposms	=	intent.getLongExtra("_idgruposms", 0);
        	smsMap			=	new SmsEntryMap();
        	
        	// findSmsByGroup returns only rows with selecionado = 1; the map is keyed by row id,
        	// so a repeated id collapses into one entry.
        	for (PendingOrder entry : findSmsByGroup(_idgruposms))
        		smsMap.entries.put(entry.id, entry);
        	
        	failureCount	=	0;
			
			ArrayList<Long> ids	=	smsMap.getIDs();
			int size			=	ids.size();
			// Starts at the number of rows; updateStatus counts it down to 0 as outcomes are
			// recorded.
			state				=	size;
			
			if (size > 0) {
				String msg			=	VMApp.getStringResource(R.string.envio_de_sms);
				int subscriptionId	=	-1;
				
				// Before Android N the subscription id is fixed at 0 and stored, ignoring any
				// saved choice.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
					subscriptionId	=	0;
					RegistryStore.writeInt(RegistryKey.SIM_SUBSCRIPTION_ID, subscriptionId);
				} else {
					try {
						// A missing or unparsable stored value leaves subscriptionId at -1, which
						// triggers the default lookup below.
						String value	=	RegistryStore.readString(RegistryKey.SIM_SUBSCRIPTION_ID, String.valueOf(-1));
						subscriptionId	=	Integer.parseInt(value);
					} catch (Exception e) {}
					
					if (subscriptionId == -1) {
						// The default SMS subscription is saved so later groups reuse it without
						// another lookup.
						subscriptionId	=	SubscriptionManager.getDefaultSmsSubscriptionId();
						RegistryStore.writeInt(RegistryKey.SIM_SUBSCRIPTION_ID, subscriptionId);
					}
				}

				SmsManager smsManager	=	null;
				
				// Per-subscription managers exist only from API 22; the null check below falls
				// back to the default manager if none was obtained.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
					smsManager	=	SmsManager.getSmsManagerForSubscriptionId(subscriptionId);
				else
					smsManager	=	SmsManager.getDefault();
				
				smsManager	=	smsManager == null ? SmsManager.getDefault() : smsManager;
				// Created on the thread running onStartCommand, so the posted sends run one after
				// another on that thread.
				handler	=	new Handler();
				// Counts only posted messages; ++index is evaluated before the delay, so the first
				// gets index 0 and delay 0, the second 1100 ms, the third 2200 ms. Every loaded
				// row has selecionado = 1, read into quantity, so all are posted.
				int index = -1;
				
				// each selected message is sent one interval after the previous one
				for (PendingOrder sms : smsMap.entries.values())
					if (sms.quantity == 1)// selecionado
						handler.postDelayed(new SmsSendTask(this, smsManager, sms, ++index, size, msg),
									sendIntervalMs * index);
			}

        }
        // The default Service return is sticky, so after a kill the service may be restarted with
        // a null intent, which both branches above skip.
        return super.onStartCommand(intent, flags, startId);
    }
    
    public class SmsEntryMap {
        public Map<Long, PendingOrder> entries;

        public SmsEntryMap () {
            entries	=	new HashMap<Long, PendingOrder>();
        }
        
        /**
         * Order follows the HashMap, not the database; only the count is used here.
         */
        public ArrayList<Long> getIDs () {
        	ArrayList<Long> out	=	new ArrayList<Long>();
        	
        	for (PendingOrder entry : entries.values())
        		out.add(entry.id);
        	
        	return out;
        }

    }
    
    /**
     * Reads one sms row by _id into a PendingOrder: _idgruposms goes to orderId, fone to
     * description, mensagen to code, dh_enviado to createdAt, idempresa to updatedAt, idtitulo to
     * syncedAt and selecionado to quantity. Returns null when no row matches.
     */
    public static PendingOrder findSms (long _id) {
		Cursor cursor	=	VMApp.instance.getContentResolver().query(ProviderUris.smsUri, 
				new String[] { 	"_id", "_idgruposms", "nome", "fone", "mensagen", "status", "dh_enviado", 
								"idempresa", "idtitulo", "selecionado", }, "_id=?", new String[] { String.valueOf(_id) }, null);
		PendingOrder sms	=	null;
		
		if (cursor != null && cursor.moveToFirst()) {
			sms					=	new PendingOrder();
			sms.id				=	cursor.getLong(cursor.getColumnIndex("_id"));
			sms.orderId			=	cursor.getLong(cursor.getColumnIndex("_idgruposms"));
			// "idusuario" is not in the projection, so only read it when the column exists
			int userIdIndex		=	cursor.getColumnIndex("idusuario");
			if (userIdIndex >= 0)
				sms.serverId	=	cursor.getLong(userIdIndex);
			sms.name			=	cursor.getString(cursor.getColumnIndex("nome"));
			sms.description		=	cursor.getString(cursor.getColumnIndex("fone"));
			sms.code			=	cursor.getString(cursor.getColumnIndex("mensagen"));
			sms.status			=	cursor.getInt(cursor.getColumnIndex("status"));
			sms.createdAt		=	cursor.getLong(cursor.getColumnIndex("dh_enviado"));
			sms.updatedAt		=	cursor.getLong(cursor.getColumnIndex("idempresa"));
			sms.syncedAt		=	cursor.getLong(cursor.getColumnIndex("idtitulo"));
			sms.quantity		=	cursor.getInt(cursor.getColumnIndex("selecionado"));
			
			cursor.close();
		}
		
		return sms;
    }

	/**
	 * Queries only the _id of the group's selected rows and rereads each through findSms, one
	 * query per row; rows that vanish in between are left out, and an empty list comes back when
	 * nothing matches or the cursor is null.
	 */
	public static List<PendingOrder> findSmsByGroup (long _idgruposms) {
		Cursor cursor	=	VMApp.instance.getContentResolver().query(ProviderUris.smsUri, 
				new String[] { "_id" }, "_idgruposms=? and selecionado=?", 
				new String[] { String.valueOf(_idgruposms), String.valueOf(1) }, null);
		ArrayList<PendingOrder> array	=	new ArrayList<PendingOrder>();
		
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					long _id		=	cursor.getLong(cursor.getColumnIndex("_id"));
					PendingOrder s	=	findSms(_id);

					if (s != null)
						array.add(s);

				} while (cursor.moveToNext());
			}
			
			cursor.close();
		}
		
		return array;
	}

	public static boolean isSimReady () {
		TelephonyManager telmgr	=	(TelephonyManager) VMApp.instance
										.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		
		// False when no telephony service is available or the SIM is in any state other than
		// ready.
		return telmgr != null && telmgr.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	public static boolean isValidPhone (String v) {
		// The whole string must match Android's PHONE pattern, not just a part of it.
		return Patterns.PHONE.matcher(v).matches();
	}
    
    public final void showFailureNotification () {
    	// Incremented before the text is built, so the third failure since the last reset shows 3.
    	failureCount++;
    	NotificationManager notifmgr = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
    	NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "com.lannotro.CHANNEL_DEFAULT");

    	mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.img_menu_sms));
    	mBuilder.setSmallIcon(R.drawable.notif_icon_transp);
        mBuilder.setContentTitle(getString(R.string.app_name));
        mBuilder.setContentText(String.format(Locale.US, 
        													VMApp.getStringResource(R.string.falhas_de_envio_de_sms_d),
        													failureCount));
		mBuilder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		Intent deleteIntent = new Intent(this, NotificationSMSReceiver.class);
		mBuilder.setAutoCancel(true);
		// Dismissing the notification broadcasts to NotificationSMSReceiver, which resets
		// failureCount; FLAG_CANCEL_CURRENT replaces any earlier pending intent.
		mBuilder.setDeleteIntent(PendingIntent.getBroadcast(this, 0, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		// The fixed id makes each failure replace the same notification with the new count.
		notifmgr.notify(9002, mBuilder.build());
    }
    
    public final void updateStatus (long _id, int status) {
    	ContentValues values	=	new ContentValues();
    	values.put("status", status);
    	
    	if (status == SmsSendTask.STATUS_SENT) {
    		// A sent row is deselected and timestamped, so findSmsByGroup does not pick it up in a
    		// later send of the same group.
    		values.put("selecionado", 0);
    		values.put("dh_enviado", new Date().getTime());
    	}
    	
    	getContentResolver().update(ProviderUris.smsUri, values, "_id=?", new String[] { String.valueOf(_id) });
    	PendingOrder sms				=	findSms(_id);
    	// Never goes below 0, even when outcomes arrive after a cancel or a new group start.
    	if (state > 0) state--;
    	long _idtitulo						=	0;
    	
    	// syncedAt holds the row's idtitulo column; only a sent message with a linked titulo
    	// stamps sms_dh_envio there.
    	if (sms != null && (_idtitulo = sms.syncedAt) > 0 && status == SmsSendTask.STATUS_SENT) {
    		ContentValues values2	=	new ContentValues();
    		values2.put("sms_dh_envio", new Date().getTime());
    		getContentResolver().update(ProviderUris.titulosUri, values2, "idtitulo=?", 
                    					new String[] { String.valueOf(_idtitulo) });
    	}
    	
    	Intent intent	=	new Intent("INTENT_VM_DELIVERED");
		intent.putExtra("status", status);
		intent.putExtra("_id", _id);
		// Every status other than STATUS_SENT counts as a failure.
		if (status != SmsSendTask.STATUS_SENT)
			showFailureNotification();
		// 0 when the row could not be reread.
		intent.putExtra("idtitulo", sms != null ? sms.syncedAt : 0L);
		
		LocalBroadcastManager.getInstance(this)
								.sendBroadcast(intent);
    }

    /**
     * Receives the dismissal of the SMS failure notification (id 9002): the failure count starts
     * again from zero, so the next notification counts only the new failures.
     * Declared in the manifest as com.lannotro.services.ServiceSMS$NotificationSMSReceiver.
     */
    public static class NotificationSMSReceiver extends android.content.BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Static, so this clears the count the service reads on its next failure.
            failureCount = 0;
        }
    }
}
