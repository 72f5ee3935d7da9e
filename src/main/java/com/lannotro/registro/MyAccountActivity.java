/*
 * Account screen that shows the stored licence as a list of label/value rows, with an alert line,
 * an expiry line and a buy button. onCreate builds the views and starts AccountValidationTask with
 * this activity. refreshAccount is called again from onResume, from any returning activity result
 * and from the LICENCE_UPDATE local broadcast. The receiver is registered in onResume and
 * unregistered in onPause, so broadcasts refresh the screen only while it is in the foreground.
 * The options menu offers a logout behind a confirmation dialog.
 */
package com.lannotro.registro;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lannotro.vendas.ComprarGlobalActivity;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.listener.BooleanCallback;
import app.licensing.AccountValidationTask;
import app.sales.db.AppConfig;
import app.sales.ui.LogBackup;
import app.sales.ui.InfoItemAdapter;
import app.util.AppUtils;
import app.dialogs.ConfirmCheckDialog;

import java.util.ArrayList;
import java.util.List;

public class MyAccountActivity extends AppCompatActivity {

	/**
	 * Set when the launching intent had an action. This forces the buy button to show.
	 */
	public boolean launchedWithAction = false;

	/**
	 * The config snapshot shown on screen. It is replaced on each refresh, and the click handlers
	 * read it to reveal or copy the masked value.
	 */
	public AppConfig licence;
	/**
	 * Read on the UI thread during a refresh: zero hides the alert text and allows the expiry
	 * line, any other value shows alertMessage both inline and as a message.
	 */
	public int alertMode;
	public String alertMessage;

	public TextView nameView;
	public TextView alertView;
	public TextView expiredView;
	public ListView propertiesList;
	public InfoItemAdapter propertiesAdapter;
	public View buyButton;

