package app.dialogs;

import android.view.View;

/**
 * Any click on a view using this listener throws NullPointerException.
 */
public class StubClickListener implements View.OnClickListener {

    public int first;
    public int second;

    public StubClickListener() {
        first = first;
        second = second;
    }

    @Override
    public void onClick(View view) {
        throw null;
    }
}
