/*
 * On the dialog's button press, drops every item's thumbnail from the Picasso cache, marks the
 * given attachment as the main image among the activity's items, and refreshes the adapter.
 */
package app.report;

import android.app.Activity;
import android.content.DialogInterface;

import com.lannotro.vendas.drawer.HomeProdutoImagensActivity;
import com.squareup.picasso.Picasso;

import app.sales.db.Attachment;
import app.sales.db.DatabaseHelper;

import java.io.File;
import java.util.ArrayList;

public class ImagemRemoverListener implements DialogInterface.OnClickListener {
	public final HomeProdutoImagensActivity imagesActivity;
	public final Activity activity;
	public final Attachment imagem;
	public ImagemRemoverListener(HomeProdutoImagensActivity homeProdutoImagensActivity, Activity ctx,
			Attachment imagem) {
		this.imagesActivity=homeProdutoImagensActivity;
		this.activity=ctx;
		this.imagem=imagem;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ArrayList<Attachment> list = imagesActivity.getItems();
		// The cache is cleared before the database change and the adapter refresh, so the
		// refreshed views cannot reuse bitmaps cached for those thumbnail files.
		for (Attachment a : list) {
			File f = new File(Attachment.thumbnailPathFor(a.attachmentId));
			Picasso.get().invalidate(f);
		}
		DatabaseHelper helper = DatabaseHelper.getInstance(activity);
		helper.setMainImage(list, imagem);
		imagesActivity.adapter.notifyDataSetChanged();

	}
}
