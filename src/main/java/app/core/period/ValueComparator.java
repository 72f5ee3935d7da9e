package app.core.period;

import com.lannotro.vendas.finan.FinanView4CatFinanceirasGrafico;

import java.util.Comparator;

public class ValueComparator implements Comparator {
    public ValueComparator(FinanView4CatFinanceirasGrafico financeirasGrafico) {
    }

    @Override
    public int compare(Object x, Object y) {
        f.d.c.a.d.o_2 entryX = (f.d.c.a.d.o_2) x;
        f.d.c.a.d.o_2 entryY = (f.d.c.a.d.o_2) y;
        // The reversed subtraction puts larger b() values first, e.g. 5.0 sorts before 3.0.
        int result = (int) (entryY.b() - entryX.b());
        return result;
    }

}
