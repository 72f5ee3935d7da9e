/*
 * Shows grade items as editable rows. Typing in a row's text box writes the text straight back
 * into that item's description. The delete icon passes the item to the CategoryActions listener,
 * which decides what deletion means. The closed view and the drop-down view share one builder,
 * which inflates a fresh row on each call.
 */
package app.sales.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.lannotro.vendas.global.R;

import app.listener.CategoryActions;
import app.sales.db.GradeItem;

public class GradeItemAdapter extends ArrayAdapter<GradeItem>
{

    public final CategoryActions listener;
    public LayoutInflater inflater;

    public GradeItemAdapter(Context context, CategoryActions actions)
    {
        super(context, 0);
        listener = actions;
        inflater = LayoutInflater.from(context);
    }

    public View buildView(int position, View convertView, ViewGroup parent)
    {

        final GradeItem item = getItem(position);

        // With no item at this position, the given convertView is returned unchanged, and it may
        // be null.
        if (item == null)
            return convertView;

        final View rv = inflater.inflate(R.layout.row_cadastro_grade_item, parent, false);
        EditText txt_desc = (EditText) rv.findViewById(R.id.txt_desc);

        ImageView img_del = (ImageView) rv.findViewById(R.id.img_del);

        // The watcher is attached before setText, so the first setText already fires it and writes
        // the same description back into the item.
        txt_desc.addTextChangedListener(new DescriptionWatcher(item));
        txt_desc.setText(item.description);

        img_del.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // When no listener is set, tapping the delete icon does nothing.
                if (listener != null)
                    listener.onDelete(item);
            }

        });

        return rv;
    }

    /**
     * Ties one text box to one item; only afterTextChanged acts, replacing the description with
     * the box's whole current text on each edit.
     */
    public class DescriptionWatcher implements TextWatcher
    {

        public GradeItem item;

        public DescriptionWatcher(GradeItem item)
        {
            super();
            this.item = item;
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            item.description = s.toString();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after)
        {
            // nothing to do here
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count)
        {
            // nothing to do here
        }

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        return buildView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return buildView(position, convertView, parent);
    }

}
