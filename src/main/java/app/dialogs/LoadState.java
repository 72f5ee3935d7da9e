/*
 * Shows a dialog of price tables for one product, where each row is a Payment used as an editable
 * entry: paid is the row's checkbox, amount its price, paidTime the table it refers to, and a
 * dueTime of 0 makes submit create a new table item instead of loading the stored one. A LoadTask
 * started on a separate thread receives this object to fill the adapter. The row button edits a
 * price through NumpadDialog after permission checks, and submit writes checked rows, then reports
 * back through the marker. The dialog is built here but not shown.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.listener.StateMarker;
import app.listener.ValueCallback;
import app.report.ProductEditCallback;
import app.sales.db.DatabaseHelper;
import app.sales.db.Payment;
import app.sales.db.Permissions;
import app.sales.db.PriceTableItem;
import app.sales.db.Product;
import app.util.AppUtils;
import app.common.CommonUtils;

public class LoadState {

	public ItemAdapter adapter;
	public final Activity activity;
	public final Dialog dialog;
	public Product product;
	public StateMarker marker;
	public Button submitButton;

	public LoadState(Activity _activity, Product prod, StateMarker state) {
		activity = _activity;
		product = prod;
		marker = state;

		dialog = new Dialog(activity);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitle(VMApp.getResourceString(R.string.tabelas_de_precos));

		dialog.setContentView(R.layout.activity_dialog_incluir_produto_tab_preco);
		submitButton = (Button) dialog.findViewById(R.id.btnSubmitButton);
		submitButton.setOnClickListener(submitClickListener);
		((Button) dialog.findViewById(R.id.btnCancelButton)).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		adapter = new ItemAdapter(activity);
		TextView refTab = (TextView) dialog.findViewById(R.id.txt_inc_tab_preco_referencia);
		TextView descName = (TextView) dialog.findViewById(R.id.txt_inc_tab_preco_ds_prod);
		TextView price = (TextView) dialog.findViewById(R.id.txt_inc_tab_preco_vlr_unit);
		refTab.setText(product.reference);
		descName.setText(prod.description);
		price.setText(AppUtils.formatDecimal(prod.salePrice));
		((ListView) dialog.findViewById(R.id.lvIncEmTabPrecos)).setAdapter(adapter);

		new Thread(new LoadTask(this)).start();
	}

	public View.OnClickListener submitClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			final DatabaseHelper db = DatabaseHelper.getInstance(activity);
			Payment item;
			PriceTableItem priceTableItem;
			boolean modified;

			for (int i=0; i<adapter.getCount(); i++) {

				item = adapter.getItem(i);

				// Unchecked rows are skipped, so any price edited on them is not saved.
				if (item == null || !item.paid) continue;

				// A new item takes the product id, the product's localCode as tableId and the
				// row's paidTime as webId; otherwise the stored item is looked up by paidTime and
				// product id.
				if (item.dueTime==0) {

					priceTableItem = new PriceTableItem();
					priceTableItem.productId = product.id;
					priceTableItem.tableId = product.localCode;
					priceTableItem.webId = item.paidTime;

				} else {

					priceTableItem = db.findTabPrecoItem(item.paidTime, product.id);
				}

				// Saved when the price differs or is zero: stored 5.0 with row 5.0 is skipped,
				// while stored 0 with row 0 is still written. The comparison is exact on doubles.
				modified = priceTableItem.unitPrice != item.amount || priceTableItem.unitPrice==0;

				if (modified) {

					priceTableItem.unitPrice = item.amount;
					db.savePriceTableItem(priceTableItem);
					// The revision update runs only after a save, so unchanged rows keep their
					// revision.
					db.updateRevision("tabprecos_itens", "idtabprecoitem", priceTableItem.id);
				}
			}

			// A non-null marker must be a ProductEditCallback, since it is cast without a check.
			if (marker != null) {
				((ProductEditCallback) marker).activity.returnResult();
			}

			dialog.dismiss();
		}
	};

	/**
	 * Starts empty with no row resource, inflating its own row layout and caching the views in an
	 * ItemViewHolder2 tag.
	 */
	public class ItemAdapter extends ArrayAdapter<Payment> {

		public final Activity activity;

		public ItemAdapter(Activity _activity) {
			super(_activity, 0);
			activity = _activity;
		}

		@Override
		public View getView(int position, View row, ViewGroup parent) {

			Payment item = getItem(position);

			// A null item returns the recycled view unchanged, which may itself be null.
			if (item == null) {
				return row;
			}

			ItemViewHolder2 holder;

			if (row == null) {

				LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.row_incluir_prod_tab_preco, parent, false);

				holder = new ItemViewHolder2();
				holder.selectCheckBox = (CheckBox) row.findViewById(R.id.chk_tab_preco_selec);
				holder.nameView = (TextView) row.findViewById(R.id.txt_tab_preco_ref);
				holder.codeView = (TextView) row.findViewById(R.id.txt_tab_preco_desc);
				holder.totalView = (TextView) row.findViewById(R.id.txt_tab_preco_vlr_unit);
				holder.actionButton = (Button) row.findViewById(R.id.txt_tab_preco_btn_alterar);

				row.setTag(holder);

			} else {
				holder = (ItemViewHolder2) row.getTag();
			}

			// detach the listener so that setChecked while rebinding does not fire it
			holder.selectCheckBox.setOnCheckedChangeListener(null);
			// The tag carries the row's item to the one shared checkListener.
			holder.selectCheckBox.setTag(item);
			holder.selectCheckBox.setOnCheckedChangeListener(checkListener);
			holder.selectCheckBox.setChecked(item.paid);

			holder.nameView.setText(item.description);
			holder.codeView.setText(item.reference);
			holder.totalView.setText(AppUtils.formatDecimal(item.amount));
			// A fresh listener per bind ties the button to the item now shown, since rows are
			// recycled.
			holder.actionButton.setOnClickListener(new RowButtonListener(ItemAdapter.this, item));

			return row;
		}

		public CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {

				Payment item = (Payment) checkBox.getTag();

				item.paid = isChecked;
			}
		};

		public class RowButtonListener implements View.OnClickListener {

			private final ItemAdapter owner;
			public final Payment item;

			public RowButtonListener(ItemAdapter _owner, Payment _item) {
				owner = _owner;
				item = _item;
			}

			public void onClick(View v) {

				// The first failing permission check picks which blocked-access message appears;
				// the numpad opens only when both pass.
				if (CommonUtils.isNotRecognized("PERM_CAD_TAB_PRECO")) {

					AppUtils.showAlert(activity,
							activity.getString(R.string.acesso_bloqueado_titulo),
							activity.getString(R.string.acesso_bloqueado)
					);

				} else if (Permissions.isNotAllowed("PERM_CAD_TAB_PRECO")) {

					AppUtils.showAlert(activity,
							activity.getString(R.string.acesso_bloqueado_titulo),
							activity.getString(R.string.acesso_bloqueado_site)
					);

				} else {

					NumpadDialog numpadDialog = new NumpadDialog(owner.activity, new PriceCallback(this));
					numpadDialog.setValue(item.amount);
					numpadDialog.dialog.show();
				}
			}

			public class PriceCallback implements ValueCallback {

				private final RowButtonListener rowListener;

				PriceCallback(RowButtonListener _listener) {
					rowListener = _listener;
				}

				@Override
				public void onValue(double value) {

					rowListener.item.amount = value;
					// A positive price also checks the row; zero or less leaves its checkbox as it
					// was.
					if (value>0) rowListener.item.paid = true;
					adapter.notifyDataSetChanged();
					adapter.notifyDataSetInvalidated();
				}
			}
		}
	}
}
