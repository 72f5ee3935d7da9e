/*
 * Turns a seller's uid into a QR image and shows it above the seller's name. The constructor
 * encodes once into `qrBitmap` through the static encode method, then builds a centered vertical
 * layout and an AlertDialog with an OK button that only closes it.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Shows a seller's licence uid as a QR code, with the seller's name under it, so the seller's
 * device can read it instead of typing it. The caller sets the title and shows `alert`.
 */
public class QrCodeDialog {

    /** Side of the QR image, in pixels. */
    public static final int SIZE = 600;

    public final AlertDialog alert;
    public final Bitmap qrBitmap;

    public QrCodeDialog(Activity activity, String uid, String name) {
        // A null uid is encoded as an empty string so the writer is never handed null.
        qrBitmap = encode(uid == null ? "" : uid, SIZE);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);

        ImageView image = new ImageView(activity);
        image.setAdjustViewBounds(true);
        // If encoding failed, the image view stays empty and only the text below is shown.
        if (qrBitmap != null) {
            image.setImageBitmap(qrBitmap);
        }
        layout.addView(image, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView label = new TextView(activity);
        label.setGravity(Gravity.CENTER);
        // Without a name, only the uid is shown. Otherwise the name is on the first line and the
        // uid on the second.
        label.setText(name == null ? uid : name + "\n" + uid);
        layout.addView(label, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        alert = new AlertDialog.Builder(activity)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /**
     * Renders text as a black-on-white QR code of size × size pixels; null when it cannot be
     * encoded.
     */
    public static Bitmap encode(String text, int size) {
        try {
            // The writer is asked for a size × size matrix. The loop below copies it cell by cell.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // The pixels are stored row by row, with w as the stride: index y*w + x.
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            // RGB_565 needs no alpha channel, which suits an image that only has black and white
            // pixels.
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }
}
