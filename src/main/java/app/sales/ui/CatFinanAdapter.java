/*
 * Supplies financial categories to a filterable list. The filter queries the ids of categories
 * whose description matches the typed text for the current profile, reloads each one, links it to
 * its parent by level, and hands the list to publishResults, which replaces the adapter contents.
 * When filterSource is set and holds a non-empty signal, results are further limited to that sign.
 * getView then draws each category indented by its level, with its icon and label. A profile id
 * must be set in DatabaseHelper before filtering, or the filter throws.
 */
package app.sales.ui;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import app.dialogs.CategoryListView;
import app.dialogs.SignalHolder;
import app.common.CommonUtils;
import app.sales.db.BudgetCategory;
import app.sales.db.DatabaseHelper;

import com.lannotro.vendas.global.R;

import java.util.ArrayList;
import java.util.List;

public class CatFinanAdapter extends ArrayAdapter<BudgetCategory> {

    /**
     * Runs the query off the calling thread through the Filter machinery and writes back into the
     * adapter it was built for.
     */
    private class CatFinanFilter extends Filter {
        private final CatFinanAdapter mAdapter;

        private CatFinanFilter(CatFinanAdapter adapter) {
            super();
            this.mAdapter = adapter;
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Text put back into the input when a category is picked.
            return ((BudgetCategory) resultValue).label;
        }

        @Override
        public Filter.FilterResults performFiltering(CharSequence constraint) {
            Filter.FilterResults filterResults = new Filter.FilterResults();
            // A null constraint returns empty results with null values, so publishResults only
            // clears the adapter.
            if (constraint == null) return filterResults;

            // Spaces become SQL wildcards, so "ven cli" turns into "ven%cli" and matches both
            // words in that order with anything between.
            final String pattern = CommonUtils.escapeSql(constraint.toString()).toString().replace(" ", "%");

            List<String> fields = new ArrayList<String>();
            fields.add("idperfil = ?");
            // The doubled percent signs are String.format escapes, so after formatting this reads
            // like '%pattern%'; this is the only %s that receives the pattern.
            fields.add("ds_cat like '%%%s%%'");
            // The sign condition is added only when a signal holder is set and its signal is
            // non-empty.
            if (filterSource != null && ((SignalHolder) filterSource).getSignal().length() > 0) {
                fields.add(String.format("sinal = '%s'", ((SignalHolder) filterSource).getSignal()));
            }

            String values = "";
            String cols = "idcatfinan ";
            String tab = "cat_financeiras ";

            // Sorting by ordem then nivel is what places each parent ahead of its children for the
            // level walk below; at most 100 rows are read.
            String sql = String.format(
                    values + "select " + cols + "from " + tab + "where " + TextUtils.join(" and ", fields)
                            + "order by ordem, nivel"
                            + " limit 100",
                    pattern);

            DatabaseHelper mDB = DatabaseHelper.getInstance(getContext());
            if (mDB.profileId <= 0) throw new AssertionError("Nenhum perfil definido.");

            // The profile id is bound to the single ? placeholder, while the pattern is already
            // formatted into the text.
            Cursor c = mDB.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(mDB.profileId)});
            ArrayList<BudgetCategory> list = new ArrayList<BudgetCategory>(c.getCount());
            if (c.moveToFirst()) {
                do {
                    long idc = c.getLong(c.getColumnIndex("idcatfinan"));
                    // Each id is reloaded as a full category; ids that return null are skipped.
                    BudgetCategory cat = mDB.getFinancialCategory(idc);
                    if (cat != null) list.add(cat);
                } while (c.moveToNext());
            }
            c.close();

            // Parent is the nearest preceding category with a lower level
            for (BudgetCategory item : list) {
                // Walks back from the item to the nearest earlier category with a lower level;
                // level-0 items get no parent. With levels [0, 1, 2, 1], the last item skips index
                // 2 (level 2) and index 1 (level 1) and takes index 0.
                int pn = list.indexOf(item);
                BudgetCategory match = null;
                if (pn != -1 && list.get(pn).level != 0) {
                    while (--pn >= 0) {
                        if (list.get(pn).level < item.level) {
                            match = list.get(pn);
                            break;
                        }
                    }
                }

                item.parent = match;
                // A child takes the group of its top ancestor; items without a parent keep their
                // own group.
                if (match != null) item.group = CategoryListView.findTopParent(item.parent).group;
            }
            filterResults.values = list;
            filterResults.count = list.size();
            return filterResults;
        }

        @Override
        public void publishResults(CharSequence constraint, Filter.FilterResults results) {
            // Clearing first means each filter pass replaces the list rather than appending to it.
            mAdapter.clear();
            if (results.values != null) mAdapter.addAll((List<BudgetCategory>) results.values);
        }
    }

    public LayoutInflater inflater;
    /**
     * Read by the filter on each pass to restrict results by sign; may be null.
     */
    public SignalHolder filterSource;

    public CatFinanAdapter(Context context) {
        super(context, 0);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public Filter getFilter() {
        // Each call builds a fresh filter bound to this adapter.
        return new CatFinanFilter(this);
    }

    @Override
    public View getView(int pos, View recycle, ViewGroup parent) {
        BudgetCategory item = getItem(pos);
        if (item != null) {
            // A new row is inflated on every call and the recycled view is not reused; for a null
            // item the passed-in view is returned as is.
            recycle = inflater.inflate(R.layout.row_cat_finan_list, parent, false);

            TextView level = ((TextView) recycle.findViewById(R.id.txt_cat_finan_nivel));
            ImageView sign = ((ImageView) recycle.findViewById(R.id.img_cat_finan_list));
            TextView label = ((TextView) recycle.findViewById(R.id.txt_cat_finan_ds_cat));

            // Indentation is 45 pixels per level, so a level-2 category gets a 90-pixel spacer.
            level.setWidth(item.level * 45);
            sign.setImageResource(item.iconRes());
            label.setText(item.label);
        }
        return recycle;
    }
}
