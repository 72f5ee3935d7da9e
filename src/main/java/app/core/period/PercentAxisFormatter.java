package app.core.period;

import app.util.AppUtils;

public final class PercentAxisFormatter implements f.d.c.a.e.f_2 {

    @Override
    public String a(float value, f.d.c.a.d.o_2 entry, int dataSetIndex, f.d.c.a.j.h_2 viewPortHandler) {
        // Zero returns an empty string instead of a formatted "0".
        return value == 0.0F ? "" : AppUtils.formatNumber(value,0);
    }
}
