/*
 * Bundle of what ReasonDialog's adapter needs to delete a reason: the event store, the activity
 * and the owning dialog. It only holds these three references, set once in the constructor, under
 * the field names the adapter reads.
 */
package app.dialogs;

import android.app.Activity;

import app.listener.ReasonListener;
import app.sales.ui.EventStore;

/**
 * The listener ReasonDialog hands to its MotivoAdapter. A row's delete icon reads from it the
 * event store (to count the events that use the reason and delete it), the activity (for the
 * toast) and the dialog (whose list drops the deleted reason). The field names are the ones the
 * adapter reads.
 */
public class ReasonDialogListener implements ReasonListener {

    public final EventStore val$a;
    public final Activity val$b;
    public final ReasonDialog this$0;

    public ReasonDialogListener(ReasonDialog dialog, EventStore store, Activity activity) {
        this.this$0 = dialog;
        this.val$a = store;
        this.val$b = activity;
    }
}
