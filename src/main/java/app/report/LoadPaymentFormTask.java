/*
 * Loads the payment method edited in HomeFormaCobEdicaoActivity and fills its form. On whichever
 * thread runs it, it either creates a new PaymentMethod whose reference comes from peekChargeCode
 * or loads the existing one by idCobranca. The result goes into activity.formaCobranca, and all
 * widget updates are then posted to the UI thread.
 */
package app.report;

import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.PaymentMethod;

import com.lannotro.vendas.drawer.HomeFormaCobEdicaoActivity;

public class LoadPaymentFormTask implements Runnable {

    public final HomeFormaCobEdicaoActivity activity;

    public LoadPaymentFormTask(HomeFormaCobEdicaoActivity homeFormaCobEdicaoActivity) {
        this.activity = homeFormaCobEdicaoActivity;
    }

    @Override
    public void run() {

        try {

            DatabaseHelper db = DatabaseHelper.getInstance(activity.getApplicationContext());

            // An idCobranca of 0 means a new record. Its reference depends on whether the current
            // Customer has an agent.
            if (activity.idCobranca == 0) {

                activity.formaCobranca = new PaymentMethod();
                boolean possuiAgente = Customer.getInstance().hasAgent();
                activity.formaCobranca.reference = db.peekChargeCode(possuiAgente);

            } else {

                activity.formaCobranca = db.loadCharge(activity.idCobranca);

            }

            // Widgets are touched only inside runOnUiThread, so run may execute on a worker
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    PaymentMethod fc = activity.formaCobranca;

                    if (fc != null) {
                        // syncId checks one of four radio buttons: empty, "P", "B" or "A". Any
                        // other value leaves all four unchecked, while showBoletoFields still
                        // receives it.
                        activity.rbNoBoleto.setChecked(fc.syncId.equals(""));
                        activity.rbPagSeguro.setChecked(fc.syncId.equals("P"));
                        activity.rbBoletoFacil.setChecked(fc.syncId.equals("B"));
                        activity.rbBoletoAsaas.setChecked(fc.syncId.equals("A"));
                        activity.showBoletoFields(fc.syncId);
                        activity.txtFormaRef.setText(fc.reference);
                        activity.txtFormaDesc.setText(fc.description);
                        // Active flag "S" selects spinner position 0; any other value selects
                        // position 1.
                        activity.cmbStatus.setSelection(fc.active.equals("S") ? 0 : 1);
                        activity.txtPagSeguroEmail.setText(fc.bankCode);
                        activity.txtPagSeguroToken.setText(fc.terms);
                        activity.txtBoletoFacilToken.setText(fc.category);
                        // Both boleto token fields show the same category value.
                        activity.txtBoletoAsaasToken.setText(fc.category);
                    }
                }
            });

        } catch (Exception e) {

            // Errors while loading are only printed, and in that case no UI update is posted.
            e.printStackTrace();

        }
    }
}
