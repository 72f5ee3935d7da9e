/*
 * Repeat step for UpRepeatListener: it calls the click listener with a null view, then re-posts
 * itself after 150 ms.
 */
package app.dialogs;

public class UpRepeatRunnable implements Runnable {
	public final UpRepeatListener owner;
	
    public UpRepeatRunnable(UpRepeatListener upRepeatListener) {
		this.owner = upRepeatListener;
	}

	public void run() {
		this.owner.clickListener.onClick(null);
        this.owner.handler.postDelayed(this, 150);    
    }
}
