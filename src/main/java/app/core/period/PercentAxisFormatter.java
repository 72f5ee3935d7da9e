/*
 * Chart value formatter that leaves zero blank and passes every other value to
 * AppUtils.formatNumber with 0 as its second argument; for example, 0.0 gives an empty label.
 */
package app.core.period;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import app.util.AppUtils;

public final class PercentAxisFormatter implements ValueFormatter {

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return value == 0.0F ? "" : AppUtils.formatNumber(value,0);
    }
}
