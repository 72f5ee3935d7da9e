/*
 * Hosts the financial panel: a FinanManager lays out card views in a container, and this fragment
 * supplies the current period and an AccountLoader through its DataHost and PeriodHolder methods.
 * onCreateView builds the period, the loader and the panel, then fires a first observer
 * notification. onStart and onStop register and unregister five broadcast receivers, which reload
 * data, reposition specific cards or re-notify the panel's observers. The options menu switches
 * the period type between month, week and day, saves it under the navmode preference and notifies
 * again.
 */
package app.report;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.period.AccountLoader;
import app.core.period.BroadcastSender;
import app.core.period.DataHost;
import app.core.period.FinanManager;
import app.core.period.MonthPeriod;
import app.core.period.PeriodHolder;
import app.dialogs.HomeSelectorDialog;
import app.sales.db.AppConfig;
import app.util.AppUtils;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.lannotro.vendas.drawer.HomeSonhosLancActivity;
import com.lannotro.vendas.drawer.PerfisFinanActivity;
import com.lannotro.vendas.finan.FinanViewBase;
import com.lannotro.vendas.global.R;

import java.util.Observable;
import java.util.Observer;

public class FinanFragment extends Fragment implements DataHost, PeriodHolder, Observer {
	public FinanManager panel;
	public AccountLoader helper;
	/**
	 * Assigned in onCreateView. getPeriod returns it and onCreateOptionsMenu reads it, so both
	 * rely on the view having been created.
	 */
	public MonthPeriod navState;
	public Menu menu;
	/**
	 * True only when the TMP_OCULTAR_SALDO preference reads exactly S; it is read once per
	 * onCreateView.
	 */
	public boolean hideSaldo=false;
	
	public FinanFragment(){
		panel=new FinanManager(1);
	}

	@Override
	public MonthPeriod getPeriod() {
		return navState;
	}
	
