/*
 * Binds Balance entries to rows of the commission settlement list. getView reads the entry's
 * nested item for the settlement date, settled amount, surcharges, discount, notes, title and
 * related record. Each optional line is shown only when it has content and hidden otherwise, so a
 * recycled row never keeps an earlier entry's extra. The commission amount at the bottom comes
 * from the Balance itself through computeValue, not from its item.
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

import app.sales.db.Balance;
import app.util.AppUtils;

/**
 * Raw ArrayAdapter, so every read casts to Balance; anything else added to the list fails with
 * ClassCastException when its row is bound.
 */
public class CommissionSettlementAdapter extends ArrayAdapter
{
	public LayoutInflater inflater;
	public final Context context;

	public CommissionSettlementAdapter(Context context)
	{
		super(context, 0);

		this.context = context;

		// Created once here and reused for every new row inflated in getView.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Typed accessor over the same backing list, returning the Balance at the given position.
	 */
	public Balance getSettlement(int position)
	{
		return (Balance) super.getItem(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Balance item = (Balance) super.getItem(position);

		// A null entry returns whatever view was passed in, which may itself be null, and sets no
		// text.
		if (item == null)
			return convertView;

		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.row_comissao_baixa, parent, false);
		}

		// No view holder is kept, so the child views are looked up again on every bind.
		TextView tvCommissionCompanyName = (TextView) convertView.findViewById(R.id.txt_baixa_empresa_nome);
		TextView tvTitleNumber = (TextView) convertView.findViewById(R.id.txt_baixa_numero_titulo);
		TextView tvBalanceValue = (TextView) convertView.findViewById(R.id.txt_baixa_vlr_baixa);
		TextView tvBalanceDate = (TextView) convertView.findViewById(R.id.txt_baixa_dt_baixa);
		TextView tvValor = (TextView) convertView.findViewById(R.id.txt_comissao_vlr_comissao);

		TextView tvRepOrcto = (TextView) convertView.findViewById(R.id.txt_baixa_obs);
		TextView tvRepTitulo = (TextView) convertView.findViewById(R.id.txt_titulo_obs);
		TextView tvDesconto = (TextView) convertView.findViewById(R.id.txt_baixa_vlr_desconto);

		TextView tvAcrescimos = (TextView) convertView.findViewById(R.id.txt_baixa_acresc);

		// The tag holds the bound Balance rather than a holder, so code reading the row's tag gets
		// the entry itself.
		convertView.setTag(item);

		tvBalanceDate.setText(item.item.settlementDate.toDateString());
		tvBalanceValue.setText(AppUtils.formatCurrency(item.item.settledAmount));

		// The item's computeTotal is shown as surcharges; only a strictly positive total shows the
		// green line, and zero or a negative total hides it.
		double acrescimos = item.item.computeTotal();
		if (acrescimos > 0)
		{
			tvAcrescimos.setVisibility(View.VISIBLE);
			tvAcrescimos.setText(String.format(context.getString(R.string.acresc), AppUtils.formatCurrency(acrescimos)));
			tvAcrescimos.setBackgroundColor(Color.GREEN);
		}
		else
		{
			tvAcrescimos.setVisibility(View.GONE);
		}

		if (item.item.discountAmount > 0)
		{
			tvDesconto.setVisibility(View.VISIBLE);
			tvDesconto.setText(String.format(context.getString(R.string.desc_finan), AppUtils.formatCurrency(item.item.discountAmount)));
			tvDesconto.setBackgroundColor(Color.YELLOW);
		}
		else
		{
			tvDesconto.setVisibility(View.GONE);
		}

		// The title note needs both a title record and a non-empty note. The item's own notes are
		// read with no null check, so they must be non-null.
		if (item.item.titleRecord != null && item.item.titleRecord.note.length() > 0)
		{
			tvRepTitulo.setVisibility(View.VISIBLE);
			tvRepTitulo.setText(item.item.titleRecord.note);
		}
		else
		{
			tvRepTitulo.setVisibility(View.GONE);
		}

		if (item.item.notes.length() > 0)
		{
			tvRepOrcto.setVisibility(View.VISIBLE);
			tvRepOrcto.setText(item.item.notes);
			tvRepOrcto.setBackgroundColor(Color.GRAY);
		}
		else
		{
			tvRepOrcto.setVisibility(View.GONE);
		}

		// These two texts are set only when their source is non-null. Otherwise they are
		// cleared.
		if (item.item.titleRecord != null)
			tvTitleNumber.setText(item.item.titleRecord.number);
		else
			tvTitleNumber.setText("");

		if (item.item.relatedRecord != null)
			tvCommissionCompanyName.setText(item.item.relatedRecord.displayNameSimple());
		else
			tvCommissionCompanyName.setText("");

		// computeValue on the Balance gives the commission figure, formatted as currency.
		tvValor.setText(AppUtils.formatCurrency(item.computeValue()));

		return convertView;
	}

	@Override
	public Object getItem(int position)
	{
		return (Balance) super.getItem(position);
	}
}
