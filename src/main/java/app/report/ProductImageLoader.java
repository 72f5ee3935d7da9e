/*
 * Loads the images of the activity's idMaterial through the shared database helper, then posts the
 * result to the UI thread, where the adapter's contents are replaced and the default image is
 * refreshed.
 */
package app.report;

import com.lannotro.vendas.drawer.HomeProdutoImagensActivity;

import app.sales.db.DatabaseHelper;

import java.util.ArrayList;

public class ProductImageLoader implements Runnable {
    public final HomeProdutoImagensActivity activity;

    public ProductImageLoader(HomeProdutoImagensActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            final DatabaseHelper databaseHelper = DatabaseHelper.getInstance(activity.getApplicationContext());
            // images is final so the posted runnable can capture it; if the query throws, the
            // error is printed and nothing is posted.
            final ArrayList images = databaseHelper
                    .listImagesByMaterial(activity.idMaterial);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // clear before addAll replaces the list rather than appending to earlier
                    // results.
                    activity.adapter.clear();
                    activity.adapter.addAll(images);
                    activity.updateDefaultImage();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
