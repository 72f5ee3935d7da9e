/*
 * Radio button that draws itself: centred text plus a bar along the bottom edge whose height marks
 * the checked state. Every constructor loads the colours. onSizeChanged supplies the horizontal
 * centre that onDraw uses.
 */
package com.lannotro.vendas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RadioButton;

import androidx.core.content.ContextCompat;

import com.lannotro.vendas.global.R;

public class SegmentedControlButton extends RadioButton {

    public float textCenterX;
    public int indicatorColor;
    public int selectedTextColor;
    public int unselectedTextColor;

    public SegmentedControlButton(Context context) {
        super(context);

        initColors(context);
    }

    /**
     * All three colours read the same accent resource, so checked and unchecked text look alike
     * and only the bar tells them apart.
     */
    public void initColors(Context context) {
        indicatorColor = ContextCompat.getColor(context, R.color.accent);
        selectedTextColor = ContextCompat.getColor(context, R.color.accent);
        unselectedTextColor = ContextCompat.getColor(context, R.color.accent);
    }

    @Override
    public void onDraw(Canvas canvas) {
        String buttonText = getText().toString();
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        float textHeight = textPaint.measureText("X");
        textPaint.setTextSize(this.getTextSize());
        textPaint.setTextAlign(Paint.Align.CENTER);
        if (this.isChecked()) {
            textPaint.setColor(this.selectedTextColor);
        } else {
            textPaint.setColor(unselectedTextColor);
        }
        // getHeight() / 2 is integer division, so a height of 47 gives 23 before textHeight is
        // added.
        float y = this.getHeight() / 2 + textHeight;
        canvas.drawText(buttonText, textCenterX, y, textPaint);

        final Paint indicatorPaint = new Paint();
        indicatorPaint.setStyle(Paint.Style.FILL);
        if (this.isChecked()) {
            indicatorPaint.setColor(indicatorColor);
        }
        canvas.drawRect(new Rect(10, this.getHeight() - (this.isChecked() ? 6 : 1), this.getWidth() - 1, this.getHeight()), indicatorPaint);
    }

    @Override
    public void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
        // Recomputed on every resize so the text stays centred; a width of 200 gives 100.
        textCenterX = width * 0.5f;
    }

    public SegmentedControlButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        initColors(context);
    }

    public SegmentedControlButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initColors(context);
    }
}
