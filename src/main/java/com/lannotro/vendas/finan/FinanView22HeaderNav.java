/*
 * Header panel for period navigation, account group choice and three balance tickers with a
 * transactions chart. The arrow buttons and the month label move the MonthPeriod, and savePeriod
 * stores it and signals the shared notifier. A notification with no payload reaches update(),
 * which calls refresh(); refresh starts a DataLoader thread, which later posts a UiUpdater to fill
 * these views. A notification carrying a payload only masks or unmasks the balances. DataLoader
 * and UiUpdater read this panel's public views, getPeriod() and getGroupState() directly.
 */
package com.lannotro.vendas.finan;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.lannotro.vendas.dlg.VMTickerView;
import com.lannotro.vendas.download.OverlayCalcService;
import com.lannotro.vendas.global.R;

import androidx.appcompat.widget.PopupMenu;

import app.sales.db.Prefs;
import app.dialogs.FinanceSummaryDialog;
import app.core.period.AccountLoader;
import app.core.period.HeaderNavListener;
import app.core.period.MonthPeriod;
import app.util.AppUtils;

import java.util.Observable;

public class FinanView22HeaderNav extends FinanViewBase {

	public View showHideButton;
	public View monthLeftButton;
	public TextView monthText;
	public LineChart chart;
	public OnClickListener refreshListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			toggleVisibility();
		}
	};
	public View detailsButton;
	public View calcButton;
	public View profileLayout;
	public TextView profileText;
	public TextView todayText;
	public View monthRightButton;
	public View balanceLayout;
	public VMTickerView initialValueView;
	public VMTickerView balanceValueView;
	public VMTickerView forecastValueView;
	/**
	 * Loaded from the TMP_OCULTAR_SALDO preference in the constructor, where "S" means hidden.
	 */
	public boolean balanceHidden = false;
	public View.OnClickListener hideBalanceListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The toggle is broadcast through the notifier, so panels receive it as a payload. It
			// is also stored as "S" or "N" so it survives restarts.
			balanceHidden = !balanceHidden;
			appSettings.notifier.sendBalanceHidden(balanceHidden);
			AppUtils.putStringPref("TMP_OCULTAR_SALDO", balanceHidden ? "S" : "N");
		}
	};
	public View.OnClickListener calcListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			OverlayCalcService.requestOverlayPermission((Activity) getContext(), 1);
		}
	};
	public PopupMenu.OnMenuItemClickListener menuListener = new PopupMenu.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem menuItem) {
			// The group is chosen by the menu item's visible title. It is persisted, then
			// observers are signalled so the panels reload for the new group.
			String newGroup = menuItem.getTitle().toString();
			getGroupState().setGroup(newGroup);
			Prefs.putString("finan_manager_last_group", getGroupState().grupo);
			appSettings.notifier.notifyObservers();
			return false;
		};
	};
	public NavClickListener navClickListener = new NavClickListener();
	public View.OnClickListener groupDialogListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			FinanceSummaryDialog d = new FinanceSummaryDialog(v.getContext(), getGroupState(), getPeriod());
			d.resultadoFinan.show();
		}
	};

	/**
	 * Shared by both arrow buttons and, through HeaderNavListener, by the month label. Any view
	 * other than the left arrow steps the period forward.
	 */
	public class NavClickListener implements View.OnClickListener {
		public final FinanView22HeaderNav nav = FinanView22HeaderNav.this;
		@Override
		public void onClick(View v) {
			if (v == monthLeftButton) {
				getPeriod().previous();
			} else {
				getPeriod().next();
			}
			// Saving after each step stores the new period and triggers the reload.
			savePeriod();
		}
	}

	public FinanView22HeaderNav(Context context) {
		super(context);
	}

	public FinanView22HeaderNav(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewId = 22;
		title = context.getString(R.string.navegacao_e_saldo);
		iconRes = R.drawable.painel_nav;
		order = 40;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.finan_view_22_header_nav, this, true);
		showHideButton = findViewById(R.id.btnShowHide);
		detailsButton = findViewById(R.id.btnDetails);
		calcButton = findViewById(R.id.btnCalc);
		todayText = (TextView) findViewById(R.id.txt_dia_hoje);
		balanceLayout = findViewById(R.id.llsaldo_header);
		findViewById(R.id.ll_inicial);
		findViewById(R.id.ll_previsto);
		profileLayout = findViewById(R.id.ll_perfil);
		profileText = (TextView) findViewById(R.id.txt_perfil);
		profileLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getGroupState().showMenu(v, menuListener);
			}
		});

		monthLeftButton = findViewById(R.id.img_mes_left);
		monthText = (TextView) findViewById(R.id.txt_mes);
		monthRightButton = findViewById(R.id.img_mes_right);
		initialValueView = (VMTickerView) findViewById(R.id.txt_vlr_inicial);
		balanceValueView = (VMTickerView) findViewById(R.id.txt_vlr_saldo);
		forecastValueView = (VMTickerView) findViewById(R.id.txt_vlr_previsto);
		chart = (LineChart) findViewById(R.id.chart1);

		monthText.setText("");
		showHideButton.setOnClickListener(refreshListener);
		// The details button is wired to the hide-balance toggle.
		detailsButton.setOnClickListener(hideBalanceListener);
		calcButton.setOnClickListener(calcListener);
		balanceValueView.setOnClickListener(groupDialogListener);
		monthLeftButton.setOnClickListener(navClickListener);
		monthRightButton.setOnClickListener(navClickListener);
		monthText.setOnClickListener(new HeaderNavListener(navClickListener));
		// The mask itself is applied only when a balance-hidden notification arrives in update().
		balanceHidden = AppUtils.getAppPrefWithDefault("TMP_OCULTAR_SALDO", "N").equals("S");
	}

	@Override
	public void refresh() {
		super.refresh();
		// The cast requires the panel to sit inside an Activity, since DataLoader needs
		// runOnUiThread.
		Activity context = (Activity) getContext();
		Runnable dataLoader = new DataLoader(this, context);
		try {
			// Each refresh starts a new thread, so overlapping refreshes can each post their own
			// UiUpdater.
			new Thread(dataLoader).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void applyConfig() {
		super.applyConfig();
		boolean visible = getGroupState().groups.size() > 1;
		// The group selector is shown only when more than one group exists. INVISIBLE keeps its
		// space so the header layout does not shift.
		profileLayout.setVisibility(visible ? VISIBLE : View.INVISIBLE);
	}


	public MonthPeriod getPeriod() {
		return viewModel.getPeriod();
	}

	public AccountLoader getGroupState() {
		return dataSource.getAccountLoader();
	}

	public void savePeriod() {
		// Stores the same timeinmillis and navmode values that the ABC detail screen receives as
		// extras.
		AppUtils.putLongPref("timeinmillis", getPeriod().getTimeMillis());
		AppUtils.putIntPrefAppContext("navmode", getPeriod().periodType);
		appSettings.notifier.notifyObservers();
	}

	@Override
	public void update(Observable observable, Object data) {
		if (!this.isVisible()) {
			return;
		}
		if (data != null) {
			// The payload decides masking for all three tickers. It also removes the balance
			// layout entirely with GONE.
			initialValueView.setMasked(appSettings.notifier.isBalanceHidden(data));
			balanceValueView.setMasked(appSettings.notifier.isBalanceHidden(data));
			forecastValueView.setMasked(appSettings.notifier.isBalanceHidden(data));
			balanceLayout.setVisibility(appSettings.notifier.isBalanceHidden(data) ? View.GONE : View.VISIBLE);
			return;
		}
		this.refresh();
	}

}
