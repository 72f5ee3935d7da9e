/*
 * Dialog button handler that opens Login2Activity, launched from the context of the online view
 * held by the given PublishClickListener.
 */
package com.lannotro.vendas.finan;

import android.content.DialogInterface;
import android.content.Intent;

import com.lannotro.registro.Login2Activity;

public class LoginRedirectListener implements DialogInterface.OnClickListener {

    /**
     * Gives access to onlineView, whose context starts the activity.
     */
    public final PublishClickListener publishListener;

    public LoginRedirectListener(PublishClickListener publishListener) {
        this.publishListener = publishListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final Intent intent = new Intent(publishListener.onlineView.getContext(), Login2Activity.class);
        publishListener.onlineView.getContext().startActivity(intent);
    }

}
