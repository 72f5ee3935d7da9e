/*
 * Dialog button handler that shows a PublishDialog over the online view's sessionState, so the
 * dialog sees the customer and seller the tiles last stored.
 */
package com.lannotro.vendas.finan;

import android.app.Activity;
import android.content.DialogInterface;

import app.jobs.PublishDialog;
import app.listener.ErrorListener;
import app.util.DocumentRepository;

public class SiteGerenteDialogListener implements DialogInterface.OnClickListener {

    public final PublishClickListener publishListener;

    public SiteGerenteDialogListener(PublishClickListener publishListener) {
        this.publishListener = publishListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The cast requires the view to sit directly in an Activity context; any other context
        // throws ClassCastException.
        final Activity activity = (Activity) publishListener.onlineView.getContext();
        final DocumentRepository repository = publishListener.onlineView.sessionState;
        final ErrorListener callback = publishListener.item.callback;
        new PublishDialog(activity, repository).dialog.show();
    }

}
