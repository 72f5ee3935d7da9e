/*
 * Foreground service that obtains a location fix and hands the first one to the rest of the app
 * through a local broadcast. onStartCommand promotes the service to the foreground on its first
 * start. An "actionStart" intent then registers this object as the LocationManager listener and
 * clears _locationSent, and onLocationChanged broadcasts only the first fix after that. An
 * "actionStop" intent leaves the foreground and stops the service, and onDestroy unregisters the
 * listener, so updates keep arriving until a stop or destroy.
 */
package com.lannotro.services;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.lannotro.vendas.global.R;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

public class OneTimeLocationService extends Service  implements LocationListener {

  /**
   * Set on the first onStartCommand so the notification and startForeground call happen once per
   * service instance.
   */
  public boolean foregroundStarted = false;
  public LocationManager locationManager;
  /**
   * True once a fix has been broadcast since the last "actionStart"; later fixes are then only
   * logged.
   */
  public boolean _locationSent = false;

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onDestroy() {
    if (locationManager != null)
      locationManager.removeUpdates(this);
    super.onDestroy();
  }

  @Override
  public void onLocationChanged(Location location) {
    // Every fix is logged, including the ones ignored below.
    Log.w("LocationService", "onLocationChanged " + location.toString());
    if (_locationSent)
      return;
    _locationSent = true;

    // Receivers registered with LocalBroadcastManager for this action read the coordinates as the
    // double extras "LAT" and "LONG".
    Intent i = new Intent("com.lannotro.vendas.CHANGE_LOCALIZACAO");
    i.putExtra("LAT", location.getLatitude());
    i.putExtra("LONG", location.getLongitude());
    LocalBroadcastManager.getInstance(this).sendBroadcast(i);
  }
  @Override
  public void onProviderDisabled(String provider) {
    Log.w("LocationService", "onProviderDisabled " + provider);
  }
  @Override
  public void onProviderEnabled(String provider) {
    Log.w("LocationService", "onProviderEnabled " + provider);
  }
  
  @SuppressLint("MissingPermission")
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // With START_NOT_STICKY the system does not restart a killed service with a null intent, so
    // the intent is read directly.
    String act  = intent.getAction();
    
    if (!foregroundStarted) {
      foregroundStarted = true;

      NotificationManager nmgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
      new ArrayList<>();
      new ArrayList<>();
      Notification n = new Notification();
      n.when = System.currentTimeMillis();
      n.audioStreamType = Notification.STREAM_DEFAULT;


      new ArrayList<>();
      NotificationCompat.Builder mBuilder;
      mBuilder = new NotificationCompat.Builder(this, "com.lannotro.CHANNEL_DEFAULT");
      mBuilder.setTicker("Vendas Mobile Location");
      mBuilder.setContentTitle(this.getString(R.string.vendas_mobile));
      mBuilder.setContentText("Atualizando localização");
      mBuilder.setSmallIcon(R.drawable.notif_icon_transp);
      mBuilder.setAutoCancel(false);
      mBuilder.setOngoing(false);
      mBuilder.setColorized(true);
      // From Android Q startForeground accepts a foreground-service type; the location type is
      // passed there.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        startForeground(7015, mBuilder.build(),
          ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
      } else {
        startForeground(7015, mBuilder.build());
      }
    }


    if ("actionStart".equals(act)) {

      // Drops any registration from an earlier start before registering again.
      if (locationManager != null) {
        locationManager.removeUpdates(this);
        locationManager = null;
      }
      locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
      if (locationManager != null) {
        // Updates are requested when either fine or coarse permission is held; with neither, the
        // service stays in the foreground but no fix arrives.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
          ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
          try {
            Criteria c = new Criteria();
            c.setAccuracy(Criteria.ACCURACY_FINE);
            // Updates come at most every 2000 ms and after 5 m of movement, from the provider best
            // matching fine accuracy; the null looper delivers callbacks on this thread's looper.
            locationManager.requestLocationUpdates(2000L, 5.0F, c, this, null);
          } catch (Exception e) {
            Log.e("LocationService", "Can't start location tracking", e);
          }
      }
      // Cleared after registration; callbacks come through this thread's looper, so none runs
      // before onStartCommand returns.
      _locationSent = false;
    }

    if ("actionStop".equals(act)) {
      Log.i("LocationService", "Received Stop Foreground Intent");
      // true removes the notification along with the foreground state; stopSelf then leads to
      // onDestroy, which unregisters the listener.
      stopForeground(true);
      stopSelf();
    }
    return Service.START_NOT_STICKY        ;
  }
}
