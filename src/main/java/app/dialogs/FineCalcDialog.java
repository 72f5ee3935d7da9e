/*
 * Edits the fine, interest, other-charge and discount inputs of a PaymentCalculator and shows the
 * derived totals in a non-cancelable AlertDialog. The caller shows the builder. Tapping an
 * editable field opens a NumpadDialog. The number entered is written into the calculator field
 * tied to that view's id, then recalculate() runs and refresh() repaints every figure from the
 * calculator. OK passes the same calculator, already modified, to RecordCallback.onRecord. Cancel
 * leaves the edits applied to it.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.listener.RecordCallback;
import app.listener.ValueCallback;
import app.sales.db.PaymentCalculator;

import com.lannotro.vendas.global.R;

import java.text.DecimalFormat;

public class FineCalcDialog {
    public final Activity activity;
    public PaymentCalculator calcData;
    public View messageView;
    public final AlertDialog.Builder builder;
    public TextView valueText;
    public TextView qtyDaysText;
    public TextView finePercText;
    public TextView fineValueText;
    public TextView interestPercText;
    public TextView interestValueText;
    public TextView otherPercText;
    public TextView otherValueText;
    public TextView discountPercText;
    public TextView discountValueText;
    public TextView extraValueText;
    public TextView finalValueText;

    /**
     * One listener serves every editable field and tells them apart by view id. Percent/value
     * pairs also set a type flag, "P" or "V", which records which half of the pair was entered
     * last.
     */
    public View.OnClickListener valueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            NumpadDialog dialog = new NumpadDialog(activity, new ValueCallback() {
                @Override
                public void onValue(double value) {
                    ((TextView) view).setText(String.valueOf(value));
                    // Example: entering 2 on tbxPercMulta sets baseType to "P" and baseAmount to
                    // 2, and refresh then shows "2%" in that field.
                    if (view.getId() == R.id.tbxPercMulta) {
                        calcData.baseType = "P";
                        calcData.baseAmount = value;
                    }
                    if (view.getId() == R.id.tbxVlrMulta) {
                        calcData.baseType = "V";
                        calcData.baseFee = value;
                    }
                    // Interest has only a percent input, so no type flag is set for it.
                    if (view.getId() == R.id.tbxPercJuros) {
                        calcData.rate = value;
                    }
                    if (view.getId() == R.id.tbxPercOutras) {
                        calcData.extraType = "P";
                        calcData.extraBase = value;
                    }
                    if (view.getId() == R.id.tbxVlrOutras) {
                        calcData.extraType = "V";
                        calcData.extra = value;
                    }
                    if (view.getId() == R.id.tbxPercDesc) {
                        calcData.commissionType = "P";
                        calcData.commissionBase = value;
                    }
                    if (view.getId() == R.id.tbxVlrDesc) {
                        calcData.commissionType = "V";
                        calcData.commission = value;
                    }
                    // Recalculating before refresh() lets the repaint reflect the new input.
                    calcData.recalculate();
                    FineCalcDialog.this.refresh();
                }
            });
            // The value arrives later, through onValue, once the user confirms on the numpad.
            dialog.dialog.show();
        }
    };

    public FineCalcDialog(Activity activity, final PaymentCalculator calcData, final RecordCallback callback) {
        this.calcData = calcData;
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.activity_dialog_calc_juros_titulo, null);
        messageView = dialogView.findViewById(R.id.ll_mensagem_free);
        this.activity = activity;
        builder = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.multa_juros_e_desconto))
                .setCancelable(false).setView(dialogView);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // callback is called without a null check, so it must not be null whenever OK can
                // be pressed.
                callback.onRecord(calcData);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);

        // The base value, day count, interest value, extra and final fields are left out of this
        // list, so they are display-only. Every id listed must exist in the layout, or
        // setOnClickListener below fails on null.
        int[] clickableIds = new int[]{R.id.tbxPercMulta, R.id.tbxVlrMulta, R.id.tbxPercJuros, R.id.tbxPercOutras, R.id.tbxVlrOutras,
                R.id.tbxPercDesc, R.id.tbxVlrDesc};

        for (int i = 0; i < clickableIds.length; ++i) {
            View v = dialogView.findViewById(clickableIds[i]);
            v.setOnClickListener(valueClickListener);
        }

        valueText = (TextView) dialogView.findViewById(R.id.tbxVlr);
        qtyDaysText = (TextView) dialogView.findViewById(R.id.tbxQtdeDias);
        finePercText = (TextView) dialogView.findViewById(R.id.tbxPercMulta);
        fineValueText = (TextView) dialogView.findViewById(R.id.tbxVlrMulta);
        interestPercText = (TextView) dialogView.findViewById(R.id.tbxPercJuros);
        interestValueText = (TextView) dialogView.findViewById(R.id.tbxVlrJuros);
        otherPercText = (TextView) dialogView.findViewById(R.id.tbxPercOutras);
        otherValueText = (TextView) dialogView.findViewById(R.id.tbxVlrOutras);
        discountPercText = (TextView) dialogView.findViewById(R.id.tbxPercDesc);
        discountValueText = (TextView) dialogView.findViewById(R.id.tbxVlrDesc);
        extraValueText = (TextView) dialogView.findViewById(R.id.tbxVlrAcresDesc);
        finalValueText = (TextView) dialogView.findViewById(R.id.tbxValorFinal);

        // The message panel is visible only while the calculator is inactive.
        messageView.setVisibility(calcData.active ? View.GONE : View.VISIBLE);

        // When inactive, five of the seven inputs lose their listener and get the plain background
        // color. tbxVlrOutras and tbxVlrDesc keep their listeners.
        if (!calcData.active) {
            finePercText.setOnClickListener(null);
            fineValueText.setOnClickListener(null);
            interestPercText.setOnClickListener(null);
            otherPercText.setOnClickListener(null);
            discountPercText.setOnClickListener(null);

            finePercText.setBackgroundResource(R.color.activity_back_color);
            fineValueText.setBackgroundResource(R.color.activity_back_color);
            interestPercText.setBackgroundResource(R.color.activity_back_color);
            otherPercText.setBackgroundResource(R.color.activity_back_color);
            discountPercText.setBackgroundResource(R.color.activity_back_color);
        }

        // Fills every field from the current calculator state before the dialog is shown.
        refresh();
    }

    public final void refresh() {
        // The quoted '%' is a literal, so the number is not multiplied by 100. For example, 12.5
        // shows as "12.5%" and 3.456 shows as "3.46%".
        DecimalFormat percFormat = new DecimalFormat("#.##'%'");
        // Groups thousands and keeps two decimals. For example, 1234.5 shows as "1,234.50" in a
        // locale that uses those separators.
        DecimalFormat moneyFormat = new DecimalFormat("#,##0.00");

        valueText.setText(moneyFormat.format(calcData.baseValue));
        qtyDaysText.setText(String.valueOf(calcData.days));
        finePercText.setText(percFormat.format(calcData.baseAmount));
        fineValueText.setText(moneyFormat.format(calcData.baseFee));
        interestPercText.setText(percFormat.format(calcData.rate));
        interestValueText.setText(moneyFormat.format(calcData.interest));
        otherPercText.setText(percFormat.format(calcData.extraBase));
        otherValueText.setText(moneyFormat.format(calcData.extra));
        discountPercText.setText(percFormat.format(calcData.commissionBase));
        discountValueText.setText(moneyFormat.format(calcData.commission));

        // The sign of subtotal() picks the border of the surcharge field: none at exactly zero,
        // the alert border when positive, and red when negative.
        if (calcData.subtotal() == 0.0) {
            extraValueText.setBackground(null);
        } else if (calcData.subtotal() > 0.0) {
            extraValueText.setBackgroundResource(R.drawable.border_ui_flex_alerta);
        } else {
            extraValueText.setBackgroundResource(R.drawable.border_ui_flex_red);
        }

        extraValueText.setText(moneyFormat.format(calcData.subtotal()));
        // The final value is sumBase() from the calculator. This class computes no totals itself.
        finalValueText.setText(moneyFormat.format(calcData.sumBase()));
    }
}
