/*
 * Shows one category row inside a container view and keeps a map from record id to a holder that
 * pairs each category with its row. showEntities clears the container and the map, then builds a
 * row through createRow. An empty list is replaced by a one-item list holding a placeholder
 * category, which a recursive call then shows. Each row's delete control clears the container and
 * drops that row's map entry. Clicks on the container itself go to the listener given to the
 * constructor.
 */
package app.dialogs;

import android.app.Activity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.sales.db.BudgetCategory;
import app.sales.db.ProductHolder;
import app.sales.ui.EventIconAdapter;
import app.util.AppUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class CategoryListView {

    /**
     * Keyed by recordId so a delete control's tag can find its holder.
     */
    public Map<Long, ProductHolder> entities = new HashMap();
    public View root;
    public Activity activity;
    public LinearLayout container;

    public CategoryListView(Activity activity, View root, View.OnClickListener clickListener) {
        this.root = root;
        this.activity = activity;

        this.container = root.findViewById(R.id.entity_layout_holder);
        container.setOnClickListener(clickListener);
    }

    /**
     * Follows parent links up to the root: for C whose parent is B whose parent is A with no
     * parent, it returns A. A category without a parent returns itself.
     */
    public static BudgetCategory findTopParent(BudgetCategory p) {
        if (p.parent == null) {
            return p;
        }

        return findTopParent(p.parent);
    }

    /**
     * Inflates rowId with no parent view and sets the label, shortened by truncateWithEllipsis
     * with a limit of 15. It tags the delete control with the record id and loads the icon into
     * the badge with Picasso before starting a fade-in.
     */
    public View createRow(final ProductHolder e, int rowId) {
        final View c = activity.getLayoutInflater().inflate(rowId, null);

        final ImageView img = (ImageView)c.findViewById(R.id.img_entity_cat_badge);
        TextView txtCat = (TextView)c.findViewById(R.id.txt_entity_cat_ds_cat);
        View btnDelete = c.findViewById(R.id.txt_entity_cat_delete);
        String label = AppUtils.truncateWithEllipsis(e.product.label, 15);
        txtCat.setText(label);

        btnDelete.setTag(e.product.recordId);

        btnDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The tag is the boxed record id set in createRow; ids no longer in the map, such
                // as rows already deleted, are ignored.
                long tag = (Long)view.getTag();
                if (!entities.containsKey(tag)) {
                    return;
                }

                final BudgetCategory product = entities.get(tag).product;

                container.removeAllViews();
                ProductHolder holder = entities.get(product.recordId);
                if (holder != null) {
                    container.removeView(holder.view);
                    entities.remove(product.recordId);
                }
            }

        });


        // Icon index 0 picks the default category drawable; other indices go through
        // EventIconAdapter.getIconResource, and a zero result from it is rejected before Picasso
        // is asked to load it.
        final int icon = (e.product.iconIndex == 0) ? R.drawable.categoria_finan : EventIconAdapter.getIconResource(e.product.iconIndex);
        final Picasso loader = Picasso.get();
        if (icon == 0) {
            throw new IllegalArgumentException("Resource ID must not be zero.");
        }

        RequestCreator request = loader.load(icon);
        // The default drawable shows while the icon loads.
        request.placeholder(R.drawable.categoria_finan);
        request.into(img, null);

        c.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));

        return c;
    }

    /**
     * Replaces what is shown: old rows and map entries are removed first, so repeated calls do not
     * stack rows.
     */
    public void showEntities(List<BudgetCategory> products) {
        container.removeAllViews();

        for (ProductHolder p : entities.values()) {
            View v = p.view;
            container.removeView(v);
        }

        entities.clear();

        if (products.size() == 0) {
            container.removeAllViews();

            // show a single "no category" placeholder instead
            BudgetCategory empty = new BudgetCategory();
            empty.label = activity.getString(R.string.sem_cagegoria);
            BudgetCategory evts[] = new BudgetCategory[] {
                empty
            };

            ArrayList<BudgetCategory> input = new ArrayList();
            for (int i = 0; i < evts.length; i++) {
                BudgetCategory c = evts[i];
                if (c == null) {
                    continue;
                }

                // Positions are 1-based, so the placeholder at index 0 gets position 1.
                c.position = i + 1;
                input.add(c);
            }
            // The list passed here has one element, so the call takes the single-item branch below
            // and the recursion stops after one level.
            showEntities(input);
            return;
        }

        // With two or more categories only the first one is shown, as with exactly one.
        // A null element shows nothing.
        if (products.size() > 1) {
            ProductHolder e = new ProductHolder();
            e.product = products.get(0);
            if (e.product != null) {
                final View c = createRow(e, R.layout.row_entity_categoria_finan);
                e.view = c;
                this.container.addView(c);
                int pos = entities.size();
                // A later category with the same recordId would replace this entry in the map.
                entities.put(e.product.recordId, e);
            }
        }
        else if (products.size() > 0) {
            ProductHolder e = new ProductHolder();
            e.product = products.get(0);
            if (e.product != null) {
                final View c = createRow(e, R.layout.row_entity_categoria_finan);
                e.view = c;
                this.container.addView(c);
                int pos = entities.size();
                entities.put(e.product.recordId, e);
            }
        }

        // Asks the container to redraw after the rows changed.
        container.invalidate();
    }

}
