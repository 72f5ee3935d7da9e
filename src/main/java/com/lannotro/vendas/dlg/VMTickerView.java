/*
 * A TickerView for digits that animates changes downward over one second and can hide its value
 * behind asterisks, using the same rawText and masked logic as VMTextView.
 */
package com.lannotro.vendas.dlg;

import android.content.Context;
import android.util.AttributeSet;

import com.robinhood.ticker.TickerView;

import app.ui.AppHelpers;
import app.util.AppUtils;

public class VMTickerView extends TickerView
{
	public boolean masked = false;

	public CharSequence rawText;

	public VMTickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// "*" is added to the digit list so the ticker can animate between digits and the mask
		// character.
		setCharacterLists(AppHelpers.concatPair("0123456789", "*"));
		setPreferredScrollingDirection(TickerView.ScrollingDirection.DOWN);
		setAnimationDuration(1000);
	}

	public VMTickerView(Context context) {
		this(context, null);
	}

	public VMTickerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	// Shows asterisks instead of the text while masked; the unmasked text is kept
	@Override
	public void setText(String text, boolean useDefaultAnimation) {
		// Text containing "*" is not stored, so switching back with setMasked(false) shows the
		// last real value instead of the asterisks.
		if (!text.contains("*")) {
			rawText = text;
		}
		
		if (masked) {
			text = AppUtils.repeat("*", text.length()).toString();
		} else {
			text = rawText.toString();
		}

		super.setText(text, useDefaultAnimation);
	}

	public void setMasked(boolean isMasked) {
		masked = isMasked;

		// getText returns the string on screen, which is asterisks while masked; setText then
		// falls back to the kept rawText.
		this.setText(getText());
	}

}
