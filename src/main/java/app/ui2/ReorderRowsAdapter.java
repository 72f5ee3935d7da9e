/*
 * Base adapter for reorderable lists. getView inflates the subclass's layout once per row, lets
 * newHolder find the views, adds the shared left marker to the holder and stores it in the tag.
 * Every bind calls bind and then sets the marker from selectedPosition. The dialog changes
 * selectedPosition and the list order directly, then redraws.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lannotro.vendas.global.R;

import java.util.List;

/**
 * Rows of the order dialogs (SortDialog, SortOrderDialog, SortOrderDialog3, ItemOrderDialog). The list
 * is the caller's, held by reference and not copied: the dialog swaps entries in it and calls
 * invalidateViews. Only the row at selectedPosition shows the left marker (vw_left_marker).
 * Subclasses give the row layout, find the row's own views ({@link #newHolder}) and fill them ({@link #bind}).
 */
public abstract class ReorderRowsAdapter<T, H extends ReorderRowsAdapter.RowHolder> extends BaseAdapter {
    public final List<T> items;
    /**
     * -1 means no row is selected.
     */
    public int selectedPosition = -1;
    public final LayoutInflater inflater;
    private final int rowLayout;

    protected ReorderRowsAdapter(Context context, List<T> items, int rowLayout) {
        this.items = items;
        this.rowLayout = rowLayout;
        inflater = LayoutInflater.from(context);
    }

    /** The row's own views, found in a freshly inflated row. */
    protected abstract H newHolder(View row);

    /** Fills the row's own views with the item. */
    protected abstract void bind(H holder, T item);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an entry's id changes when the list is reordered.
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View view, ViewGroup parent) {
        T item = items.get(position);
        // A null entry in the list is not bound, and the recycled view is returned as is.
        if (item == null) {
            return view;
        }
        H holder;
        if (view == null) {
            view = inflater.inflate(rowLayout, parent, false);
            holder = newHolder(view);
            // Every row layout used with this adapter must contain vw_left_marker, because the
            // marker's visibility is set on every bind.
            holder.markerView = view.findViewById(R.id.vw_left_marker);
            view.setTag(holder);
        } else {
            // The cast is unchecked. It holds because only this method sets the tag, and always
            // with an H from newHolder.
            holder = (H) view.getTag();
        }

        bind(holder, item);
        // INVISIBLE, not GONE, keeps the marker's space, so the text does not shift when the
        // selection moves.
        holder.markerView.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        return view;
    }

    public static class RowHolder {
        public View markerView;
    }
}
