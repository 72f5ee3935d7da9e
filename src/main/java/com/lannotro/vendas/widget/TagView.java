/*
 * Builds one styled text in which every non-empty tag's text carries its own TagSpan, so the
 * TextView lays each tag out as a single box sized by TagSpan.getSize and painted by TagSpan.draw.
 * setTags rebuilds the whole text on each call, so earlier tags are replaced, not added to. The
 * corner radius is computed once per call and shared by all spans, and it also sets the box
 * padding, since each span adds two radii of space on each side of its text.
 */
package com.lannotro.vendas.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A line of coloured labels ("tags"): each tag is its text in white on a rounded box of its
 * colour; tags are joined by a separator and tags with empty text are left out.
 */
public class TagView extends AppCompatTextView {

    /** One label and its box colour. */
    public static class Tag {
        /**
         * Never null: the constructor turns null into an empty string, and setTags skips empty
         * tags.
         */
        public final String text;
        public final int color;

        public Tag(String text, int color) {
            this.text = text == null ? "" : text;
            this.color = color;
        }
    }

    public TagView(Context context) {
        super(context);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTags(Tag[] tags, String separator) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        // Four density-independent pixels in screen pixels, e.g. 4 × 2.0 = 8 px on a density-2
        // screen, which gives each box 16 px of padding on each side.
        float radius = 4 * getResources().getDisplayMetrics().density;
        for (Tag tag : tags) {
            if (tag == null || TextUtils.isEmpty(tag.text)) {
                continue;
            }
            // The separator goes only between kept tags: there is none before the first tag, and a
            // skipped tag leaves no doubled separator. The separator gets no span, so it is drawn
            // as plain text.
            if (text.length() > 0 && separator != null) {
                text.append(separator);
            }
            int start = text.length();
            text.append(tag.text);
            // EXCLUSIVE_EXCLUSIVE keeps text appended right after this tag, such as the next
            // separator, out of its span.
            text.setSpan(new TagSpan(tag.color, radius), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
    }

    /** Draws its text range in white over a rounded box. */
    public static class TagSpan extends ReplacementSpan {
        public final int color;
        public final float radius;
        public final RectF box = new RectF();

        public TagSpan(int color, float radius) {
            this.color = color;
            this.radius = radius;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // Text width plus two radii of padding on each side, e.g. 50 px of text with radius 8
            // gives 82. This must match the width that draw uses, or boxes overlap the following
            // text or leave gaps.
            return Math.round(paint.measureText(text, start, end) + 4 * radius);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            // The Paint is shared with the rest of the line's text, so its colour is restored at
            // the end.
            int oldColor = paint.getColor();
            float width = paint.measureText(text, start, end) + 4 * radius;
            // The box covers the full line height, from the line's top to its bottom.
            box.set(x, top, x + width, bottom);
            paint.setColor(color);
            canvas.drawRoundRect(box, radius, radius, paint);
            paint.setColor(Color.WHITE);
            // The text starts two radii in from the box's left edge and sits on the line's
            // baseline y.
            canvas.drawText(text, start, end, x + 2 * radius, y, paint);
            paint.setColor(oldColor);
        }
    }
}
