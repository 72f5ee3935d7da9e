/*
 * Prepares an AlertDialog.Builder with the docto_nfe_dialog layout and OK and Cancel buttons. It
 * keeps the six TextViews so the caller can fill them and set document. The builder is only
 * configured here; the caller creates and shows the dialog. OK starts a LoadNfeTask on document
 * when a LoadMarker was given, and Cancel only closes the dialog.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.lannotro.vendas.drawer.HomeEntradaNFeFragment;
import com.lannotro.vendas.global.R;

import app.listener.LoadMarker;
import app.report.LoadNfeTask;
import app.sales.db.Invoice;
import app.ui.AppHelpers;

public class NfeDocumentDialog {

    public final Activity activity;
    public final AlertDialog.Builder builder;

    public TextView txtNumeroNF;
    public TextView txtDtEmissao;
    public TextView txtVlrNF;
    public TextView txtRazaoSocial;
    public TextView txtNomeFantasia;
    public TextView txtCNPJ;
    /**
     * Assign this before OK is pressed, because the OK handler reads it at click time; if it is
     * still null, null is passed to the task.
     */
    public Invoice document;

    public NfeDocumentDialog(Activity activity, final LoadMarker loadMarker) {

        this.activity = activity;

        builder = new AlertDialog.Builder(activity);
        View contentView = AppHelpers.inflateIntoDialog(activity, R.layout.docto_nfe_dialog, null, builder);

        txtNumeroNF = (TextView) contentView.findViewById(R.id.txt_nfe_numero_nf);
        txtDtEmissao = (TextView) contentView.findViewById(R.id.txt_nfe_dt_emissao);
        txtVlrNF = (TextView) contentView.findViewById(R.id.txt_nfe_vlr_nf);

        txtRazaoSocial = (TextView) contentView.findViewById(R.id.txt_nfe_razao_social);
        txtNomeFantasia = (TextView) contentView.findViewById(R.id.txt_nfe_fantasia);
        txtCNPJ = (TextView) contentView.findViewById(R.id.txt_nfe_cnpj);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                if(loadMarker != null) {
                    // The cast assumes the LoadMarker is a HomeEntradaNFeFragment; any other
                    // implementation makes OK throw a ClassCastException.
                    HomeEntradaNFeFragment fragment = (HomeEntradaNFeFragment) loadMarker;
                    new LoadNfeTask(fragment).execute(document);
                }

                dialog.dismiss();
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }
}
