/*
 * Turns a held press into repeated clicks. On touch-down it creates a Handler and posts
 * DownRepeatRunnable 200 ms later; that runnable calls the wrapped click listener and re-posts
 * itself. On release or cancel the pending callback is removed and the handler cleared, which
 * stops the loop.
 */
package app.dialogs;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class DownRepeatListener implements View.OnTouchListener {
	public Handler handler;
	public final View.OnClickListener clickListener;
	public Runnable repeatRunnable;
	
	public DownRepeatListener(ListOrderDialog owner, View.OnClickListener clickListener) {
		this.clickListener = clickListener;
		this.repeatRunnable = new DownRepeatRunnable(this);
	}
	
	public boolean onTouch(View v, MotionEvent event) {
	    switch (event.getAction()) {
	    case MotionEvent.ACTION_DOWN: 
	        {
	            // A non-null handler means a repeat loop is already running, so a second down
	            // event is consumed and does not start another loop.
	            if (this.handler != null) return true;
	            this.handler = new Handler();
	            this.handler.postDelayed(this.repeatRunnable, 200);   
	        }
	        break;
	    case MotionEvent.ACTION_CANCEL:
	    case MotionEvent.ACTION_UP: 
	        {
	            // An up or cancel with no running loop has nothing to stop.
	            if (this.handler == null) return true;
	            this.handler.removeCallbacks(this.repeatRunnable);
	            this.handler = null;
	        }
	        break;
	    }
	    // Returning false lets the view handle the event as usual, so a short tap still fires the
	    // ordinary click once.
	    return false;
	}
}
