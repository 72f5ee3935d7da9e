/*
 * Handles picking a price table from a grade list. A table with a pending action is refused with a
 * long toast. Any other table starts an ActivateSellerTask for it against the activity's current
 * price table.
 */
package app.report;

import android.content.Context;
import android.widget.Toast;

import app.listener.GradeSelectCallback;
import app.sales.db.PriceTable;
import com.lannotro.vendas.drawer.HomeAtualizacaoPrecosActivity;
import com.lannotro.vendas.global.R;

import java.util.List;

public class ProductOptionClickListener implements GradeSelectCallback {
    public final HomeAtualizacaoPrecosActivity activity;
    public final List options;
    public final Context context;

    public ProductOptionClickListener(HomeAtualizacaoPrecosActivity activity, List options, Context context) {
        this.activity = activity;
        this.options = options;
        this.context = context;
    }

    @Override
    public void onSelect(int position) {
        // position indexes the same options list the picker was built from; an out-of-range value
        // throws IndexOutOfBoundsException, and a null entry is ignored.
        PriceTable selected = (PriceTable) this.options.get(position);
        if (selected == null) return;
        if (selected.hasPendingAction()) {
            Context ctx = this.context;
            String msg = ctx.getString(R.string.opcao_disponiel_para_tabelas_avulsas);
            Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
        } else {
            this.activity.new ActivateSellerTask(this.context, selected, this.activity.priceTable).execute();
        }
    }
}
