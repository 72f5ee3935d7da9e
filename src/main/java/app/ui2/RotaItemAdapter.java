/*
 * Renders route activities as list rows, each showing label, note, instructions, two times, a
 * company image loaded through Picasso with an origin-based placeholder, location indicators and a
 * coloured left marker. A row's views are looked up once on inflation and cached in a RowHolder
 * stored as the view tag, so recycled rows skip findViewById. Taps on the badge are forwarded to
 * the OrderClickListener passed to the constructor.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotro.vendas.CircleImageView;
import com.lannotro.vendas.global.R;

import app.listener.OrderClickListener;
import app.sales.db.Activity2;
import app.sales.db.Company2;
import app.util.AppUtils;

public class RotaItemAdapter extends ArrayAdapter<Activity2> {
	/**
	 * Both colours are resolved once when the adapter is built and reused for every row.
	 */
	public final int defaultBackground = AppUtils.getColorCompat(android.R.color.white);
	public final int finalizadaBackground = AppUtils.getColorCompat(R.color.colorRotaFinalizada);
	public final OrderClickListener listener;

	public LayoutInflater inflater;

	/**
	 * Resource id 0 is passed because getView inflates row_rota_item itself and never uses the
	 * base class's own view creation.
	 */
	public RotaItemAdapter(Context context, OrderClickListener roteiroListener) {
		super(context, 0);
		this.listener = roteiroListener;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		final Activity2 item = getItem(position);
		// A null item returns the incoming view unchanged, which may itself be null.
		if (item == null) {
			return v;
		}
		RowHolder row;
		if (v == null) {
			v = inflater.inflate(R.layout.row_rota_item, parent, false);
			row = new RowHolder();
			row.badge = v.findViewById(R.id.img_rota_item_badge);
			row.titulo = v.findViewById(R.id.txt_rota_item_tit);
			row.descricao = v.findViewById(R.id.txt_rota_item_ds_item);
			row.instrucoes = v.findViewById(R.id.txt_rota_item_instrucoes);
			row.horaPrevista = v.findViewById(R.id.txt_rota_item_hora_previsto);
			row.horaRealizada = v.findViewById(R.id.txt_rota_item_hora_realizado);
			row.gpsIcon = v.findViewById(R.id.img_gps);
			row.semLocalizacao = v.findViewById(R.id.txt_rota_item_sem_loc);
			row.marcadorEsquerdo = v.findViewById(R.id.vw_left_marker);
			v.setTag(row);

		} else {
			row = (RowHolder) v.getTag();
		}
		row.titulo.setText(item.label);
		row.descricao.setText(item.note);
		row.instrucoes.setText(item.instructions);
		// INI, FIM, AV and VE each pick their own placeholder drawable; any other value falls back
		// to img_avatar_vazio. Calling equals on origin throws if origin is null.
		int defaultProfileImage = item.origin.equals("INI") ? R.drawable.img_mapa_inicio
				: item.origin.equals("FIM") ? R.drawable.img_mapa_fim
				: item.origin.equals("AV") ? R.drawable.img_avatar_pergunta
				: item.origin.equals("VE") ? R.drawable.img_avatar_venda_vazia
				: R.drawable.img_avatar_vazio;
		// The placeholder chosen above shows while the company media file loads.
		com.squareup.picasso.RequestCreator builder = com.squareup.picasso.Picasso.get().load(Company2.mediaFile(item.companyId));
		builder.placeholder(defaultProfileImage);
		builder.into(row.badge, null);
		// horaPrevista shows the closing date and horaRealizada shows the pending date, both with
		// time.
		row.horaPrevista.setText(item.closing.toDisplayStringWithTime());
		row.horaRealizada.setText(item.pending.toDisplayStringWithTime());
		// The same "S" test in visited both shows the realized time and switches the left marker to the
		// finalizadaBackground colour.
		row.horaRealizada.setVisibility(item.visitedFlag.equals("S") ? View.VISIBLE : View.GONE);
		row.gpsIcon.setVisibility(item.hasLocation() ? View.VISIBLE : View.GONE);
		row.semLocalizacao.setVisibility(item.hasLocation() ? View.GONE : View.VISIBLE);
		row.marcadorEsquerdo.setBackgroundColor(item.visitedFlag.equals("S") ? finalizadaBackground : defaultBackground);
		// Rows are recycled, so clearing the listener first stops a boundary or AV row from
		// keeping a listener set for an earlier item.
		row.badge.setOnClickListener(null);
		// The badge gets a listener only when isBoundary() is false and origin is not "AV".
		if (item.isBoundary() == false && item.origin.equals("AV") == false) {
			row.badge.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onOrderClicked(item);
					}
				}
			});
		}
		return v;
	}

	public static class RowHolder {
		public TextView titulo;
		public TextView descricao;
		public TextView instrucoes;
		public TextView horaPrevista;
		public TextView horaRealizada;
		public View marcadorEsquerdo;
		public View semLocalizacao;
		public CircleImageView badge;
		public ImageView gpsIcon;
	}
}
