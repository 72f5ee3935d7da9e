/*
 * Issues boletos in the background, then either opens a print dialog or shows the error message.
 * The print dialog lists the kept titles and carries the boletos title. Every screen it touches
 * uses the activity held by the originating click listener, so that listener must outlive the
 * task.
 */
package com.lannotro.vendas.drawer;

import android.app.Activity;

import com.lannotro.vendas.global.R;

import app.dialogs.BoletoIssueTask;
import app.dialogs.BoletoPrintDialog;
import app.util.AppUtils;

import java.util.List;

public class BoletoPrintTask extends BoletoIssueTask
{
    public final BoletoClickListener clickListener;
    public final List titulos;

    public BoletoPrintTask(
            BoletoClickListener listener,
            Activity activity,
            List boletoTitles,
            List titulos )
    {
        // Only boletoTitles goes to the issuing superclass; titulos is kept separately for the
        // dialog opened on success.
        super( activity, boletoTitles );
        this.clickListener = listener;
        this.titulos = titulos;
    }

    @Override
    public void onPostExecute( Boolean booleanResult )
    {
        Boolean ok = (Boolean) booleanResult;
        // Runs before either branch, so progress is ended whatever the outcome.
        super.dismissProgressAndFinish( ok );
        if( ok ) {
            BoletoPrintDialog dialog = new BoletoPrintDialog( this.clickListener.activity, this.titulos );
            dialog.builder.setTitle( this.clickListener.activity.getString( R.string.boletos ));
            dialog.builder.show();
        }
        else AppUtils.showMessage( this.clickListener.activity, this.errorMessage );
    }
}
