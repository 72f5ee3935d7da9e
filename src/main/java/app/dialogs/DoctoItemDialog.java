/*
 * Shows a title-less dialog for editing one line of a sales document, showing reference,
 * description, quantity, unit price, total and three cost values from an OrderItem2. Clicking
 * quantity or total opens a NumpadDialog wired to an ItemValueListener. Clicking cost, margin or
 * sale price opens a CostCalculatorDialog wired to a GeoPositionListener. Both listeners get this
 * dialog instance. The unit price is not typed in; recalculate derives it from netValue and
 * quantity. showDialog must be called to attach OK and Cancel before the dialog appears, and OK
 * recalculates, validates, notifies the ItemListener3 and dismisses.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.listener.ItemListener3;
import app.sales.db.OrderItem2;
import app.sales.db.SalesOrder;
import app.util.AppUtils;

import com.lannotro.vendas.global.R;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Dialogo para edicao de item de docto de venda
 * 
 */
public class DoctoItemDialog {

	public SalesOrder document;
	/**
	 * Mutated in place by recalculate and handed, same object, to the ItemListener3 on OK.
	 */
	public OrderItem2 item;

	public final Dialog dialog;
	public final Activity activity;
	public TextView referText;
	public TextView descText;
	public TextView qtyText;
	public TextView totalText;
	public ImageView stockIcon;
	public TextView unitPriceText;
	public TextView costText;
	public TextView marginText;
	public TextView salePriceText;
	public ItemListener3 itemListener;
	public Button okButton;
	public Button cancelButton;

	public DoctoItemDialog(Activity context, SalesOrder order,
			OrderItem2 item, ItemListener3 listener) {
		this.activity = context;
		this.document = order;
		this.item = item;
		this.itemListener = listener;

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.docto_item_dialog);

		stockIcon = (ImageView) dialog.findViewById(R.id.img_estoque);
		referText = (TextView) dialog.findViewById(R.id.txt_docto_item_refer);
		descText = (TextView) dialog.findViewById(R.id.txt_docto_item_ds_mat);

		qtyText = (TextView) dialog.findViewById(R.id.edt_docto_item_qtde);
		unitPriceText = (TextView) dialog.findViewById(R.id.edt_docto_item_vlr_unit);
		totalText = (TextView) dialog.findViewById(R.id.edt_docto_item_vlr_total);
		costText = (TextView) dialog.findViewById(R.id.edt_docto_item_vlr_custo_unit);
		marginText = (TextView) dialog.findViewById(R.id.edt_docto_perc_margem_lucro);
		salePriceText = (TextView) dialog.findViewById(R.id.edt_docto_vlr_unit_venda);


        qtyText.setOnClickListener(editListener);
        unitPriceText.setOnClickListener(editListener);
        totalText.setOnClickListener(editListener);

        costText.setOnClickListener(marginListener);
        marginText.setOnClickListener(marginListener);
        salePriceText.setOnClickListener(marginListener);

        // The stock icon is always hidden by this dialog.
        stockIcon.setVisibility(View.GONE);

		fillFields(item);

	}

	/**
	 * Recalcula o valor unitario do item a partir do total e da quantidade
	 */
	public void recalculate() {
		try {
			// Example: netValue 100 and quantity 3 divide to 33.3333333333 at scale 10, which is
			// then passed to AppUtils.round with 4.
			double vlrTotalItem = item.netValue, qtdeItem = item.quantity;
			double vlrItemVenda = 0.0;
			// Skipping the division when either value is 0 avoids the ArithmeticException
			// BigDecimal throws on a zero divisor, and sets the unit price to 0.
			if (vlrTotalItem != 0 && qtdeItem != 0) {
				BigDecimal v = new BigDecimal(vlrTotalItem);
				BigDecimal q = new BigDecimal(qtdeItem);

				BigDecimal divide = v.divide(q, 10,
						RoundingMode.HALF_UP);

				vlrItemVenda = AppUtils.round(
						divide.doubleValue(),
						4);

			}
			// The item is overwritten before the fields are refreshed, so the screen shows the
			// derived price.
			item.unitPrice = vlrItemVenda;
			fillFields(item);
		} catch (Exception ex) {
			// If anything throws before the assignment, the unit price and the fields stay as they
			// were.
			ex.printStackTrace();
		}
	}

	public void fillFields(OrderItem2 item) {
		referText.setText(item.gradeRecord.reference);
		descText.setText(item.gradeRecord.description);
		qtyText.setText(String.valueOf(item.quantity));

		unitPriceText.setText(String.valueOf(item.unitPrice));
		totalText.setText(String.valueOf(item.netValue));
		costText.setText(String.valueOf(item.baseValue));
		// marginText shows listPrice and salePriceText shows taxValue, the same order in which
		// marginListener passes baseValue, listPrice and taxValue to CostCalculatorDialog.
		marginText.setText(String.valueOf(item.listPrice));
		salePriceText.setText(String.valueOf(item.taxValue));

	}

	public void showDialog() {
		// The buttons are looked up here, so okButton and cancelButton stay null until showDialog
		// runs.
		okButton = (Button) dialog.findViewById(R.id.ok);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Runs first so the checks below see a unit price derived from the current net
				// value and quantity.
				recalculate();

				if (item.unitPrice > 0 && item.quantity > 0) {

					// The AssertionError leaves the click handler before the listener call and the
					// dismiss, so nothing is reported and the dialog stays open.
					if (item.grossValue == 0 || item.netValue == 0) {
						throw new AssertionError("Erro no calculo do item.");
					}

				}

				// Notificando a atualizacao

				if (DoctoItemDialog.this.itemListener != null) {
					itemListener.onConfirm(document, item);
				}
				dialog.dismiss();

			}

		});

		cancelButton = (Button) dialog.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		dialog.show();
	}

    public View.OnClickListener editListener = new View.OnClickListener() {

        // The quantity field starts the numpad at item.quantity; any other field starts at
        // grossValue.
        private double getAmount(View view) {
            double val = 0.0;

            int viewId = view.getId();
            if(viewId == R.id.edt_docto_item_qtde) {
                val = item.quantity;
            }else {
                //vlr_unitario ou vlr_total
                val = item.grossValue;
            }

            return val;
        }

        @Override
        public void onClick(final View view) {

            // The unit price field ignores clicks because recalculate derives it.
            if(view.getId() == R.id.edt_docto_item_vlr_unit){
                return;
            }

            // A new NumpadDialog is built for each click and seeded with the field's current
            // value.
            NumpadDialog dialog = new NumpadDialog(activity, new ItemValueListener(DoctoItemDialog.this, view));
            dialog.setValue(getAmount(view));
            dialog.dialog.show();
        }
    };

    public View.OnClickListener marginListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CostCalculatorDialog costCalculatorDialog = new CostCalculatorDialog(activity, item.group, item.baseValue, item.listPrice, item.taxValue, new GeoPositionListener(DoctoItemDialog.this));
            costCalculatorDialog.dialog.show();
        }
    };
}
