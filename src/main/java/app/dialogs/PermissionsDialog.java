/*
 * Builds a scrollable explanation shown before any permission prompt. The text starts with the
 * message, then each title in bold with its description on the next line, separated by blank
 * lines. The positive button closes the dialog and calls the Refreshable. Cancel or back only
 * closes it.
 */
package app.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lannotro.vendas.global.R;

import java.util.List;

/**
 * Explains, before the system request, why the app needs each permission: the heading, then one
 * bold title and its description per permission. "Continuar" hands over to the caller's
 * {@link Refreshable}, which makes the actual request; cancelling asks nothing.
 */
public class PermissionsDialog {

    public final AlertDialog dialog;

    public PermissionsDialog(Activity activity, String message, List<String> titles, List<String> descriptions,
                             final Refreshable refreshable) {
        SpannableStringBuilder text = new SpannableStringBuilder(message);
        // The loop is driven by the titles. A title with no description at the same index is shown
        // alone, and extra descriptions are ignored.
        for (int i = 0; i < titles.size(); i++) {
            text.append("\n\n");
            int start = text.length();
            text.append(titles.get(i));
            // With an EXCLUSIVE_EXCLUSIVE span, the bold style does not spread to text appended
            // after the title.
            text.setSpan(new StyleSpan(Typeface.BOLD), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (i < descriptions.size()) {
                text.append("\n").append(descriptions.get(i));
            }
        }

        // Padding is 20 dp converted to pixels. It is left off the bottom so the text runs up to
        // the buttons.
        int pad = (int) (20 * activity.getResources().getDisplayMetrics().density);
        TextView view = new TextView(activity);
        view.setPadding(pad, pad, pad, 0);
        view.setText(text);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(view);

        dialog = new AlertDialog.Builder(activity)
                .setView(scroll)
                .setCancelable(true)
                .setPositiveButton(R.string.continuar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The dialog is dismissed before refresh, so the system request that
                        // follows does not appear over it.
                        d.dismiss();
                        if (refreshable != null) {
                            refreshable.refresh();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
