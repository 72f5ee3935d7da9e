/* Stand-in for MPAndroidChart 2.x (not served on Maven Central, JitPack only): written from the app's callers; keeps the data it is given and draws simple bars, lines and slices. */
package com.github.mikephil.charting.charts;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/** Bar and line drawing shared by the bar, line and combined charts. */
final class Renderers {
    private Renderers() { }

    static void drawBars(BarLineChartBase<?> chart, Canvas canvas, List<? extends DataSet<? extends Entry>> sets,
                         float left, float top, float right, float bottom, float min, float max, boolean shadow) {
        int count = Math.max(1, chart.mData.getXValCount());
        int barSets = 0;
        for (DataSet<? extends Entry> s : sets) if (s instanceof BarDataSet && s.isVisible()) barSets++;
        if (barSets == 0) return;
        float slot = (right - left) / count;
        int setIndex = 0;
        for (DataSet<? extends Entry> s : sets) {
            if (!(s instanceof BarDataSet) || !s.isVisible()) continue;
            BarDataSet set = (BarDataSet) s;
            float space = slot * set.getBarSpace();
            float barWidth = (slot - space) / barSets;
            int dsIndex = chart.mData.getDataSets().indexOf(s);
            for (Entry e : set.getYVals()) {
                float x0 = left + slot * e.getXIndex() + space / 2f + barWidth * setIndex;
                if (shadow) {
                    chart.mPaint.setStyle(Paint.Style.FILL);
                    chart.mPaint.setColor(set.getBarShadowColor());
                    canvas.drawRect(x0, top, x0 + barWidth, bottom, chart.mPaint);
                }
                float yZero = chart.yFor(0f, top, bottom, min, max);
                float yVal = chart.yFor(e.getVal(), top, bottom, min, max);
                chart.mPaint.setStyle(Paint.Style.FILL);
                chart.mPaint.setColor(set.getColor(e.getXIndex()));
                canvas.drawRect(x0, Math.min(yZero, yVal), x0 + barWidth, Math.max(yZero, yVal), chart.mPaint);
                if (set.isDrawValuesEnabled()) drawValue(chart, canvas, set, e, dsIndex, x0 + barWidth / 2f, Math.min(yZero, yVal) - 4f);
            }
            setIndex++;
        }
    }

    static void drawLines(BarLineChartBase<?> chart, Canvas canvas, List<? extends DataSet<? extends Entry>> sets,
                          float left, float top, float right, float bottom, float min, float max) {
        int count = Math.max(1, chart.mData.getXValCount());
        float slot = (right - left) / count;
        for (DataSet<? extends Entry> s : sets) {
            if (!(s instanceof LineDataSet) || !s.isVisible()) continue;
            LineDataSet set = (LineDataSet) s;
            int dsIndex = chart.mData.getDataSets().indexOf(s);
            // Points are always joined by straight segments and never filled, because the cubic
            // and filled flags of LineDataSet are not read here; the library draws a cubic curve
            // or a filled area when those flags are set.
            Path path = new Path();
            boolean first = true;
            for (Entry e : set.getYVals()) {
                float x = left + slot * (e.getXIndex() + 0.5f);
                float y = chart.yFor(e.getVal(), top, bottom, min, max);
                if (first) path.moveTo(x, y); else path.lineTo(x, y);
                first = false;
            }
            chart.mPaint.setStyle(Paint.Style.STROKE);
            chart.mPaint.setStrokeWidth(set.getLineWidth() * chart.getResources().getDisplayMetrics().density);
            chart.mPaint.setColor(set.getColor());
            canvas.drawPath(path, chart.mPaint);
            for (Entry e : set.getYVals()) {
                float x = left + slot * (e.getXIndex() + 0.5f);
                float y = chart.yFor(e.getVal(), top, bottom, min, max);
                if (set.isDrawCirclesEnabled()) {
                    chart.mPaint.setStyle(Paint.Style.FILL);
                    chart.mPaint.setColor(set.getCircleColor());
                    canvas.drawCircle(x, y, set.getCircleRadius(), chart.mPaint);
                    if (set.isDrawCircleHoleEnabled()) {
                        chart.mPaint.setColor(set.getCircleColorHole());
                        canvas.drawCircle(x, y, set.getCircleRadius() / 2f, chart.mPaint);
                    }
                }
                if (set.isDrawValuesEnabled()) drawValue(chart, canvas, set, e, dsIndex, x, y - set.getCircleRadius() - 4f);
            }
        }
    }

    static void drawValue(Chart<?> chart, Canvas canvas, DataSet<? extends Entry> set, Entry e, int dsIndex, float x, float y) {
        String text = chart.formatValue(set, e, dsIndex);
        if (text == null || text.isEmpty()) return;
        Paint p = chart.mTextPaint;
        float old = p.getTextSize();
        p.setTextSize(set.getValueTextSize());
        p.setTextAlign(Paint.Align.CENTER);
        if (set.getValueTypeface() != null) p.setTypeface(set.getValueTypeface());
        p.setColor(set.getValueTextColor());
        canvas.drawText(text, x, y, p);
        p.setTextSize(old);
    }
}
