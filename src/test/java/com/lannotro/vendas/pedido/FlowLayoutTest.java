/*
 * Robolectric tests that fix how FlowLayout measures and places its children, using children whose
 * measured size never depends on the specs they get. Each test adds children, measures the layout
 * at a width of 100, lays it out over its measured size, then checks where the children landed and
 * how tall the layout measured. Every expected number is worked out by hand from the child sizes
 * and the FlowLayoutParams(10, 5) the helper gives each child.
 */
package com.lannotro.vendas.pedido;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FlowLayoutTest {

    /**
     * Adds a child of exactly width by height to parent, so that positions can be computed by
     * hand, and returns it.
     */
    private static View child(FlowLayout parent, int width, int height) {
        View v = new View(parent.getContext()) {
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                // Both specs are ignored; onMeasure must call setMeasuredDimension, or
                // View.measure throws.
                setMeasuredDimension(width, height);
            }
        };
        parent.addView(v, new FlowLayout.FlowLayoutParams(10, 5));
        return v;
    }

    @Test
    public void wrapsChildrenThatDoNotFitOntoTheNextLine() {
        FlowLayout layout = new FlowLayout(RuntimeEnvironment.getApplication());
        View a = child(layout, 60, 20);
        View b = child(layout, 30, 20);
        View c = child(layout, 50, 20);

        // An exact width of 100 sets where lines wrap. The unspecified height lets the layout
        // report the height its lines need.
        layout.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // getLeft and getTop only hold the placed positions after layout has followed measure.
        layout.layout(0, 0, 100, layout.getMeasuredHeight());

        assertEquals(0, a.getLeft());
        // b fits after a: 60 plus a gap of 10 gives 70, and 70 + 30 = 100 still fits.
        assertEquals(70, b.getLeft());
        assertEquals(0, b.getTop());
        // c would end at 100 + 10 + 50 = 160, so it wraps. Its top is the line height of 20 plus
        // the line gap of 5.
        assertEquals(0, c.getLeft());
        assertEquals(25, c.getTop());
        // Two lines of 20, each followed by 5: 25 + 25 = 50.
        assertEquals(50, layout.getMeasuredHeight());
    }

    @Test
    public void aTallerChildOnALaterLineStaysInsideTheMeasuredHeight() {
        FlowLayout layout = new FlowLayout(RuntimeEnvironment.getApplication());
        child(layout, 60, 20);
        child(layout, 60, 20);
        View c = child(layout, 60, 40);

        layout.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, 100, layout.getMeasuredHeight());

        // The expected values match one pitch for every line, the tallest child's 40 plus 5. Lines
        // start at 0, 45 and 90, and three of them give 135, so the 40-high last line is not cut
        // off.
        assertEquals(90, c.getTop());
        assertEquals(135, layout.getMeasuredHeight());
    }

    @Test
    public void paddingIsPartOfTheMeasuredSizeAndLinesWrapInsideIt() {
        FlowLayout layout = new FlowLayout(RuntimeEnvironment.getApplication());
        // A padding of 10 on each side leaves 80 for content.
        layout.setPadding(10, 10, 10, 10);
        child(layout, 40, 20);
        View b = child(layout, 40, 20);

        // Both specs are EXACTLY, so the measured size is expected to equal them whatever the
        // content needs.
        layout.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());

        assertEquals(100, layout.getMeasuredWidth());
        assertEquals(200, layout.getMeasuredHeight());
        // 40 + 10 + 40 = 90 exceeds the 80 inside the padding, so b wraps to the left padding. Its
        // top is 10 + 20 + 5 = 35.
        assertEquals(10, b.getLeft());
        assertEquals(35, b.getTop());
    }

    @Test
    public void aChildAddedWithPlainLayoutParamsIsPlacedWithTheDefaultSpacing() {
        FlowLayout layout = new FlowLayout(RuntimeEnvironment.getApplication());
        View a = child(layout, 60, 20);
        // Re-adding a with plain ViewGroup.LayoutParams makes FlowLayout handle params that are
        // not its own type.
        layout.removeView(a);
        layout.addView(a, new ViewGroup.LayoutParams(60, 20));
        View b = child(layout, 30, 20);

        layout.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, 100, layout.getMeasuredHeight());

        // 61 is a's 60 plus a gap of 1, not b's 10, so the gap after a child comes from that
        // child's own params, here the ones a gets by default.
        assertEquals(61, b.getLeft());
    }
}
