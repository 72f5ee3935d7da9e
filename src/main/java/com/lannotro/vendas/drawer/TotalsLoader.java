/*
 * Sums every entry ever recorded for the screen's account on a worker thread, stores the sum as
 * the account's vlrSaldo, and posts a TotalsUpdater to the UI thread.
 */
package com.lannotro.vendas.drawer;

import android.app.Activity;

import app.sales.db.DatabaseHelper;
import app.util.FinanceQueries;

import java.util.ArrayList;
import java.util.Arrays;

// Recomputes the goal's reached amount off the UI thread, then refreshes the header views
public class TotalsLoader implements Runnable {
    public final HomeSonhosLancActivity activity;
    public final Activity hostActivity;

    public TotalsLoader(HomeSonhosLancActivity activity, Activity hostActivity) {
        this.activity = activity;
        this.hostActivity = hostActivity;
    }

    @Override
    public void run() {
        try {
            DatabaseHelper db = DatabaseHelper.getInstance(activity.getApplicationContext());
            ArrayList<Long> ids = new ArrayList<>(Arrays.asList(new Long[]{Long.valueOf(activity.account.id)}));
            // vlrSaldo is written from this worker thread. Any exception, such as account still
            // being null, is printed, and the header keeps its old values.
            activity.account.vlrSaldo = FinanceQueries.sumAllTimeLancamentos(db, ids);
            activity.runOnUiThread(new TotalsUpdater(this));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
