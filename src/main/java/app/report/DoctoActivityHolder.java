package app.report;

import app.listener.SelectionListener;

import com.lannotro.vendas.drawer.DoctoActivity;

/**
 * Holds the DoctoActivity so selection callbacks can reach it.
 */
public class DoctoActivityHolder implements SelectionListener {
    
    public final DoctoActivity activity;

    public DoctoActivityHolder(DoctoActivity activity) {
        this.activity = activity;
    }

    /** A picked item changed the document, so the screen redraws its totals and rows. */
    @Override
    public void onSelected(Object item) {
        activity.refreshView();
    }
    
}
