package app.print.receipt;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

/**
 * Turns a bitmap into the ESC/POS "print raster bit image" command (GS v 0), one bit per dot,
 * black where the pixel is dark and opaque. Wider images are scaled down to the printer's dot
 * width first, keeping the aspect ratio.
 */
public class BitmapUtils {

    /** Dots per line of a 58 mm thermal printer (48 mm printable at 8 dots/mm). */
    public static final int MAX_WIDTH = 384;

    /** Pixels with a luminance below this value are printed. */
    public static final int THRESHOLD = 128;

    public static byte[] toBytes(Bitmap bitmap) {
        return toBytes(bitmap, MAX_WIDTH);
    }

    public static byte[] toBytes(Bitmap bitmap, int maxWidth) {
        if (bitmap == null) {
            return new byte[0];
        }
        Bitmap source = bitmap;
        if (maxWidth > 0 && source.getWidth() > maxWidth) {
            int height = Math.max(1, Math.round(source.getHeight() * (maxWidth / (float) source.getWidth())));
            source = Bitmap.createScaledBitmap(source, maxWidth, height, true);
        }

        int width = source.getWidth();
        int height = source.getHeight();
        int bytesPerLine = (width + 7) / 8;

        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);

        ByteArrayOutputStream out = new ByteArrayOutputStream(8 + bytesPerLine * height);
        // GS v 0 m xL xH yL yH, m = 0 (normal density)
        out.write(0x1D);
        out.write('v');
        out.write('0');
        out.write(0);
        out.write(bytesPerLine & 0xFF);
        out.write((bytesPerLine >> 8) & 0xFF);
        out.write(height & 0xFF);
        out.write((height >> 8) & 0xFF);

        for (int y = 0; y < height; y++) {
            for (int xByte = 0; xByte < bytesPerLine; xByte++) {
                int value = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = xByte * 8 + bit;
                    if (x < width && isDark(pixels[y * width + x])) {
                        value |= 0x80 >> bit;
                    }
                }
                out.write(value);
            }
        }

        if (source != bitmap) {
            source.recycle();
        }
        return out.toByteArray();
    }

    public static boolean isDark(int color) {
        if (Color.alpha(color) < 128) {
            return false;
        }
        int luminance = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        return luminance < THRESHOLD;
    }
}
