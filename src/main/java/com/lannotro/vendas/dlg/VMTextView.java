/*
 * A TextView that can hide its content behind asterisks: setText keeps the real text in rawText,
 * and setMasked redraws from the current text so the view switches between "*" characters and
 * rawText.
 */
package com.lannotro.vendas.dlg;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import app.util.AppUtils;

public class VMTextView extends TextView
{

	public CharSequence rawText;
	public boolean masked;

	public VMTextView(Context context) {
		this(context, null);
	}

	public VMTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VMTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMasked(boolean isMasked) {
		masked = isMasked;

		this.setText(this.getText());
	}

	// Shows asterisks instead of the text while masked; the unmasked text is kept
	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		// Text containing "*" is not stored, so the masked string passed back through setMasked
		// does not replace the real text. Example: rawText "1234" is shown masked as "****";
		// setMasked(false) passes "****", rawText stays "1234", and "1234" is shown. Real text
		// that contains "*" is never stored as rawText.
		if (!text.toString().contains("*")) {
			rawText = text;
		}

		if (masked) {
			text = AppUtils.repeat("*", text.length());
		} else {
			text = rawText;
		}

		super.setText(text, type);
	}
}
