/* Stand-in for SectorProgressView (com.timqi:sectorprogressview; not on Maven Central): written from the app's callers; a circle whose sector shows a percent. */
package com.timqi.sectorprogressview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A background circle with a foreground sector of percent/100 of it, from startAngle. */
public class SectorProgressView extends View {
    private final Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fg = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float percent;
    private float startAngle = -90f;

    public SectorProgressView(Context context) { this(context, null); }

    public SectorProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Nothing in attrs is read, so colours, percent and start angle set in layout XML have no
        // effect here, unlike the library, which takes them from its styleable attributes.
        bg.setColor(Color.rgb(224, 224, 224));
        fg.setColor(Color.rgb(33, 150, 243));
    }

    public void setPercent(float percent) {
        this.percent = Math.max(0f, Math.min(100f, percent));
        invalidate();
    }

    public float getPercent() { return percent; }

    public void setStartAngle(float angle) { startAngle = angle; invalidate(); }

    public void setBgColor(int color) { bg.setColor(color); invalidate(); }

    public void setFgColor(int color) { fg.setColor(color); invalidate(); }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        oval.set(left, top, left + size, top + size);
        canvas.drawOval(oval, bg);
        canvas.drawArc(oval, startAngle, 360f * percent / 100f, true, fg);
    }
}
