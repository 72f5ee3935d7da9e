/*
 * Builds a title-less product dialog that slides in and loads the product on a worker thread. Once
 * loaded, it fills the description and badge image on the UI thread. Its two buttons open the
 * product editor or the product gallery, then close the dialog. The constructor does not show the
 * dialog; the caller uses the dialog field for that. The product field is shared: the loader
 * writes it, and the click listener and updater read it.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import app.listener.DraftMarker;
import app.sales.db.Attachment;
import app.sales.db.DatabaseHelper;
import app.sales.db.Product;
import app.ui2.GalleryDialog;

import com.lannotro.vendas.drawer.HomeProdutoEdicaoActivity;
import com.lannotro.vendas.global.R;

import java.io.File;

public class ProductInfoDialog {
	
	public final Activity activity;
	public Dialog dialog;
	public Product product;

    public ProductInfoDialog(Activity context, long productId, DraftMarker draftMarker) {
        activity = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.produto_info_dialog);
        // The window can be null, so the slide-in animation is applied to the decor view's first
        // child only when a window exists.
        if(dialog.getWindow() != null) {
            final ViewGroup layout = (ViewGroup) (dialog.getWindow().getDecorView());
            final View mainLayout = layout.getChildAt(0);
            final Animation animn = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
            mainLayout.startAnimation(animn);
        }
        dialog.findViewById(R.id.btn_prod_info).setOnClickListener(clickListener);
        dialog.findViewById(R.id.btn_prod_galeria).setOnClickListener(clickListener);
        final ImageView img = (ImageView) dialog.findViewById(R.id.img_badge_produto_info);
		final TextView txt = (TextView) dialog.findViewById(R.id.txt_prod_info_ds_prod);

        // The database read runs off the UI thread. Views are touched only later, through
        // runOnUiThread.
        new Thread(new ProductInfoLoader(this, context, productId, txt, img)).start();
	}
	
	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View aView) {
            int id = aView.getId();
            // Clicks are ignored until a product has loaded, or for good if the id matched
            // nothing, and the dialog stays open.
            if (product == null) {
                return;
            }
	        switch (id) {
			case R.id.btn_prod_info:
				Intent intent = new Intent(activity.getApplicationContext(), HomeProdutoEdicaoActivity.class);
				// The editor receives the product id under the extra key "idmaterial".
				intent.putExtra("idmaterial", product.id);
				activity.startActivity(intent);
				break;
			case R.id.btn_prod_galeria:
				GalleryDialog dialog = new GalleryDialog(activity);
				dialog.loadItems(product.id);
				dialog.show();
				break;
			}
			
			// Every click with a loaded product closes this dialog, whichever button it was. The
			// qualified name is needed because the local GalleryDialog variable hides the field.
			ProductInfoDialog.this.dialog.dismiss();
		}
	};

    /**
     * The class is non-static because it writes the outer product field that the click listener
     * checks.
     */
    private class ProductInfoLoader implements Runnable {
        private final Activity activity;
        private final long id;
        private final ImageView badgeView;
        private final TextView descriptionView;
        private final ProductInfoDialog owner;

        public ProductInfoLoader(ProductInfoDialog owner, Activity activity, long id, TextView descriptionView, ImageView badgeView) {
            this.owner = owner;
            this.activity = activity;
            this.id = id;
            this.descriptionView = descriptionView;
            this.badgeView = badgeView;
        }

        @Override
        public void run() {
            DatabaseHelper db = DatabaseHelper.getInstance(activity);
            product = db.getProduct(id);
            activity.runOnUiThread(new ProductInfoUpdater(this));
        }

        private class ProductInfoUpdater implements Runnable {
            private final ProductInfoLoader loader;

            public ProductInfoUpdater(ProductInfoLoader loader) {
                this.loader = loader;
            }

            @Override
            public void run() {
                // A missing product shows an empty description and leaves the image view as laid
                // out.
                loader.descriptionView.setText(product == null ? "" : product.description);
                if(product != null) {
                    // The badge file comes from the product's timestamp. Picasso loads it only
                    // when the file exists on disk.
                    File file = Attachment.fileFor(product.timestamp);
                    if(file.exists()) {
                        loader.badgeView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        com.squareup.picasso.Picasso.get().load(file).into(loader.badgeView, null);
                    }
                }
            }
        }
    }

}
