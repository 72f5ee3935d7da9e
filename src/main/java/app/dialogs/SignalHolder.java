/*
 * Lets a picker report the entry sign a category list filters its query by.
 */
package app.dialogs;

/**
 * Supplies the entry sign ("R" income, "D" expense, "" any) that CatFinanAdapter's filter adds to
 * its query as `sinal = '...'`. CategoryPickerDialog answers from its income/expense buttons.
 */
public interface SignalHolder {
    String getSignal();
}
