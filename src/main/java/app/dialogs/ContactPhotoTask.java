package app.dialogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import app.common.CommonUtils;
import com.lannotro.vendas.VMApp;

import java.io.File;

import app.sales.db.Company2;
import app.util.AppUtils;
import app.util.FileConstants;

/**
 * Saves a photo as a company's image and thumbnail.
 * With fromContact set, the photo is first read from the given contact.
 */
public class ContactPhotoTask extends AsyncTask<Uri, Void, Boolean> {

    public long itemId = 0;
    public final boolean fromContact;

    public ContactPhotoTask(long itemId, boolean updateFromContact) {
        this.itemId = itemId;
        fromContact = updateFromContact;
    }

    @Override
    public Boolean doInBackground(Uri... params) {
        try {
            // An empty params array throws here and the task returns false.
            Uri photoUri = params[0];
            if (fromContact) {
                final Context applicationContext = VMApp.instance.getApplicationContext();
                // We have an input URI but we need a file.
                final File tmp = File.createTempFile(FileConstants.TMP, FileConstants.DOT_JPG, AppUtils.getSharedDir());
                photoUri = Uri.fromFile(tmp);
                // Write the photo to the temporary file.
                AppUtils.writeStreamToFile(ContactsContract.Contacts.openContactPhotoInputStream(applicationContext.getContentResolver(), params[0], true), tmp);
            }
            // Both outputs come from the same path: the 1024×1024 one is written to cacheFile, the
            // 128×128 one to mediaFile, each with 100.
            final Bitmap bitmap = CommonUtils.decodeSampledBitmap(photoUri.getPath(), 1024, 1024);
            final Bitmap bitmap2 = CommonUtils.decodeSampledBitmap(photoUri.getPath(), 128, 128);
            CommonUtils.saveBitmapJpeg(bitmap, Company2.cacheFile(itemId), 100);
            CommonUtils.saveBitmapJpeg(bitmap2, Company2.mediaFile(itemId), 100);
            // Clear the cache.
            com.squareup.picasso.Picasso.get().invalidate(Company2.cacheFile(itemId));
            com.squareup.picasso.Picasso.get().invalidate(Company2.mediaFile(itemId));
            return true;
        } catch (Exception e) {
            e.getMessage();
            // Any exception yields false; files already written before the failure stay in place.
            return false;
        }
    }

}
