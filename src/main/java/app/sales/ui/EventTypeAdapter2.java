/*
 * An array adapter that shows event types as rows: an icon picked by EventIconAdapter from each
 * type's duration, plus the type's label as text. The closed view and the drop-down view are both
 * built by the same method.
 */
package app.sales.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.sales.db.EventType;

public class EventTypeAdapter2 extends ArrayAdapter<EventType>
{

    public Context context;

    public EventTypeAdapter2(Context context)
    {
        super(context, 0);
        this.context = context;
    }

    public View buildView(int position, View convertView, ViewGroup parent)
    {

        final EventType tipoEvento = getItem(position);
        LayoutInflater inflater = LayoutInflater.from(context);
        // A new row is inflated on every call; convertView is never reused.
        final View rv = inflater.inflate(R.layout.row_tipo_evento_list, parent, false);

        final ImageView imgView = (ImageView) rv.findViewById(R.id.img_tipo_evento_list);
        final TextView txtViewDesc = (TextView) rv.findViewById(R.id.txt_desc_tipo_evento_list);

        // Requires a non-null event type at this position.
        int resource = EventIconAdapter.getIconResource(tipoEvento.duration);

        imgView.setImageResource(resource);
        txtViewDesc.setText(tipoEvento.label);

        // The event type is kept as the row's tag, so code holding only the view can read it back.
        rv.setTag(tipoEvento);

        return rv;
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
