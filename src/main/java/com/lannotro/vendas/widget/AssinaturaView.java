/*
 * A custom view that keeps one Path of strokes and an optional background bitmap, and draws both
 * in onDraw and again in captureBitmap. Touches extend the path, and loading an image replaces the
 * bitmap and empties the path. A signature goes out as captureBitmap then toBase64, and comes back
 * as setImageBitmap(String).
 */
package com.lannotro.vendas.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import com.lannotro.vendas.global.R;

import java.io.ByteArrayOutputStream;

/**
 * Signature pad: draws the finger strokes over an optional stored signature (signatureBitmap) and
 * gives the result as a bitmap (captureBitmap) or a base64 image (toBase64). Clearing is done by
 * the callers: signaturePath.reset(), signatureBitmap = null, postInvalidate(). A disabled view
 * ignores touches.
 */
public class AssinaturaView extends View {

    /** Id of the pad in the signature layouts. */
    public static final int DEFAULT_ID = R.id.pad_assinatura;
    /**
     * In pixels, because Paint.setStrokeWidth does not scale by density.
     */
    public static final float STROKE_WIDTH = 5f;
    /** Height used when the layout leaves it to the view (wrap_content). */
    public static final int DEFAULT_HEIGHT_DP = 200;

    /**
     * Holds every stroke since the last reset; each ACTION_DOWN starts a new contour in it.
     */
    public Path signaturePath = new Path();
    public Bitmap signatureBitmap;
    public final Paint paint = new Paint();
    /**
     * Shared by onDraw and captureBitmap to avoid allocating on each draw, and set before every
     * use.
     */
    public final Rect destRect = new Rect();
    /**
     * The previous touch point, used as the control point of the next curve segment.
     */
    public float lastX;
    public float lastY;

    public AssinaturaView(Context context) {
        this(context, null);
    }

    public AssinaturaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(STROKE_WIDTH);
        // The view's background is not part of captureBitmap's canvas, which paints its own white.
        setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An EXACTLY height is kept. AT_MOST takes the smaller of 200 dp and the limit, and
        // UNSPECIFIED takes 200 dp. At density 2 that is 400 px, so an AT_MOST limit of 300 gives
        // 300.
        int height = (int) (DEFAULT_HEIGHT_DP * getResources().getDisplayMetrics().density);
        super.onMeasure(widthMeasureSpec, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? heightMeasureSpec : MeasureSpec.makeMeasureSpec(
                        MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST
                                ? Math.min(height, MeasureSpec.getSize(heightMeasureSpec)) : height,
                        MeasureSpec.EXACTLY));
    }

    /** Loads a stored signature (base64 image); an empty or unreadable one clears the pad. */
    public void setImageBitmap(String base64) {
        Bitmap decoded = null;
        if (!TextUtils.isEmpty(base64)) {
            try {
                // Bad base64 throws IllegalArgumentException and undecodable bytes make
                // decodeByteArray return null; both end as a null bitmap.
                byte[] data = Base64.decode(base64, Base64.DEFAULT);
                decoded = BitmapFactory.decodeByteArray(data, 0, data.length);
            } catch (IllegalArgumentException e) {
                decoded = null;
            }
        }
        setImageBitmap(decoded);
    }

    public void setImageBitmap(Bitmap bitmap) {
        signatureBitmap = bitmap;
        // Loading an image throws away the strokes drawn so far.
        signaturePath.reset();
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (signatureBitmap != null) {
            // The bitmap is stretched to the whole view, whatever its own size.
            destRect.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(signatureBitmap, null, destRect, null);
        }
        canvas.drawPath(signaturePath, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Returning false lets a disabled pad pass touches on to its parent.
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking the gesture mid-stroke.
                getParent().requestDisallowInterceptTouchEvent(true);
                signaturePath.moveTo(x, y);
                break;
            // If the last point is (10,10) and the new one is (20,30), the control point is
            // (10,10) and the end is (15,20), so the curve trails the finger by half a step.
            case MotionEvent.ACTION_MOVE:
                // Quadratic segments through the midpoints give smooth strokes.
                signaturePath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                break;
            case MotionEvent.ACTION_UP:
                // This final line closes that half-step gap to the point where the finger lifted.
                signaturePath.lineTo(x, y);
                break;
            default:
                // Other actions, such as cancel or extra pointers, are not consumed and leave
                // lastX and lastY unchanged.
                return false;
        }
        lastX = x;
        lastY = y;
        // invalidate is enough here because touch events arrive on the UI thread.
        invalidate();
        return true;
    }

    /** The pad as drawn (white background, stored signature and strokes). */
    public Bitmap captureBitmap() {
        // createBitmap rejects zero sizes, so a view that is not laid out yet gives a 1x1 white
        // image.
        int width = Math.max(getWidth(), 1);
        int height = Math.max(getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        if (signatureBitmap != null) {
            destRect.set(0, 0, width, height);
            canvas.drawBitmap(signatureBitmap, null, destRect, null);
        }
        canvas.drawPath(signaturePath, paint);
        return bitmap;
    }

    /** PNG of the bitmap as base64 text, the form the signature is stored in ("" for none). */
    public static String toBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // NO_WRAP keeps the text on one line with no line breaks.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
