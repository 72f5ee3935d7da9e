/*
 * Shows a searchable currency list at once, since the builder's show is called in the constructor;
 * tapping an entry passes its MoneyCurrency to the listener, when there is one, and closes the
 * dialog. Each change of the search text runs a new MoedaFilter over the adapter.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.lannotro.vendas.global.R;

import app.listener.OrderListener;
import app.sales.ui.MoedaAdapter;
import app.sales.ui.MoedaFilter;
import app.util.CurrencyRepository;
import app.util.MoneyCurrency;

public class CurrencyPickerDialog {

	public final Dialog dialog;
	public ListView listView;
	public MoedaAdapter adapter;

	public CurrencyPickerDialog(final Activity activity, final OrderListener listener) {

		int resourceId = R.layout.activity_dialog_moedas;
		LayoutInflater inflater = LayoutInflater.from(activity);
		View layout = inflater.inflate(resourceId, null);

		dialog = new AlertDialog.Builder(activity)

				.setCancelable(false)
				.setView(layout)
				.setNegativeButton(android.R.string.cancel, null)
				.show();

		listView = (ListView) layout.findViewById(R.id.lv);

		// The click handler reads the adapter field when tapped, so assigning it after this
		// listener works.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

				// Position i indexes the filtered list on screen, not the full currency list.
				MoneyCurrency currency = adapter.filtered.get(i);

				if (listener != null) {
					listener.onOrderUpdated(currency);
				}

				dialog.dismiss();
			}
		});

		CurrencyRepository currencyRepo = new CurrencyRepository();
		currencyRepo.load();
		adapter = new MoedaAdapter(activity, currencyRepo.currencies);
		listView.setAdapter(adapter);

		//set search box filter
		EditText editText = (EditText) layout.findViewById(R.id.txt_busca);
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

				MoedaFilter filter = new MoedaFilter(adapter);
				filter.filter(s.toString());
			}

			@Override
			public void afterTextChanged(Editable arg0) {}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {}
		});
	}
}
