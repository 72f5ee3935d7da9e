/*
 * Lists sale totals per payment method, one row per summary in the ArrayAdapter's list, each with
 * a label and a styled amount. Row views are reused through a holder in the tag.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.SaleSummary;
import app.sales.ui.FlexHelper;
import app.util.AppUtils;

public class ResumoFormaCobrancaAdapter extends ArrayAdapter<SaleSummary> {
    public LayoutInflater inflater;

    public ResumoFormaCobrancaAdapter(Context context) {
        super( context, 0 );
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int i,View view,ViewGroup viewGroup) {
        SaleSummary item = getItem(i);
        // A null summary returns the given view.
        if(item == null){
            return view;
        }
        ResumoFormaCobrancaHolder holder;
        if(view == null){
            view = inflater.inflate( R.layout.row_forma_cob_resumo,viewGroup, false );
            holder = new ResumoFormaCobrancaHolder();
            holder.nomeText = (TextView) view.findViewById(R.id.txt_fc_resumo_nome);
            holder.vlrText = (TextView) view.findViewById(R.id.txt_fc_resumo_vlr);
            view.setTag( holder );
        }
        else
            holder = (ResumoFormaCobrancaHolder) view.getTag();
        // The summary code is paired with the not-defined resource string as fallback, and
        // AppUtils.firstNonEmpty chooses between them.
        holder.nomeText.setText( AppUtils.firstNonEmpty(item.code, VMApp.getResourceString(R.string.nao_definido)));
        holder.vlrText.setText( AppUtils.formatDecimal( item.total ));
        // The text style is set from total on every bind, so a recycled row does not keep the
        // previous row's style.
        FlexHelper.setValueStyle( holder.vlrText, item.total);

        return view;
    }

    public static class ResumoFormaCobrancaHolder {
        public TextView nomeText, vlrText;
    }
}
