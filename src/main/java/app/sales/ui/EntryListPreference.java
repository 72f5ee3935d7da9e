/*
 * Edits one property by choosing from parallel arrays of labels and stored values, and shows the
 * label that matches the current value. indexOfValue finds the position of the current value, and
 * that position is shared by both arrays. editValue opens a single-choice dialog set to the loaded
 * value. When the dialog is confirmed, it copies the chosen value into currentValue and saves it.
 */
package app.sales.ui;

import android.content.Context;


public class EntryListPreference extends PropertyItem {

	public CharSequence[] entries;
	public CharSequence[] entryValues;
	
	public EntryListPreference(Context context, String property,
			String displayText, CharSequence textValue,
			CharSequence[] entries, CharSequence[] entryValues) {
		super(context, 3, property, displayText, textValue, textValue);
		this.entries = entries;
		this.entryValues = entryValues;
	}

	@Override
	public CharSequence getLabel() {
		int p = indexOfValue(currentValue.toString());
		return (p >= 0 && entries != null ? entries[p] : null);
	}

	@Override
	public CharSequence getDisplayValue() {
		int p = indexOfValue(currentValue.toString());
		return (p >= 0 && entries != null && p < entries.length ? entries[p] : null);
	}
	
	@Override
	public void editValue() {
		SingleChoiceDialog dlg = new SingleChoiceDialog(context) {
			@Override
			public void onClose(boolean ok) {
				if (ok) {
					if ((selectedIndex >= 0) && (values != null)) {
						// Turns the picked index back into its stored value before the confirm
						// step below reads selectedValue.
						setSelectedValue(values[selectedIndex].toString());
					}
				}
				if (ok) {
					currentValue = selectedValue;
					saveValue();
				}
			}
		};
		dlg.items = entries;
		dlg.values = entryValues;;
		dlg.setSelectedValue(loadValue());
		dlg.show(null);
	}

    /**
     * Returns the index of the given value (in the entry values array).
     *
     * @param value The value whose index should be returned.
     * @return The index of the value, or -1 if not found.
     */
    public final int indexOfValue(String value) {
        if (value != null && entryValues != null) {
            // Scans from the end, so a value listed twice gives the higher index. For example,
            // values {a, b, a} and "a" give 2.
            for (int i = entryValues.length - 1; i >= 0; i--) {
                if (entryValues[i].equals(value)) {
                    return i;
                }
            }
        }
        return -1;
    }

}
