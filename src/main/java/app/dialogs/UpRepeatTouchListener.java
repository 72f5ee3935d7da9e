package app.dialogs;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * Repeats the click every 150 ms while the button is held down.
 */
public class UpRepeatTouchListener implements View.OnTouchListener {

    public Handler handler;
    public final View.OnClickListener listener;
    public Runnable repeatRunnable;

    public UpRepeatTouchListener(OrderDialog dlg, View.OnClickListener listener) {
         this.listener = listener;
         this.repeatRunnable = new UpRepeatTask(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
         switch (event.getAction()) {
              case MotionEvent.ACTION_DOWN: {
                   // A second ACTION_DOWN while already repeating is consumed and starts nothing.
                   if (handler != null) return true;
                   handler = new Handler();
                   // The first repeat comes 150 ms after the press, so a shorter press gives only
                   // the single click.
                   handler.postDelayed(repeatRunnable, 150);
                   break;
              }
              case MotionEvent.ACTION_CANCEL:
              case MotionEvent.ACTION_UP: {
                   if (handler == null) return true;
                   // ACTION_UP or ACTION_CANCEL stops the repeat and clears the handler for the next press.
                   handler.removeCallbacks(repeatRunnable);
                   handler = null;
                   break;
              }
         }
         return false;
    }
}
