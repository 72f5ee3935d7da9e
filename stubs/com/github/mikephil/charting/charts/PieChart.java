/* Stand-in for MPAndroidChart 2.x (not served on Maven Central, JitPack only): written from the app's callers; keeps the data it is given and draws simple bars, lines and slices. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;

/** Slices of a circle, one per entry of the first data set. */
public class PieChart extends Chart<PieData> {
    private String mCenterText;
    private boolean mUsePercentValues;
    private boolean mDrawSliceText = true;
    private boolean mDrawHole = true;
    private float mHoleRadiusPercent = 50f;
    private final RectF mCircle = new RectF();

    public PieChart(Context context) { super(context); }

    public PieChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public PieChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void setCenterText(String text) { mCenterText = text; }

    public String getCenterText() { return mCenterText; }

    public void setUsePercentValues(boolean enabled) { mUsePercentValues = enabled; }

    public boolean isUsePercentValuesEnabled() { return mUsePercentValues; }

    public void setDrawSliceText(boolean enabled) { mDrawSliceText = enabled; }

    public void setDrawHoleEnabled(boolean enabled) { mDrawHole = enabled; }

    public void setHoleRadius(float percent) { mHoleRadiusPercent = percent; }

    private PieDataSet set() { return mData.getDataSetCount() > 0 ? mData.getDataSetByIndex(0) : null; }

    @Override
    protected void drawData(Canvas canvas, float left, float top, float right, float bottom) {
        PieDataSet set = set();
        if (set == null) return;
        float size = Math.min(right - left, bottom - top) * 0.9f;
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        mCircle.set(cx - size / 2f, cy - size / 2f, cx + size / 2f, cy + size / 2f);
        float sum = set.getYValueSum();
        float angle = 270f;
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < set.getYVals().size(); i++) {
            Entry e = set.getYVals().get(i);
            float sweep = sum == 0f ? 0f : Math.abs(e.getVal()) / sum * 360f * mPhase;
            mPaint.setColor(set.getColor(i));
            canvas.drawArc(mCircle, angle + set.getSliceSpace() / 2f, Math.max(0f, sweep - set.getSliceSpace()), true, mPaint);
            if (set.isDrawValuesEnabled() && sweep > 10f) {
                double mid = Math.toRadians(angle + sweep / 2f);
                float r = size * 0.35f;
                float value = mUsePercentValues && sum != 0f ? Math.abs(e.getVal()) / sum * 100f : e.getVal();
                Entry shown = new Entry(value, e.getXIndex(), e.getData());
                String text = formatValue(set, shown, 0);
                if (mDrawSliceText && e.getXIndex() < mData.getXVals().size()) text = mData.getXVals().get(e.getXIndex()) + " " + text;
                mTextPaint.setTextAlign(Paint.Align.CENTER);
                mTextPaint.setColor(set.getValueTextColor());
                canvas.drawText(text, cx + (float) (r * Math.cos(mid)), cy + (float) (r * Math.sin(mid)), mTextPaint);
            }
            angle += sweep;
        }
        if (mDrawHole) {
            mPaint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, size / 2f * mHoleRadiusPercent / 100f, mPaint);
        }
        if (mCenterText != null) {
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setColor(Color.DKGRAY);
            canvas.drawText(mCenterText, cx, cy + mTextPaint.getTextSize() / 3f, mTextPaint);
        }
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        PieDataSet set = set();
        if (set == null || mCircle.isEmpty()) return null;
        float dx = x - mCircle.centerX();
        float dy = y - mCircle.centerY();
        if (Math.sqrt(dx * dx + dy * dy) > mCircle.width() / 2f) return null;
        // Angles count clockwise from the top, which matches the fixed 270 degree start in
        // drawData, since this stub has no chart rotation; the library's PieChart can be rotated
        // and takes the rotation angle into account when it maps a touch to a slice.
        float touch = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360f + 90f) % 360f);
        float sum = set.getYValueSum();
        float acc = 0f;
        for (Entry e : set.getYVals()) {
            acc += sum == 0f ? 0f : Math.abs(e.getVal()) / sum * 360f;
            if (touch <= acc) return new Highlight(e.getXIndex(), 0);
        }
        return null;
    }
}
