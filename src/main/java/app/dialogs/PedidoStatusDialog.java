/*
 * Shows a dialog for editing an order's status, freight status and order-file flag. The three
 * inputs preselect the radios and the checkbox, and each radio's tag carries the code reported
 * back. On OK, the chosen codes and the checkbox state are copied into listener's label, hint and
 * enabled fields, and then listener.onClick(null) is called. A free license disables the freight
 * radios and the checkbox.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import app.sales.db.AppConfig;

import com.lannotro.vendas.global.R;

public class PedidoStatusDialog {
    public AlertDialog.Builder builder;

    public RadioButton radioNenhum;
    public RadioButton radioAberto;
    public RadioButton radioFaturado;
    public RadioButton radioCancelado;

    public RadioButton radioSemFrete;
    public RadioButton radioEntregaPendente;
    public RadioButton radioEntregue;

    public CheckBox chkArqPedido;

    public PlaceholderClickListener listener;

    public PedidoStatusDialog(Activity activity, String labelPedido, String hintFrete, String enabledArquivoPedido) {
        builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.activity_dialog_status_pededido, null);
        builder.setView(view);
        radioNenhum   = view.findViewById(R.id.radio_status_ped_nenhum);
        radioAberto   = view.findViewById(R.id.radio_status_ped_aberto);
        radioFaturado = view.findViewById(R.id.radio_status_ped_faturado);
        radioCancelado= view.findViewById(R.id.radio_status_ped_cancelado);

        chkArqPedido = view.findViewById(R.id.chk_arq_pedido);

        // labelPedido must be non-null, since a switch on a null String throws. A value other than
        // the four listed codes leaves every status radio unchecked.
        switch (labelPedido) {
            case "":   radioNenhum.setChecked(true);    break;
            case "AB": radioAberto.setChecked(true);    break;
            case "FA": radioFaturado.setChecked(true);  break;
            case "CA": radioCancelado.setChecked(true); break;
        }
        radioNenhum.setTag("");
        radioAberto.setTag("AB");
        radioFaturado.setTag("FA");
        radioCancelado.setTag("CA");

        radioSemFrete = view.findViewById(R.id.radio_status_ped_sem_frete);
        radioEntregaPendente = view.findViewById(R.id.radio_status_ped_entrega_pend);
        radioEntregue = view.findViewById(R.id.radio_status_ped_entregue);

        radioSemFrete.setTag("SF");
        radioEntregaPendente.setTag("PE");
        radioEntregue.setTag("EN");

        // hintFrete and enabledArquivoPedido must also be non-null for these equals calls. An
        // unknown freight code leaves all three freight radios unchecked.
        radioSemFrete.setChecked(hintFrete.equals("SF"));
        radioEntregaPendente.setChecked(hintFrete.equals("PE"));
        radioEntregue.setChecked(hintFrete.equals("EN"));

        chkArqPedido.setChecked(enabledArquivoPedido.equals("S"));

        TextView txtPlanMsg = view.findViewById(R.id.txt_msg_status_frete);
        boolean isFreeLicense = AppConfig.isFreeLicense();
        if (isFreeLicense) txtPlanMsg.setText(txtPlanMsg.getText());

        // The free-license state only disables the controls; their preselected values still stand
        // and are still reported on OK.
        radioSemFrete.setEnabled(!isFreeLicense);
        radioEntregaPendente.setEnabled(!isFreeLicense);
        radioEntregue.setEnabled(!isFreeLicense);

        chkArqPedido.setEnabled(!isFreeLicense);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With no listener set, OK just closes the dialog and reports nothing.
                if (PedidoStatusDialog.this.listener != null) {
                    // The chain falls through to radioCancelado, so if no status radio is checked
                    // the reported code is "CA". Likewise, the freight chain reports "EN" when
                    // none is checked.
                    RadioButton radioPedido = radioNenhum.isChecked() ? radioNenhum : radioAberto.isChecked() ? radioAberto : radioFaturado.isChecked() ? radioFaturado : radioCancelado;
                    String statusPedido = radioPedido.getTag().toString();
                    listener.label = statusPedido;

                    RadioButton radioFrete = radioSemFrete.isChecked() ? radioSemFrete : radioEntregaPendente.isChecked() ? radioEntregaPendente : radioEntregue;
                    String statusFrete = radioFrete.getTag().toString();
                    listener.hint = statusFrete;

                    listener.enabled = chkArqPedido.isChecked();

                    listener.onClick(null);
                }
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
