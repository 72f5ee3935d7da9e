/*
 * Raw Comparator over chart Entry objects; anything that is not an Entry throws
 * ClassCastException. Float.compare ranks NaN above every number, so entries whose value is NaN
 * sort first.
 */
package app.core.period;

import com.github.mikephil.charting.data.Entry;

import com.lannotro.vendas.finan.FinanView4CatFinanceirasGrafico;

import java.util.Comparator;

public class ValueComparator implements Comparator {
    public ValueComparator(FinanView4CatFinanceirasGrafico financeirasGrafico) {
    }

    @Override
    public int compare(Object x, Object y) {
        Entry entryX = (Entry) x;
        Entry entryY = (Entry) y;
        // The reversed comparison puts larger getVal() values first, e.g. 5.0 sorts before 3.0.
        int result = Float.compare(entryY.getVal(), entryX.getVal());
        return result;
    }

}
