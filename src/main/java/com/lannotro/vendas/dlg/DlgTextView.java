/*
 * A single-line AutoCompleteTextView that always shows a clear icon on its right and empties the
 * text when a tap is released over that icon. The touch listener always returns false, so the
 * view's own touch handling still runs after the check.
 */
package com.lannotro.vendas.dlg;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.lannotro.vendas.global.R;

public class DlgTextView extends AutoCompleteTextView
{

	public interface Marker {
    	
    }

	public final Marker anonymousMarker = new Marker() {
		
	};
	
	/**
	 * Both Marker fields refer to the same empty instance.
	 */
	public final Marker marker = anonymousMarker;

	/**
	 * The field initializer runs after the superclass constructor but before setupClearButton, so
	 * the icon is ready when it is attached.
	 */
	public Drawable clearIcon = getResources().getDrawable(R.drawable.dlg_clear);

	public DlgTextView(Context context) {
		super(context);
		setupClearButton();
	}

	public DlgTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupClearButton();
	}

	public DlgTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupClearButton();
	}

	public void setupClearButton() {
		setSingleLine();
		setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);

		DlgTextView me = this;

		// Clears the text when the clear icon on the right is tapped
		me.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final DlgTextView customMe = DlgTextView.this;

				// Index 2 of getCompoundDrawables is the right-hand drawable (the order is left,
				// top, right, bottom). If no right drawable is set, the tap is ignored.
				if (customMe.getCompoundDrawables()[2] == null) {
					return false;
				}

				if (event.getAction() != MotionEvent.ACTION_UP) {
					return false;
				}

				// The hit zone is the icon width measured in from the right padding. Example:
				// width 400, right padding 10, icon 48, so any x above 342 clears.
				if (event.getX() > customMe.getWidth()
						- customMe.getPaddingRight()
						- clearIcon.getIntrinsicWidth()) {

					customMe.setText("");
				}
				return false;
			}
		});
	}
}
