/*
 * Shows the client company list in a searchable ListView backed by EmpresaAdapter2, with per-row
 * actions for dialing, deleting, editing and managing a stored location. New clients enter through
 * the options menu: permission gates lead to a dialog offering import from contacts or manual
 * entry, and the import result comes back to onActivityResult, which builds and saves a Company2.
 * Search text reaches the adapter's EmpresaFilter either at once on submit or after a debounce
 * timer on each change. A menu action matches WhatsApp contact numbers to company phones by their
 * last eight digits and stores the match as each company's whatsappId. Contact access is requested
 * with codes 199 and 200, and onRequestPermissionsResult resumes the matching flow once it is
 * granted.
 */
package com.lannotro.vendas.drawer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.ViewCompat;

import app.common.CommonUtils;
import app.dialogs.ContactPhotoTask;
import app.dialogs.Refreshable;
import app.listener.CompanyItemListener;
import app.listener.InactiveFlagProvider;
import app.report.ClientDeleteClick;
import app.report.LocalizacaoOptionsListener;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.sales.db.Permissions;
import app.sales.db.Profile;
import app.sales.ui.EmpresaAdapter2;
import app.sales.ui.EmpresaAdapter2.EmpresaFilter;
import app.util.AppUtils;
import app.util.AppUtils2;

import com.lannotro.map.MapsWorksActivity;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Serves as the SearchView's query listener and is also passed to the adapter as its
 * InactiveFlagProvider.
 */
