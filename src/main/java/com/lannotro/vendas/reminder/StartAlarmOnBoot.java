/*
 * Passes any broadcast it receives on to InitVMService as queued work with an empty intent.
 * JobIntentService requires the same job id, here 3, on every enqueue for that service.
 */
package com.lannotro.vendas.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.lannotro.services.InitVMService;

public class StartAlarmOnBoot extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        int defaultFlags = InitVMService.defaultFlags;
        Intent closeIntent = new Intent();
        JobIntentService.enqueueWork(context, InitVMService.class, 3, closeIntent);
    }

}
