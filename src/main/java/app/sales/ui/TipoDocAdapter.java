/*
 * Builds one editable row per Tag. Typing in the row's text field writes straight back into that
 * Tag's name, and the delete icon hands the Tag to the CategoryActions listener when one is set.
 * Rows are inflated anew on every call, so each row gets its own watcher and click handler bound
 * to its own Tag.
 */
package app.sales.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.lannotro.vendas.global.R;

import app.listener.CategoryActions;
import app.sales.db.Tag;

/**
 * Adapter para os tipos de documento.
 */
public class TipoDocAdapter extends ArrayAdapter<Tag> {

	public Context context;
	/**
	 * May be null; the delete icon then does nothing.
	 */
	public CategoryActions listener;
	
	public TipoDocAdapter(Context context, CategoryActions listener2) {
		super(context, 0);
		this.listener = listener2;
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Tag tag = getItem(position);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		// The convert view is ignored. Reusing it would stack another text watcher on each rebind.
		View view = inflater.inflate(R.layout.row_tipo_doc_emp, parent, false);
		
		EditText desc = (EditText) view.findViewById(R.id.txt_desc_tipo_doc_emp);
		ImageView img = (ImageView) view.findViewById(R.id.img_del_tipo_doc_emp);
		// The watcher is attached before setText, so the initial fill reaches it too. Its equality
		// check turns that fill into a no-op.
		desc.addTextChangedListener(new TipoDocTextWatcher(tag));
		desc.setText(tag.name);
		img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onDelete(tag);
				}
			}

		});
		
		return view;
	}

	/**
	 * Keeps a Tag's name in step with its row's text field; only afterTextChanged acts.
	 */
	public class TipoDocTextWatcher implements TextWatcher {

		public Tag item;
		
		public TipoDocTextWatcher(Tag item) {
			this.item = item;
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Assigns only when the text differs, so refilling a row with its own name leaves the
			// Tag as is.
			if (!this.item.name.equals(s.toString())) {
				this.item.name = s.toString();
			}
		}
		
	}
	
}
