/*
 * Clicks the owner's listener with a null view, then reposts itself on the owner's handler after
 * 200 ms.
 */
package app.dialogs;

public class DownRepeatTask implements Runnable {

    public final DownRepeatTouchListener outer;

    public DownRepeatTask(DownRepeatTouchListener o) {
        this.outer = o;
    }

    @Override
    public void run() {
        this.outer.listener.onClick(null);
        outer.handler.postDelayed(this, 200);
    }

}
