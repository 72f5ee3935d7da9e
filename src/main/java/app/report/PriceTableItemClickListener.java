/*
 * Handles a grid pick of a price table: a null entry is ignored, one whose hasPendingAction is
 * true is refused with a long toast, and any other starts a new PriceTableTask of the activity
 * with the picked table and the activity's current priceTable.
 */
package app.report;

import android.content.Context;
import android.widget.Toast;

import com.lannotro.vendas.drawer.HomeLstTabPrecosItensActivity;
import com.lannotro.vendas.global.R;

import app.listener.GradeSelectCallback;
import app.sales.db.PriceTable;

import java.util.List;

public class PriceTableItemClickListener implements GradeSelectCallback {
    public final HomeLstTabPrecosItensActivity activity;
    public final List items;
    public final Context context;

    public PriceTableItemClickListener(HomeLstTabPrecosItensActivity activity, List items, Context context) {
        this.activity = activity;
        this.items = items;
        this.context = context;
    }

    @Override
    public void onSelect(int position) {
        // position must be a valid index into items; an out-of-range value throws from List.get.
        PriceTable priceTable = (PriceTable) items.get(position);
        if (priceTable == null) {
            return;
        }
        if (priceTable.hasPendingAction()) {
            Toast.makeText(context, context.getString(R.string.opcao_disponiel_para_tabelas_avulsas), Toast.LENGTH_LONG).show();
        } else {
            // activity.new builds the inner task bound to this activity instance.
            activity.new PriceTableTask(context, priceTable, activity.priceTable).execute();
        }
    }
}
