/*
 * Shows PaymentMethod items as code-and-description rows in both the list and the drop-down views,
 * recycling rows through a holder kept in the row's tag. It shows no markers and has no menu.
 */
package app.sales.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.sales.db.PaymentMethod;

public class FormaCobrancaDoctoAdapter extends ArrayAdapter<PaymentMethod> {
	
	public Context context;
	
	public static class FormaCobrancaDoctoHolder {
		public TextView codeText;
		public TextView descText;
	}
	
	public FormaCobrancaDoctoAdapter(Context context) {
		super(context, 0);
		this.context = context;
	}
	
	@Override
	public View getDropDownView(int position, View view, ViewGroup parent) {
		return buildRow(position, view, parent);
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		return buildRow(position, view, parent);
	}
	
	public View buildRow(int position, View view, ViewGroup parent) {
		PaymentMethod model = this.getItem(position);
		
		// A missing item returns the convert view as given, which may be null.
		if (model == null) return view;
		
		FormaCobrancaDoctoHolder holder;
		// Only fresh rows are inflated. A recycled row must carry a FormaCobrancaDoctoHolder tag,
		// or the cast fails.
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.row_forma_cobranca_docto,
					parent, false);
			holder = new FormaCobrancaDoctoHolder();
			holder.codeText = (TextView) view.findViewById(R.id.txt_codigo_fc);
			holder.descText = (TextView) view.findViewById(R.id.txt_dscob);
			view.setTag(holder);
		} else {
			holder = (FormaCobrancaDoctoHolder) view.getTag();
		}
		
		holder.codeText.setText(model.reference);
		holder.descText.setText(model.description);
		
		// The parent's tag is overwritten with each bound item, so it holds the last one bound.
		parent.setTag(model);
		
		return view;
	}
	
}
