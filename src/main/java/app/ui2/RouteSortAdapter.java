package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.sales.db.Rota;

import java.util.List;

/**
 * Lists routes and marks the row at selectedPosition with a left marker.
 */
public class RouteSortAdapter extends BaseAdapter
{
    public final Context context;
    public final List<Rota> routes;

    /**
     * The position of the item which is selected. A value of -1 indicates none is selected.
     */
    public int selectedPosition = -1;

    /**
     * @param context     the context
     * @param customers   list of routes to load
     */
    public RouteSortAdapter(Context context, List<Rota> customers)
    {
        this.context = context;
        // The list is kept as given, not copied. Changes to it appear after
        // notifyDataSetChanged().
        this.routes = customers;
    }

    @Override
    public int getCount()
    {
        return routes.size();
    }

    @Override
    public Object getItem(int position)
    {
        return routes.get(position);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Rota item = routes.get(position);
        ViewHolder holder;

        // A null route returns the recycled view unchanged.
        if( item == null )
        {
            return convertView;
        }

        if( convertView == null )
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_rota_ordenacao, parent, false);

            holder = new ViewHolder();
            holder.routeName = (TextView) convertView.findViewById(R.id.txt_ds_rota);
            holder.marker = convertView.findViewById(R.id.vw_left_marker);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.routeName.setText(item.description);

        // The marker is set in both directions on each bind, since a recycled row may carry a
        // previous row's state.
        if( position != selectedPosition )
        {
            holder.marker.setVisibility(View.INVISIBLE);
        }
        else
        {
            holder.marker.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the position, so an item's id changes when the list is reordered.
        return position;
    }

    /**
     * Class for holding references to child views so we don't thrash calls to {@code findViewById}
     */
    public static class ViewHolder
    {
        public TextView routeName;

        /**
         * The left-most view, used to indicate which view is being selected.
         */
        public View marker;
    }
}
