/*
 * Holds the context, listener and mode shared by a choice dialog's handlers; FlagsClickListener
 * stores nothing when listener is null.
 */
package app.util;

import android.content.Context;

import java.util.ArrayList;

public class ChoiceDialogConfig {
    public Context context;
    public Marker listener;
    public int mode;

    public ChoiceDialogConfig(Context context, Marker listener) {
        new ArrayList<>();
        this.context = context;
        this.listener = listener;
    }
}
