/*
 * Handles the confirm button for deleting one image attachment. It removes the database record,
 * drops the image from the screen's adapter and asks the screen to update its default image. It
 * then deletes the image and thumbnail files and refreshes the list.
 */
package app.report;

import android.app.Activity;
import android.content.DialogInterface;

import com.lannotro.vendas.drawer.HomeProdutoImagensActivity;

import app.sales.db.Attachment;
import app.sales.db.DatabaseHelper;

import java.io.File;

public class DeleteImageClickListener implements DialogInterface.OnClickListener {
    public final HomeProdutoImagensActivity activity;
    public final Activity androidActivity;
    public final Attachment image;

    public DeleteImageClickListener(HomeProdutoImagensActivity activity, Activity androidActivity, Attachment image) {
        this.activity = activity;
        this.androidActivity = androidActivity;
        this.image = image;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DatabaseHelper.getInstance(androidActivity).deleteImagem(image);
        activity.adapter.remove(image);
        activity.updateDefaultImage();
        new File(image.path()).delete();
        new File(image.thumbnailPath()).delete();
        // File.delete reports failure by returning false, not by throwing, so a missing file does
        // not stop the refresh.
        activity.adapter.notifyDataSetChanged();
    }
}
