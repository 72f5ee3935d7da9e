package app.sales.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.sales.db.Grade;

/**
 * Adapter para seleção de grades em spinner.
 *
 * Exibe nome da grade e seus itens relacionados.
 */
public class GradeSelectionAdapter extends ArrayAdapter<Grade> {

	public LayoutInflater inflater;

	/**
	 * Construtor.
	 *
	 * @param context Contexto da aplicação.
	 */
	public GradeSelectionAdapter(Context context) {
		// Resource id 0 is passed because createView inflates the row itself.
		super(context, 0);
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Cria view padrão para exibição no spinner.
	 *
	 * @param position Índice do item.
	 * @param convertView View existente.
	 * @param parent Grupo pai.
	 * @return View inflada.
	 */
	public View createView(int position, View convertView, ViewGroup parent) {
		Grade grade = getItem(position);
		// A null item returns convertView as passed, possibly null.
		if (grade == null) return convertView;

		GradeSelectionViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_grade_selecao, parent, false);
			holder = new GradeSelectionViewHolder();
			holder.descriptionView = (TextView) convertView.findViewById(R.id.txt_row_grade_ds_grade_selec);
			holder.detailView = (TextView) convertView.findViewById(R.id.txt_row_grade_detalhe_selec);
			convertView.setTag(holder);
		} else {
			// Both getView and getDropDownView inflate row_grade_selecao, so any recycled view
			// carries this holder.
			holder = (GradeSelectionViewHolder) convertView.getTag();
		}

		// Exibe nome e itens da grade
		holder.descriptionView.setText(grade.gradeName);
		// Unlike GradeAdapter, an empty itemsInfo shows as blank with no hint.
		holder.detailView.setText(grade.itemsInfo);

		return convertView;
	}

	/**
	 * Cria view para dropdown.
	 */
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return createView(position, convertView, parent);
	}

	/**
	 * Cria view para item exibido no spinner.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createView(position, convertView, parent);
	}

	/**
	 * ViewHolder para grade de seleção.
	 */
	public static class GradeSelectionViewHolder {
		public TextView descriptionView;
		public TextView detailView;
	}
}
