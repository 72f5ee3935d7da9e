/*
 * Screen listing card accounts and their balances for one month period. Each refresh starts a
 * CartoesLoader on a new thread, which fills the adapter through CartoesUiUpdate. A refresh starts
 * on creation, on month navigation, on an OK result from a started screen and on a matching
 * broadcast while resumed. Tapping an account opens HomeCartoesDespesasActivity with its id, the
 * group and the period; the extras navmode, grupo and timeinmillis set this screen's starting
 * group and period.
 */
package com.lannotro.vendas.drawer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.global.R;

import androidx.core.view.ViewCompat;

import app.ui2.CardAccountAdapter;
import app.listener.ErrorListener;
import app.report.CardAddClickListener;
import app.report.CartaoNovaContaListener;
import app.report.ExpenseClickListener;
import app.report.CardsRefreshClickListener;
import app.core.period.MonthPeriod;
import app.core.period.AccountLoader;
import app.core.period.BroadcastSender;

/**
 * Lista os cartões com o saldo do período selecionado.
 */
public class HomeCartoesActivity extends AppCompatActivity {

	/**
	 * Created in onCreate from the grupo extra with tipo set to "CT", so it is null before
	 * onCreate.
	 */
	public AccountLoader cardsModel;
	/**
	 * Refreshes cardsModel and then starts a new background load, the same sequence the broadcast
	 * receiver runs.
	 */
	public ErrorListener refreshListener = new ErrorListener() {

		@Override
		public void onError(Object res) {
			cardsModel.refresh();
			reload();
		}
	};
	/**
	 * Month being shown; navigation changes this object in place and each loader reads it when
	 * computing balances.
	 */
	public MonthPeriod period;

	public ListView listView;
	public View monthLeftButton;
	public TextView monthText;
	public View monthRightButton;
	public CardAccountAdapter adapter;
	/**
	 * Created during field initialization, before onCreate, but it reads the view fields only on a
	 * click, after onCreate has set them.
	 */
	public MonthNavListener monthListener = new MonthNavListener();

	/**
	 * Shared by both arrow buttons and by the month label. It tells them apart only by identity
	 * with monthRightButton, so any other view takes the else branch.
	 */
	public class MonthNavListener implements View.OnClickListener {
        public final HomeCartoesActivity owner = HomeCartoesActivity.this;

		@Override
		public void onClick(View v) {
			// Tapping the right arrow moves period one step forward; any other view moves it one
			// step back.
			if (v == monthRightButton) {
				period.next();
			} else {
				period.previous();
			}
			monthText.setText(period.formatLabel());
			monthText.setText(period.formatLabel());
			// The label changes at once, while balances follow when the background load posts its
			// update.
			reload();
		}
	};

	/**
	 * Handed to the adapter in onCreate.
	 */
	public Callback callback = new DefaultCallback(this);

	/**
	 * Each call starts its own thread and none is cancelled, so when loads overlap the list shows
	 * whichever posts its update last.
	 */
	public void reload() {
		new Thread(new CartoesLoader(this, this)).start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Whatever the request code, an OK result reloads the list; any other result leaves it as
		// it is.
		if (resultCode == RESULT_OK) {
			reload();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cartoes_activity);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		setTitle(getString(R.string.cartoes));

		// Extras are read only when navmode is present; otherwise the group is empty and the mode
		// and time are 0, passed as they are to AccountLoader and MonthPeriod.
		Bundle extras = getIntent().getExtras();
		String grupo = "";
		int navmode = 0;
		long timeinmillis = 0;
		if (null != extras && extras.containsKey("navmode")) {
			grupo = extras.getString("grupo", "");
			navmode = extras.getInt("navmode");
			timeinmillis = extras.getLong("timeinmillis");
		}

		listView = findViewById(R.id.lvLanctos);
		monthLeftButton = findViewById(R.id.img_mes_left);
		monthText = findViewById(R.id.txt_mes);
		monthRightButton = findViewById(R.id.img_mes_right);

		ViewCompat.setNestedScrollingEnabled(listView, true);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Conta conta = (Conta) parent.getItemAtPosition(position);
				// A null item opens nothing.
				if (null == conta) {
					return;
				}
				Intent myIntent = new Intent(getApplicationContext(), HomeCartoesDespesasActivity.class);
				// Passes the account id under Conta.COL_ID_CONTA, plus the group and period under
				// the same keys this screen reads in onCreate.
				myIntent.putExtra(Conta.COL_ID_CONTA, conta.id);
				myIntent.putExtra("grupo", cardsModel.grupo);
				myIntent.putExtra("navmode", period.periodType);
				myIntent.putExtra("timeinmillis", period.getTimeMillis());

				// Request code 1; onActivityResult reloads on RESULT_OK without checking the code.
				startActivityForResult(myIntent, 1);
			}
		});

		// cardsModel and period must exist before the adapter is built and before reload, which
		// reads both on the loader thread.
		cardsModel = new AccountLoader(grupo);
		cardsModel.tipo = "CT";
		period = new MonthPeriod(timeinmillis, navmode);

		monthLeftButton.setOnClickListener(monthListener);
		monthRightButton.setOnClickListener(monthListener);
		monthText.setText(period.formatLabel());
		monthText.setOnClickListener(new CardsRefreshClickListener(monthListener));

		adapter = new CardAccountAdapter(this, period, callback);

		listView.setAdapter(adapter);

		FloatingActionMenu mnuFab = findViewById(R.id.mnuFab);
		FloatingActionButton fbaNovoCartao = findViewById(R.id.fab_novo_cartao);
		fbaNovoCartao.setOnClickListener(new CardAddClickListener(this, this, mnuFab));
		FloatingActionButton fbaDespesaCartao = findViewById(R.id.fab_incluir_despesa);
		fbaDespesaCartao.setOnClickListener(new CartaoNovaContaListener(this, this, mnuFab));
		FloatingActionButton fbaCancelamento = findViewById(R.id.fab_incluir_estorno);
		fbaCancelamento.setOnClickListener(new ExpenseClickListener(this, this, mnuFab));

		// First load; the list stays empty until the loader thread posts its update.
		reload();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the first event of a held back key finishes the screen with RESULT_OK; repeats
			// are consumed and do nothing.
			if (event.getRepeatCount() == 0) {
				setResult(RESULT_OK, null);
				finish();
			}
			return true;
		}
		// Other keys are passed on to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		// Pairs with the registration in onResume, so broadcasts are handled only while the screen
		// is resumed.
		BroadcastSender.getInstance(this).unregisterReceiver(profileReceiver);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The filter action is this class's simple name, so a sender must use
		// "HomeCartoesActivity" as the action to reach this receiver.
		BroadcastSender.getInstance(this).registerReceiver(profileReceiver,
			new IntentFilter(HomeCartoesActivity.class.getSimpleName()));
	}

	public final BroadcastReceiver profileReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("profileHelper", intent.getAction());
			// Returns early while cardsModel is still null.
			if (cardsModel == null) {
				return;
			}

			// Logs the received action off with BroadcastSender before refreshing.
			BroadcastSender.getInstance(context).log(intent.getAction());
			cardsModel.refresh();
			reload();
		}
	};

	/**
	 * Marker type given to the adapter; DefaultCallback is the implementation used here.
	 */
	public interface Callback {

	}
}
