/*
 * Gives the boleto tasks an activity to show their dialogs over; of() wraps a plain activity for
 * callers that have no fragment.
 */
package app.report;

import android.app.Activity;

/**
 * Screen that starts a boleto download or issue (FinanceFragment, or an activity wrapped by
 * {@link #of(Activity)}); the tasks show their dialogs over its activity.
 */
public interface BoletoHost {
    Activity getActivity();

    static BoletoHost of(final Activity activity) {
        return new BoletoHost() {
            @Override
            public Activity getActivity() {
                return activity;
            }
        };
    }
}
