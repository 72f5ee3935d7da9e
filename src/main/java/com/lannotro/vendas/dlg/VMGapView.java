/*
 * A fixed red bar set to 2 by 150 pixels through LinearLayout parameters; the one- and
 * two-argument constructors both pass through to the three-argument one.
 */
package com.lannotro.vendas.dlg;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class VMGapView extends View {

	public VMGapView(Context context) {
		this(context, null);
	}

	public VMGapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VMGapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setBackgroundColor(Color.RED);
		// The sizes are raw pixels, not density-independent units.
		setLayoutParams(new LinearLayout.LayoutParams(2,150));

	}
}
