/*
 * Provides a navigation header that shows the current period label, today's weekday and day, and
 * the active group. The previous/next controls move the shared period, save it to preferences and
 * notify all observers, so every panel, this one included through update(), redraws for the new
 * period. Picking a group from the profile menu switches the shared loader, stores the choice and
 * notifies observers the same way. Unlike the other panels, this one refreshes on any notification
 * while visible.
 */
package com.lannotro.vendas.finan;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import androidx.appcompat.widget.PopupMenu;

import app.sales.db.Prefs;
import app.core.period.HeaderNavListener2;
import app.core.period.MonthPeriod;
import app.core.period.AccountLoader;
import app.util.AnimationHelper;
import app.util.AppUtils;

import java.util.Date;
import java.util.Observable;

public class FinanView65Header extends FinanViewBase {

	public View prevMonthButton;
	public TextView monthText;
	public View nextMonthButton;

	public TextView profileText;
	public TextView dayText;
	public View profileLayout;

	public View.OnClickListener showHideClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			toggleVisibility();
		}
	};

	public View showHideButton;

	public PopupMenu.OnMenuItemClickListener profileMenuListener = new PopupMenu.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// The chosen menu title is used directly as the group name.
			final String newGroup = item.getTitle().toString();
			getGroup().setGroup(newGroup);
			// Stores the loader's grupo after setGroup, so the saved value is whatever the loader
			// ended up selecting.
			Prefs.putString("finan_manager_last_group", getGroup().grupo);
			appSettings.notifier.notifyObservers();
			return false;
		}
	};

	public NavClickListener navClickListener = new NavClickListener();

	public FinanView65Header(Context context) {
		super(context);
	}

	public FinanView65Header(Context context, AttributeSet attrs) {
		super(context, attrs);

		viewId = 65;
		title = context.getString(R.string.navegacao);
		iconRes = R.drawable.painel_nav;
		order = 21;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.finan_view_22_header, this, true);

		showHideButton = findViewById(R.id.btnShowHide);

		dayText = (TextView) findViewById(R.id.txt_dia_hoje);
		profileLayout = (View) findViewById(R.id.ll_perfil);
		profileText = (TextView) findViewById(R.id.txt_perfil);

		profileLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getGroup().showMenu(v, profileMenuListener);
			}
		});

		prevMonthButton = findViewById(R.id.img_mes_left);
		monthText = (TextView) findViewById(R.id.txt_mes);
		nextMonthButton = findViewById(R.id.img_mes_right);
		// The label stays empty until the first refresh() fills in the period label.
		monthText.setText("");

		showHideButton.setOnClickListener(showHideClickListener);

		// The month label routes through HeaderNavListener2 but ends up in the same navigation
		// listener as the arrows.
		monthText.setOnClickListener(new HeaderNavListener2(navClickListener));
		prevMonthButton.setOnClickListener(navClickListener);
		nextMonthButton.setOnClickListener(navClickListener);

	}

	@Override
	public void refresh() {
		super.refresh();

		// Any failure while formatting or animating is printed, and the remaining steps of this
		// refresh are skipped.
		try {

			Activity activity = (Activity) getContext();

			monthText.setText(getSettings().formatLabel());
			// "EEE d" gives the abbreviated weekday and the day of the month, with the first
			// letter capitalised.
			dayText.setText(AppUtils.capitalize(DateFormat.format("EEE d", new Date()).toString()));
			profileText.setText(getGroup().grupo);

			// Fades the label out and back in, so each period change is visible.
			monthText.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
			AnimationHelper.fadeIn(activity, monthText);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void applyConfig() {
		super.applyConfig();
		// The group selector appears only when there are at least two groups; INVISIBLE keeps its
		// space in the layout.
		profileLayout.setVisibility(getGroup().groups.size() > 1 ? VISIBLE : INVISIBLE);
	}

	public MonthPeriod getSettings() {
		return viewModel.getPeriod();
	}

	public AccountLoader getGroup() {
		return dataSource.getAccountLoader();
	}

	public void savePreferences() {
		// Saves the same "timeinmillis" and "navmode" values that FinanView5Contas passes as
		// extras, then notifies observers so every panel reloads for the moved period.
		AppUtils.putLongPref("timeinmillis", getSettings().getTimeMillis());
		AppUtils.putIntPrefAppContext("navmode", getSettings().periodType);
		appSettings.notifier.notifyObservers();
	}

	@Override
	public void update(Observable o, Object arg) {
		// The argument is not checked here, so the header also redraws for notifications that the
		// other panels ignore.
		if (!isVisible()) {
			return;
		}
		refresh();

	}

	public class NavClickListener implements View.OnClickListener {
		public final FinanView65Header header = FinanView65Header.this;

		@Override
		public void onClick(View v) {

			// Any view other than the next button moves the period back.
			if (v == nextMonthButton) {
				getSettings().next();
			} else {
				getSettings().previous();
			}
			savePreferences();

		}

	}
}
