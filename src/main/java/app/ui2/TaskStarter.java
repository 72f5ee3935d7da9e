/*
 * Whatever Boolean arrives, including null, onResult starts a new ResetStockTask for the stored
 * activity.
 */
package app.ui2;

import android.app.Activity;

import app.listener.BooleanCallback;
import app.util.ResetStockTask;

public final class TaskStarter implements BooleanCallback {

        public final Activity mActivity;

        public TaskStarter(Activity activity) {
            this.mActivity = activity;
        }

        @Override
        public void onResult(Boolean blocked) {

            new ResetStockTask(this.mActivity).execute();

        }

    }
