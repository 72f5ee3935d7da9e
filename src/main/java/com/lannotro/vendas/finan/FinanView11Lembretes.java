/*
 * Shows a two-page reminder panel of installments coming due, one page for today and one for the
 * current week, each summing counts and totals to pay and to receive. The constructor inflates the
 * layout, builds a pager adapter and ties a circle indicator to it. The adapter inflates each
 * card, stores a CardHolder and fills it through populateCard, which runs LoadTask on a new
 * thread. LoadTask queries the database and then posts UiUpdateTask to the UI thread to set texts
 * and backgrounds. Each card's details button opens a list screen for that card's date range.
 */
package com.lannotro.vendas.finan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.AlertaTitulosVencimActivity2;
import com.lannotro.vendas.global.R;

import androidx.viewpager.widget.PagerAdapter;

import app.core.period.AccountLoader;
import app.core.period.MonthPeriod;
import app.sales.db.DatabaseHelper;
import app.util.AppDate;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.FinanceQueries;
import app.util.LineItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import me.relex.circleindicator.CircleIndicator;

/**
 * Painel de lembretes: um ViewPager com os vencimentos de hoje e da semana.
 */
@Deprecated
public class FinanView11Lembretes extends FinanViewBase {
	/**
	 * Set only by the two-argument constructor; refresh reads it.
	 */
	public LembretesPagerAdapter pagerAdapter;

