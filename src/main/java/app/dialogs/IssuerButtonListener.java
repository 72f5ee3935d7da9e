/*
 * Opens a CompanySearchDialog with an empty query when the issuer button is clicked, handing it an
 * IssuerSelectedListener that later writes into this listener's button and document.
 */
package app.dialogs;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import app.sales.db.SalesOrder;

public class IssuerButtonListener implements View.OnClickListener {

    public final Button button;
    public final Activity activity;
    public final SalesOrder document;

    public IssuerButtonListener (DocumentDialog owner, Activity ctx, Button button,
                                 SalesOrder document) {
        this.activity = ctx;
        this.button = button;
        this.document = document;
    }

    @Override
    public void onClick (View v) {
        (new CompanySearchDialog (activity, "", new IssuerSelectedListener (this))).show ();
    }
}
