package app.listener;

import app.util.MoneyCurrency;

/**
 * Callback receiving an updated order, passed as a MoneyCurrency value.
 */
public interface OrderListener {
    void onOrderUpdated(MoneyCurrency order);
}
