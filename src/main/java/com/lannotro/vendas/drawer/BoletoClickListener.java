/*
 * Handles a dialog button for one bill title, ignoring which button was pressed. On a free license
 * it only shows an alert; otherwise it starts a print task for that title.
 */
package com.lannotro.vendas.drawer;

import android.app.Activity;
import android.content.DialogInterface;

import app.dialogs.AlertBuilder;
import app.sales.db.AppConfig;
import app.sales.db.BillTitle;

import java.util.Arrays;
import java.util.List;

public final class BoletoClickListener implements DialogInterface.OnClickListener
{
    public final Activity activity;
    public final BillTitle titulo;

    public BoletoClickListener( Activity activity, BillTitle bt )
    {
        this.activity = activity;
        this.titulo = bt;
    }

    @Override
    public void onClick( DialogInterface dialog, int buttonId )
    {
        if ( AppConfig.isFreeLicense() ) {
            new AlertBuilder( this.activity ).dialog.show();
        }
        else {
            // The same one-element list is passed twice: once as the titles the task issues, and
            // once as the titles the print dialog shows afterwards.
            List list = Arrays.asList( this.titulo );
            new BoletoPrintTask( this, this.activity, list, list ).execute();
        }
    }
}
