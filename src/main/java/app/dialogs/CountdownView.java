/*
 * Binds the day, hour, minute and second text views inside a root view, then starts a one-second
 * tick by posting a CountdownRunnable that gets this object.
 */
package app.dialogs;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

public class CountdownView {
    public View rootView;
    public Handler handler;
    public Runnable tickRunnable;
    public TextView dayText;
    public TextView hourText;
    public TextView minuteText;
    public TextView secondText;

    public CountdownView(View rootView) {
        this.rootView = rootView;
        dayText = rootView.findViewById(R.id.txtDay);
        hourText = rootView.findViewById(R.id.txtHour);
        minuteText = rootView.findViewById(R.id.txtMinute);
        secondText = rootView.findViewById(R.id.txtSecond);

        // new Handler() binds to the calling thread's Looper, so this constructor must run on a
        // thread that has one, normally the UI thread. The first tick fires after 1000 ms.
        handler = new Handler();
        tickRunnable = new CountdownRunnable(this);
        handler.postDelayed(tickRunnable, 1000);
    }
}
