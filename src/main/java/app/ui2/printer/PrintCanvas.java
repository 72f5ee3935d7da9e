/*
 * Holds one shared bitmap, canvas and paint through the static instance. Callers draw onto the
 * bitmap and then call toBytes. toBytes turns the bitmap into a printer raster command by
 * thresholding each pixel to black or white and packing eight pixels into each byte.
 */
package app.ui2.printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;

/**
 * The drawing surface shared by the Bluetooth print service: images are drawn on bitmap through
 * canvas (with paint), and toBytes turns the current bitmap into an ESC/POS raster image.
 */
public class PrintCanvas {

    public static final PrintCanvas instance = new PrintCanvas();

    /**
     * toBytes reads only bitmap; canvas and paint are there for drawing onto it.
     */
    public Bitmap bitmap;
    public Canvas canvas;
    public Paint paint;

    /**
     * The bitmap as a "GS v 0" raster block: 8 pixels per byte, most significant bit first, a pixel
     * printing black when its luminance is below half (transparent pixels count as white). With no
     * bitmap yet the result is empty.
     */
    public byte[] toBytes() {
        Bitmap source = bitmap;
        if (source == null) {
            return new byte[0];
        }
        int width = source.getWidth();
        int height = source.getHeight();
        // Width is rounded up to whole bytes: 10 px gives (10 + 7) / 8 = 2 bytes. The last six
        // bits of the second byte are padding and stay white.
        int bytesPerRow = (width + 7) / 8;

        // The capacity is exact: 8 header bytes plus one packed byte per 8 columns for every row.
        ByteArrayOutputStream out = new ByteArrayOutputStream(8 + bytesPerRow * height);
        // GS v 0 m xL xH yL yH, with m = 0 (normal size).
        out.write(0x1D);
        out.write('v');
        out.write('0');
        out.write(0);
        // Width in bytes and height in dots are sent low byte first, so a height of 300 is sent as
        // 44 and then 1.
        out.write(bytesPerRow & 0xFF);
        out.write((bytesPerRow >> 8) & 0xFF);
        out.write(height & 0xFF);
        out.write((height >> 8) & 0xFF);

        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            // Reads one row at a time into a reused array instead of copying the whole image.
            source.getPixels(row, 0, width, 0, y, width, 1);
            for (int xByte = 0; xByte < bytesPerRow; xByte++) {
                int value = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = xByte * 8 + bit;
                    if (x < width && isDark(row[x])) {
                        // Bit 0 is the leftmost pixel: 0x80 >> 0 sets the top bit, and 0x80 >> 7
                        // sets the lowest bit.
                        value |= 0x80 >> bit;
                    }
                }
                out.write(value);
            }
        }
        return out.toByteArray();
    }

    public static boolean isDark(int pixel) {
        // A pixel that is less than half opaque counts as white, whatever its color.
        if (Color.alpha(pixel) < 128) {
            return false;
        }
        // This is an integer weighted sum of the channels divided by 1000. Pure red (255, 0, 0)
        // gives 76, which is dark. Mid gray (128, 128, 128) gives 128, which is not dark.
        int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
        return luminance < 128;
    }
}
