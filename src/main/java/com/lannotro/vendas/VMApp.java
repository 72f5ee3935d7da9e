/*
 * Application class that keeps a static handle to itself. Helpers anywhere can then read string
 * resources, store URLs and the version code without a Context, but only after onCreate has set
 * instance. onCreate sets the app locale through Lingver and creates the notification channels on
 * Android O and later. It then registers network-change and user-present receivers for the app's
 * lifetime. Finally it stores the Firebase push token in RegistryStore asynchronously;
 * PromoActivity reads it from there later.
 */
package com.lannotro.vendas;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lannotro.vendas.download.NetworkChangeReceiver;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.reminder.UserPresentReceiver;

import app.ui2.DefaultValues;
import app.sales.db.RegistryStore;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.InstanceIdResult;

public class VMApp extends MultiDexApplication {

	/**
	 * Set in onCreate; every static helper below dereferences it.
	 */
	public static VMApp instance;
	public static Context applicationContext;

	public NetworkChangeReceiver networkChangeReceiver;
	public UserPresentReceiver userPresentReceiver;

	/**
	 * Created lazily once and then reused, so each registration gets the same receiver object.
	 */
	public final NetworkChangeReceiver getNetworkChangeReceiver() {
		if (networkChangeReceiver == null) {
			networkChangeReceiver = new NetworkChangeReceiver();
		}
		return networkChangeReceiver;
	}

	public final UserPresentReceiver getUserPresentReceiver() {
		if (userPresentReceiver == null) {
			userPresentReceiver = new UserPresentReceiver();
		}
		return userPresentReceiver;
	}

	/**
	 * Returns 0 when the package info cannot be read.
	 */
	public int getVersionCode() {
		int version = 0;
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (Exception ignored) {
		}
		return version;
	}

	/**
	 * If instance is null or the lookup throws, the exception is swallowed and the package part
	 * stays empty, leaving only the prefix.
	 */
	public static String getMarketUrl() {
		StringBuilder uri = new StringBuilder().append("market://details?id=");
		String packageName = "";
		try {
			packageName = instance.getApplicationContext().getPackageName();
		} catch (Exception ignored) {
		}
		uri.append(packageName);
		return uri.toString();
	}

	/**
	 * Same empty-package fallback as getMarketUrl, with the web store prefix.
	 */
	public static String getPlayStoreUrl() {
		StringBuilder url = new StringBuilder().append("https://play.google.com/store/apps/details?id=");
		String packageName = "";
		try {
			packageName = instance.getApplicationContext().getPackageName();
		} catch (Exception ignored) {
		}
		url.append(packageName);
		return url.toString();
	}

