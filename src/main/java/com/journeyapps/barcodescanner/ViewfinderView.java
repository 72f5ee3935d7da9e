/*
 * Draws a scanning overlay over a camera preview. It darkens everything outside the frame rect q
 * of the attached CameraPreview. It draws a bar across the frame's middle whose alpha steps
 * through m, and plots the points in j as dots scaled from the preview's rect r into the frame.
 * Each onDraw schedules a redraw of the frame area 80 ms later, so the bar pulses and the point
 * lists rotate: dots drawn large in one draw are drawn small in the next, then dropped. Nothing is
 * drawn until setCameraPreview has been called and both rects are set.
 */
package com.journeyapps.barcodescanner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import f.e.g.q_2;
import f.e.g.v.a.g_2;
import f.e.g.v.a.l_2;

import java.util.ArrayList;
import java.util.List;

public final class ViewfinderView extends View {
    // Alpha steps for the pulsing laser line
    public static final int[] m;

    static {
        // Eight levels rise from 0 to 255 and back; one full pulse takes eight draws, about 640 ms
        // at the 80 ms redraw interval.
        m = new int[]{0, 64, 128, 192, 255, 192, 128, 64};
    }

    /**
     * A single paint is shared by every shape in onDraw, with its color and alpha changed before
     * each group.
     */
    public final Paint d;
    /**
     * Each color comes from the zxing_finder styled attributes and falls back to a color resource;
     * e shades the outside, g the bar, h the dots.
     */
    public final int e;
    public final int f_4;
    public final int g;
    public final int h;
    public CameraPreview l;
    public int i;
    /**
     * j gathers points for the next draw; k holds the list drawn last time, or null.
     */
    public List<q_2> j;
    public List<q_2> k;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        d = new Paint(Paint.ANTI_ALIAS_FLAG);
        Resources resources = getResources();

        TypedArray attributes = getContext().
                obtainStyledAttributes(attrs, l_2.zxing_finder);

        e = attributes.getColor(l_2.zxing_finder_zxing_viewfinder_mask,
                resources.getColor(g_2.zxing_viewfinder_mask));
        f_4 = attributes.getColor(l_2.zxing_finder_zxing_result_view,
                resources.getColor(g_2.zxing_result_view));
        g = attributes.getColor(l_2.zxing_finder_zxing_viewfinder_laser,
                resources.getColor(g_2.zxing_viewfinder_laser));
        h = attributes.getColor(l_2.zxing_finder_zxing_possible_result_points,
                resources.getColor(g_2.zxing_possible_result_points));

        // This must come after the last getColor, since recycle hands the TypedArray back for
        // reuse.
        attributes.recycle();

        i = 0;
        j = new ArrayList<q_2>(5);
        k = null;
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        if (l == null) return; // not ready yet, early draw before done configuring
        // If r or q is null the method returns before postInvalidateDelayed, so redraws stop until
        // something invalidates the view again.
        Rect previewFramingRect = l.r;
        if (previewFramingRect == null) {
            return;
        }
        Rect frame = l.q;
        if (frame == null) {
            return;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Draw the exterior (i.e. outside the framing rect) darkened
        d.setColor(e);
        // Four bands surround the frame; the +1 keeps the frame's bottom row and right column
        // unshaded.
        canvas.drawRect(0, 0, width, frame.top, d);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, d);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, d);
        canvas.drawRect(0, frame.bottom + 1, width, height, d);

        d.setColor(g);
        d.setAlpha(m[i]);
        // For example, with i at 7 the bar draws at alpha 64 and i wraps to 0, so the next draw
        // hides it.
        i = (i + 1) % m.length;
        int middleHeight = frame.height() / 2 + frame.top;
        // The bar is three pixels high: a frame with top 100 and height 200 gives middleHeight 200
        // and rows 199 to 201.
        canvas.drawRect(frame.left + 2, middleHeight - 1, frame.right - 1, middleHeight + 2, d);

        // A frame width of 600 over an r width of 300 gives scaleX 2, so a point whose a is 50
        // lands at frame.left + 100.
        float scaleX = frame.width() / (float) previewFramingRect.width();
        float scaleY = frame.height() / (float) previewFramingRect.height();

        // draw the last possible result points
        List<q_2> currentPossible = j;
        List<q_2> currentLast = k;
        int frameLeft = frame.left;
        int frameTop = frame.top;
        // With no new points, k is cleared and only the previous dots show, small, one last time;
        // otherwise j gets a fresh list and the drawn list becomes k.
        if (currentPossible.isEmpty()) {
            k = null;
        } else {
            j = new ArrayList<q_2>(5);
            k = currentPossible;
            d.setAlpha(160);
            d.setColor(h);
            for (q_2 point : currentPossible) {
                canvas.drawCircle(
                        frameLeft + (int) (point.a * scaleX), frameTop + (int) (point.b_3 * scaleY),
                        6.0f, d);
            }
        }
        if (currentLast != null) {
            d.setAlpha(80);
            d.setColor(h);
            for (q_2 point : currentLast) {
                canvas.drawCircle(
                        frameLeft + (int) (point.a * scaleX), frameTop + (int) (point.b_3 * scaleY),
                        3.0f, d);
            }
        }

        // Request another update at the animation interval, only around the framing rect.
        postInvalidateDelayed(80, frame.left - 6, frame.top - 6, frame.right + 6, frame.bottom + 6);
    }

    /**
     * The added callback's a() invalidates this view, and the other three methods ignore their
     * events; each call adds one more callback to the preview's j list.
     */
    public void setCameraPreview(CameraPreview view) {
        l = view;
        CameraPreview.e_2 callback = new CameraPreview.e_2() {
            @Override
            public void a() {
                ViewfinderView.this.invalidate();
            }

            @Override
            public void b(Exception error) {}

            @Override
            public void c() {}

            @Override
            public void d() {}
        };
        view.j.add(callback);
    }
}
