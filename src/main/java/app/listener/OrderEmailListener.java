/*
 * Callback that receives the Activity2 record when an order email changes.
 */
package app.listener;

import app.sales.db.Activity2;

public interface OrderEmailListener {
    void onEmailChanged(Activity2 record);
}
