/*
 * A LinearLayout whose height is measured with its width spec, so an exactly sized width gives a
 * square box.
 */
package com.lannotro.vendas.pedido;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLinearLayout extends LinearLayout {

    public SquareLinearLayout(Context context) {
        super(context);
    }

    public SquareLinearLayout (Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public SquareLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A width spec of EXACTLY 200px yields a 200px height, whatever height spec the parent passes.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measure with the width spec for both sides to keep the layout square
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

}
