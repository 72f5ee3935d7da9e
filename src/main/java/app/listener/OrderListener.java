package app.listener;

import app.util.MoneyCurrency;

/**
 * Receives the currency picked in CurrencyPickerDialog.
 */
public interface OrderListener {
    void onOrderUpdated(MoneyCurrency currency);
}
