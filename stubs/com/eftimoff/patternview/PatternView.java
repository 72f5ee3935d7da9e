/* Stand-in for PatternView (com.eftimoff:android-patternview; not on Maven Central): written from the app's callers; a 3x3 grid on which a pattern is drawn by touch. */
package com.eftimoff.patternview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Touch draws a path over the 3x3 dots; lifting the finger reports the pattern. */
public class PatternView extends View {
    public interface OnPatternDetectedListener {
        void onPatternDetected();
    }

    public interface OnPatternStartListener {
        void onPatternStart();
    }

    private static final int SIZE = 3;
    private final List<Integer> cells = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternDetectedListener detectedListener;
    private OnPatternStartListener startListener;
    private float lastX, lastY;
    private boolean drawing;

    public PatternView(Context context) { this(context, null); }

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(Color.GRAY);
        linePaint.setColor(Color.rgb(33, 150, 243));
        linePaint.setStrokeWidth(8f);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    public void setOnPatternDetectedListener(OnPatternDetectedListener l) { detectedListener = l; }

    public void setOnPatternStartListener(OnPatternStartListener l) { startListener = l; }

    /** The cells drawn, numbered 1..9 row by row, joined with "&" (e.g. "1&2&3&6"); PatternLockDialog splits on "&". */
    public String getPatternString() {
        StringBuilder sb = new StringBuilder();
        for (int c : cells) {
            if (sb.length() > 0) sb.append('&');
            sb.append(c + 1);
        }
        return sb.toString();
    }

    public void clearPattern() {
        cells.clear();
        drawing = false;
        invalidate();
    }

    private float cellCenterX(int col) { return getWidth() * (col + 0.5f) / SIZE; }

    private float cellCenterY(int row) { return getHeight() * (row + 0.5f) / SIZE; }

    private int cellAt(float x, float y) {
        int col = (int) (x / (getWidth() / (float) SIZE));
        int row = (int) (y / (getHeight() / (float) SIZE));
        if (col < 0 || row < 0 || col >= SIZE || row >= SIZE) return -1;
        float r = Math.min(getWidth(), getHeight()) / (SIZE * 3f);
        float dx = x - cellCenterX(col);
        float dy = y - cellCenterY(row);
        return dx * dx + dy * dy <= r * r ? row * SIZE + col : -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = Math.min(getWidth(), getHeight()) / (SIZE * 8f);
        for (int i = 0; i < SIZE * SIZE; i++) {
            dotPaint.setColor(cells.contains(i) ? linePaint.getColor() : Color.GRAY);
            canvas.drawCircle(cellCenterX(i % SIZE), cellCenterY(i / SIZE), r, dotPaint);
        }
        for (int i = 1; i < cells.size(); i++) {
            int a = cells.get(i - 1);
            int b = cells.get(i);
            canvas.drawLine(cellCenterX(a % SIZE), cellCenterY(a / SIZE), cellCenterX(b % SIZE), cellCenterY(b / SIZE), linePaint);
        }
        if (drawing && !cells.isEmpty()) {
            int last = cells.get(cells.size() - 1);
            canvas.drawLine(cellCenterX(last % SIZE), cellCenterY(last / SIZE), lastX, lastY, linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        lastX = event.getX();
        lastY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cells.clear();
                drawing = true;
                if (startListener != null) startListener.onPatternStart();
                addCell(cellAt(lastX, lastY));
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                addCell(cellAt(lastX, lastY));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                drawing = false;
                invalidate();
                if (!cells.isEmpty() && detectedListener != null) detectedListener.onPatternDetected();
                performClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() { return super.performClick(); }

    private void addCell(int cell) { if (cell >= 0 && !cells.contains(cell)) cells.add(cell); }
}
