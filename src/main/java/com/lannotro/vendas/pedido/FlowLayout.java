/*
 * Lays out children in rows that wrap to the next row when a child would pass the available width.
 * onMeasure measures each visible child with the inner width as a limit, counts the rows, and
 * stores in lineHeight the tallest child plus its vertical spacing. onLayout then uses lineHeight
 * as the step between rows, so it relies on a measure pass having run first. All rows share that
 * one height, and each child is followed by its own horizontal spacing.
 */
package com.lannotro.vendas.pedido;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Places children left to right and wraps to a new line when the next one does not fit. Every
 * child gets FlowLayoutParams, since both passes cast to it.
 */
public class FlowLayout extends ViewGroup {
    /**
     * Written by onMeasure and read by onLayout; it is 0 before the first measure.
     */
    public int lineHeight;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context) {
        super(context);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        // Inner width; a child wraps when its right edge would pass it.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        
        int lineLeft = getPaddingLeft();
        int lineTop = getPaddingTop();
        
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // GONE children take no space and add no spacing.
            if (child.getVisibility() == GONE) {
                continue;
            }

            final int width = child.getMeasuredWidth();
            final int height = child.getMeasuredHeight();

            final FlowLayoutParams flp = ((FlowLayoutParams) child.getLayoutParams());
            if (lineLeft + width > maxWidth) {
                lineLeft = getPaddingLeft();
                // Rows are a fixed lineHeight apart, even when a row's own children are shorter.
                lineTop += lineHeight;
            }

            // Children keep their measured size; the layout does not stretch them.
            child.layout(lineLeft, lineTop, lineLeft + width, lineTop + height);

            // Spacing is added after the child, so the first child of each row starts at the left
            // padding.
            lineLeft += width + flp.horizontalSpacing;
        }
        
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Inner sizes; widthSize is both the limit each child is measured against and the wrap
        // width.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        
        int largestHeight = 0;
        int lineCount = 0;

        final int count = getChildCount();
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int childHeightMeasureSpec;
        // Only an AT_MOST parent passes a height limit on to children; under EXACTLY and
        // UNSPECIFIED they take their own height.
        if (heightMode == MeasureSpec.AT_MOST) {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
        }
        else {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }

        int lineLeft = getPaddingLeft();
        int lineTop = getPaddingTop();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            FlowLayoutParams flp = ((FlowLayoutParams) child.getLayoutParams());
            child.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST), childHeightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            // The tallest child across all rows, spacing included, becomes the height of every
            // row.
            largestHeight = Math.max(largestHeight, child.getMeasuredHeight() + flp.verticalSpacing);

            // Worked case: widthSize 100, no padding, three children 40 wide with spacing 1.
            // lineLeft goes 0, 41, 82; then 82 + 40 = 122 > 100 wraps, so lineCount is 1 and the
            // height is 1×H + H, where H = largestHeight.
            if (lineLeft + childWidth > widthSize) {
                lineLeft = getPaddingLeft();
                lineCount++;
            }

            lineLeft += childWidth + flp.horizontalSpacing;
        }
        lineHeight = largestHeight;
        // lineCount counts wraps, so there are lineCount + 1 rows; the last row is added below as
        // largestHeight.
        lineTop += lineCount * largestHeight;

        // UNSPECIFIED uses the content height, AT_MOST caps it (content 300 with limit 250 gives
        // 250), and EXACTLY keeps the given height.
        if (heightMode == MeasureSpec.UNSPECIFIED) {
            height = lineTop + largestHeight;
        }
        else if (heightMode == MeasureSpec.AT_MOST) {
            int measuredHeight = lineTop + largestHeight;
            if (measuredHeight < heightSize) {
                height = measuredHeight;
            }
            else {
                height = heightSize;
            }
        }

        // The width is always the spec size, whatever its mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    public boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Returning false for other params makes addView convert them through
        // generateLayoutParams.
        return p instanceof FlowLayoutParams;
    }

    @Override
    public ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Default spacing is 1 pixel both ways; the 0×0 width and height are not used, since
        // onMeasure gives each child an AT_MOST limit of the inner width.
        return new FlowLayoutParams(1, 1);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Children inflated from XML get the default params too.
        return generateDefaultLayoutParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Children added with other params get the default params too.
        return generateDefaultLayoutParams();
    }

    // Custom LayoutParams
    public static class FlowLayoutParams extends ViewGroup.LayoutParams {
        /**
         * Pixels added after the child within a row.
         */
        public final int horizontalSpacing;
        /**
         * Added to the child's height when taking the row height.
         */
        public final int verticalSpacing;

        public FlowLayoutParams(int h, int v) {
            super(0, 0);
            horizontalSpacing = h;
            verticalSpacing = v;
        }
    }
}
