package app.dialogs;

import android.widget.CompoundButton;
import android.widget.RadioGroup;

import app.sales.db.Brand;

/**
 * Listens to a radio button's selection, stores the chosen filter on its RadioGroup and filters the search again.
 */
public class FilterRadioListener implements CompoundButton.OnCheckedChangeListener {

    public final Brand filter;
    public final ProductSearchDialog controller;
    public final RadioGroup view;

    public FilterRadioListener(ProductSearchDialog parent, RadioGroup parentView, Brand tag) {
        filter = tag;
        controller = parent;
        view = parentView;
    }

    /**
     * Only the newly checked button acts; unchecking the previous one does nothing. The brand is
     * kept as the group's tag, and the search reruns with the current query.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            view.setTag(filter);
            controller.adapter.new ProductSearchFilter().filter(controller.query);
        }
    }
}
