/*
 * Declares a broadcast receiver whose onReceive does nothing with any broadcast it gets.
 */
package com.lannotro.backup.google;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BackupScheduleReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
