/*
 * Holds references to one row's code, name and total labels, action button and checkbox.
 */
package app.dialogs;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

public class ItemViewHolder2 {
    public TextView codeView;
    public Button actionButton;
    public TextView nameView;
    public TextView totalView;
    public CheckBox selectCheckBox;
}
