/*
 * Clicks the owner's listener with a null view, then reposts itself on the owner's handler after
 * 150 ms.
 */
package app.dialogs;

public class UpRepeatTask implements Runnable {

    public final UpRepeatTouchListener outer;

    public UpRepeatTask(UpRepeatTouchListener o) {
        this.outer = o;
    }

    @Override
    public void run() {
        this.outer.listener.onClick(null);
        outer.handler.postDelayed(this, 150);
    }

}
