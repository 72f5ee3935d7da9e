/*
 * The app's main screen: a navigation drawer with a profile header, a seller panel and an
 * expandable shortcut menu, plus a bottom TabHost whose five tabs each swap a fragment into
 * frame_container. onCreate builds everything in order: it queues a background init job, creates a
 * billing helper, builds the drawer, fills both headers, adds the tabs, loads the start fragment,
 * may show a lock dialog, and checks for updates. Between onResume and onPause, receivers on
 * LocalBroadcastManager and BroadcastSender refresh the headers, badges, license warning, lock
 * dialog and menu. addTab stores each tab's badge TextView in badgeViews, and updateBadge later
 * fills it from preferences.
 */
package com.lannotro.vendas.drawer;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.fragment.app.FragmentManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.JobIntentService;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lannotro.backup.google.GDriveConfigurarActivity;
import com.lannotro.services.InitVMService;
import com.lannotro.vendas.ComprarGlobalActivity;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.WebViewActivity;
import com.lannotro.vendas.global.R;


import app.sales.billing.BillingHelper;
import app.sales.billing.ProductDetails;
import com.android.billingclient.api.Purchase;

import app.sales.db.AppConfig;
import app.sales.db.DatabaseHelper;
import app.sales.db.Seller;
import app.sales.db.Customer;
import app.report.AgendaFragment;
import app.report.FinanFragment;
import app.report.FinanceFragment;
import app.report.NotificationsFragment;
import app.report.PedidoListFragment;
import app.report.StartFragment;
import app.report.MainStartupCheck;
import app.report.MainResultCallback;
import app.drawer.menu.DrawerMenu;
import app.drawer.menu.DrawerMenuAdapter;
import app.drawer.menu.ShortcutItem;
import app.drawer.menu.MenuAction;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.SelectionCallback;
import app.core.period.BroadcastSender;
import app.dialogs.FingerprintDialog;
import app.dialogs.ClientCardDialog;
import app.dialogs.UserSelectDialog;
import app.dialogs.SellerPickerDialog;
import app.dialogs.PasswordDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MainActivity extends AppCompatActivity implements MenuAction, BillingHelper.BillingListener {
	public static final int DEFAULT_INDEX = 0;
	public DrawerLayout drawerLayout;
	public DrawerMenu drawerPresenter;
	public DrawerMenuAdapter menuAdapter;
	public ExpandableListView menuList;
	public LinearLayout navDrawer, navDrawerSeller;
	public ActionBarDrawerToggle drawerToggle;
	/**
	 * Maps a tab index (0 to 4) to the badge TextView inside that tab's indicator. addTab fills it
	 * and updateBadge reads it, and an index with no entry is skipped.
	 */
	public Hashtable<Integer, TextView> badgeViews = new Hashtable<>();
	/**
	 * Opens a bundled asset page in WebViewActivity through the "URL" extra. setupDrawer attaches
	 * it to the terms link; privacyClickListener below does the same for the privacy link.
	 */
	public View.OnClickListener termsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
			intent.putExtra("URL", "file:///android_asset/termos.html");
			MainActivity.this.startActivity(intent);
		}
	};
	public View.OnClickListener privacyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
			intent.putExtra("URL", "file:///android_asset/politica.html");
			MainActivity.this.startActivity(intent);
		}
	};
	/**
	 * Both headers are refreshed because each ends with updateTitle, and the title depends on both
	 * the customer and the seller.
	 */
	public final BroadcastReceiver profileChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			MainActivity.this.refreshDrawerHeader();
			MainActivity.this.refreshSellerHeader();
		}
	};
	/**
	 * Registered on both LocalBroadcastManager and BroadcastSender in onResume, so a work-area
	 * change sent on either channel refreshes both headers.
	 */
	public final BroadcastReceiver workAreaChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			MainActivity.this.refreshDrawerHeader();
			MainActivity.this.refreshSellerHeader();
		}
	};
	public final BroadcastReceiver sellerChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			MainActivity.this.refreshSellerHeader();
		}
	};
	/**
	 * Re-reads the unread counts for the finance tab (index 2) and the notices tab (index 4) from
	 * preferences.
	 */
	public final BroadcastReceiver unreadUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			MainActivity.this.updateBadge(2, "TMP_BADGE_NOTIF_FINAN");
			MainActivity.this.updateBadge(4, "TMP_BADGE_NOTIF_AVISOS");
		}
	};
	public final BroadcastReceiver licenceUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			MainActivity.this.updateVersionWarning();
		}
	};
	public final BroadcastReceiver appLockReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			MainActivity.this.showLockDialog();
		}
	};
	public final BroadcastReceiver videoModeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			MainActivity.this.refreshMenuAdapter();
		}
	};
	/**
	 * The cached flag is set to null before the menu rebuild and the isCachedFlagSet check, so
	 * both run after the reset. The new-version notice activity opens only when the flag reads as
	 * set afterwards.
	 */
	public final BroadcastReceiver oldVersionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			AppUtils.cachedFlag = null;
			MainActivity.this.refreshMenuAdapter();
			if (AppUtils.isCachedFlagSet()) startActivity(new Intent(MainActivity.this, AvisoNovaVersaoOnlineActivity.class));
		}
	};

	/**
	 * Lists the sellers of the current customer's profile, auto-selecting when there is only one.
	 * The choice goes to a MainResultCallback that gets the activity in both roles. It is called
	 * from the drawer header's switch button and from the seller panel.
	 */
	public static void showSellerPicker(final MainActivity activity) {
		SellerPickerDialog dialog = new SellerPickerDialog(activity, Seller.listByProfile(Customer.getInstance().profileRef), new MainResultCallback(activity, activity));
		dialog.autoSelectSingle = true;
		dialog.show();
	}
	/**
	 * Inflates a tab indicator, records its badge view, picks an icon by index and adds the tab
	 * under a tag equal to the index.
	 */
	public void addTab(TabHost tabHost, int tabIndex, String tabLabel) {
		View tabView = getLayoutInflater().inflate(R.layout.tab_view, null);
		((TextView) tabView.findViewById(R.id.tab_indicator_tv)).setText(tabLabel);
		ImageView imageView = (ImageView) tabView.findViewById(R.id.tab_indicator_iv);
		TextView textView = (TextView) tabView.findViewById(R.id.unread_cart_count_textview);
		// Only the first badge view for an index is kept. Adding the same index again leaves the
		// stored view pointing at the earlier tab.
		if (!this.badgeViews.containsKey(Integer.valueOf(tabIndex))) {
			this.badgeViews.put(Integer.valueOf(tabIndex), textView);
		}
		// Index 0 gets the home icon and indexes 1 to 4 get their own icons. Any other index is
		// left with no icon.
		if (tabIndex != 0) {
			if (tabIndex == 1) {
				setTabIcon(R.drawable.ic_vendas, R.drawable.ic_vendas_hover, imageView);
			} else if (tabIndex == 2) {
				setTabIcon(R.drawable.ic_finan, R.drawable.ic_finan_hover, imageView);
			} else if (tabIndex == 3) {
				setTabIcon(R.drawable.ic_agenda, R.drawable.ic_agenda_hover, imageView);
			} else if (tabIndex == 4) {
				setTabIcon(R.drawable.ic_inbox, R.drawable.ic_inbox_hover, imageView);
			}
		} else {
			setTabIcon(R.drawable.ic_home, R.drawable.ic_home_hover, imageView);
		}
		// The tag is the index as text, and onTabChanged turns it back into a number with
		// Integer.parseInt, so tags must stay numeric.
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(String.valueOf(tabIndex));
		tabSpec.setIndicator(tabView);
		// Each tab's own content is an empty TextView placeholder; the visible screen is the
		// fragment the tab-change listener puts in frame_container.
		tabSpec.setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				return new TextView(MainActivity.this);
			}
		});
		tabHost.addTab(tabSpec);
	}
	/**
	 * Reads views from navDrawer, so setupDrawer must have run first. Each call sets the header
	 * texts and avatar again and replaces the four button listeners, then updates the action-bar
	 * title.
	 */
	public void refreshDrawerHeader() {
		Customer user = Customer.getInstance();
		ImageView avatarView = (ImageView) this.navDrawer.findViewById(R.id.img_menu_drawer_perfil);
		TextView companyNameView = (TextView) this.navDrawer.findViewById(R.id.txt_menu_drawer_razao_social);
		TextView userNameView = (TextView) this.navDrawer.findViewById(R.id.txt_menu_drawer_nome_vend_usuario);
		ImageView switchSellerButton = (ImageView) this.navDrawer.findViewById(R.id.img_menu_drawer_troca_vennd);
		ImageView companyDataButton = (ImageView) this.navDrawer.findViewById(R.id.img_menu_drawer_dados_rep);
		ImageView settingsButton = (ImageView) this.navDrawer.findViewById(R.id.img_menu_drawer_config);
		ImageView backupButton = (ImageView) this.navDrawer.findViewById(R.id.img_menu_drawer_backup);
		companyNameView.setText(user.getDisplayName());
		userNameView.setText(user.userName);
		// Uses the customer's thumbnail file when it exists on disk; otherwise it shows the
		// bundled default avatar.
		File file = Customer.getThumbFile(user.customerId);
		if (file.exists()) {
			avatarView.setImageDrawable(Drawable.createFromPath(file.getAbsolutePath()));
		} else {
			avatarView.setImageResource(R.drawable.avatar_representada);
		}
		// The switch-seller button shows only when sellers exist.
		switchSellerButton.setVisibility(Seller.hasSellers() ? View.VISIBLE : View.GONE);
		switchSellerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MainActivity.showSellerPicker(MainActivity.this);
			}
		});
		companyDataButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ClientCardDialog clientCardDialog = new ClientCardDialog(MainActivity.this);
				clientCardDialog.loadFromRecord();
				clientCardDialog.showOptions(VMApp.getResString(R.string.compartilhar_dados));
			}
		});
		// Starts the user edit screen with request code 1004. onActivityResult refreshes both
		// headers when it returns RESULT_OK.
		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MainActivity.this.getApplicationContext(), HomeUsuarioEdicaoActivity.class);
				intent.putExtra("idusuario", AppUtils.getConfig(MainActivity.this).customerId);
				MainActivity.this.startActivityForResult(intent, 1004);
			}
		});
		backupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MainActivity.this, GDriveConfigurarActivity.class);
				MainActivity.this.startActivity(intent);
			}
		});
		updateTitle();
	}
	/**
	 * Every call hides the seller panel, then sets the seller's full name and the fixed seller
	 * avatar, and updates the title.
	 */
	public void refreshSellerHeader() {
		this.navDrawerSeller.setVisibility(View.GONE);
		ImageView imageView = (ImageView) this.navDrawerSeller.findViewById(R.id.img_menu_avatar_vendedor);
		((TextView) this.navDrawerSeller.findViewById(R.id.txt_menu_drawer_nome_vend)).setText(Seller.getInstance().fullName());
		Seller.getInstance();
		imageView.setImageResource(R.drawable.img_avatar_vendedor);
		updateTitle();
	}
	/**
	 * Builds a drawable that shows the hover image when focused, pressed or selected, and the
	 * default image otherwise.
	 */
	public void setTabIcon(int defaultRes, int hoverRes, ImageView imageView) {
		StateListDrawable stateListDrawable = new StateListDrawable();
		Drawable hover = getResources().getDrawable(hoverRes);
		stateListDrawable.addState(new int[]{android.R.attr.state_focused}, hover);
		stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, hover);
		stateListDrawable.addState(new int[]{android.R.attr.state_selected}, hover);
		// StateListDrawable uses the first entry whose states match, and an empty state set
		// matches anything. This fallback must therefore stay last, or it would hide the hover
		// image.
		stateListDrawable.addState(new int[0], getResources().getDrawable(defaultRes));
		imageView.setImageDrawable(stateListDrawable);
	}
	/**
	 * Rebuilds the presenter's sections and installs a new adapter over them instead of updating
	 * the old one. It needs drawerPresenter and menuList, which setupDrawer assigns before its
	 * first call.
	 */
	public void refreshMenuAdapter() {
		this.drawerPresenter.buildSections();
		DrawerMenuAdapter menuAdapter = new DrawerMenuAdapter(this, this.drawerPresenter.sections);
		this.menuAdapter = menuAdapter;
		this.menuList.setAdapter(menuAdapter);
	}
	public final void setupDrawer() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		this.drawerLayout = drawerLayout;
		// On open and close, the options menu is invalidated so the action bar rebuilds it, and
		// syncState keeps the toggle indicator in step with the drawer.
		ActionBarDrawerToggle actionBarToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name) {
			@Override
			public void onDrawerOpened(View view) {
				super.onDrawerOpened(view);
				MainActivity.this.invalidateOptionsMenu();
				syncState();
			}

			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				MainActivity.this.invalidateOptionsMenu();
				syncState();
			}
		};
		this.drawerToggle = actionBarToggle;
		this.drawerLayout.addDrawerListener(actionBarToggle);
		ExpandableListView expandableListView = (ExpandableListView) this.drawerLayout.findViewById(R.id.lvMenuDrawer);
		this.menuList = expandableListView;
		// A child click runs the ShortcutItem stored in the row view's tag, and a row without a
		// tag does nothing. Returning false tells the list the click was not consumed.
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
				ShortcutItem shortcutItem = (ShortcutItem) view.getTag();
				if (shortcutItem != null) {
					shortcutItem.clickListener.onClick(view);
				}
				return false;
			}
		});
		// The presenter is created before refreshMenuAdapter because that method calls
		// buildSections on it.
		this.drawerPresenter = new DrawerMenu(this, this);
		refreshMenuAdapter();
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.navdrawer);
		this.navDrawer = linearLayout;
		// Tapping the profile header opens the user selection dialog, with a MainStartupCheck
		// handling the result.
		linearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MainActivity mainActivity = MainActivity.this;
				new UserSelectDialog(mainActivity, new MainStartupCheck(mainActivity, mainActivity)).dialog.show();
			}
		});
		LinearLayout linearLayout2 = (LinearLayout) findViewById(R.id.navdrawerVendedor);
		this.navDrawerSeller = linearLayout2;
		linearLayout2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MainActivity.showSellerPicker(MainActivity.this);
			}
		});
		((TextView) findViewById(R.id.txt_nav_versao)).setText(String.format("v%s", AppUtils.getAppVersionName()));
		// The terms and privacy links open their asset pages through the shared listeners.
		findViewById(R.id.txt_termos_uso).setOnClickListener(this.termsClickListener);
		findViewById(R.id.txt_politica_priv).setOnClickListener(this.privacyClickListener);
	}
	/**
	 * Does nothing without an action bar. The title is the customer's display name. With a seller
	 * id above 0, the subtitle is the seller label plus "(G)" for a manager or "(V)" otherwise,
	 * for example "label (G)"; with id 0 or below it falls back to the app name.
	 */
	public void updateTitle() {
		Customer user = Customer.getInstance();
		ActionBar actionBar = getSupportActionBar();
		if (actionBar == null) {
			return;
		}
		actionBar.setTitle(user.getDisplayName());
		Seller seller = Seller.getInstance();
		if (seller.id > 0) {
			actionBar.setSubtitle(seller.displayLabel() + " " + (seller.isManager() ? "(G)" : "(V)"));
			return;
		}
		actionBar.setSubtitle(getString(R.string.app_name));
	}
	/**
	 * Shows the current plan label and the buy button, which is visible only for a free or trial
	 * license. Any exception is printed and the remaining steps are skipped.
	 */
	public void updateVersionWarning() {
		try {
			// A negative day count since start sets the license type to "F" and saves it before
			// the config is read below.
			if (AppConfig.daysSinceStart() < 0) {
				AppConfig current = AppConfig.current();
				DatabaseHelper instance = DatabaseHelper.getInstance(this);
				current.licenseType = "F";
				instance.updateMyConfig(current);
			}
			// The config is read again so the label and button reflect the value just saved.
			AppConfig current2 = AppConfig.current();
			TextView textView = (TextView) findViewById(R.id.txt_aviso_versao);
			View findViewById = findViewById(R.id.btn_comprar);
			textView.setText(AppConfig.planLabel(current2.licenseType));
			findViewById.setVisibility(current2.isFreeOrTrial() ? View.VISIBLE : View.GONE);
			findViewById.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Activity activity = MainActivity.this;
					activity.startActivity(new Intent(activity, ComprarGlobalActivity.class));
				}
			});
			int i = AppUtils.highlightColor;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Shows the count stored under prefKey on the badge for tabIndex. For example, a stored "3"
	 * shows "3", and a count of 0 or below hides the badge. Indexes without a recorded badge are
	 * ignored.
	 */
	public void updateBadge(int tabIndex, String prefKey) {
		if (!this.badgeViews.containsKey(Integer.valueOf(tabIndex))) {
			return;
		}
		int count = AppUtils.parseIntOrNull(AppUtils.getPref(this, prefKey));
		this.badgeViews.get(Integer.valueOf(tabIndex)).setText(String.valueOf(count));
		this.badgeViews.get(Integer.valueOf(tabIndex)).setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}
	/**
	 * Shows the blocked dialog only when the config's address field equals "S". It runs on each
	 * resume and on each lock broadcast.
	 */
	public void showLockDialog() {
		if (AppConfig.current().address.equals("S")) {
			new AppBlockedDialog(this).dialog.show();
		}
	}
	/**
	 * Passes updated purchases to ComprarGlobalActivity.applySubscriptionState.
	 */
	@Override
	public void onPurchasesUpdated(List<Purchase> list) {
		ComprarGlobalActivity.applySubscriptionState(list);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Request 1004 comes from the drawer's settings button.
		if (resultCode == Activity.RESULT_OK && requestCode == 1004) {
			refreshDrawerHeader();
			refreshSellerHeader();
		}
	}
	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		// The toggle must get configuration changes to keep its indicator correct.
		this.drawerToggle.onConfigurationChanged(configuration);
	}
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.main_activity);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setTitle(R.string.app_name);
		}
		try {
			// Queues the background init service with job id 3 and an empty intent.
			JobIntentService.enqueueWork(getApplicationContext(), InitVMService.class, 3, new Intent());
			// The helper is not stored; its results reach this activity through the
			// BillingListener callbacks.
			new BillingHelper(this, this);
			// setupDrawer must run before the header refreshes, because they read navDrawer and
			// navDrawerSeller, which it assigns.
			setupDrawer();
			refreshDrawerHeader();
			refreshSellerHeader();
			updateTitle();
			TabHost tabHost = (TabHost) findViewById(R.id.bottomBar);
			// A TabHost obtained with findViewById must be set up before tabs are added.
			tabHost.setup();
			addTab(tabHost, 0, VMApp.getResString(R.string.inicio));
			addTab(tabHost, 1, VMApp.getResString(R.string.vendas));
			addTab(tabHost, 2, VMApp.getResString(R.string.financeiro));
			addTab(tabHost, 3, VMApp.getResString(R.string.agenda));
			addTab(tabHost, 4, VMApp.getResString(R.string.avisos));
			// Each tab change builds a new fragment and replaces the container content. Index 2
			// chooses between two finance fragments based on AppUtils.isFinancePanelUsed, and any
			// unknown index falls back to StartFragment.
			tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				@Override
				public void onTabChanged(String tabId) {
					Fragment fragment;
					int tabIndex = Integer.parseInt(tabId);
					if (tabIndex == 0) {
						fragment = new StartFragment();
					}
					else if (tabIndex == 1) {
						fragment = new PedidoListFragment();
					}
					else if (tabIndex == 2) {
						fragment = AppUtils.isFinancePanelUsed() ? new FinanFragment() : new FinanceFragment();
					}
					else if (tabIndex == 3) {
						fragment = new AgendaFragment();
					}
					else if (tabIndex != 4) {
						fragment = new StartFragment();
					}
					else {
						fragment = new NotificationsFragment();
					}
					FragmentManager fragmentManager = MainActivity.this.getSupportFragmentManager();
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.replace(R.id.frame_container, fragment);
					transaction.commit();
				}
			});
			// The first tab becomes current as soon as it is added, before the listener exists, so
			// the start fragment is loaded here directly.
			StartFragment startFragment = new StartFragment();
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.replace(R.id.frame_container, startFragment);
			transaction.commit();
			// An empty lock password means no lock. "FINGER_PRINT" shows the fingerprint dialog
			// only when the hardware is present and a fingerprint is enrolled; otherwise no dialog
			// appears. Any other value opens the password dialog with that value.
			if (!AppConfig.lockPassword().equals("")) {
				if (AppConfig.lockPassword().equals("FINGER_PRINT")) {
					if (AppUtils2.hasFingerprintHardware() && AppUtils2.hasEnrolledFingerprint()) {
						new FingerprintDialog(this, false, null).dialog.show();
					}
				}
				else {
					new PasswordDialog(this, AppConfig.lockPassword(), null).dialog.show();
				}
			}
			// When an update is available, "NOVA_VERSAO_DISPONIVEL" is registered as an action and
			// broadcast through BroadcastSender on the application context.
			AppUtils2.checkForUpdates(this, new SelectionCallback() {
				@Override
				public void onChanged(boolean updateAvailable, int versionCode) {
					if (updateAvailable) {
						BroadcastSender sender = BroadcastSender.getInstance(VMApp.instance.getApplicationContext());
						sender.addAction("NOVA_VERSAO_DISPONIVEL");
						sender.send(new Intent("NOVA_VERSAO_DISPONIVEL"), true);
					}
				}
			});
		} catch (Exception exception) {
			exception.toString();
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		ActionBarDrawerToggle actionBarToggle = this.drawerToggle;
		boolean handled = false;
		// The toggle only takes the up/home click when its drawer indicator is enabled; otherwise
		// the click goes to the default handling.
		if (menuItem != null && menuItem.getItemId() == android.R.id.home && actionBarToggle.isDrawerIndicatorEnabled()) {
			handled = actionBarToggle.onOptionsItemSelected(menuItem);
		}
		// The click counts as handled if the toggle took it or the default handling did.
		if (handled || super.onOptionsItemSelected(menuItem)) {
			return true;
		}
		return false;
	}
	/**
	 * Unregisters each receiver from the channel it was registered on in onResume.
	 * workAreaChangeReceiver is removed from both channels.
	 */
	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(this.profileChangeReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(this.workAreaChangeReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(this.sellerChangeReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(this.unreadUpdateReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(this.licenceUpdateReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(this.appLockReceiver);
		BroadcastSender.getInstance(this).unregisterReceiver(this.workAreaChangeReceiver);
		BroadcastSender.getInstance(this).unregisterReceiver(this.videoModeReceiver);
		BroadcastSender.getInstance(this).unregisterReceiver(this.oldVersionReceiver);
	}
	@Override
	public void onPostCreate(Bundle bundle) {
		super.onPostCreate(bundle);
		// Syncs the toggle indicator once the drawer's restored state is in place.
		this.drawerToggle.syncState();
	}
	/**
	 * Product details and purchase history need no action here.
	 */
	@Override
	public void onProductDetails(List<ProductDetails> list) {
	}
	@Override
	public void onPurchaseHistory(List<Purchase> list) {
	}
	/**
	 * Registers the receivers, then refreshes the license warning, both badges and the lock check.
	 * Broadcasts sent while paused were missed, so these refreshes bring the screen up to date.
	 */
	@Override
	public void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(this).registerReceiver(this.profileChangeReceiver, new IntentFilter("com.lannotro.vendas.CHANGE_PROFILE"));
		LocalBroadcastManager.getInstance(this).registerReceiver(this.workAreaChangeReceiver, new IntentFilter("com.lannotro.vendas.CHANGE_AREA_TRAB"));
		LocalBroadcastManager.getInstance(this).registerReceiver(this.sellerChangeReceiver, new IntentFilter("com.lannotro.vendas.CHANGE_VENDEDOR"));
		LocalBroadcastManager.getInstance(this).registerReceiver(this.unreadUpdateReceiver, new IntentFilter("com.lannotro.vendas.UPDATE_UNREAD"));
		LocalBroadcastManager.getInstance(this).registerReceiver(this.licenceUpdateReceiver, new IntentFilter("com.lannotro.vendas.widget.LICENCE_UPDATE"));
		LocalBroadcastManager.getInstance(this).registerReceiver(this.appLockReceiver, new IntentFilter("com.lannotro.vendas.widget.APP_BLOQUEIO"));
		BroadcastSender.getInstance(this).registerReceiver(this.workAreaChangeReceiver, new IntentFilter("com.lannotro.vendas.CHANGE_AREA_TRAB"));
		BroadcastSender.getInstance(this).registerReceiver(this.videoModeReceiver, new IntentFilter("com.lannotro.vendas.CHANGE_VIDEO_MODE"));
		BroadcastSender.getInstance(this).registerReceiver(this.oldVersionReceiver, new IntentFilter("com.lannotro.vendas.CHANGE_VERSAO_ONLINE_ANTIGA"));
		updateVersionWarning();
		updateBadge(2, "TMP_BADGE_NOTIF_FINAN");
		updateBadge(4, "TMP_BADGE_NOTIF_AVISOS");
		showLockDialog();
	}
}
