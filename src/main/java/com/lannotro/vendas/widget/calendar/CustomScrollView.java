/*
 * A ScrollView that takes a gesture over from its children only when the gesture moves more
 * vertically than horizontally, so horizontal swipes still reach the children. Its fading edges
 * are turned off.
 */
package com.lannotro.vendas.widget.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

    public final GestureDetector gestureDetector = new GestureDetector(new ScrollGestureListener());

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFadingEdgeLength(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final boolean scrollViewIntercepts = super.onInterceptTouchEvent(ev);
        // super runs first so the ScrollView always tracks the gesture. Interception needs both
        // the detector and the ScrollView to agree.
        return gestureDetector.onTouchEvent(ev) && scrollViewIntercepts;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    public class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            try {
                // Vertical motion must dominate: dy = 12 with dx = 5 returns true.
                return Math.abs(distanceY) > Math.abs(distanceX);
            } catch (Exception e) {
                return false;
            }
        }
    }

}
