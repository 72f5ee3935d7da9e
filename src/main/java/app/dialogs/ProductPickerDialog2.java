/*
 * Shows a full-screen product search list and writes the tapped product into an order line held by
 * the listener. Typing in the search box reruns the adapter's filter. A tap fills the line,
 * refreshes the caller's product list and closes the dialog.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.lannotro.vendas.global.R;

import app.listener.ViewMarker;
import app.report.EntradaNFeCallback;
import app.sales.db.OrderItem2;
import app.sales.db.Product;
import app.sales.ui.ProductSearchAdapter2;

public class ProductPickerDialog2 {

	public final Dialog dialog;
	public final Activity activity;
	public ProductSearchAdapter2 adapter;
	public ListView listView;
	public ImageView clearButton;

	public EditText etSearchBar;

	// Escolher o produto
	public ProductPickerDialog2(final Activity context, String cfop, final ViewMarker listener) {
		this.activity = context;
		dialog = new Dialog(activity);
		// Android requires the title feature to be requested before setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Touches outside do not close the dialog, so it ends through a pick or the back key.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.activity_dialog_produto);

		// Set full screen
		if (dialog.getWindow() != null) {
			// getWindow can return null, so the full-screen size and hidden keyboard are applied
			// only when a window exists.
			dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT);
			dialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}

		listView = (ListView) dialog.findViewById(R.id.lvBuscaProdutos);
		adapter = new ProductSearchAdapter2(activity, 0);
		listView.setAdapter(adapter);

		// Search bar
		etSearchBar = (EditText) dialog.findViewById(R.id.txt_busca_produto);
        etSearchBar.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The filter runs after every edit with the whole current text, including an empty
				// string when the box is emptied.
				adapter.new ProductSearchFilter().filter(s.toString());
			}

		});

		// Clear button
		clearButton = (ImageView) dialog.findViewById(R.id.btnClear);


        RadioButton descCheck = (RadioButton) dialog.findViewById(R.id.rbProdDesc);
        RadioButton refCheck = (RadioButton) dialog.findViewById(R.id.rbProdRefer);
        RadioButton refFornCheck = (RadioButton) dialog.findViewById(R.id.rbProdRefForn);

        // tratar o clique
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

				// o cara selecionou uma linha
				view.setSelected(true);

				// With a null listener, the tap only highlights the row.
				if (listener != null) {

					Product item = (Product) parent
							.getItemAtPosition(position);

                    // The listener must be an EntradaNFeCallback; any other ViewMarker makes this
                    // cast throw ClassCastException.
                    EntradaNFeCallback callback = (EntradaNFeCallback) listener;
                    OrderItem2 lineData2 = callback.dados;

                    // The product id and the product object are both stored on the line before the
                    // list redraws, so the refreshed rows show the choice.
                    lineData2.headerId = item.id;
                    lineData2.productRecord = item;

                    callback.fragment.outer.productList.invalidateViews();
                    dialog.dismiss();

                }

			}
		});

	}

}