	public final BroadcastReceiver licenceUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshAccount();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account_registro);
		launchedWithAction = getIntent().getAction() != null;
		ImageView imagemPerfil = findViewById(R.id.img_perfil);
		nameView = findViewById(R.id.txt_nome);
		alertView = findViewById(R.id.txt_alert);
		expiredView = findViewById(R.id.txt_vencido);
		propertiesList = findViewById(R.id.lvPropPerfil);
		buyButton = findViewById(R.id.btnComprar);
		expiredView.setVisibility(View.GONE);
		buyButton.setVisibility(View.GONE);

		buyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(MyAccountActivity.this, ComprarGlobalActivity.class);
				startActivity(it);
			}
		});

		this.propertiesAdapter = new InfoItemAdapter(this);
		propertiesList.setAdapter(propertiesAdapter);
		propertiesList.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Only the "key_pass" row reacts to a tap: it shows the real value that the list
				// displays masked.
				LogBackup item = (LogBackup) adapterView.getItemAtPosition(position);
				if (item == null) return;
				switch (item.key) {
					case "key_pass":
						AppUtils.showMessage(MyAccountActivity.this, licence.email);
						break;
				}
			}
		});
		propertiesList.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
				LogBackup item = (LogBackup) adapterView.getItemAtPosition(position);
				// Returning true consumes the long press. Returning false when the position holds
				// no item lets the event go on.
				if (item == null) return false;
				Context context = getBaseContext();
				// A copy of the masked row puts the unmasked value on the clipboard, not the
				// asterisks. Every other row copies its displayed value as text.
				String text = "key_pass".equals(item.key) ? licence.email : item.value.toString();
				ClipboardManager clipboard = (ClipboardManager) VMApp.instance.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText(VMApp.resString(R.string.compartilhar), text);
				if (clipboard != null) {
					clipboard.setPrimaryClip(clip);
					Context applicationContext = VMApp.instance.getApplicationContext();
					String message = VMApp.resString(R.string.copiado_para_a_area_de_transferencia);
					Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show();
				}
				return true;
			}
		});

		licence = AppConfig.current();
		// Starts the validation with the stored deviceId and email. This reads licence before any
		// refresh, so a stored config must already exist.
		new AccountValidationTask(this, this, licence.deviceId, licence.email).execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_my_account, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        int menuItem = item.getItemId();
        if (menuItem == R.id.action_myaccount_sair_conta) {
			ConfirmCheckDialog dialog = new ConfirmCheckDialog(this);
			dialog.messageView.setText(VMApp.resString(R.string.deseja_sair_da_conta));
			dialog.checkBox.setText(VMApp.resString(R.string.confirmar));
			// Submit starts disabled and the dialog is set to require the check box. The callback
			// ignores the value it receives, logs out and closes this screen.
			dialog.setSubmitEnabled(false);
			dialog.submitButton.setText(VMApp.resString(R.string.sim));
			dialog.setCheckVisible(true);
			dialog.setRequireCheck(true);
			dialog.submitCallback = new BooleanCallback() {
				@Override
				public void onResult(final Boolean value) {
					Login2Activity.logout();
					finish();
				}
			};
			dialog.dialog.show();
		}
		// Returns true for every item, so the menu event is treated as handled even for items
		// other than logout.
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		refreshAccount();
	}

	@Override
	public void onPause() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(licenceUpdateReceiver);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(this).registerReceiver(licenceUpdateReceiver, new IntentFilter("com.lannotro.vendas.widget.LICENCE_UPDATE"));
		refreshAccount();
	}

	public void refreshAccount() {
		// The config is read on the calling thread. The row list is built on a worker thread and
		// the views are updated only inside runOnUiThread.
		licence = AppConfig.current();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final List<LogBackup> items = new ArrayList<>();
					items.add(new LogBackup(1, "key_id", VMApp.resString(R.string.codigo), String.valueOf(licence.lastBackup), false));
					items.add(new LogBackup(1, "key_email", VMApp.resString(R.string.e_mail), licence.deviceId, false));
					// The value is masked as one '*' per character, so an 8-character value shows
					// as "********". The final true on this row marks it as the masked one.
					items.add(new LogBackup(1, "key_pass", VMApp.resString(R.string.nro_licenca), AppUtils.repeat("*", licence.email.length()), true));
					items.add(new LogBackup(1, String.valueOf(2), VMApp.resString(R.string.tipo_licenca), AppConfig.planLabel(licence.licenseType), false));
					items.add(new LogBackup(1, String.valueOf(1), VMApp.resString(R.string.vencimento), licence.lastUse.toDateString(), false));
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							int buyVisibility;
							// The buy button is hidden only when the trial is not ending and the
							// screen was not opened with an action. Either condition makes it
							// visible.
							if (!AppConfig.isTrialEnding() && !launchedWithAction) {
								int mode = AppUtils.appMode;
								buyVisibility = View.GONE;
							} else {
								buyVisibility = View.VISIBLE;
							}
							buyButton.setVisibility(buyVisibility);
							propertiesAdapter.clear();
							propertiesAdapter.addAll(items);
							nameView.setText(AppUtils.capitalize(licence.plan));
							alertView.setVisibility(alertMode == 0 ? View.GONE : View.VISIBLE);
							alertView.setText(alertMessage);
							// only a negative day count means the licence has expired
							long days = AppConfig.daysSinceStart();
							long expired = 0L;
							// For example, -3 days gives 3 and 5 days gives 0, so the message
							// never shows a negative count.
							if (days < 0) expired = Math.abs(days);
							expiredView.setText(String.format(VMApp.resString(R.string.a_sua_licenca_esta_vencida_ha_s_s), expired, AppUtils.getDayLabel(expired)));
							// Shown only when there is no alert and the licence is free.
							expiredView.setVisibility(alertMode == 0 && licence.isFree() ? View.VISIBLE : View.GONE);
							if (alertMode != 0) {
								AppUtils.showMessage(MyAccountActivity.this, alertMessage);
							}
						}
					});
				} catch (Exception ex) {
					// If anything fails while building the rows, the exception is printed and the
					// screen keeps its previous contents.
					ex.printStackTrace();
				}
			}
		}).start();
	}
}