	/**
	 * Registration failures are printed and otherwise ignored, so startup continues without the
	 * receiver.
	 */
	public void registerNetworkReceiver() {
		try {
			final IntentFilter connectivityFilter = new IntentFilter();
			connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(getNetworkChangeReceiver(), connectivityFilter);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void registerUserPresentReceiver() {
		try {
			final IntentFilter userPresentFilter = new IntentFilter();
			userPresentFilter.addAction(Intent.ACTION_USER_PRESENT);
			registerReceiver(getUserPresentReceiver(), userPresentFilter);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		applicationContext = getApplicationContext();

		com.yariksoffice.lingver.Lingver.init(this);
		if (VERSION.SDK_INT >= VERSION_CODES.O) {
			final NotificationManager notificationManager
					= (NotificationManager) instance.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			// Each channel is created only when getNotificationChannel returns null, so later
			// launches leave existing channels as they are.
			if (notificationManager != null) {
				if (VERSION.SDK_INT >= VERSION_CODES.O
						&& notificationManager.getNotificationChannel("com.lannotro.CHANNEL_DEFAULT") == null) {
					final NotificationChannel defaultChannel
							= new NotificationChannel("com.lannotro.CHANNEL_DEFAULT", "Default", NotificationManager.IMPORTANCE_DEFAULT);
					notificationManager.createNotificationChannel(defaultChannel);
				}
				if (VERSION.SDK_INT >= VERSION_CODES.O
						&& notificationManager.getNotificationChannel("com.lannotro.CHANNEL_HIGH") == null) {
					final NotificationChannel highChannel
							= new NotificationChannel("com.lannotro.CHANNEL_HIGH", "High", NotificationManager.IMPORTANCE_HIGH);
					notificationManager.createNotificationChannel(highChannel);
				}
				if (VERSION.SDK_INT >= VERSION_CODES.O
						&& notificationManager.getNotificationChannel("com.lannotro.CHANNEL_LOW") == null) {
					final NotificationChannel lowChannel
							= new NotificationChannel("com.lannotro.CHANNEL_LOW", "Low", NotificationManager.IMPORTANCE_LOW);
					notificationManager.createNotificationChannel(lowChannel);
				}
				if (VERSION.SDK_INT >= VERSION_CODES.O
						&& notificationManager.getNotificationChannel("com.lannotro.CHANNEL_VENDAS") == null) {
					final AudioAttributes audioAttributes = new AudioAttributes.Builder()
							.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
							.setUsage(AudioAttributes.USAGE_NOTIFICATION)
							.build();
					final NotificationChannel vendasChannel
							= new NotificationChannel("com.lannotro.CHANNEL_VENDAS", "Vendas", NotificationManager.IMPORTANCE_HIGH);
					final StringBuilder alarmUri = new StringBuilder().append("android.resource://");
					alarmUri.append(instance.getApplicationContext().getPackageName()).append("/").append(R.raw.doorbell);
					vendasChannel.setSound(Uri.parse(alarmUri.toString()), audioAttributes);
					vendasChannel.setShowBadge(true);
					vendasChannel.enableLights(true);
					vendasChannel.setLightColor(Color.MAGENTA);
					notificationManager.createNotificationChannel(vendasChannel);
				}
				if (VERSION.SDK_INT >= VERSION_CODES.O
						&& notificationManager.getNotificationChannel("com.lannotro.CHANNEL_SYNC") == null) {
					final NotificationChannel syncChannel
							= new NotificationChannel("com.lannotro.CHANNEL_SYNC", "Sync", NotificationManager.IMPORTANCE_LOW);
					syncChannel.setShowBadge(false);
					notificationManager.createNotificationChannel(syncChannel);
				}
			}
		}
		registerNetworkReceiver();
		registerUserPresentReceiver();
		// Stores the push token once it is available
		FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
			@Override
			public void onSuccess(InstanceIdResult result) {
				// Runs asynchronously after onCreate returns. Until then, readers of GCM_TOKEN get
				// their default, such as the empty string PromoActivity passes. No failure
				// listener is attached, so a failed lookup leaves the key unwritten.
				final String token = result.getToken();
				RegistryStore.writeString(RegistryStore.RegistryKey.GCM_TOKEN, token);
			}
		});
	}

	/**
	 * Always returns false.
	 */
	public static boolean isTestMode() {
		final int flavor = DefaultValues.NONE;
		return false;
	}

	/**
	 * Uses the resource string as the format pattern for formatArgs; needs instance to be set.
	 */
	public static String getFormattedString(int resourceId, Object... formatArgs) {
		return instance.getString(resourceId, formatArgs);
	}

	public static String getAppName() {
		return getResourceString(R.string.app_vendas_mobile);
	}

	/**
	 * Chooses the plural form from quantity and passes argument as the only format argument, e.g.
	 * quantity 3 with argument 3 for a "%d" form.
	 */
	public static String getQuantityString2(int resourceId, int quantity, int argument) {
		return instance.getResources().getQuantityString(resourceId, quantity, argument);
	}

	public static String getResourceString(int resourceId) {
		return instance.getString(resourceId);
	}

	// Other names the callers use for the same look-ups
	public static String getResString(int id) { return getResourceString(id); }
	public static String getStringRes(int id) { return getResourceString(id); }
	public static String resString(int id) { return getResourceString(id); }
	public static String stringOf(int id) { return getResourceString(id); }
	public static String getStringResource(int id) { return getResourceString(id); }
	public static String loadString(int id) { return getResourceString(id); }
	/**
	 * Quantity only chooses the plural form; args fill the chosen pattern. The two aliases below
	 * delegate here.
	 */
	public static String resPlural(int id, int quantity, Object... args) { return instance.getResources().getQuantityString(id, quantity, args); }
	public static String getResQuantityString(int id, int quantity, Object... args) { return resPlural(id, quantity, args); }
	public static String getQuantityString(int id, int quantity, Object... args) { return resPlural(id, quantity, args); }
}
