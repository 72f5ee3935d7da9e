package app.dialogs;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import app.common.CommonUtils;
import app.sales.db.Customer;

import java.io.File;

/**
 * Saves a 1024-max photo and a 128-max thumbnail as JPEG quality 100 under the customer's id.
 * Returns false on any failure.
 */
public class PhotoResizeTask extends AsyncTask<Uri, Object, Boolean> {

	public final Customer client;

	public PhotoResizeTask(Customer client) {
		this.client = client;
	}

	@Override
	public Boolean doInBackground(Uri... params) {
		boolean result;
		try {

			// Only the first Uri is used, and it is read through getPath, so it must point to a
			// local file.
			Uri oImgUri = params[0];
			Bitmap photo = CommonUtils.decodeSampledBitmap(oImgUri.getPath(), 1024, 1024); // Auto resizes bitmap to 1024x1024 max size
			Bitmap thumb = CommonUtils.decodeSampledBitmap(oImgUri.getPath(), 128, 128); // Auto resizes thumb bitmap to 128x128 max size

			// Save the resized bitmaps to files
			File photoFile = Customer.getPhotoFile(client.customerId);
			File thumbFile = Customer.getThumbFile(client.customerId);
			// The photo is written before the thumbnail, so a failure on the thumbnail leaves the
			// new photo beside the old thumbnail.
			CommonUtils.saveBitmapJpeg(photo, photoFile, 100);
			CommonUtils.saveBitmapJpeg(thumb, thumbFile, 100); // Store a tiny thumbnail

			result = true;

		} catch (Exception ex) {
			ex.getMessage();
			result = false;
		}

		return result;
	}

}
