/*
 * Draws a half-circle gauge across the top half of a circle whose centre sits above the two label
 * lines. Setters store a value and call invalidate. onDraw then derives every size from the view's
 * current width and height. angleOf maps a value to a canvas angle, and that angle drives both the
 * coloured range arcs and the needle. label applies the optional formatter to the end values and
 * to the current value.
 */
package com.lannotro.graph2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import app.core.gauge.GaugeFormatter;
import app.core.gauge.GaugeRange;

import java.util.ArrayList;
import java.util.List;

/**
 * Half-circle gauge (FinanView60SaudeFinan, layout finan_view_60_saude_finan): the arc from
 * minValue (left) to maxValue (right) is painted in the colours of the ranges, a needle points at
 * the value, and the formatter labels both ends and the value below the needle.
 */
public class HalfGaugeView extends View {

    /**
     * Drawn in list order, so a later range paints over an earlier one where they overlap.
     */
    public List<GaugeRange> ranges = new ArrayList<GaugeRange>();
    public double value;
    public double minValue = 0;
    public double maxValue = 100;
    /**
     * Added to the view's own padding on every side before the gauge is fitted.
     */
    public int gaugePadding;
    public boolean needleShadow;
    public GaugeFormatter formatter;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw so that onDraw allocates no new geometry objects.
     */
    private final RectF oval = new RectF();
    private final Path needle = new Path();

    public HalfGaugeView(Context context) {
        this(context, null);
    }

    public HalfGaugeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HalfGaugeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.BUTT);
        needlePaint.setStyle(Paint.Style.FILL);
        needlePaint.setColor(Color.DKGRAY);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public void setRanges(List<GaugeRange> ranges) {
        // Copies the list, so later changes to the caller's list have no effect until setRanges is
        // called again. Null becomes an empty list.
        this.ranges = ranges == null ? new ArrayList<GaugeRange>() : new ArrayList<GaugeRange>(ranges);
        invalidate();
    }

    public void setValue(double value) {
        this.value = value;
        invalidate();
    }

    public double getValue() {
        return value;
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
        invalidate();
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    /** Space in pixels kept between the arc and the view's edges (on top of the view padding). */
    public void setPadding(int padding) {
        this.gaugePadding = padding;
        invalidate();
    }

    public void setEnableNeedleShadow(boolean enabled) {
        this.needleShadow = enabled;
        if (enabled) {
            // Draws a blurred shadow at 35% black, offset down and to the right, under both the
            // needle and the hub.
            needlePaint.setShadowLayer(4f, 2f, 2f, Color.argb(90, 0, 0, 0));
        } else {
            needlePaint.clearShadowLayer();
        }
        invalidate();
    }

    public void setFormatter(GaugeFormatter formatter) {
        this.formatter = formatter;
        invalidate();
    }

    /** The angle (180 = left end, 360 = right end) of a value, clamped to the scale. */
    private float angleOf(double v) {
        // On the canvas, angles grow clockwise from three o'clock, so 180 is the left end, 270 the
        // top and 360 the right end. With min 0 and max 100, a value of 25 gives ratio 0.25 and
        // angle 225. A value of 150 clamps to 360. A span of zero or less puts every value at 180.
        double span = maxValue - minValue;
        double ratio = span <= 0 ? 0 : (v - minValue) / span;
        ratio = Math.max(0, Math.min(1, ratio));
        return (float) (180 + 180 * ratio);
    }

    private String label(double v) {
        if (formatter != null) return formatter.format(v);
        // Without a formatter, Java's default text is used, so 25 shows as "25.0".
        return String.valueOf(v);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textHeight = textPaint.getTextSize();
        float left = getPaddingLeft() + gaugePadding;
        float right = getWidth() - getPaddingRight() - gaugePadding;
        // Two text heights are reserved under the arc's baseline for the end labels and the value
        // label.
        float bottom = getHeight() - getPaddingBottom() - gaugePadding - 2 * textHeight;
        float top = getPaddingTop() + gaugePadding;
        float width = right - left;
        // Nothing is drawn when the padding leaves no room.
        if (width <= 0 || bottom <= top) return;

        // The radius is limited by half the width and by the height above the baseline, so the
        // half circle fits both ways.
        float radius = Math.min(width / 2f, bottom - top);
        float stroke = radius / 5f;
        float cx = left + width / 2f;
        float cy = bottom;
        // The arc is stroked along a circle half a stroke inside the radius, so the outer edge of
        // the band touches the radius.
        float r = radius - stroke / 2f;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        arcPaint.setStrokeWidth(stroke);

        // A grey band is drawn only when there are no ranges.
        if (ranges.isEmpty()) {
            arcPaint.setColor(Color.LTGRAY);
            canvas.drawArc(oval, 180, 180, false, arcPaint);
        }
        for (GaugeRange range : ranges) {
            float start = angleOf(range.from);
            float end = angleOf(range.to);
            // Skips inverted ranges, empty ranges, and ranges that clamp to the same end because
            // they lie wholly outside the scale.
            if (end <= start) continue;
            arcPaint.setColor(range.color);
            // the ranges are whole units apart (0-24, 25-49, ...): close the gap to the next one
            float gap = (float) (180 / Math.max(1, maxValue - minValue));
            canvas.drawArc(oval, start, Math.min(360 - start, end - start + gap), false, arcPaint);
        }

        // needle
        double angle = Math.toRadians(angleOf(value));
        // The tip lies on the middle of the band, at the same distance r as the arc.
        float tipX = cx + (float) (Math.cos(angle) * (radius - stroke / 2f));
        float tipY = cy + (float) (Math.sin(angle) * (radius - stroke / 2f));
        // Perpendicular to the needle. The base is a quarter of the stroke on each side of the
        // centre.
        double side = angle + Math.PI / 2;
        float baseHalf = stroke / 4f;
        needle.reset();
        needle.moveTo(tipX, tipY);
        needle.lineTo(cx + (float) (Math.cos(side) * baseHalf), cy + (float) (Math.sin(side) * baseHalf));
        needle.lineTo(cx - (float) (Math.cos(side) * baseHalf), cy - (float) (Math.sin(side) * baseHalf));
        needle.close();
        canvas.drawPath(needle, needlePaint);
        // The hub circle is 1.5 times the half-base, so it covers the needle's base corners.
        canvas.drawCircle(cx, cy, baseHalf * 1.5f, needlePaint);

        // labels: both ends under the arc, the value under the needle's hub
        float labelY = cy + textHeight * 1.2f;
        // Drawn at cx minus r and cx plus r with centred text, so each end label sits under the
        // middle of its end of the band.
        canvas.drawText(label(minValue), cx - r, labelY, textPaint);
        canvas.drawText(label(maxValue), cx + r, labelY, textPaint);
        canvas.drawText(label(value), cx, labelY + textHeight, textPaint);
    }
}
