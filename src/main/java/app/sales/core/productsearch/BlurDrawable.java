/*
 * Draws a blurred, lightened snapshot of root behind the view that hosts it. On each draw, root is
 * rendered into a small bitmap, offset by the host's position inside root. The bitmap is then
 * stretched over the bounds with bitmap filtering, and a translucent white rectangle is laid on
 * top. The drawing flag stops the recursion when root's draw reaches the host again.
 */
package app.sales.core.productsearch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Background that shows a blurred, dimmed copy of what root draws under the view holding it
 * (FinanViewBase.setBlur covers a dashboard panel with it on a free licence). The copy is drawn
 * into a bitmap scaled down by radius / 2 and stretched back with filtering, which blurs it.
 */
public class BlurDrawable extends Drawable {
    private final View root;
    private final int radius;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint();
    /** Set while root is being drawn into the bitmap, since root also draws the view holding this. */
    private boolean drawing;

    public BlurDrawable(View root, int radius) {
        this.root = root;
        // A radius below 1 becomes 1, so the scale computed in draw is at least 1.
        this.radius = Math.max(1, radius);
        dimPaint.setColor(Color.argb(110, 255, 255, 255));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Skips the nested call made while root is being copied, and the case where bounds or root
        // have no size, which would give a zero divisor in the canvas scale.
        if (drawing || bounds.isEmpty() || root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        // Example: radius 20 gives scale 10, so 300×200 bounds give a 30×20 bitmap; radius 1 gives
        // scale 1, which means no shrinking and no blur.
        int scale = Math.max(1, radius / 2);
        int w = Math.max(1, bounds.width() / scale);
        int h = Math.max(1, bounds.height() / scale);

        // Where the holder stands inside root, so the copy lines up with what lies beneath it.
        int dx = 0;
        int dy = 0;
        Callback cb = getCallback();
        // An offset is needed only when another View hosts the drawable; when root itself hosts
        // it, the copy already lines up at 0,0.
        if (cb instanceof View && cb != root) {
            int[] rootPos = new int[2];
            int[] hostPos = new int[2];
            root.getLocationInWindow(rootPos);
            ((View) cb).getLocationInWindow(hostPos);
            dx = hostPos[0] - rootPos[0];
            dy = hostPos[1] - rootPos[1];
        }

        Bitmap small = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(small);
        c.scale(w / (float) bounds.width(), h / (float) bounds.height());
        // The scale is applied first, so the translation is in full-size units and root's point
        // (dx, dy) lands at the bitmap's origin.
        c.translate(-dx, -dy);
        drawing = true;
        try {
            root.draw(c);
        } finally {
            drawing = false;
        }
        canvas.drawBitmap(small, null, bounds, bitmapPaint);
        canvas.drawRect(bounds, dimPaint);
        // A bitmap is allocated and freed on every draw.
        small.recycle();
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha affects only the white overlay and is capped at the 110 set in the constructor.
        dimPaint.setAlpha(Math.min(alpha, 110));
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        bitmapPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
