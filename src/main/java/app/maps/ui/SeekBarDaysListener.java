/*
 * Updates the map's day filter and its label when the user drags the seek bar. Each step counts as
 * ten days. The step and the checkbox state go to the activity's distanceListener, and the label
 * shows the matching plural text.
 */
package app.maps.ui;

import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lannotro.map.MapsWorksActivity;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

public class SeekBarDaysListener implements SeekBar.OnSeekBarChangeListener {

    public final MapsWorksActivity activity;
    public final CheckBox checkBox;
    public final TextView label;

    public SeekBarDaysListener(MapsWorksActivity activity, CheckBox checkBox, TextView label) {
        this.activity = activity;
        this.checkBox = checkBox;
        this.label = label;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made in code are ignored, so setting the progress programmatically neither
        // re-filters the map nor rewrites the label.
        if(!fromUser) return;
        MapCallbacks listener = activity.distanceListener;
        // Without a listener neither the filter nor the label changes.
        if(listener == null) return;
        boolean selected = checkBox.isChecked();
        listener.onDistanceChanged(progress, selected);
        // For example, progress 3 gives 30 days, which is passed both as the plural quantity and
        // as the format argument.
        int days = progress * 10;
        int rId = R.plurals.dias_vendas;
        label.setText(VMApp.getQuantityString2(rId, days, days));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // NOTE: not used
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // NOTE: not used
    }
}
