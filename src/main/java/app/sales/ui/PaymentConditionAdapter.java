package app.sales.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.listener.ValueListener;
import app.sales.db.SyncRecord;

import com.lannotro.vendas.global.R;

/**
 * Exibe uma lista de condições de pagamento com nome e menu de exclusão.
 * Utiliza um menu overflow por item controlado por PopupMenu.
 */
public class PaymentConditionAdapter extends ArrayAdapter<SyncRecord> {

	/**
	 * Not assigned by the constructor. It must be set before a delete is chosen from a row menu.
	 */
	public ValueListener listener;
	public LayoutInflater inflater;

	/**
	 * Construtor.
	 *
	 * @param context Contexto da aplicação.
	 */
	public PaymentConditionAdapter(Context context) {
		super(context, 0);
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SyncRecord nfop = getItem(position);

		// Inicializa row com dados e listener de menu
		if (nfop != null) {
			// A fresh row is inflated on every call and convertView is never reused. A null item
			// returns convertView as passed.
			convertView = inflater.inflate(R.layout.row_perfil_finan_list, parent, false);
			TextView txtNome = (TextView) convertView.findViewById(R.id.txt_perfil_finan_nome);
			ImageView imgMenu = (ImageView) convertView.findViewById(R.id.img_menu_overflow);

			txtNome.setText(nfop.recordName);
			imgMenu.setOnClickListener(new PaymentConditionMenuListener(nfop));
		}
		return convertView;
	}

	/**
	 * Listener do menu overflow para ações como excluir item.
	 */
	public class PaymentConditionMenuListener implements View.OnClickListener,
		PopupMenu.OnMenuItemClickListener {

		public Object item;

		/**
		 * Construtor.
		 *
		 * @param item Item correspondente à linha clicada.
		 */
		public PaymentConditionMenuListener(Object item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			// getContext() is cast to Activity for the menu inflater, so the adapter needs an
			// Activity context.
			PopupMenu popup = new PopupMenu(getContext(), v);
			((Activity) getContext()).getMenuInflater().inflate(R.menu.menu_opcoes_cond_pagto, popup.getMenu());
			popup.setOnMenuItemClickListener(this);
			popup.show();
		}

		@Override
		public boolean onMenuItemClick(MenuItem menuItem) {
			if (menuItem.getItemId() == R.id.action_excluir) {
				// Dispara callback de exclusão para o item selecionado
				listener.onValueChanged(R.id.action_excluir, item);
			}
			// Returns false even after forwarding a delete, so every click is reported as not
			// consumed.
			return false;
		}
	}
}
