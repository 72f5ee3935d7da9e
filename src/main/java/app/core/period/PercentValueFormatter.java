package app.core.period;

import com.lannotro.vendas.finan.FinanView4CatFinanceirasGrafico;

import app.ui.AppHelpers;

public class PercentValueFormatter implements f.d.c.a.e.f_2 {
    public PercentValueFormatter(FinanView4CatFinanceirasGrafico financeirasGrafico) {

    }

    @Override
    public String a(float value, f.d.c.a.d.o_2 entry, int dataSetIndex, f.d.c.a.j.h_2 viewPortHandler) {
        // The value is truncated rather than rounded before the percent sign, so 42.9 becomes
        // "42%".
        int tintPercent = (int) value;
        return AppHelpers.appendIntAndString(new StringBuilder(), tintPercent, "%");
    }
}
