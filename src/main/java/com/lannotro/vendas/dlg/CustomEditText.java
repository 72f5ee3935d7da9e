/*
 * An EditText whose right-hand icon tracks its state: while focused with text it shows a delete
 * icon that clears the field when tapped, and on focus loss it shows an OK icon if the text
 * reaches maxLength, otherwise an alert icon. Both listeners are attached in every constructor and
 * set clearOnFocus, which onTouchEvent reads before clearing. Each icon is loaded through
 * loadRightDrawable, which also stores it in clearIcon, and onTouchEvent only looks at taps once
 * clearIcon is non-null.
 */
package com.lannotro.vendas.dlg;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.lannotro.vendas.global.R;

public class CustomEditText extends EditText
{
	public final Context context;
	/**
	 * True only while the view has focus and holds text; the two listeners set it and onTouchEvent
	 * reads it before clearing.
	 */
	public boolean clearOnFocus = false;
	/**
	 * Used only as the length threshold on focus loss. It does not stop input beyond this many
	 * characters; setLength changes it.
	 */
	public int maxLength = 6;
	/**
	 * Holds whichever icon was last loaded (delete, OK or alert), not only the delete icon; null
	 * until the first load.
	 */
	public Drawable clearIcon;

	public CustomEditText(Context context)
    {
        super(context);
        this.context = context;
        initListeners();
    }

    public CustomEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        initListeners();
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        initListeners();
    }
    

    public final void initListeners(){
        addTextChangedListener(new TextChangeListener(this));
        setOnFocusChangeListener(new FocusChangeListener(this));
    }

    // Clears the text when the right-hand icon is tapped
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The clear zone is the strip between width minus total right padding minus right padding
        // and the full width. Example: width 300, getTotalPaddingRight 60 (12 padding plus a 48
        // icon), getPaddingRight 12, so taps with x from 229 to 299 clear. The event is still
        // passed to super, so normal cursor handling happens as well.
        if ((clearIcon != null)
                && (event.getAction() == MotionEvent.ACTION_UP)) {
            int x = (int) event.getX();
            boolean touchingRight = (x > this.getWidth()
                    - this.getTotalPaddingRight() - this.getPaddingRight())
                    && (x < this.getWidth());
            if (touchingRight && clearOnFocus)
                this.setText("");
        }

        return super.onTouchEvent(event);
    }

    public void setLength(int length) {
        this.maxLength = length;
    }

    /**
     * An empty field always gets no icon, whatever drawable is passed, so an alert icon is never
     * shown on empty text.
     */
    public void setRightDrawable(Drawable drawable) {
        boolean textEmpty = (this.length() == 0) ? true : false;
        if (textEmpty) {
            this.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            this.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        }
    }

    /**
     * Loads a fresh Drawable on every call and stores it in target.clearIcon as a side effect.
     */
    public static Drawable loadRightDrawable(CustomEditText target,
            int drawableId) {
        Resources res = target.context.getResources();
        Drawable drawable = res.getDrawable(drawableId);
        target.clearIcon = drawable;
        return drawable;
    }

    public class TextChangeListener implements TextWatcher {

        public final CustomEditText owner;

        public TextChangeListener(CustomEditText owner) {
            this.owner = owner;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // Runs on every change while focused, so the delete icon is reloaded for each
            // keystroke.
            if (owner.hasFocus()) {
                owner.setRightDrawable(loadRightDrawable(owner,
                        R.drawable.img_delete));
                owner.clearOnFocus = true;
            } else {
                owner.clearOnFocus = false;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Removes the icon once the text is emptied. clearIcon stays non-null, so onTouchEvent
            // still checks the tap position.
            if ("".equals(s.toString())) {
                owner.setRightDrawable(null);
            }
        }
    }

    public class FocusChangeListener implements View.OnFocusChangeListener {
        public final CustomEditText owner;

        public FocusChangeListener(CustomEditText owner) {
            this.owner = owner;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if (hasFocus) {
                String text = owner.getText().toString();
                if ("".equals(text)) {
                    owner.setRightDrawable(null);
                    owner.clearOnFocus = false;
                } else {
                    owner.setRightDrawable(loadRightDrawable(owner,
                            R.drawable.img_delete));
                    owner.clearOnFocus = true;
                }
            } else {
                // Clearing by tap is disabled before an icon is chosen. Example with maxLength 6:
                // "12345" gets the alert icon and "123456" gets the OK icon.
                owner.clearOnFocus = false;
                String text = ((CustomEditText) v).getText().toString();
                if (!"".equals(text)) {
                    if (text.length() >= owner.maxLength) {
                        owner.setRightDrawable(loadRightDrawable(owner,
                                R.drawable.btn_ok));
                    } else {
                        owner.setRightDrawable(loadRightDrawable(owner,
                                R.drawable.img_alerta));
                    }
                } else {
                    owner.setRightDrawable(loadRightDrawable(owner,
                            R.drawable.img_alerta));
                }
            }
        }
    }
}
