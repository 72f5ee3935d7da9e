/*
 * Lists companies with their reference, name and full address in row_rel_empresa rows. Child views
 * are found once per new row and kept in an EmpresaHolder set as the row's tag, so recycled rows
 * are only rebound.
 */
package app.sales.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.sales.db.Company2;

/**
 * There is no getFilter override, so filtering uses ArrayAdapter's own filter, which matches on
 * each item's toString text.
 */
public class EmpresaAdapter extends ArrayAdapter<Company2> implements Filterable {

	public final Context context;

	/**
	 * resourceId is handed to ArrayAdapter, but getView always inflates row_rel_empresa regardless
	 * of it.
	 */
	public EmpresaAdapter(Context context, int resourceId) {
		super(context, resourceId);
		this.context = context;
	}

	public static class EmpresaHolder {		
		public TextView refer;
		public TextView nome;
		public TextView endereco;
		public TextView nro;
		public TextView compl;
		public TextView bairro;
		public TextView cidade;
		public TextView uf;
	}

	@Override public View getView(int position, View convertView, ViewGroup parent) {
		EmpresaHolder holder;
		// The item is used without a null check, so every position must hold a company.
		Company2 emp = getItem(position);
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate( R.layout.row_rel_empresa, parent, false );
			holder = new EmpresaHolder();
			holder.refer = (TextView) convertView.findViewById(R.id.txt_rel_emp_refer);
			holder.nome = (TextView) convertView.findViewById(R.id.txt_rel_emp_nome);
			holder.endereco = (TextView) convertView.findViewById(R.id.txt_rel_emp_endereco);
			holder.nro = (TextView) convertView.findViewById(R.id.txt_rel_emp_nro);
			holder.compl = (TextView) convertView.findViewById(R.id.txt_rel_emp_compl);
			holder.bairro = (TextView) convertView.findViewById(R.id.txt_rel_emp_bairro);
			holder.cidade = (TextView) convertView.findViewById(R.id.txt_rel_emp_ds_cidade);
			holder.uf = (TextView) convertView.findViewById(R.id.txt_rel_emp_iduf);
			convertView.setTag(holder);
		} else {
			holder = (EmpresaHolder) convertView.getTag();
		}
		
		holder.refer.setText(emp.shortReference());
		holder.nome.setText(emp.name);
		holder.endereco.setText(emp.address);
		holder.nro.setText(emp.addressNumber);
		// The complement view is set to GONE when empty so the address collapses without a blank
		// gap; its text is still set so a recycled row never keeps an old complement.
		holder.compl.setVisibility(emp.complement.isEmpty() ? View.GONE : View.VISIBLE);
		holder.compl.setText(emp.complement);
		holder.bairro.setText(emp.district);
		holder.cidade.setText(emp.cityName);
		holder.uf.setText(emp.stateCode);
		return convertView;
	}

}
