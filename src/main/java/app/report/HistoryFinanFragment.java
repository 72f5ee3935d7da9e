/*
 * Shows one company's financial history: a list of open receivable titles, summary figures from
 * the latest order and credit balances, and a six-month bar chart of sales. onCreateView reads the
 * company id from the arguments, binds the list adapter and starts LoadHistoryTask. That task runs
 * both SQL queries and the CreditRepository lookups off the main thread and stores the results in
 * its own fields. onPostExecute then moves those fields into the adapter, the summary text views
 * and the chart, so views are only touched after the background work ends.
 */
package app.report;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.common.CommonUtils;
import app.sales.db.BillTitle;
import app.sales.db.DatabaseHelper;
import app.sales.db.Order2;
import app.ui.AppHelpers;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HistoryFinanFragment extends Fragment {
	
	public ListView listView;
	public BarChart chart;
	public FinanceAdapter adapter;

    /**
     * Company filter used by every query; it stays 0 when the arguments have no "idempresa" key.
     */
    public long empresaId = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.hist_finan_fragment, container, false);
		
		// gives a hint to the fragment; If this fragment has its own options, then she should be
		// notified that the container (Activity) should include its option menu when created
		setHasOptionsMenu(true);
		
		// Arguments are optional; without them the fragment still loads, filtered on company id 0.
		Bundle args = getArguments();
		
		if(args != null) {
			if(args.containsKey("idpedido"))
				args.getLong("idpedido", 0L);
			
			if(args.containsKey("idempresa"))
				empresaId  = args.getLong("idempresa", 0L);
		}
		
		adapter = new FinanceAdapter(getActivity());
		
		listView = (ListView) v.findViewById(R.id.lvHistFinan);
		listView.setAdapter(adapter);
		
		chart = (BarChart) v.findViewById(R.id.chartHist);
		
		// Started only after the adapter and chart are bound, because onPostExecute writes
		// straight into both fields.
		new LoadHistoryTask(getActivity()).execute();
		
		return v;
	}

    /**
     * One list row with its values already formatted: the due date is text, and overdue decides
     * the row highlight.
     */
    public class FinanceItem {
        public String number="";
        public String dueDate="";
        public double balance = 0;
        public boolean overdue = false;
    }
	
	/**
	 * Keeps the three row text views in the row's tag, so recycled rows skip findViewById.
	 */
	public static class RowViewHolder  {
		public TextView numberView;
		public TextView dueView;
		public TextView balanceView;
	}
	
	public class FinanceAdapter extends ArrayAdapter<FinanceItem> {
		public final Context context;

		public FinanceAdapter(Context context) {
			super(context, 0);
			this.context = context;
		}

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
			FinanceItem fin = getItem(position);
			RowViewHolder holder;

            // A null item returns the recycled view unchanged instead of binding it.
            if(fin == null) {
                return convertView;
            }

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.row_hist_finan_ped, parent, false);
				
				holder = new RowViewHolder();
				
				holder.numberView = (TextView) convertView.findViewById(R.id.txt_hist_numero);
				holder.dueView = (TextView) convertView.findViewById(R.id.txt_hist_vencim);
				holder.balanceView = (TextView) convertView.findViewById(R.id.txt_hist_vlr_saldo);
				
				convertView.setTag(holder);
			} 
			else {
				holder = (RowViewHolder) convertView.getTag();
			}
							
			holder.numberView.setText(fin.number);
			holder.dueView.setText(fin.dueDate);
			holder.balanceView.setText(AppUtils.formatCurrency(fin.balance));
			
			// The background is set on every bind, so a recycled row that was highlighted goes
			// back to white when its new item is not overdue.
			convertView.setBackgroundColor(fin.overdue ? CommonUtils.getColorById(R.color.color_vencido) : Color.WHITE);
				
			return convertView;
		}

	}
	
	/**
	 * Header figures: companyName receives the formatted date of the most recent order, which is
	 * shown in the order-date view; the rest are currency amounts.
	 */
	public class HistorySummary {
		public String companyName = "";
		public double totalValue = 0;
		public double openValue = 0;
		public double overdueValue = 0;
		public double salesValue = 0;
	}

    /**
     * Links a calendar month number (1 to 12) to its bar position and its short month label.
     */
    public class MonthSlot {
        public int index = 0;
        public String label = "";
        public int month = 0;
    }
	
	/**
	 * Results are gathered in fields during doInBackground and read only in onPostExecute, so no
	 * view is touched off the main thread.
	 */
	public class LoadHistoryTask extends AsyncTask<Void, Integer, Void> {
        public Context context;
		public List<Order2> orders = new ArrayList<>();
		public ArrayList<FinanceItem> items = new ArrayList<>();
		public HistorySummary summary = new HistorySummary();
		public long userId = 0;
		public ArrayList<com.github.mikephil.charting.data.BarEntry> entries = new ArrayList<>();
		public com.github.mikephil.charting.data.BarData barData;
        /**
         * Keyed by month number. Insertion order is kept, so iterating the values gives the labels
         * in the same order as the bar entries.
         */
        public final Map<Integer, MonthSlot> monthSlots = new LinkedHashMap<>();
		
		public LoadHistoryTask(Context context) {
			this.context = context;
		}

		@Override
        public Void doInBackground(Void... params) {
			userId = AppUtils.getLoggedUserId(context);
			DatabaseHelper db = DatabaseHelper.getInstance(context);
			
            // The company id is formatted into the SQL with Locale.US so it uses plain ASCII
            // digits; the user id is bound as a parameter instead.
            String whereCompany = String.format(Locale.US, " and t.idempresa = %d", empresaId);
			
			String sqlTitulos = "";
			// Selects the user's receivable titles with a positive balance, treating a null tipo
			// as 'R'; strftime('%s', ...) turns the due date into epoch seconds, so the latest due
			// date comes first.
			sqlTitulos = AppHelpers.concatFive(sqlTitulos, " select\n",
					"	t.idtitulo\n", " from\n",
					"	titulos t\n");
			sqlTitulos = AppHelpers.concatFive(sqlTitulos, "	left join empresas e on e.idempresa = t.idempresa\n",
					" where\n", "   t.idusuario = ?\n", "   and ifnull(t.tipo, 'R') = 'R'\n");
            sqlTitulos = AppHelpers.concatFour(sqlTitulos, "   and t.vlr_saldo > 0\n", whereCompany, " order by strftime('%s', t.dt_vencim) desc\n");
					
			SQLiteDatabase database = db.getReadableDatabase();
			Cursor cursor = database.rawQuery(sqlTitulos, new String[] { String.valueOf(userId) });
			
			if(cursor != null) {
				if(cursor.moveToFirst()) {
					do {
						// The query returns only ids; each title is then loaded in full through
						// loadTitulo, one lookup per row.
						BillTitle t = db.loadTitulo(cursor.getLong(cursor.getColumnIndex("idtitulo")));
						
						FinanceItem i = new FinanceItem();
						i.number = t.number;
						i.dueDate = t.dueDate.format();
						i.balance = t.balance;
						i.overdue = t.isOverdue();
						
						items.add(i);
					} while(cursor.moveToNext());
				}
				
				cursor.close();
			}
			
			// last order
			orders = new CreditRepository(context).findRecentOrders(empresaId, 1);
			// Only the most recent order is requested; if there is none, the date and total keep
			// their empty defaults.
			if(orders.size() > 0) {
				Order2 order = orders.get(0);
				summary.companyName = order.orderDate.format();
				summary.totalValue = order.totalValue;
			}

			CreditRepository rep = new CreditRepository(context);

            summary.openValue = rep.getOpenBalance(empresaId);
            summary.overdueValue = rep.getOverdueBalance(empresaId);
            summary.salesValue = rep.getOrderTotal(empresaId);

            // one slot per month, from five months ago up to the current month
            Calendar cMonthStart = Calendar.getInstance();
            // Starts from day one of the month five months back, so the loop below visits six
            // consecutive months ending with the current one.
            cMonthStart.set(Calendar.DAY_OF_MONTH, 1);
            cMonthStart.add(Calendar.MONTH, -5);

            // Example with March as the current month: October→0, November→1, December→2,
            // January→3, February→4, March→5, keyed by month numbers 10, 11, 12, 1, 2, 3.
            for(int i=0; i<6; i++) {
                String label = android.text.format.DateFormat.format("MMM", cMonthStart.getTime()).toString();
                int month = cMonthStart.get(Calendar.MONTH);

                MonthSlot slot = new MonthSlot();
                slot.index = i;
                slot.label = label;
                // Calendar.MONTH is zero-based, so one is added to match the '%m' values the sales
                // query returns.
                slot.month = month+1;

                monthSlots.put(month+1, slot);
                // Every month starts as a zero bar, so months without sales still appear on the
                // chart.
                entries.add(new com.github.mikephil.charting.data.BarEntry(0f, i));

                cMonthStart.add(Calendar.MONTH, 1);
            }

            // prepare sql query for values
            String period = "";
            String dtIni = "";
            String dtFin = "";

            Calendar startMonth = Calendar.getInstance();
            startMonth.set(Calendar.DAY_OF_MONTH, 1);
            // The query range starts six months back, one month before the first slot; rows for
            // that month find no slot and are dropped later.
            startMonth.add(Calendar.MONTH, -6);

            Calendar endMonth = Calendar.getInstance();
            endMonth.set(Calendar.DAY_OF_MONTH, 1);

            Date startDate = new Date();
            startDate.setTime(startMonth.getTime().getTime());

            Date endDate = new Date();
            endDate.setTime(endMonth.getTime().getTime());

            // If formatting fails, the bound stays an empty string.
            try {
                String format = "yyyy-MM-dd";
                dtIni = android.text.format.DateFormat.format(format, startDate).toString();
            }
            catch(Exception e) {}

            try {
                String format = "yyyy-MM-dd";
                dtFin = android.text.format.DateFormat.format(format, endDate).toString();
            }
            catch(Exception e) {}
				
			// Compares year-month text, so whole months from dtIni's month through the current
			// month match whatever the day.
			period = AppHelpers.concatFiveOperator("  and strftime('%Y-%m', p.dt_pedido)  between  strftime('%Y-%m','", dtIni, "')  and strftime('%Y-%m', '", dtFin, "')\n");
			String whereCompany2 = String.format(Locale.US, " and p.idempresa = %d\n", empresaId);

			String sqlValores = "";
			sqlValores = AppHelpers.concatFive(sqlValores, "select\n",
					"	strftime('%m', p.dt_pedido) as mes,\n",
					"	sum(p.vlr_total) valor_total\n", "from\n");
			
			sqlValores = AppHelpers.concatFive(sqlValores, "	pedidos p\n",
					"	left join empresas e on e.idempresa = p.idempresa\n", "where\n", "  p.idusuario = ?\n");
			sqlValores = sqlValores.concat("  and ifnull(p.tipo_ped, 'P') = 'P'\n");
			// Grouping on the month number alone is unambiguous because the range covers only
			// seven distinct months.
			sqlValores = AppHelpers.concatFive(sqlValores, period, whereCompany2, " group by mes\n", " order by mes");
					
			cursor = db.getReadableDatabase().rawQuery(sqlValores, new String[] { String.valueOf(userId) });
				
			if(cursor.moveToFirst()) {
				do {
					String month = cursor.getString(cursor.getColumnIndex("mes"));
					float value = cursor.getFloat(cursor.getColumnIndex("valor_total"));

                    // '%m' returns two digits such as "01", which parseInt reads as 1; with March
                    // as the current month, a January total lands in entry 3.
                    int integerMonth = Integer.parseInt(month);

                    // Months without a slot, such as the one six months back, are skipped.
                    if(monthSlots.containsKey(integerMonth))
                    {
                        int index = monthSlots.get(integerMonth).index;
                        entries.get(index).setVal(value);
                    }

				} while (cursor.moveToNext());
			}
			cursor.close();

			com.github.mikephil.charting.data.BarDataSet barDataSet = new com.github.mikephil.charting.data.BarDataSet(entries, "");
			barDataSet.setBarSpacePercent(20f);
			barDataSet.setColors(com.github.mikephil.charting.utils.ColorTemplate.VORDIPLOM_COLORS);
			barDataSet.setHighLightAlpha(255);

            ArrayList<String> monthNames = new ArrayList<>();
            for(MonthSlot s : monthSlots.values())
                monthNames.add(s.label);

			// Labels come from monthSlots in insertion order, so label i matches entry i.
			barData = new com.github.mikephil.charting.data.BarData(monthNames, barDataSet); // initialize the BarData with argument labels and dataSet
			
			return null;
		}

		@Override
        public void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			if(context != null) {
				adapter.clear();
				adapter.addAll(items);

                // Without an attached activity the summary views are skipped, but the list and the
                // chart are still filled.
                if(getActivity() != null) {
                    TextView txtDate = (TextView)getActivity().findViewById(R.id.txt_hist_dt_pedido);
                    TextView txtTotal = (TextView)getActivity().findViewById(R.id.txt_hist_vlr_total);
                    TextView txtOpen = (TextView)getActivity().findViewById(R.id.txt_hist_em_aberto);
                    TextView txtOverdue = (TextView)getActivity().findViewById(R.id.txt_hist_vlr_vencido);
                    TextView txtSales = (TextView)getActivity().findViewById(R.id.txt_hist_vlr_vendas);

                    txtDate.setText(summary.companyName);
                    txtTotal.setText(AppUtils.formatCurrency(summary.totalValue));
                    txtOpen.setText(AppUtils.formatCurrency(summary.openValue));
                    txtOverdue.setText(AppUtils.formatCurrency(summary.overdueValue));
                    // The overdue highlight is applied only when an amount is actually overdue.
                    if (summary.overdueValue > 0)
                        txtOverdue.setBackgroundColor(CommonUtils.getColorById(R.color.color_vencido));
                    txtSales.setText(AppUtils.formatCurrency(summary.salesValue));
                }

				chart.setNoDataText(VMApp.getResString(R.string.sem_dados));
				chart.setNoDataTextDescription(VMApp.getResString(R.string.nos_ultimos_3_meses));
				
				// The typeface is loaded from the app assets and applied to both axes.
				Typeface mTf = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
				
				chart.setDescription("");
				chart.setNoDataText(VMApp.getResString(R.string.sem_dados));
				
				chart.setDrawGridBackground(false);
				chart.setDrawBarShadow(false); 
				
				com.github.mikephil.charting.components.XAxis xAxis = chart.getXAxis();
				xAxis.setPosition(com.github.mikephil.charting.components.XAxis.XAxisPosition.BOTTOM);
				xAxis.setTypeface(mTf);
				xAxis.setDrawGridLines(false);
				xAxis.setDrawAxisLine(true);
				
				com.github.mikephil.charting.components.YAxis yAxis = chart.getAxisLeft();
				yAxis.setTypeface(mTf);
				yAxis.setLabelCount(5, false);
				
				// Only the left axis shows values.
				chart.getAxisRight().setEnabled(false);
				
				chart.setData(barData);
				chart.getLegend().setEnabled(false);
				chart.animateY(700);
			}
		}
	}
}
