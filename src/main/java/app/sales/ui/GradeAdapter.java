package app.sales.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.listener.SaveCallback;
import app.sales.db.Grade;

import com.lannotro.vendas.global.R;

/**
 * Adapter para listagem de grades cadastradas.
 *
 * Exibe nome da grade, itens resumidos ou dica de inclusão,
 * e um menu overflow com opções de gerência (no caso, excluir).
 */
public class GradeAdapter extends ArrayAdapter<Grade> {

	public LayoutInflater inflater;
	public Context context;
	public SaveCallback listener;

	/**
	 * Construtor.
	 *
	 * @param context Contexto atual.
	 * @param listener Listener de salvamento.
	 */
	public GradeAdapter(Context context, SaveCallback listener) {
		// Resource id 0 is passed because getView inflates row_grade itself.
		super(context, 0);
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Grade grade = getItem(position);
		// A null item returns the recycled view as passed, which may be null.
		if (grade == null) return convertView;

		GradeViewHolder holder;

		// Criação ou reutilização de view usando ViewHolder
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_grade, parent, false);
			holder = new GradeViewHolder();
			holder.descriptionView = (TextView) convertView.findViewById(R.id.txt_row_grade_ds_grade);
			holder.hintView = (TextView) convertView.findViewById(R.id.txt_row_toque_incluir);
			holder.menuButton = (ImageView) convertView.findViewById(R.id.img_menu_overflow_grade);
			convertView.setTag(holder);
		} else {
			// Recycled rows carry the holder set when they were inflated.
			holder = (GradeViewHolder) convertView.getTag();
		}

		// Atualiza dados exibidos
		holder.descriptionView.setText(grade.gradeName);
		// An empty itemsInfo shows the tap hint instead of a blank line. The overflow listener
		// below is replaced on every bind, so a recycled row always acts on the grade it now
		// shows.
		holder.hintView.setText(grade.itemsInfo.length() == 0 ? "Toque para incluir itens" : grade.itemsInfo);

		// Listener para o menu overflow
		holder.menuButton.setOnClickListener(new GradeMenuListener(this, grade));
		return convertView;
	}

	/**
	 * ViewHolder para otimizar acesso às views da célula.
	 */
	public static class GradeViewHolder {
		public TextView descriptionView;
		public TextView hintView;
		public ImageView menuButton;
	}

	// --- Listener para clique no menu overflow ---
	public class GradeMenuListener implements View.OnClickListener,
		PopupMenu.OnMenuItemClickListener {

		public Grade grade;

		/**
		 * Construtor do listener.
		 *
		 * @param adapter Adapter pai (não utilizado, mas mantido para consistência).
		 * @param grade Grade associada.
		 */
		public GradeMenuListener(GradeAdapter adapter, Grade grade) {
			this.grade = grade;
		}

		@Override
		public void onClick(View v) {
			// The menu is inflated through the adapter's context cast to Activity, so the adapter
			// must be built with an Activity context.
			PopupMenu popup = new PopupMenu(getContext(), v);
			((Activity) context).getMenuInflater().inflate(R.menu.menu_opcoes_grade, popup.getMenu());
			popup.setOnMenuItemClickListener(this);
			popup.show();
		}

		@Override
		public boolean onMenuItemClick(MenuItem menuItem) {
			// Only the delete entry is handled. Any other item returns false as not consumed.
			if (menuItem.getItemId() != R.id.action_grade_excluir) {
				return false;
			}
			// Exclusão de grade (com confirmação)
			final Grade grade = this.grade;
			// The dialog's OK listener gets the grade this menu was opened for, even if the row is
			// later rebound to another grade.
			new AlertDialog.Builder(getContext())
				.setTitle(context.getString(R.string.excluir_grade))
				.setMessage(context.getString(R.string.deseja_excluir_a_grade))
				.setPositiveButton(android.R.string.ok,
					// Remove grade e itens do banco local
					new GradeDeleteListener(GradeAdapter.this, grade)
				)
				.setNegativeButton(android.R.string.cancel, null)
				.show();
			return true;
		}
	}
}
