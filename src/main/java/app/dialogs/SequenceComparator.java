/*
 * Orders CustomField objects by ascending position and reduces the difference to -1, 0 or 1, so
 * positions 3 and 5 compare as -1; the constructor's registry isn't kept.
 */
package app.dialogs;

import app.sales.db.CustomField;

import java.util.Comparator;

public class SequenceComparator implements Comparator {
    public SequenceComparator(CamposAdicionaisDialog.CamposRegistry registry) {

    }

    @Override
    public int compare(Object lhs, Object rhs) {
        int difference = ((CustomField)lhs).position - ((CustomField)rhs).position;

        if (difference < 0) {
            return -1;
        } else if (difference > 0) {
            return 1;
        } else {
            return 0;
        }
    }
}
