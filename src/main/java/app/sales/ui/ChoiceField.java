/*
 * Shows a list preference whose summary is read back from one of two stores, chosen by the
 * inherited isEnumType flag: the registry store under the enum constant named by the upper-cased
 * property, or the plain preferences under the property itself. Editing opens a choice dialog. On
 * confirmation the chosen entry value is set and its index looked up again. That entry's display
 * text, not its value, is then written to the same store before the listener hears the value.
 */
package app.sales.ui;

import android.content.Context;

import app.sales.db.Prefs;
import app.sales.db.RegistryStore;

public class ChoiceField extends EntryListPreference
{
    public final String choiceKey;

    public final CharSequence fallbackText;

    public ChoiceField(Context context, String property,
                       String displayText, CharSequence textValue,
                       CharSequence fallbackText)
    {
        super(context, property, displayText, textValue, null, null);
        choiceKey = property;
        this.fallbackText = fallbackText;
    }

    @Override
    public CharSequence getDisplayValue()
    {

        String string;

        if (isEnumType)
            string = RegistryStore.readString(RegistryStore.RegistryKey.valueOf(choiceKey.toUpperCase()), "");
        else
            string = Prefs.getString(choiceKey, "");

        // When nothing is stored yet, fallbackText is shown instead.
        if (string.length() == 0)
            return fallbackText;

        // Text over 13 characters is cut to its first 10 plus "...", so 20 characters show as 13;
        // text of exactly 13 characters is returned whole.
        if (string.length() > 13)
            return string.substring(0, 10) + "...";

        return string;
    }

    @Override
    public void editValue()
    {

        new ChoiceDialog(context)
        {


            @Override
            public void onDialogClosed(boolean result)
            {

                if (result && selectedIndex >= 0 && entryValues != null)
                    setValue(entryValues[selectedIndex].toString());

                if (result)
                {

                    // An index of -1 means the value is not among entryValues; then nothing is
                    // stored and the listener is not called.
                    int s = findIndexOfValue(value);

                    if (s == -1)
                        return;

                    final CharSequence str = entries[s];

                    if (ChoiceField.this.isEnumType)
                    {
                        String name = choiceKey.toUpperCase();
                        RegistryStore.writeString(RegistryStore.RegistryKey.valueOf(name), str.toString());
                    } else
                        Prefs.putString(choiceKey, str.toString());


                    if (ChoiceField.this.listener != null)
                        ChoiceField.this.listener.onValueSet(choiceKey, value);

                }
            }

        }.show(null);

    }

    @Override
    public boolean isUnchanged()
    {
        // Always reports the field as changed.
        return false;
    }

}