	/**
	 * Shared by the show/hide button of both cards; each tap calls toggleVisibility.
	 */
	public OnClickListener toggleListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			toggleVisibility();
		}
	};

	/**
	 * Leaves the layout uninflated and pagerAdapter unset; the two-argument constructor does that
	 * setup.
	 */
	public FinanView11Lembretes(Context context) {
		super(context);
	}

	/**
	 * Does nothing until the pager has instantiated a card. After that it reloads the holders at
	 * entries index 0 and 1, and each reload starts its own background load.
	 */
	@Override
	public void refresh() {
		super.refresh();

		if (pagerAdapter.entries.size() == 0) {
			return;
		}

		pagerAdapter.populateCard(getContext(), pagerAdapter.entries.get(0));
		pagerAdapter.populateCard(getContext(), pagerAdapter.entries.get(1));
	}

	/**
	 * Observer callback that skips work while the panel is hidden and for any notification that
	 * carries data, so only a null payload triggers a refresh.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if (!isVisible()) {
			return;
		}

		if (data != null) {
			return;
		}

		refresh();
	}

	/**
	 * Sets the panel's id, title, icon and sort order, then inflates the layout into this view and
	 * connects the pager to an adapter sized 2.
	 */
	public FinanView11Lembretes(Context context, AttributeSet set) {
		super(context, set);

		this.viewId = 11;
		this.title = context.getString(R.string.lembretes);
		this.iconRes = R.drawable.painel_lembrete;
		this.order = 20;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.finan_view_11_lembretes, this, true);

		pagerAdapter = new LembretesPagerAdapter(2);
		ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
		CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator);
		pager.setAdapter(pagerAdapter);
		indicator.setViewPager(pager);

		// Lets the indicator follow changes of the adapter's data set
		pagerAdapter.registerDataSetObserver(indicator.getDataSetObserver());
	}

	/**
	 * Keeps each created CardHolder in entries, in the order the pager instantiated them.
	 */
	public class LembretesPagerAdapter extends PagerAdapter {
		public int count;
		public List<CardHolder> entries = new ArrayList<>();

		public LembretesPagerAdapter(int count) {
			this.count = count;
		}

		@Override
		public int getCount() {
			// Returns the count given at construction, 2 from the panel, so the pager shows the
			// today and week pages.
			return count;
		}

		@Override
		public boolean isViewFromObject(View esteView, Object outro) {
			// A page is identified by its root view, since instantiateItem returns the view
			// itself.
			return (esteView == outro);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view; the holder stays in entries.
			container.removeView((View) object);
		}

		/**
		 * Position 0 gets the today range and any other position gets the week range. Despite
		 * their names, holder.payables stores the start date and holder.receivables stores the end
		 * date.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			CardHolder holder = new CardHolder();
			holder.position = position;

			Activity activity = (Activity) container.getContext();
			LayoutInflater inflater = activity.getLayoutInflater();

			View view = inflater.inflate(R.layout.finan_view_11_lembretes_hoje,
					null, false);

			if (position == 0) {
				// Hoje
				holder.payables = new AppDate();
				// Start and end are both new AppDate objects, so the range spans the single date
				// they are created on.
				holder.receivables = new AppDate();

				// The listener gets the same range references, so Details opens exactly the dates
				// the card summarizes.
				DetailsClickListener listener = new DetailsClickListener();
				listener.payables = holder.payables;
				listener.receivables = holder.receivables;
				view.findViewById(R.id.btnDetails).setOnClickListener(listener);
			} else {
				// The week card covers the range from startOfWeek() to endOfWeek().
				holder.payables = AppUtils2.startOfWeek();
				holder.receivables = AppUtils2.endOfWeek();

				DetailsClickListener listener = new DetailsClickListener();
				listener.payables = holder.payables;
				listener.receivables = holder.receivables;
				view.findViewById(R.id.btnDetails).setOnClickListener(listener);
			}

			holder.view = view;

			view.findViewById(R.id.btnShowHide).setOnClickListener(
					toggleListener);

			entries.add(holder);
			populateCard(getContext(), holder);

			// -1 for both width and height is ViewGroup.LayoutParams.MATCH_PARENT, so the card
			// fills the page.
			container.addView(holder.view, -1, -1);
			return holder.view;
		}

		/**
		 * Hides the other-profiles line, then hands the card's views and range to a LoadTask on a
		 * new thread. The context is cast to Activity because the result is posted through
		 * runOnUiThread.
		 */
		public void populateCard(Context context, CardHolder holder) {
			Activity activity = (Activity) context;
			// Position 0 is the today card; this flag later selects its strings and its background
			// rule.
			boolean today = holder.position == 0;

			AppDate payables2 = holder.payables;
			AppDate receivables2 = holder.receivables;

			TextView tvMsgTitulos = (TextView) holder.view
					.findViewById(R.id.txt_msg_titulos);
			TextView tvTitPagar = (TextView) holder.view
					.findViewById(R.id.txt_tit_pagar);
			TextView tvTitReceber = (TextView) holder.view
					.findViewById(R.id.txt_tit_receber);
			View backView = holder.view.findViewById(R.id.dinBackground);

			final TextView tvOutrosPerfis = (TextView) holder.view
					.findViewById(R.id.txt_msg_outros_perfis);
			tvOutrosPerfis.setVisibility(View.INVISIBLE);

			// Query the database in a background thread and show the result
			// in the main thread.
			Runnable r = new LoadTask(payables2, receivables2, activity,
					today, backView, tvMsgTitulos, tvTitPagar, tvTitReceber,
					tvOutrosPerfis);
			new Thread(r).start();
		}

		/**
		 * Functionality is this:
		 * <ul>
		 * <li>Query database (no main thread!)</li>
		 * <li>Populate views (inner class)</li>
		 * </ul>
		 * 
		 */
		class LoadTask implements Runnable {
			private final View background;
			private final TextView messageView;
			private final TextView payableView;
			private final TextView receivableView;
			private final Activity activity;
			private final boolean today;
			private final AppDate startDate;
			private final AppDate endDate;
			private final TextView otherProfilesView;
			/**
			 * Written on the worker thread in run and read by UiUpdateTask after runOnUiThread
			 * posts it.
			 */
			private LineItem payablesTotals;
			private LineItem receivablesTotals;
			/**
			 * Built up front so the UI step has an object to read when the other-profile query is
			 * skipped.
			 */
			private LineItem othersTotals = new LineItem();

			/**
			 * The range arrives as payables and receivables and is kept as startDate and endDate.
			 */
			public LoadTask(AppDate payables,
					AppDate receivables, Activity activity, boolean today,
					View backView, TextView messageView,
					TextView tvPagar2, TextView tvReceber2, TextView tvPerfis) {
				this.startDate = payables;
				this.endDate = receivables;
				this.activity = activity;
				this.today = today;
				this.background = backView;
				this.messageView = messageView;
				this.payableView = tvPagar2;
				this.receivableView = tvReceber2;
				this.otherProfilesView = tvPerfis;
			}

			@Override
			public void run() {
				DatabaseHelper helper = DatabaseHelper.getInstance(VMApp.instance
						.getApplicationContext());

				// Two consecutive queries for our summaries
				List<Long> acctIds = appSettings.dataHost.getAccountLoader()
						.getUserIds();
				List<Long> excludeAcctIds = appSettings.dataHost.getAccountLoader()
						.getAccountIds();
				String tipo = "P";
				// Both queries use the same range and account lists; only the type code changes,
				// "P" first and then "R".
				payablesTotals = FinanceQueries.queryTitulosSaldoTotais(helper,
						acctIds, excludeAcctIds, tipo, startDate, endDate);
				tipo = "R";
				receivablesTotals = FinanceQueries.queryTitulosSaldoTotais(
						helper, acctIds, excludeAcctIds, tipo, startDate,
						endDate);

				// 'Final' values required by mainThread
				final int total = payablesTotals.quantity
						+ receivablesTotals.quantity;

				// A third query runs only when isCurrentProfile is false, using the other-profile
				// ids and an empty type code.
				if (!appSettings.dataHost.getAccountLoader().isCurrentProfile()) {
					excludeAcctIds = appSettings.dataHost.getAccountLoader()
							.getOtherProfileIds();
					tipo = "";
					othersTotals = FinanceQueries.queryTitulosSaldoTotais(
							helper, acctIds, excludeAcctIds, tipo,
							startDate, endDate);
				}

				// Get back to main thread to display totals
				Runnable r = new UiUpdateTask(this, total);
				// total is the payable count plus the receivable count, e.g. 3 + 2 = 5. It is
				// passed along because views may only be changed on the UI thread.
				activity.runOnUiThread(r);

			}

			class UiUpdateTask implements Runnable {
				private final LoadTask task;
				private final int total;

				public UiUpdateTask(LoadTask task2, int total2) {
					task = task2;
					total = total2;
				}

				@Override
				public void run() {
					// Resource 0 clears the background. The today card is highlighted when total >
					// 0 (total 5 gives finan_urgente, total 0 gives none). The week card is
					// highlighted only when other profiles have installments.
					if (task.today) {
						// Texto TODAY
						task.background
								.setBackgroundResource(total > 0 ? R.drawable.finan_urgente
										: 0);
					} else {
						task.background
								.setBackgroundResource(task.othersTotals.quantity > 0 ? R.drawable.alerta_finan
										: 0);
					}

					// The headline fills two plural forms with total, so a count of 1 and a count
					// of 5 pick different wording.
					String baseMsg = getContext()
							.getString(
									task.today ? R.string.s_s_hoje
											: R.string.s_s_esta_semana);
					Object[] args3 = {
							VMApp.getQuantityString2(R.plurals.qtde_parcelas,
									total, total),
							VMApp.getQuantityString2(R.plurals.vencem, total,
									total) };
					// After the headline, the payable total is printed through Math.abs, while the
					// receivable total is printed as the query returned it.
					task.messageView.setText(String.format(baseMsg, args3));

					// TITULOS A PAGAR
					task.payableView
							.setText(String.format(
									getContext().getString(R.string.s_a_pagar),
									AppUtils.formatCurrency(Math
											.abs(task.payablesTotals.amount))));

					// TITULOS A RECEBER
					task.receivableView
							.setText(String.format(
									getContext().getString(R.string.s_a_receber),
									AppUtils.formatCurrency(task.receivablesTotals.amount)));

					// OUTROS PERFIS
					if (!appSettings.dataHost.getAccountLoader()
							.isCurrentProfile() && task.othersTotals.quantity > 0) {
						// Shown only for a non-current profile with at least one other-profile
						// installment; otherwise kept invisible.
						task.otherProfilesView.setVisibility(View.VISIBLE);
					} else {
						task.otherProfilesView.setVisibility(View.INVISIBLE);
					}

					// The text is set whenever the profile is not current, even when the line
					// stays invisible because the count is zero.
					if (!appSettings.dataHost.getAccountLoader().isCurrentProfile()) {
						String ofOthers = getContext()
								.getString(
										task.today ? R.string.s_s_hoje_em_outros_perfis
												: R.string.s_s_esta_semana_em_outros_perfis);
						Object[] args4 = { VMApp.getQuantityString2(
								R.plurals.qtde_parcelas, task.othersTotals.quantity,
								task.othersTotals.quantity),
								VMApp.getQuantityString2(R.plurals.vencem,
										task.othersTotals.quantity,
										task.othersTotals.quantity) };
						task.otherProfilesView.setText(String.format(ofOthers,
								args4));
					}
				}
			}
		}

	}

	/**
	 * Opens AlertaTitulosVencimActivity2 for one card's range. payables and receivables hold the
	 * start and end dates and must be set before a click.
	 */
	public class DetailsClickListener implements OnClickListener {
		public AppDate payables;
		public AppDate receivables;

		public DetailsClickListener() {
		}

		@Override
		public void onClick(View v) {
			Activity activity = (Activity) getContext();

			AccountLoader loader = appSettings.dataHost.getAccountLoader();
			MonthPeriod period = appSettings.periodHolder.getPeriod();

			Intent intent = new Intent(activity,
					AlertaTitulosVencimActivity2.class);
			// Group, label, period type and time come from the shared account loader and period
			// holder; DT_INI and DT_FIM are the card range as date strings.
			intent.putExtra("grupo", loader.grupo);
			intent.putExtra("title", period.formatLabel());
			intent.putExtra("navmode", period.periodType);
			intent.putExtra("timeinmillis", period.getTimeMillis());
			intent.putExtra("DT_INI", payables.toDateString());
			intent.putExtra("DT_FIM", receivables.toDateString());
			getContext().startActivity(intent);
		}

	}

	/**
	 * One per instantiated card: position selects today or week, view is the inflated card root,
	 * and payables/receivables are the range start and end.
	 */
	public class CardHolder {
		public int position;
		public View view;
		public AppDate payables;
		public AppDate receivables;
	}
}
