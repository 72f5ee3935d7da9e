/*
 * An AutoCompleteTextView for e-mail addresses that suggests the four fixed domain suffixes after
 * the user name, blocks spaces on input, and uses a right-hand icon like the other fields here.
 * performFiltering picks the filter string from what has been typed, replaceText joins the chosen
 * suffix onto the text before "@", and SuggestionAdapter shows each row as that same joined
 * string. The focus and text listeners share clearEnabled and textEntered with onTouchEvent to
 * decide which icon to show and when a tap clears the field; on focus loss Patterns.EMAIL_ADDRESS
 * chooses between the OK and alert icons.
 */
package com.lannotro.vendas.dlg;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.ui.AppHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EmailAutoText extends AutoCompleteTextView
{
	/**
	 * The suffixes are copied into suggestions, the adapter's data list; each one starts with "@"
	 * so a filter string beginning at "@" matches it.
	 */
	public final String[] domainSuffixes = { "@gmail.com", "@hotmail.com",
			"@msn.com", "@yahoo.com" };
	public final List<String> suggestions = new ArrayList<String>();
	public Drawable clearDrawable;
	public final Context context;
	public boolean clearEnabled = false;
	/**
	 * Makes sure the delete icon is loaded only once per stretch of non-empty text; it is reset
	 * whenever the text becomes empty.
	 */
	public boolean textEntered = false;

	public void setEnablePickList(boolean enabled) {
	}

	public EmailAutoText(Context context) {
		super(context);
		this.context = context;
		initComponents();
	}

	public EmailAutoText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initComponents();
	}

	public EmailAutoText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initComponents();
	}

	/**
	 * Threshold 1 lets suggestions appear after one character. The dropdown is dismissed right
	 * after moving the cursor to the end of any existing text.
	 */
	public final void initComponents() {
		suggestions.addAll(Arrays.asList(domainSuffixes));
		setAdapter(new SuggestionAdapter(this, context,
				android.R.layout.simple_list_item_1, suggestions));
		setAnimation(null);
		setThreshold(1); // important for instant display of suggestion

		if (length() > 0) {
			setSelection(length());
			dismissDropDown(); // important or else a dropdown is immediately
								// shown
		}

		// Replaces any other input filters with SpaceFilter.
		setFilters(new InputFilter[] { new SpaceFilter(this) });
		addTextChangedListener(new TextChangeListener(this));
		setOnFocusChangeListener(new FocusChangeListener(this));
	}

	// Clears the text when the right-hand icon is tapped
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The same right-edge hit zone as the other clearable fields: x greater than width minus
		// total right padding minus right padding, and less than width.
		if ((clearDrawable != null)
				&& (event.getAction() == MotionEvent.ACTION_UP)) {
			int x = (int) event.getX();
			boolean touchingRight = (x > this.getWidth()
					- this.getTotalPaddingRight() - this.getPaddingRight())
					&& (x < this.getWidth());
			if (touchingRight && clearEnabled) {
				this.setText("");
			}
		}

		return super.onTouchEvent(event);
	}

	/**
	 * An empty field always gets no icon, whatever drawable is passed.
	 */
	public static void setRightDrawable(EmailAutoText editText,
			Drawable drawable) {
		boolean textEmpty1 = (editText.length() == 0) ? true : false;
		if (textEmpty1) {
			editText.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
					null);
		} else {
			editText.setCompoundDrawablesWithIntrinsicBounds(null, null,
					drawable, null);
		}
	}

	/**
	 * Also stores the loaded drawable in clearDrawable, which enables the tap check in
	 * onTouchEvent.
	 */
	public static Drawable loadDrawable(EmailAutoText target,
			int drawableId) {
		Resources res = target.context.getResources();
		Drawable drawable = res.getDrawable(drawableId);
		target.clearDrawable = drawable;
		return drawable;
	}

	@Override
	public void performFiltering(CharSequence text, int keyCode) {
		String filterText = text.toString();
		int atIndex = filterText.indexOf("@");
		if (atIndex != -1) { // if @ symbol found
			super.performFiltering(filterText.substring(atIndex), keyCode); // filter
																			// using
																			// string
																			// after
																			// @
		}
		// Basic regex for pattern matching of the e-mail user name
		else if (filterText
				.matches("^[a-zA-Z\\d]+([-._][a-z0-9A-Z]+)*$")) // means it is a
																// valid email
																// username
		{
			super.performFiltering("@", keyCode);
		} else {
			dismissDropDown(); // if string entered contains spaces or invalid
								// characters
		}

	}

	@Override
	public void replaceText(CharSequence text) {
		String s = getText().toString();
		int atIndex = s.indexOf("@");
		if (atIndex != -1) {
			s = s.substring(0, atIndex);// get the text before @
		}
		super.replaceText(s + text);
	}

	public class FocusChangeListener implements View.OnFocusChangeListener {
		public final EmailAutoText owner;

		public FocusChangeListener(EmailAutoText owner) {
			this.owner = owner;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				String text = owner.getText().toString();
				if ("".equals(text)) {
					setRightDrawable(owner, null);
					owner.clearEnabled = false;
					owner.textEntered = false;
				} else {
					// Runs the filter again on gaining focus so suggestions for the existing text
					// appear at once.
					owner.performFiltering(text, 0);
					setRightDrawable(owner,
							loadDrawable(owner, R.drawable.img_delete));
					owner.clearEnabled = true;
				}
			} else {
				// A valid address gets the OK icon, an empty field gets no icon and clears
				// textEntered, and anything else gets the alert icon.
				owner.clearEnabled = false;
				String text = ((EmailAutoText) v).getText().toString();
				boolean isValid = !(text == null || TextUtils.isEmpty(text))
						&& Patterns.EMAIL_ADDRESS.matcher(text).matches();
				if (isValid) {
					setRightDrawable(owner,
							loadDrawable(owner, R.drawable.btn_ok));
				} else {
					if (TextUtils.isEmpty(text)) {
						setRightDrawable(owner, null);
						owner.textEntered = false;
					} else {
						setRightDrawable(owner,
								loadDrawable(owner, R.drawable.img_alerta));
					}
				}
			}
		}
	}

	public class TextChangeListener implements TextWatcher {

		public final EmailAutoText owner;

		public TextChangeListener(EmailAutoText owner) {
			this.owner = owner;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (owner.hasFocus()) {
				// Loads the delete icon only for the first change after the field was empty.
				if (!owner.textEntered) {
					setRightDrawable(owner,
							loadDrawable(owner, R.drawable.img_delete));
					owner.textEntered = true;
					owner.clearEnabled = true;
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if ("".equals(s.toString())) {
				setRightDrawable(owner, null);
				owner.textEntered = false;
			}
		}
	}

	public class SpaceFilter implements InputFilter {
		public SpaceFilter(EmailAutoText owner) {

		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// Returning null leaves the inserted text as it is, which covers deletions.
			if (source.length() < 1) {
				return null; // keep original
			}
			// Example: "a b" gives kept = ['a','b','\0']. trim() removes the trailing '\0' slots
			// because it strips characters at or below the space character, and it also removes
			// other leading or trailing control characters. The result is a plain String, so any
			// spans on the source are dropped.
			char[] chars = source.toString().toCharArray();
			char[] kept = new char[chars.length];

			int p = 0;
			for (char c : chars) {
				if (c != ' ') {
					kept[p] = c;
					p++;
				}
			}
			// unused trailing slots stay '\0' and are removed by trim()
			return String.valueOf(kept).trim();
		}
	}

	@SuppressWarnings("unchecked")
	public class SuggestionAdapter extends ArrayAdapter<String> {
		public EmailAutoText anchor;
		public final int layoutId;

		public SuggestionAdapter(EmailAutoText editText, Context context,
				int layout, List suggestions) {
			super(context, layout, suggestions);
			anchor = editText;
			layoutId = layout;
		}

		/**
		 * A recycled row view is reused; otherwise the layout given to the constructor is
		 * inflated.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflator = LayoutInflater.from(getContext());
				convertView = inflator.inflate(layoutId, null);
			}
			TextView txtView = (TextView) convertView
					.findViewById(android.R.id.text1);

			String text = anchor.getText().toString();
			int index = text.indexOf("@");
			if (index != -1) {// if @ symbol found
				text = text.substring(0, index); // get text before @
			}

			txtView.setText(AppHelpers.newBuilderOf(text).append(getItem(position))
					.toString());

			return convertView;
		}
	}
}
