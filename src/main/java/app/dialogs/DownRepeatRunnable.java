/*
 * Repeat step for DownRepeatListener: it fires the click listener with a null view, then re-posts
 * itself 200 ms later.
 */
package app.dialogs;

public class DownRepeatRunnable implements Runnable {
	public final DownRepeatListener owner;
	
    public DownRepeatRunnable(DownRepeatListener downRepeatListener) {
		this.owner = downRepeatListener;
	}

	public void run() {
		this.owner.clickListener.onClick(null);
        this.owner.handler.postDelayed(this, 200);    
    }
}
