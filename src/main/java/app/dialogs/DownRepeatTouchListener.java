package app.dialogs;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * Repeats the click every 200 ms while the button is held down.
 */
public class DownRepeatTouchListener implements View.OnTouchListener {

    public Handler handler;
    public final View.OnClickListener listener;
    public Runnable repeatRunnable;

    public DownRepeatTouchListener(OrderDialog dlg, View.OnClickListener listener) {
         this.listener = listener;
         this.repeatRunnable = new DownRepeatTask(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
         switch (event.getAction()) {
              case MotionEvent.ACTION_DOWN: {
                   // A second ACTION_DOWN while already repeating is consumed and starts nothing.
                   if (handler != null) return true;
                   handler = new Handler();
                   // The first repeat comes 200 ms after the press, so a shorter press gives only
                   // the single click.
                   handler.postDelayed(repeatRunnable, 200);
                   break;
              }
              case MotionEvent.ACTION_CANCEL:
              case MotionEvent.ACTION_UP: {
                   if (handler == null) return true;
                   // Only ACTION_UP or ACTION_CANCEL stops the repeat and clears the handler for the next press.
                   handler.removeCallbacks(repeatRunnable);
                   handler = null;
                   break;
              }
         }
         return false;
    }
}
