/*
 * Comparator for sorting birthday entries by ascending dayKey; both arguments must be BirthdayItem
 * instances or the casts throw ClassCastException.
 */
package app.report;

import com.lannotro.vendas.drawer.HomeLstAniversariosActivity;

import java.util.Comparator;

public class BirthdayComparator implements Comparator {
    public BirthdayComparator(HomeLstAniversariosActivity.LoadEventsTask loadEventsTask) {
    }

    @Override
    public int compare(Object left, Object right) {
        HomeLstAniversariosActivity.BirthdayItem leftItem = (HomeLstAniversariosActivity.BirthdayItem) left;
        HomeLstAniversariosActivity.BirthdayItem rightItem = (HomeLstAniversariosActivity.BirthdayItem) right;
        // For example, keys 3 and 10 give -7, which places the left item first.
        return leftItem.dayKey - rightItem.dayKey;
    }
}
