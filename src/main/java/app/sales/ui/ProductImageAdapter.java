/*
 * Shows product image attachments, one row each, with a thumbnail, title, summary, a default mark
 * and four buttons. getView recycles rows through ImageHolder. Every button reports to the single
 * ValueListener with a fixed code and the row's Attachment: 1 for editButton, 2 for
 * setDefaultButton, 3 for shareButton, 4 for deleteButton. The adapter runs none of those actions
 * itself; the listener decides what each code does.
 */
package app.sales.ui;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import java.io.File;

import app.listener.ValueListener;
import app.sales.db.Attachment;

public class ProductImageAdapter extends ArrayAdapter<Attachment> {

	public Context context;
	public ValueListener listener;

	public ProductImageAdapter(Context context, ValueListener listener) {
		// Resource id 0 is passed because getView inflates its own layout and never uses
		// ArrayAdapter's default row view.
		super(context, 0);
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Setting a new click listener replaces the old one, so a recycled row reports only the
	 * attachment it shows now. With a null listener a click does nothing.
	 */
	public void bindButton(View button, final int code, final Attachment item) {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onValueChanged(code, item);
				}
			}
		});
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageHolder holder;

		final Attachment image = getItem(position);
		if (image == null) {
			return convertView;
		}

		if (convertView == null) {
			// context must be an Activity, or this cast fails.
			convertView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.row_imagem_produto, parent, false);
			holder = new ImageHolder();
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
			holder.titleLabel = (TextView) convertView.findViewById(R.id.txt_titulo_imagem);
			holder.summaryLabel = (TextView) convertView.findViewById(R.id.txt_resumo_imagem);
			holder.defaultCheck = (TextView) convertView.findViewById(R.id.chk_imagem_padrao);
			holder.editButton = convertView.findViewById(R.id.btn_editar);
			holder.setDefaultButton = convertView.findViewById(R.id.btn_def_padrao);
			holder.shareButton = convertView.findViewById(R.id.btn_share);
			holder.deleteButton = convertView.findViewById(R.id.btn_delete);
			convertView.setTag(holder);
		} else {
			holder = (ImageHolder) convertView.getTag();
		}

		File thumbnail = new File(image.thumbnailPath());
		if (thumbnail.exists()) {
			Uri uri = Uri.fromFile(thumbnail);
			// Clearing the bitmap first drops whatever a recycled row was showing before the file
			// is loaded.
			holder.thumbnail.setImageBitmap(null);
			holder.thumbnail.setImageURI(uri);
		} else {
			// When the thumbnail file is missing, the built-in empty product picture is shown
			// instead.
			holder.thumbnail.setImageResource(R.drawable.img_avatar_produto_vazio);
		}

		holder.titleLabel.setText(image.title);
		holder.summaryLabel.setText(image.summary);
		// Only type "P" shows the mark. INVISIBLE keeps the space so the row layout doesn't
		// shift. type must not be null.
		holder.defaultCheck.setVisibility(image.type.equals("P") ? View.VISIBLE
				: View.INVISIBLE);

		// Handle click on buttons
		bindButton(holder.editButton, 1, image);
		bindButton(holder.setDefaultButton, 2, image);
		bindButton(holder.shareButton, 3, image);
		bindButton(holder.deleteButton, 4, image);

		return convertView;
	}

	public static class ImageHolder {
		public ImageView thumbnail;
		public TextView titleLabel;
		public TextView summaryLabel;
		public TextView defaultCheck;
		public View editButton;
		public View setDefaultButton;
		public View shareButton;
		public View deleteButton;
	}
}
