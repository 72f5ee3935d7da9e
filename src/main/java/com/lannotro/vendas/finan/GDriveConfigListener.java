/*
 * Dialog button handler that opens GDriveConfigurarActivity, launched from the context of the
 * online view held by the given PublishClickListener.
 */
package com.lannotro.vendas.finan;

import android.content.DialogInterface;
import android.content.Intent;

import com.lannotro.backup.google.GDriveConfigurarActivity;

public class GDriveConfigListener implements DialogInterface.OnClickListener {

    /**
     * Gives access to onlineView, whose context starts the activity.
     */
    public final PublishClickListener publishListener;

    public GDriveConfigListener(PublishClickListener publishListener) {
        this.publishListener = publishListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final Intent intent = new Intent(publishListener.onlineView.getContext(), GDriveConfigurarActivity.class);
        publishListener.onlineView.getContext().startActivity(intent);
    }

}
