/*
 * Deletes an account once the user's answer arrives, then closes the goal entries screen with
 * RESULT_OK. The database delete runs on a new background thread. Only after the delete finishes
 * does control pass to the UI thread to track the screen, set the result and finish.
 */
package app.report;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.drawer.HomeSonhosLancActivity;

import app.listener.BooleanCallback;
import app.sales.db.DatabaseHelper;

public class GoalAccountDeleteCallback implements BooleanCallback {
    public final HomeSonhosLancActivity activity;
    public final Activity hostActivity;
    public final Conta account;

    public GoalAccountDeleteCallback(HomeSonhosLancActivity homeSonhosLancActivity, Activity activity, Conta conta) {
        this.activity = homeSonhosLancActivity;
        this.hostActivity = activity;
        this.account = conta;
    }

    @Override
    public void onResult(Boolean z) {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                DatabaseHelper.getInstance(hostActivity).deleteConta(account.id);
                // setResult and finish must run on the UI thread, so the follow-up work is posted
                // back through runOnUiThread.
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        activity.trackScreen();
                        Intent intent = new Intent();
                        intent.putExtras(new Bundle());
                        // Set before finish so the caller receives it.
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }
                });
            }
        }).start();
    }
}