	/**
	 * Registered through LocalBroadcastManager, unlike the other four receivers, which go through
	 * BroadcastSender; on any area change it re-notifies every panel observer.
	 */
	public BroadcastReceiver areaReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context ctx, Intent intent) {
			panel.notifier.notifyObservers();
		}
	};
	
	@Override
	public void onStart() {
		// onStop unregisters each receiver registered here through the same manager, so each pair
		// must change together.
		super.onStart();
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(areaReceiver,new IntentFilter("com.lannotro.vendas.CHANGE_AREA_TRAB"));
		BroadcastSender.getInstance(getActivity().getApplicationContext()).registerReceiver(unreadReceiver,new IntentFilter("com.lannotro.vendas.UPDATE_UNREAD"));
		BroadcastSender.getInstance(getActivity().getApplicationContext()).registerReceiver(sonhosReceiver,new IntentFilter(HomeSonhosLancActivity.class.getSimpleName()));
		BroadcastSender.getInstance(getActivity().getApplicationContext()).registerReceiver(perfilReceiver,new IntentFilter("com.lannotro.vendas.CHANGE_PROFILE_HELPER"));
		BroadcastSender.getInstance(getActivity().getApplicationContext()).registerReceiver(licenceReceiver,new IntentFilter("com.lannotro.vendas.widget.LICENCE_UPDATE"));
	}
	
	@Override
	public AccountLoader getAccountLoader() {
		return helper;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		this.menu=menu;
		getActivity().getMenuInflater().inflate(R.menu.menu_painel_finan,menu);
		if(menu.findItem(R.id.action_nav_mode_mes)!=null) menu.findItem(R.id.action_nav_mode_mes).setVisible(false);
		if(menu.findItem(R.id.action_nav_mode_dia)!=null) menu.findItem(R.id.action_nav_mode_dia).setVisible(false);
		if(menu.findItem(R.id.action_nav_mode_semana)!=null) menu.findItem(R.id.action_nav_mode_semana).setVisible(false);
		if(menu.findItem(R.id.action_perfis)!=null) menu.findItem(R.id.action_perfis).setVisible(false);
		if(menu.findItem(R.id.action_mudar_home)!=null) menu.findItem(R.id.action_mudar_home).setVisible(false);
		if(this.menu !=null){
			// Checks the item that matches the stored type: 2 for month, 5 for day or 3 for week,
			// the same values onOptionsItemSelected writes.
			if (navState.periodType == 2) {
				this.menu.findItem(R.id.action_nav_mode_mes).setChecked(true);
			}
			this.menu.findItem(R.id.action_nav_mode_dia).setVisible(false);
			if (navState.periodType == 5) {
				this.menu.findItem(R.id.action_nav_mode_dia).setChecked(true);				
			}
			this.menu.findItem(R.id.action_nav_mode_semana).setVisible(false);
			if (navState.periodType == 3) {
				this.menu.findItem(R.id.action_nav_mode_semana).setChecked(true);				
			}
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.financeiro2_fragment, null);
		setHasOptionsMenu(true);
		// Resets the finance notification badge count to 0 and announces the change with a local
		// UPDATE_UNREAD broadcast.
		AppUtils.putStringPref("TMP_BADGE_NOTIF_FINAN", String.valueOf(0));
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.lannotro.vendas.UPDATE_UNREAD"));
		final LinearLayout lstView = (LinearLayout) v.findViewById(R.id.container);
		hideSaldo = AppUtils.getAppPrefWithDefault("TMP_OCULTAR_SALDO","N").equals("S");

		final FragmentActivity ctx = getActivity();
		FloatingActionMenu fam = (FloatingActionMenu) v.findViewById(R.id.mnuFabLanc);
		FloatingActionButton fbAddParcelaContas = (FloatingActionButton) v.findViewById(R.id.fab_incluir_lancam_avulso);
		FloatingActionButton fbAddParcelaDebito = (FloatingActionButton) v.findViewById(R.id.fab_incluir_parcela);
		FloatingActionButton fbAddParcela = (FloatingActionButton) v.findViewById(R.id.fab_parcelamento);
		fbAddParcelaContas.setOnClickListener(new AddEntryClickListener(this,ctx,fam));
		fbAddParcelaDebito.setOnClickListener(new AddItemClickListener(this,ctx,fam));
		fbAddParcela.setOnClickListener(new NewItemClickListener(this, fam,ctx));
		
		final View orcados = v.findViewById(R.id.img_config);
		orcados.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				panel.showReorderDialog(getActivity());
			}
		});
		
		// The period type comes from the navmode preference and is 2 when unset; after the user
		// picks week it holds 3, so the next view starts in week mode.
		navState = new MonthPeriod(AppUtils.getIntAppPref("navmode", 2));
		navState.markNavigated();
		helper = new AccountLoader(AccountLoader.defaultAccountKey());	
		// navState and helper are assigned before setup, so getPeriod and getAccountLoader return
		// non-null values from here on; the fragment itself fills two of setup's arguments.
		panel.setup(getActivity(), lstView, this, this,null);
		// The fragment joins the observers, but its update method has no body.
		panel.notifier.addObserver(this);
		panel.notifier.notifyObservers(); //somente ao abrir o paniel
		// The hidden-balance message goes out only when the preference says to hide.
		if(hideSaldo) panel.notifier.sendBalanceHidden(hideSaldo);
		return v;
	}
	
	public final BroadcastReceiver sonhosReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			BroadcastSender.getInstance(ctx).log(intent.getAction());
			// Unlike the profile receiver, this one reloads the loader but refreshes only card 16,
			// and it does nothing if that card or the loader is missing.
			FinanViewBase goalsView = panel.findView(16);
			if(goalsView==null) return;
			if(helper == null) return;
			helper.reload(); 
			goalsView.update(null, null);
			Log.i("firex", "notificationSonhos "+intent.getAction());
		}
	};
	
	public final BroadcastReceiver unreadReceiver= new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			BroadcastSender.getInstance(ctx).log(intent.getAction());
			Log.i("firex", "showLembretes "+intent.getAction());
			// Moves card 115 to the top of the panel when that card exists.
			FinanViewBase lembretes = panel.findView(115);
			if (lembretes!=null && panel!=null) panel.moveViewToTop(lembretes);
		}
	};
	public final BroadcastReceiver licenceReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			BroadcastSender.getInstance(arg0).log(arg1.getAction());
			if(panel==null) return;
			FinanViewBase.setIsFree(AppConfig.isFreeLicense()); // UPDATE APP STATIC ASSIGNMENT...
			FinanViewBase lembretes = panel.findView(18);
			// Without card 18 the method returns before the move to position 3 and the
			// notification, though the free-license flag is already updated.
			if(lembretes==null) return;
			panel.moveViewTo(lembretes, 3);
			panel.notifier.notifyObservers();
			Log.i("firex", "notificationLicenceUpdate "+arg1.getAction());
		}
	};
	
	public final BroadcastReceiver perfilReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context ctx, Intent intent) {
			BroadcastSender.getInstance(ctx).log(intent.getAction());
			if(helper == null) return;
			if(panel==null) return;
			// Reloads account data first and then notifies every observer, so the cards update
			// after the reload.
			helper.reload();
			panel.notifier.notifyObservers();
			Log.i("firex", "notificationPerfilHelper "+intent.getAction());
		}
	};
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case R.id.action_perfis:
			startActivity(new Intent(getActivity(),PerfisFinanActivity.class));
			break;
		case R.id.action_ordenar_cards:
			panel.showReorderDialog(getActivity());
			break;
		case R.id.action_nav_mode_mes:
		case R.id.action_nav_mode_semana:
		case R.id.action_nav_mode_dia:
			// Flips the tapped item's check mark, then maps the item to a period type: month 2,
			// week 3, day 5.
			item.setChecked(!item.isChecked());
			if(item.getItemId()==R.id.action_nav_mode_mes) navState.periodType = 2;
			if(item.getItemId()==R.id.action_nav_mode_semana) navState.periodType = 3;
			if(item.getItemId()==R.id.action_nav_mode_dia) navState.periodType = 5;
			// The period restarts at today in the new unit, the type is saved under navmode for
			// the next onCreateView, and the observers are notified.
			navState.resetToToday();
			AppUtils.putIntPrefAppContext("navmode",navState.periodType);
			panel.notifier.notifyObservers();
			break;
		case R.id.action_mudar_home:
			HomeSelectorDialog dlg = new HomeSelectorDialog(getActivity());
			dlg.builder.setTitle("Selecionar nova home");
			dlg.builder.show();
			
			break;
		}
		return true;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Mirrors onStart: each receiver is removed from the manager it was registered with.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(areaReceiver);
		BroadcastSender.getInstance(getActivity().getApplicationContext()).unregisterReceiver(unreadReceiver);
		BroadcastSender.getInstance(getActivity().getApplicationContext()).unregisterReceiver(sonhosReceiver);
		BroadcastSender.getInstance(getActivity().getApplicationContext()).unregisterReceiver(perfilReceiver);
		BroadcastSender.getInstance(getActivity().getApplicationContext()).unregisterReceiver(licenceReceiver);
	}
	
	/**
	 * Empty, so notifications sent through panel.notifier have no effect on this fragment itself.
	 */
	@Override
	public void update(Observable observable, Object data) {
	}	
}
