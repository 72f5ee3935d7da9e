/*
 * Holds references to one row's checkbox, image, and name, trade name, address, city and phone
 * labels.
 */
package app.dialogs;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class RowViewHolder {
    public CheckBox checkBox;
    public TextView nameView;
    public TextView fantasiaView;
    public TextView addressView;
    public TextView cityView;
    public TextView phoneView;
    public ImageView imageView;
}
