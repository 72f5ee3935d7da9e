/*
 * Callback that receives the view together with the start and end dates of a changed date range.
 */
package app.ui2;

import android.view.View;

import java.util.Date;

public interface DateRangeListener {
    public void onDateRangeChanged(View view, Date from, Date to);
}
