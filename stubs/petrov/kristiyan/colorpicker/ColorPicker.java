/* Stand-in for the colour picker dialog (petrov.kristiyan:colorpicker-library; JitPack only): written from the app's callers; a grid of colour swatches in an AlertDialog. */
package petrov.kristiyan.colorpicker;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridLayout;

import androidx.appcompat.app.AlertDialog;

/** Shows the colours in rows of "columns"; OK reports the chosen one, Cancel reports nothing chosen. */
public class ColorPicker {
    public interface OnChooseColorListener {
        void onChooseColor(int position, int color);

        void onCancel();
    }

    private static final int[] DEFAULT_COLORS = {0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF3F51B5, 0xFF2196F3,
            0xFF009688, 0xFF4CAF50, 0xFFFFC107, 0xFFFF9800, 0xFF795548};

    private final Activity activity;
    private String title = "Escolha uma cor";
    private int[] colors = DEFAULT_COLORS;
    private OnChooseColorListener listener;
    private int defaultColor;
    private int columns = 5;
    private int selected = -1;
    private AlertDialog dialog;

    public ColorPicker(Activity activity) { this.activity = activity; }

    public ColorPicker setTitle(String title) { this.title = title; return this; }

    public ColorPicker setColors(int... colors) { this.colors = colors; return this; }

    public ColorPicker setOnChooseColorListener(OnChooseColorListener l) { listener = l; return this; }

    public ColorPicker setDefaultColorButton(int color) { defaultColor = color; return this; }

    public ColorPicker setColumns(int columns) { this.columns = Math.max(1, columns); return this; }

    public AlertDialog getDialog() { return dialog; }

    public void show() {
        selected = -1;
        for (int i = 0; i < colors.length; i++) if (colors[i] == defaultColor) selected = i;
        final GridLayout grid = new GridLayout(activity);
        grid.setColumnCount(columns);
        final int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < colors.length; i++) {
            final int pos = i;
            View swatch = new View(activity);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = size;
            lp.height = size;
            lp.setMargins(size / 8, size / 8, size / 8, size / 8);
            swatch.setLayoutParams(lp);
            swatch.setBackground(swatchDrawable(colors[i], i == selected));
            swatch.setOnClickListener(v -> {
                selected = pos;
                for (int k = 0; k < grid.getChildCount(); k++) grid.getChildAt(k).setBackground(swatchDrawable(colors[k], k == selected));
            });
            grid.addView(swatch);
        }
        dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(grid)
                .setPositiveButton("OK", (d, w) -> {
                    if (listener == null) return;
                    if (selected >= 0) listener.onChooseColor(selected, colors[selected]);
                    else listener.onCancel();
                })
                .setNegativeButton("Cancelar", (d, w) -> {
                    if (listener != null) listener.onCancel();
                })
                .create();
        dialog.show();
    }

    private GradientDrawable swatchDrawable(int color, boolean chosen) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        d.setColor(color);
        if (chosen) d.setStroke(6, Color.BLACK);
        return d;
    }
}
