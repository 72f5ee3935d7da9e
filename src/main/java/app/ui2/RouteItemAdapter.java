/*
 * Supplies route-item rows to a reorder dialog built on ReorderRowsAdapter, filling one text view
 * per Activity2 from its label or note.
 */
package app.ui2;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.sales.db.Activity2;

import java.util.List;

/**
 * Rows of a route's items in the route item order dialog (SortOrderDialog3).
 */
public class RouteItemAdapter extends ReorderRowsAdapter<Activity2, RouteItemAdapter.ViewHolder> {

    public RouteItemAdapter(Context context, List<Activity2> items) {
        super(context, items, R.layout.row_rota_ordenacao);
    }

    @Override
    protected ViewHolder newHolder(View row) {
        ViewHolder holder = new ViewHolder();
        holder.descText = (TextView) row.findViewById(R.id.txt_ds_rota);
        return holder;
    }

    @Override
    protected void bind(ViewHolder holder, Activity2 item) {
        // The item title (the client's name for visits) comes first; items without one show
        // their description.
        holder.descText.setText(item.label.length() > 0 ? item.label : item.note);
    }

    public static class ViewHolder extends RowHolder {
        public TextView descText;
    }
}