public class HomeLstEmpresasActivity2 extends AppCompatActivity
		implements SearchView.OnQueryTextListener, InactiveFlagProvider {

	/**
	 * Checked before contact import (request code 199) and before the photo and WhatsApp sync
	 * (request code 200).
	 */
	public String[] contactPermissions = {
			Manifest.permission.READ_CONTACTS};

	public EmpresaAdapter2 adapter;
	public ListView listView;
	/**
	 * Holds the pending debounce timer so a newer keystroke can cancel it before it fires.
	 */
	public CountDownTimer searchTimer;
	/**
	 * Starts empty so the first filter pass in onCreate runs with an empty query.
	 */
	public String searchQuery = "";

	public static final int INSERT_ID = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_lst_empresas_activity2);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		final HomeLstEmpresasActivity2 self = this;
		// Every row callback reads adapter.selectedItem rather than looking the record up by the
		// position it receives.
		adapter = new EmpresaAdapter2(this, new CompanyItemListener() {

			@Override
			public void onCallClick(int position) {
				Company2 record = adapter.selectedItem;
				String phoneNumber = "";
				// Dialing needs both a non-empty phone and a SIM in the ready state; ACTION_DIAL
				// only opens the dialer and places no call.
				if (!record.phone.isEmpty()) {
					TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					boolean hasSim = (tMgr != null && tMgr.getSimState() == TelephonyManager.SIM_STATE_READY);
					if (hasSim) {
						phoneNumber = "tel: " + record.phone;
						startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(phoneNumber)));
					}
					else {
						Toast.makeText(getApplicationContext(), getString(R.string.sem_chip_para_fazer_ligacoes), Toast.LENGTH_SHORT).show();
					}

				}
				else {
					Toast.makeText(self, self.getString(R.string.sem_numero_de_telefone), Toast.LENGTH_LONG).show();
				}
			}

			// This callback opens a delete confirmation, behind two access gates whose alerts use
			// different messages.
			@Override
			public void onHistoryClick(View v, int position) {
				Company2 record = adapter.selectedItem;
				
				// The first gate applies only when the active profile is not of the active type,
				// the record carries a legacySidCompany and PERM_CAD_CLIENTES is not recognized.
				if (AppUtils.getActiveProfile().isNotTipoAtivo() && !TextUtils.isEmpty(record.legacySidCompany) && CommonUtils.isNotRecognized("PERM_CAD_CLIENTES")) {
					AppUtils.showAlert(self, self.getString(R.string.acesso_bloqueado_titulo), self.getString(R.string.acesso_bloqueado));
				}
				else if (Permissions.isNotAllowed("PERM_CAD_CLIENTES")) {		
					AppUtils.showAlert(self, self.getString(R.string.acesso_bloqueado_titulo), self.getString(R.string.acesso_bloqueado_site));
				}	
				else {
	                // The deletion itself runs in ClientDeleteClick, which gets the record and the
	                // adapter; cancel just closes the dialog.
	                new AlertDialog.Builder(self)
	                        .setTitle(VMApp.getResourceString(R.string.excluir_cliente))
	                        .setMessage(self.getString(R.string.deseja_apagar_o_empresa))
	                        .setPositiveButton(self.getString(android.R.string.ok), new ClientDeleteClick(self, record, adapter))
	                        .setNegativeButton(android.R.string.cancel, null)
	                        .show();					
				}
			}

			@Override
			public void onEditClick(int position) {
				Company2 d = adapter.selectedItem;
				Intent i = new Intent(self, HomeEmpresaEdicaoActivity.class);
				i.putExtra("idempresa", d.companyId);
				// Request code 102 is shared with the map picker below; onActivityResult does
				// nothing specific for it beyond the common list refresh on RESULT_OK.
				startActivityForResult(i, 102);
			}

			@Override
			public void onGpsClick(int position) {
				Company2 record = adapter.selectedItem;
				
				// Guards against a row action arriving with no selected record.
				if (record == null) {
					return;
				}
				
				// Without a stored location the map picker opens directly for result 102;
				// otherwise a six-option dialog is shown instead.
				if (!record.hasLocation()) {
					AppUtils2.startMapsForResult(self, 102, record.companyId, record.displayNameTrade(), record.gpsLat, record.gpsLng);					
				}
				else {
                    String[] items = {
                            VMApp.getResourceString(R.string.ver_no_google_maps),
                            VMApp.getResourceString(R.string.ir_com_o_google_maps),
                            VMApp.getResourceString(R.string.ir_com_o_waze),
							VMApp.getResourceString(R.string.ver_no_street_view),
                            VMApp.getResourceString(R.string.definir_local),
                            VMApp.getResourceString(R.string.excluir_local)
                    };

                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(self);
                    // LocalizacaoOptionsListener receives the position of the tapped entry in this
                    // array, so the order of items decides which option a position means.
                    builder.setSingleChoiceItems(items, -1, new LocalizacaoOptionsListener(self, self, record));
                    builder.setTitle(self.getString(R.string.opcoes));
                    builder.show();
				}
			}

		}, this);

		// The cast result is assigned to listView inside the call, so the null check below covers
		// a layout lacking lvEmpresas.
		ViewCompat.setNestedScrollingEnabled(this.listView = (ListView) findViewById(R.id.lvEmpresas), true);

		if (this.listView != null) {
			this.listView.setAdapter(adapter);
			this.listView.setTextFilterEnabled(true);
		}
		// Filtering with an empty query fills the list for the first time.
		this.onQueryTextSubmit("");
	}

	/**
	 * Position 0 is "import from contacts" and position 1 is "manual", matching the items array
	 * built in onOptionsItemSelected.
	 */
	public DialogInterface.OnClickListener contactOptionsListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(final DialogInterface dialog, final int selected) {
			if (selected == 0) {
				final Activity context = HomeLstEmpresasActivity2.this;
				// When permission is missing, the rationale flow requests it with code 199; the
				// check right after still fails and returns, and onRequestPermissionsResult opens
				// the picker once access is granted.
				if (!CommonUtils.hasPermissions(HomeLstEmpresasActivity2.this, contactPermissions)) {
					AppUtils2.requestPermissionsWithRationale(HomeLstEmpresasActivity2.this, contactPermissions, new Refreshable() {
						@Override
						public void refresh() {
							ActivityCompat.requestPermissions(context, contactPermissions, 199);
							dialog.dismiss();
						}}
					);
				}

				if (!CommonUtils.hasPermissions(HomeLstEmpresasActivity2.this, contactPermissions))
					return;

				startActivityForResult(new Intent(getApplicationContext(), SelecionarContatoActivity.class), 103);
			}
			else {
				Intent i = new Intent(getApplicationContext(), HomeEmpresaEdicaoActivity.class);
				// Passes 0L instead of an existing companyId; request code 100 only gets the
				// common refresh in onActivityResult.
				i.putExtra("idempresa", 0L);
				startActivityForResult(i, 100);

				adapter.notifyDataSetChanged();
			}

			// Reached from both branches once the picker has been started, so the choice dialog
			// closes either way.
			dialog.dismiss();
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Não faz nada, cs o botão voltar do android
		if (intent == null)
			return;

		// Any OK result refreshes the adapter and the list first, and only request 103 (contact
		// import) then creates a record.
		if (resultCode == RESULT_OK) {
			
			if (this.adapter != null) {
				this.adapter.notifyDataSetChanged();
			}
			if (this.listView != null) {
				this.listView.invalidate();
			}

			if (requestCode == 103) {

				Company2 company = new Company2();
				
				Profile profile = AppUtils.getActiveProfile();
				// A random reference is set only when the profile is not of the active type and
				// has no documentNumber.
				if (profile.isNotTipoAtivo() && TextUtils.isEmpty(profile.documentNumber)) {
					company.reference = AppUtils.randomUuid();
				}				
				
				// Salvar a Empresa/Paciente...
				company.contactId = String.valueOf(intent.getExtras().getLong(
						"_id"));

				company.name = intent.getExtras().getString("displayName");
				// Each imported contact is saved with typeEmployer "S".
				company.typeEmployer = "S";
				company.email = intent.getExtras().getString("emails");

				// The picker returns numbers joined by semicolons; only the first two are kept, so
				// "111;222;333" gives phone "111" and phone2 "222".
				String phoneNumbers = intent.getExtras().getString("phoneNumber");
				if (!TextUtils.isEmpty(phoneNumbers)) {
					String[] phones = phoneNumbers.split(";");
					if (phones.length > 0) {
						company.phone = phones[0];
					}
					if (phones.length > 1) {
						company.phone2 = phones[1];
					}
				}

				company.cityName = intent.getExtras().getString("address");

				DatabaseHelper oda = DatabaseHelper.getInstance(this.getApplicationContext());

				
				// Duplicates are detected by contactId, so importing the same contact twice shows
				// a message instead of saving.
				if (!oda.companyNameExists(company.contactId)) {
					oda.save(company);

					String contactId = company.contactId;
					// companyId is read only after save, and the photo task uses it as its key.
					long companyId = company.companyId;
					// Long.parseLong turns the string contactId, built from the "_id" extra, back
					// into a number for the contact URI.
					final Uri contactPhotoUri = ContentUris.withAppendedId(
							ContactsContract.Contacts.CONTENT_URI,
							Long.parseLong(contactId));
					ContactPhotoTask contactPhotoTask = new ContactPhotoTask(companyId, true);
					contactPhotoTask.execute(contactPhotoUri);
				}
				else {
					AppUtils.showMessage(this, VMApp.getResourceString(R.string.processo_cancelado_no_contato_ja_foi_importado_anteriormente));
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_lst_empresas2, menu);
		// Hooks the action-bar SearchView to this activity, so submits filter immediately and
		// changes go through the debounce timer.
		SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
		searchView.setOnQueryTextListener(this);
		
		return true;
	}

	/**
	 * Keyed by the digits-only WhatsApp number; a repeated number overwrites the earlier contact,
	 * and insertion order sets the order in which the matching loop scans entries.
	 */
	public Map<String, PhoneContact> contactsByPhone = new LinkedHashMap<String, PhoneContact>();
	
	/**
	 * Runs the contact reads, photo copies and database updates on an AsyncTask behind a progress
	 * dialog; callers check READ_CONTACTS before calling it.
	 */
	public final void syncWhatsappContacts() {
        try {
        	
	            new AsyncTask<Void, Void, Void>() {
	
	                public ProgressDialog progressDialog;
	
	                @Override
	                public void onPreExecute() {
	                    progressDialog = ProgressDialog.show(HomeLstEmpresasActivity2.this, "", getString(R.string.favor_aguarde));
	                }
	
	                @Override
	                public Void doInBackground(Void... params) {
	                    final String[] PROJECTION = new String[]{
	                            ContactsContract.Data.CONTACT_ID,
	                            ContactsContract.Data.MIMETYPE,
	                            ContactsContract.RawContacts.ACCOUNT_TYPE,
	                            ContactsContract.Data.DATA3
	                    };
	
	                    // Restricts rows to the WhatsApp profile mimetype under the WhatsApp
	                    // account type; DATA3 in those rows supplies the phone number.
	                    final String WHERE = ContactsContract.Data.MIMETYPE + " =? and " + ContactsContract.RawContacts.ACCOUNT_TYPE + "=?";
	                    final String[] SELECTION_ARGS = new String[]{
	                            "vnd.android.cursor.item/vnd.com.whatsapp.profile",
	                            "com.whatsapp"
	                    };
	
	                    Cursor whatsappContactCursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI, PROJECTION, WHERE, SELECTION_ARGS, null);
	
	                    while (whatsappContactCursor.moveToNext()) {
	
	                        String contactId = whatsappContactCursor.getString(whatsappContactCursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
	                        String phoneNumber = whatsappContactCursor.getString(whatsappContactCursor.getColumnIndex(ContactsContract.Data.DATA3));
	
	                        final String[] NAME_PROJECTION = new String[]{
	                                ContactsContract.Contacts.DISPLAY_NAME
	                        };
	
	                        final String NAME_WHERE = ContactsContract.Contacts._ID + " =?";
	                        final String[] NAME_SELECTION_ARGS = new String[]{
	                                contactId
	                        };
	
	                        Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, NAME_PROJECTION, NAME_WHERE, NAME_SELECTION_ARGS, null);
	
	                        while (cursor.moveToNext()) {
	                            cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
	                        }
	
	                        cursor.close();
	
	                        PhoneContact c = new PhoneContact();
	                        c.contactId = contactId;
	                        // Strips everything but digits, so "+55 (11) 91234-5678" becomes
	                        // "5511912345678".
	                        c.phoneDigits = phoneNumber.replaceAll("[^\\d]", "");
	                        contactsByPhone.put(c.phoneDigits, c);
	                    }
	                    whatsappContactCursor.close();
	                                	                    
	                    // Snapshots the rows the adapter currently reports, so only those
	                    // companies get photos and WhatsApp matching.
	                    final ArrayList<Company2> activeCompanyList = new ArrayList<Company2>();
	                    for (int i = 0; i < adapter.getCount(); i++) {
	                    	activeCompanyList.add(adapter.getItem(i));
	                    }

	                    // sync company thumbnails
	                    try {
	                    	Context context = VMApp.instance.getApplicationContext();
	                    	ContentResolver contentResolver = context.getContentResolver();

	                    	// Writes each contact's thumbnail to cacheFile and its full photo to
	                    	// mediaFile; the try surrounds the whole loop, so one exception ends
	                    	// the remaining photo copies, though matching below still runs.
	                    	for (Company2 r : activeCompanyList) {
	                    		final Uri contactPhotoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(r.contactId));
	                    		InputStream thumbnailPhotoInputStream = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, contactPhotoUri, true);
	                    		InputStream photoInputStream = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, contactPhotoUri);

	                    		AppUtils.writeStreamToFile(thumbnailPhotoInputStream, r.cacheFile());
	                    		AppUtils.writeStreamToFile(photoInputStream, r.mediaFile());
	                    	}
	                    } catch (Exception e) {
	                    }
	                    
	                    DatabaseHelper oda = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
	                    
	                    for (Company2 company : activeCompanyList) {
	                    	String companyPhones = company.phone;
	                    	
	                    	String companyId = "";
	                    	boolean matching = false;
	                    	companyPhones = companyPhones.replaceAll("[^\\d]", "");
	                    	// Both sides are cut to their last eight digits: company "(11)
	                    	// 91234-5678" and contact "5511912345678" both give "12345678", so the
	                    	// company gets that contact's id. A phone with fewer than eight digits
	                    	// never matches.
	                    	if (companyPhones.length() >= 8) {
	                    		companyPhones = companyPhones.substring(companyPhones.length()-8);
		                    	for (Map.Entry<String, PhoneContact> entry : contactsByPhone.entrySet()) {
		                    		String contactPhone = entry.getKey();	                    		
		                    		if (contactPhone.length() >= 8) {
		                    			contactPhone = contactPhone.substring(contactPhone.length()-8);
		                    			
		                    			// The assignment records the match before breaking, so the
		                    			// first matching entry in map order wins.
		                    			if (matching = contactPhone.endsWith(companyPhones)) {
		                    				companyId = entry.getValue().contactId; 
		                    				break;
		                    			}
		                    		}
		                    	}
	                    	}
	                    	// Every company in the snapshot is written back, so one without a
	                    	// match has its whatsappId cleared to an empty string.
	                    	company.whatsappId = matching ? companyId : "";
	                    	oda.updateCompanyWhatsappId(company.companyId, company.whatsappId);
	                    }
	                    
	                    return null;
	                }
	
	                @Override
	                public void onPostExecute(Void result) {
	                    // Runs on the UI thread once the background work ends, redrawing the list
	                    // before the progress dialog closes.
	                    adapter.notifyDataSetInvalidated();	                    
	                    progressDialog.dismiss();
	                }
	
	            }.execute();
	
	            System.gc();
        } catch (Exception e) {
            Log.d("error", e.toString());
        }
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final HomeLstEmpresasActivity2 self = this;

		switch (item.getItemId()) {
		case R.id.search:
			Toolbar mainToolbar = (Toolbar) findViewById(R.id.toolbar);
			mainToolbar.setVisibility(View.VISIBLE);
			break;
		// Uses the same two gates as deletion, but this first check does not look at the profile
		// or a legacy id.
		case R.id.action_add_empresa:
			if (CommonUtils.isNotRecognized("PERM_CAD_CLIENTES")) {		
				AppUtils.showAlert(self, self.getString(R.string.acesso_bloqueado_titulo), self.getString(R.string.acesso_bloqueado));
				return false;
			}
			else if (Permissions.isNotAllowed("PERM_CAD_CLIENTES")) {		
				AppUtils.showAlert(self, self.getString(R.string.acesso_bloqueado_titulo), self.getString(R.string.acesso_bloqueado_site));
				return false;
			}	
			else {
				// Item order must match the position checks in contactOptionsListener.
				String []items = {
					getString(R.string.importar_dos_contatos),
					getString(R.string.manual)
				};

				new AlertDialog.Builder(self)
					.setTitle(R.string.cadastrar_cliente)
					.setSingleChoiceItems(items, -1, this.contactOptionsListener)
					.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
							}
						}).show();
			}
			break;
		// Pins a home-screen shortcut that has its own icon and the "cadastro_clientes_pinned" id.
		case R.id.action_add_homescreen:
        	AppUtils2.addShortcut(
        			getApplicationContext(), 
        			self, 
        			R.drawable.shortcut_clietnes, "cadastro_clientes_pinned", VMApp.getResourceString(R.string.clientes));
			break;
		case R.id.action_atualizar_foto_contatos:
			final AppCompatActivity self2 = this;
			// Same permission pattern as contact import, but a grant resumes through request code
			// 200, which starts the sync.
			if (!CommonUtils.hasPermissions(HomeLstEmpresasActivity2.this, contactPermissions)) {
				AppUtils2.requestPermissionsWithRationale(HomeLstEmpresasActivity2.this, contactPermissions, new Refreshable() {
					@Override
					public void refresh() {
						ActivityCompat.requestPermissions(self2, contactPermissions, 200);
					}}
				);
			}
			if (!CommonUtils.hasPermissions(HomeLstEmpresasActivity2.this, contactPermissions))
				return false;
			
			syncWhatsappContacts();
			
		break;
		case R.id.action_exibir_clientes_inativos:
			// Flips the checkbox, and getActiveFlag then reports the new state.
			item.setChecked(!item.isChecked());
			showInactive = item.isChecked();
			break;
		case R.id.action_ver_mapa:				
			// Passes this screen's title to the map under the "TITULO" extra.
			Intent mapaIntent = new Intent(this, MapsWorksActivity.class);
			mapaIntent.putExtra("TITULO", getTitle());
			startActivity(mapaIntent);
			break;
		}

		// Any handled or unknown item returns true; only the blocked and no-permission paths above
		// return false.
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		this.searchQuery = query;
		// A fresh EmpresaFilter is created for each search; returning false lets the SearchView
		// keep its default submit handling.
		adapter.new EmpresaFilter().filter(this.searchQuery);
		return false;
	}

	@Override
	public boolean onQueryTextChange(final String query) {

		if (this.searchTimer != null) {
			this.searchTimer.cancel();
		}		
		// Run the search once the timer finishes without being cancelled by
		// a newer query.
		this.searchTimer = new CountDownTimer(600, 500) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				searchQuery = query;
				adapter.new EmpresaFilter().filter(searchQuery);
			}
		}.start();

		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		final HomeLstEmpresasActivity2 self = this;
		// A single permission is requested in both flows, so only the first grant result is
		// checked.
		switch (requestCode) {
		case 199: {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startActivityForResult(new Intent(getApplicationContext(), SelecionarContatoActivity.class), 103);
			}
			else {
				AppUtils.showMessage(self, getString(R.string.sem_permissoes_para_ler_contatos));
			}
			break;
		}

		case 200: {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				syncWhatsappContacts();
			} else {
				AppUtils.showMessage(self, getString(R.string.sem_permissoes_para_ler_contatos));
			}
			break;
		}
		}
	}

	/**
	 * Defaults to false, so the adapter is given "S" until the menu toggle is checked.
	 */
	public boolean showInactive;

	@Override
	public String getActiveFlag() {
		// Gives "N" while inactive clients are shown and "S" otherwise.
		return showInactive ? "N" : "S";
	}
	
	/**
	 * Pairs a contact id with its digits-only WhatsApp number for the phone matching in
	 * syncWhatsappContacts.
	 */
	public class PhoneContact {
		public String contactId;
		public String phoneDigits;
	}
}
