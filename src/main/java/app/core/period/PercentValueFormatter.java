/*
 * Chart value formatter that labels each value as a whole number followed by a percent sign.
 */
package app.core.period;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import com.lannotro.vendas.finan.FinanView4CatFinanceirasGrafico;

import app.ui.AppHelpers;

public class PercentValueFormatter implements ValueFormatter {
    public PercentValueFormatter(FinanView4CatFinanceirasGrafico financeirasGrafico) {

    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        // The cast to int truncates toward zero rather than rounding, e.g. 42.9 becomes 42 and
        // -3.7 becomes -3, before "%" is appended.
        int tintPercent = (int) value;
        return AppHelpers.appendIntAndString(new StringBuilder(), tintPercent, "%");
    }
}
