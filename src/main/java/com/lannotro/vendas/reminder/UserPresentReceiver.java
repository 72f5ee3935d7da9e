/*
 * Only writes an info log line under the UserPresentReceiver tag for each broadcast received.
 */
package com.lannotro.vendas.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class UserPresentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("UserPresentReceiver", "Hello");

    }

}
