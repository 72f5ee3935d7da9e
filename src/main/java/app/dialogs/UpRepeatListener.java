/*
 * Repeats a click while the up button is held. On touch-down it creates a Handler and schedules
 * UpRepeatRunnable after 150 ms; the runnable calls the click listener and reschedules itself at
 * that interval. On up or cancel the callback is removed and the handler is set back to null.
 */
package app.dialogs;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class UpRepeatListener implements View.OnTouchListener {
	public Handler handler;
	public final View.OnClickListener clickListener;
	public Runnable repeatRunnable;
	
	public UpRepeatListener(ListOrderDialog owner, View.OnClickListener clickListener) {
		this.clickListener = clickListener;
		this.repeatRunnable = new UpRepeatRunnable(this);
	}
	
	public boolean onTouch(View v, MotionEvent event) {
	    switch (event.getAction()) {
	    case MotionEvent.ACTION_DOWN: 
	        {
	            // A handler that is still set means a repeat is already running, so a second down
	            // event is consumed.
	            if (this.handler != null) return true;
	            this.handler = new Handler();
	            this.handler.postDelayed(this.repeatRunnable, 150);   
	        }
	        break;
	    case MotionEvent.ACTION_CANCEL:
	    case MotionEvent.ACTION_UP: 
	        {
	            // Nothing is running when up or cancel arrives without a handler, so the event is
	            // just consumed.
	            if (this.handler == null) return true;
	            this.handler.removeCallbacks(this.repeatRunnable);
	            this.handler = null;
	        }
	        break;
	    }
	    // Returning false keeps the view's own touch handling, so a quick tap still produces a
	    // single click.
	    return false;
	}
}
