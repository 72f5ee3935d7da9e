/*
 * Renders each PaymentSettlement in the adapter as a row_baixa row showing receipt number,
 * settlement date, settled amount, title number, company name and a shortened payment method
 * label. getView takes the item, reuses or inflates the row, then fills every text view and hides
 * the increase, discount and note views when they have nothing to show. The settlement is also
 * stored as the row's tag, so code holding the view can read it back with getTag.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.sales.db.PaymentSettlement;
import app.util.AppUtils;

/**
 * Raw ArrayAdapter: items are cast to PaymentSettlement when read, so adding any other type fails
 * with a ClassCastException at display or lookup time.
 */
public class BaixaAdapter extends ArrayAdapter {
	
	public final Context context;
	public LayoutInflater inflater;

	public BaixaAdapter(Context context) {
		super(context, R.layout.row_baixa);
		this.context = context;
		// The inflater is fetched once here and reused for every row that getView has to inflate.
		this.inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	}
	
	/**
	 * Typed accessor over the same storage as getItem, for callers that need the settlement
	 * without casting themselves.
	 */
	public PaymentSettlement itemAt(int position) {
		return (PaymentSettlement) super.getItem(position);
	}
	
	@Override
    public Object getItem(int position) {
        return (PaymentSettlement) super.getItem(position);
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        PaymentSettlement settlement = (PaymentSettlement) super.getItem(position);
        // A null entry returns the recycled view untouched, which is null when no row is being
        // recycled.
        if (settlement == null) {
        	return row;
        }
        
        // No holder is kept, so every call looks up all ten views by id, whether the row is new or
        // recycled.
        if (row == null) {
            row = inflater.inflate(R.layout.row_baixa, parent, false);
        }
        
        TextView empresa_nome = (TextView) row.findViewById(R.id.txt_baixa_empresa_nome);
        TextView nro_recibo = (TextView) row.findViewById(R.id.txt_baixa_nro_recibo);
        TextView numero_titulo = (TextView) row.findViewById(R.id.txt_baixa_numero_titulo);
        TextView vlr_baixa = (TextView) row.findViewById(R.id.txt_baixa_vlr_baixa);
        TextView dt_baixa = (TextView) row.findViewById(R.id.txt_baixa_dt_baixa);
        TextView forma_recebim = (TextView) row.findViewById(R.id.txt_baixa_forma_recebim);
        TextView baixa_obs = (TextView) row.findViewById(R.id.txt_baixa_obs);
        TextView titulo_obs = (TextView) row.findViewById(R.id.txt_titulo_obs);
        TextView desconto = (TextView) row.findViewById(R.id.txt_baixa_vlr_desconto);
        TextView acresc = (TextView) row.findViewById(R.id.txt_baixa_acresc);

        // Tagging the row with its settlement lets code that only has the view recover the item
        // behind it.
        row.setTag(settlement);
        
        nro_recibo.setText(String.valueOf(settlement.extraId));
        dt_baixa.setText(settlement.settlementDate.format());
        vlr_baixa.setText(AppUtils.formatCurrency(settlement.settledAmount));
        
        // The value from computeTotal is shown as the increase only when strictly positive; zero
        // or negative sets the view to GONE, so a recycled row never keeps another settlement's
        // increase.
        double increase = settlement.computeTotal();
        if (increase > 0d) {
        	acresc.setVisibility(View.VISIBLE);
        	acresc.setText(String.format(context.getString(R.string.acresc), AppUtils.formatCurrency(increase)));
        	acresc.setBackgroundColor(Color.GREEN);
        }
        else {
        	acresc.setVisibility(View.GONE);
        }
        
        if (settlement.discountAmount > 0d) {
        	desconto.setVisibility(View.VISIBLE);
        	desconto.setText(String.format(context.getString(R.string.desc_finan), AppUtils.formatCurrency(settlement.discountAmount)));
        	desconto.setBackgroundColor(Color.YELLOW);
        }
        else {
        	desconto.setVisibility(View.GONE);
        }
        
        // The title note is shown only when a title exists and its note is non-empty; notes on the
        // settlement itself are read without a null check, so it must never be null.
        if (settlement.titleRecord != null && settlement.titleRecord.note.length() > 0) {
        	titulo_obs.setVisibility(View.VISIBLE);
        	titulo_obs.setText(settlement.titleRecord.note);
        }
        else {
        	titulo_obs.setVisibility(View.GONE);
        }
        
        if (settlement.notes.length() > 0) {
        	baixa_obs.setVisibility(View.VISIBLE);
        	baixa_obs.setText(settlement.notes);
        	baixa_obs.setBackgroundColor(Color.GRAY);
        }
        else {
        	baixa_obs.setVisibility(View.GONE);
        }
        
        // Empty strings reset the title number and company name so a recycled row doesn't show the
        // previous settlement's values.
        if (settlement.titleRecord != null) {
        	numero_titulo.setText(settlement.titleRecord.number);
        }
        else {
        	numero_titulo.setText("");
        }
        if (settlement.relatedRecord != null) {
        	empresa_nome.setText(settlement.relatedRecord.displayNameSimple());
        }
        else {
        	empresa_nome.setText("");
        }
        // The source record's description wins over the settlement's own paymentMethod text, and
        // the chosen text is passed to AppUtils.truncate with a limit of 7 to fit the row.
        String paymentMethod = settlement.sourceRecord != null ? settlement.sourceRecord.description : settlement.paymentMethod;
        forma_recebim.setText(AppUtils.truncate(paymentMethod, 7));
        
        return row;
    }
}
