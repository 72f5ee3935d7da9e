package app.sales.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.sales.db.SnapshotState;
import app.util.AppUtils;

import java.util.List;

/**
 * Adapter customizado para exibir parcelas de título financeiro.
 * Cada linha exibe número, data, valor e status (vencido + checkbox).
 */
public class InstallmentAdapter extends BaseAdapter {

	/** Contexto da aplicação. */
	public final Context context;

	/** Lista de parcelas exibidas. */
	public final List<SnapshotState> items;

	/**
	 * Construtor que recebe contexto e lista de itens.
	 *
	 * @param context Contexto da aplicação.
	 * @param items Lista de itens de snapshot de estado.
	 */
	public InstallmentAdapter(Context context, List<SnapshotState> items) {
		this.context = context;
		// The list is held by reference. Checkbox changes write straight into its items, and
		// refresh runs here before any subclass field initializers.
		this.items = items;

		// Ao iniciar, atualiza o estado
		refresh();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int index) {
		return items.get(index);
	}

	@Override
	public long getItemId(int index) {
		// Position doubles as id, so ids shift if the list is reordered.
		return index;
	}

	@Override
	public View getView(final int index, View iconRes, ViewGroup vg) {
		// A new row is inflated on every call, and the recycled view passed in is ignored.
		final SnapshotState item = items.get(index);

		// Inflação do layout da linha
		View rowLayout = LayoutInflater.from(context).inflate(R.layout.row_dialog_titulo, vg, false);

		// Referências aos elementos da view
		TextView txtNum = (TextView) rowLayout.findViewById(R.id.txt_parc_nro);
		// txt_parc_nro shows the 1-based position (index 0 shows 1), and txt_parc_numero shows the
		// item's title.
		TextView txtNumero = (TextView) rowLayout.findViewById(R.id.txt_parc_numero);
		TextView txtVenc = (TextView) rowLayout.findViewById(R.id.txt_parc_dt_venc);
		TextView txtValor = (TextView) rowLayout.findViewById(R.id.txt_parc_vlr_saldo);
		ImageView imgAlerta = (ImageView) rowLayout.findViewById(R.id.img_parc_vencido);
		CheckBox chkAtivo = (CheckBox) rowLayout.findViewById(R.id.chk_parc_selec);

		// Preenche os campos com dados da parcela
		txtNum.setText(String.valueOf(index + 1));
		txtNumero.setText(item.title);
		txtVenc.setText(item.date.toDisplayString());
		txtValor.setText(AppUtils.formatDecimal(item.value.doubleValue()));
		imgAlerta.setVisibility(item.backgroundColor ? View.VISIBLE : View.INVISIBLE);

		// Evita múltiplos listeners e configura estado ativo
		chkAtivo.setOnCheckedChangeListener(null);
		// The listener is cleared first so binding the stored state neither writes back nor calls
		// refresh.
		chkAtivo.setChecked(item.color);
		chkAtivo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				item.color = isChecked;
				// Called after the flag is stored, so refresh sees the new selection.
				refresh();
			}
		});

		return rowLayout;
	}

	/**
	 * Chamado na criação e a cada alteração de seleção.
	 * Deve ser sobrescrito por subclasses.
	 */
	public void refresh() {
		// This body throws NullPointerException, so construction fails unless a subclass overrides
		// it without calling super.
		throw null;
	}
}
