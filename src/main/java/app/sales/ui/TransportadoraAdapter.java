/*
 * Lists carriers as editable rows, each with a text field and a delete icon. Typing in a row
 * writes the text back to its Company2 name through DescriptionWatcher. The delete icon works
 * through the listener, which must be a TransportadorasDialog.DeleteHandler, to reach the database
 * and the dialog's adapter. It counts the orders that name the carrier, then either shows a
 * message or deletes the company and removes its row.
 */
package app.sales.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.lannotro.vendas.global.R;

import app.dialogs.TransportadorasDialog;
import app.listener.TransportadoraListener;
import app.sales.db.Company2;
import app.ui.AppHelpers;

public class TransportadoraAdapter extends ArrayAdapter<Company2> {
	
	public TransportadoraListener listener;
	public Context				context;
	
    /**
     * Constructor
     * 
     * @param context A {@link Context}.
     */
    public TransportadoraAdapter(Context context, TransportadoraListener listener) {
		super(context, 0);
		
		this.listener = listener;
		this.context = context;
    }

    public View getRowView(final int position, View convertView, final ViewGroup parent) {

		final Company2 item = this.getItem(position);
		
		LayoutInflater inflater = LayoutInflater.from(this.context);
		
		// A fresh row is inflated on each call, so each EditText carries only the watcher for its
		// own item.
		convertView = inflater.inflate(R.layout.row_transportadora, parent, false);
		
		EditText txt = (EditText) convertView.findViewById(R.id.txt_desc_transportadora);
		ImageView img = (ImageView) convertView.findViewById(R.id.img_del_transportadora);
		
		// The watcher is added before setText, so filling the field also writes the current name
		// back to the item unchanged.
		txt.addTextChangedListener(new DescriptionWatcher(item));
		txt.setText(item.name);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					TransportadorasDialog.DeleteHandler handler = (TransportadorasDialog.DeleteHandler) listener;
					SQLiteOpenHelper helper = handler.val$a;
					long id = item.companyId;
					SQLiteDatabase readableDatabase = helper.getReadableDatabase();
					// Counts pedidos rows whose idempresa_trans equals this carrier's companyId;
					// the id is formatted directly into the SQL text.
					Cursor cursor = AppHelpers.queryFirst("SELECT  count(%s) FROM %s where %s = %s",
							new Object[]{"idempresa", "pedidos", "idempresa_trans", id}, readableDatabase, null);
					int count = cursor.getInt(0);
					cursor.close();
					// A carrier referenced by an order cannot be deleted
					if (count != 0) {
						AppHelpers.showToast(R.string.algum_pedido_possui_referencia_a_este_cadastro_por_isso_nao_e_possivel_apagar_lo,
								(android.app.Activity) handler.val$b, 1);
					} else {
						// Deletes the empresas row, then removes the item from the handler's
						// adapter so the list drops the row.
						handler.val$a.getWritableDatabase()
								.delete("empresas", "idempresa = ?", new String[]{String.valueOf(item.companyId)});
						handler.this$0.adapter.remove(item);
					}
				}
			}
		});
		
		return convertView;
	}
    
    @Override
	public View getDropDownView(final int position, View convertView,
			final ViewGroup parent) {
    	
    	return getRowView(position, convertView, parent);
    	
	}
    
    @Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		
    	return getRowView(position, convertView, parent);
    	
	}

	public class DescriptionWatcher implements TextWatcher {

		public Company2 item;

		public DescriptionWatcher(Company2 item) {
			this.item = item;
		}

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
			// Keeps the item's name in step with every edit; only the in-memory object changes
			// here.
			this.item.name = s.toString();
		}

	}
	
}
