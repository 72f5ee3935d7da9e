/*
 * Callback contract through which GradeDialog returns the chosen grade quantities to its caller.
 */
package app.dialogs;

import app.sales.db.ValueEntry;

import java.util.List;

/**
 * Receives the grade quantities confirmed in GradeDialog: one entry per grade with a quantity
 * above zero (idrecord = the product grade id, label = its description, value = the quantity).
 */
public interface GradeSelectionListener {
    void onGradeSelected(List<ValueEntry> entries);
}
