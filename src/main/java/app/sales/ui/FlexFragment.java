/*
 * Shows one flex record and the orders it covers. An AsyncTask loads the record, runs an order
 * query filtered by FlexHelper, fills each order with its items, company, payment method and
 * products, and sums their values. When it finishes, onPostExecute writes counts and amounts into
 * views found on the host activity and binds an expandable list of the orders. onCreateView starts
 * the task with the idflex argument, and onDestroy cancels it.
 */
package app.sales.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.ui.AppHelpers;
import app.ui2.FlexExpandableAdapter;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.sales.db.GroupRef;
import app.sales.db.Order2;
import app.sales.db.OrderItem3;
import app.sales.db.PaymentMethod;
import app.sales.db.Flex;
import app.util.AppUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

public class FlexFragment extends Fragment {

	public FlexExpandableAdapter adapter;
	public ExpandableListView listView;
	
	public LoadFlexTask loadTask;

    public Flex flex0;
	/**
	 * Id of the flex to load, taken from the "idflex" argument; it stays 0 when the argument is
	 * absent.
	 */
	public long idflex = 0;

	@Override
	public void onDestroy() {
		// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so the views are not
		// touched after the fragment is gone.
		if(loadTask != null) loadTask.cancel(true);
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View ui = inflater.inflate(R.layout.fragment_flex, container, false);
		setHasOptionsMenu(true);

		Bundle extras = getArguments();
		if(extras != null && extras.containsKey("idflex")) {
			idflex = extras.getLong("idflex", 0);
		}
		
		listView = ui.findViewById(R.id.lvFlex);
		ProgressBar progress = ui.findViewById(R.id.progress);
		TextView msgProgress = ui.findViewById(R.id.msg_progress);

		// tasks
		loadTask = new LoadFlexTask();
		loadTask.execute();

		return ui;
	}

	public class LoadFlexTask extends AsyncTask<String, Integer, Boolean> {

        public FlexHelper flex;

		@Override
		protected Boolean doInBackground(String... params) {

			DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());

			flex0 = db.loadFlex(idflex);

			// A missing flex record, or one without a period, makes the task report failure, and a
			// toast is shown instead of the figures.
			if(flex0 == null) return false;

            flex = new FlexHelper(flex0);

            if(flex.period == null) return false;

			// carrega pedidos
            Context app = VMApp.instance.getApplicationContext();
            db = DatabaseHelper.getInstance(app);
			{
                String sql;
                sql = AppHelpers.concatFive("", " select\n", "\tped.idpedido\n", " from\n", "\tpedidos ped\n");
                sql += " where\n";

                String where = flex.buildFilterClause();
                sql += where;
                // Orders are sorted by the day part of dt_pedido as epoch seconds, newest first,
                // and the id breaks ties within a day.
                sql += " order by strftime('%s', substr(ped.dt_pedido,1,11)) desc, ped.idpedido desc";

                Cursor cursor = db.getReadableDatabase().rawQuery(sql, new String[] {String.valueOf(AppUtils.getLoggedUserId(app))});
                Order2 pedido;
				GroupRef group;
				// A null cursor still counts as success, so the screen shows zero orders and zero
				// totals.
				if(cursor == null) return true;
				
				if(cursor.moveToFirst()) {
					do {
						group = new GroupRef();
						pedido = group.group = db.get_Pedido(cursor.getLong(cursor.getColumnIndex("idpedido")));
						// An order id that no longer resolves is skipped, and continue in a
						// do-while still advances through moveToNext.
						if(pedido == null) continue;
						
						// carrega demais informações do pedido
						pedido.items = db.loadOrderItems(pedido.orderId);
						pedido.company = db.getEmpresa(pedido.companyId);
						pedido.charge = db.loadCharge(pedido.chargeId);

						// valores nulos - evitar 
						if(pedido.company == null) pedido.company = new Company2();
						if(pedido.charge == null) pedido.charge = new PaymentMethod();
						if(pedido.items == null) pedido.items = new ArrayList<>();
						
						flex.flexes.add(group);

						// produtos itens
						for(OrderItem3 item : group.group.items) {
							item.material = db.getProduct(item.materialId);
						}
						
						// adicionar total
						flex.total = flex.total.add(BigDecimal.valueOf(group.group.totalValue));
						flex.balance = flex.balance.add(BigDecimal.valueOf(group.group.flexValue));
						
					} while(cursor.moveToNext());
				}
				cursor.close();
			}
			
            return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if(result) {

				// preencher informações de visualização
				TextView txt = getActivity().findViewById(R.id.txt_flex_itens_vendas);
				txt.setText(String.valueOf(flex.flexes.size()));
		
				txt = getActivity().findViewById(R.id.txt_flex_vlr_vendas);
				AppHelpers.setFormattedDecimal(flex.total, txt);

				txt = getActivity().findViewById(R.id.txt_flex_vlr_credito);
				txt.setText(AppUtils.formatCurrency(flex0.creditValue));

				double flexValue;
				txt = getActivity().findViewById(R.id.txt_flex_vlr_flex);
				flexValue = flex.balance.doubleValue();
				txt.setText(AppUtils.formatCurrency(flexValue));
				// FlexHelper.backgroundResForValue picks the background from the value, and the
				// same helper colours the balance below.
				txt.setBackgroundResource(FlexHelper.backgroundResForValue(flexValue));

				txt = getActivity().findViewById(R.id.txt_flex_vlr_saldo);
				// The balance is the credit plus the summed flex value, added through BigDecimal;
				// for example, a credit of 100.0 and a flex of -30.5 give 69.5.
				BigDecimal total = BigDecimal.ZERO;
				for(double d : new double[]{flex0.creditValue, flexValue})
					total = total.add(BigDecimal.valueOf(d));
				double saldo = total.doubleValue();
				txt.setText(AppUtils.formatCurrency(saldo));
				txt.setBackgroundResource(FlexHelper.backgroundResForValue(saldo));

				// criar adaptador
				adapter = new FlexExpandableAdapter(getActivity(), flex.flexes);
				listView.setAdapter(adapter);

			} else {
				Toast.makeText(getActivity(), VMApp.getResString(R.string.nao_possivel_finalizar_o_processo), Toast.LENGTH_LONG).show();
			}
		}
	}
}
