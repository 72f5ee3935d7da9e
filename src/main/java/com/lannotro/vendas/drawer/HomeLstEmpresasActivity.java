/*
 * Shows the customer companies in a list backed by EmpresaCursorAdapter and lets the user search,
 * add, call, edit, locate, delete or deactivate them. List reloads go through onQueryTextSubmit,
 * which stores the text in currentQuery and runs the adapter's filter, so later refreshes reuse
 * the last search. getActiveFlag exposes showInactive, and the activity passes itself to the
 * adapter's constructor as that provider. New customers come either from a manual edit screen or
 * from a picked phone contact, which onActivityResult turns into a Company2 and saves. Contact
 * actions need READ_CONTACTS and resume from onRequestPermissionsResult once it is granted, while
 * syncContacts copies contact photos and links companies to contacts by phone digits in the
 * background.
 */
package com.lannotro.vendas.drawer;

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
import androidx.core.app.ActivityCompat;

import com.lannotro.map.MapsWorksActivity;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.Profile;
import app.sales.db.Permissions;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.Company2;
import app.listener.InactiveFlagProvider;
import app.listener.CompanyItemListener;
import app.report.LocationOptionsListener;
import app.report.CompanyChoiceListener;
import app.report.CompanyDeactivateListener;
import app.report.CompanyDeleteListener;
import app.core.period.AccountLoader;
import app.sales.ui.EmpresaCursorAdapter;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.dialogs.ContactPhotoTask;
import app.dialogs.Refreshable;
import app.common.CommonUtils;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnQueryTextListener so the menu's SearchView drives filtering, and
 * InactiveFlagProvider so it can hand itself to the adapter.
 */
public class HomeLstEmpresasActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, InactiveFlagProvider {
    public static final int defaultId = 0;
    public ListView listView;
    /**
     * Pending debounce timer for typed search text; it is cancelled and replaced on every change,
     * so only the last text is filtered.
     */
    public CountDownTimer searchTimer;
    /**
     * Created in onCreate; the item callbacks act on its selectedEmpresa and do not use their
     * position argument.
     */
    public EmpresaCursorAdapter adapter;
    /**
     * Toggled by the show-inactive menu item, after which the list is re-filtered with the current
     * query.
     */
    public boolean showInactive;

    // "N" when inactive customers are shown, "S" otherwise
    @Override
    public String getActiveFlag() {
        return showInactive ? "N" : "S";
    }

    /**
     * Last search text applied to the adapter; it starts empty, and onCreate also submits an empty
     * query for the first load.
     */
    public String currentQuery = "";

    /**
     * Handles the add-customer choice dialog built in onOptionsItemSelected: index 0 is the
     * import-from-contacts entry, and any other index is the manual entry.
     */
    public DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == 0) {
                final HomeLstEmpresasActivity host = HomeLstEmpresasActivity.this;
                // Without READ_CONTACTS a rationale is shown whose confirmation requests the
                // permission under PERMISSIONAMENTO_ANDROID_ADICIONADO; the contact picker is then
                // opened from onRequestPermissionsResult, not from here.
                if (!CommonUtils.hasPermissions(host, contactPermissions)) {
                    AppUtils2.requestPermissionsWithRationale(
                            host,
                            contactPermissions,
                            new Refreshable() {
                                @Override
                                public void refresh() {
                                    ActivityCompat.requestPermissions(
                                            host,
                                            contactPermissions,
                                            PERMISSIONAMENTO_ANDROID_ADICIONADO);
                                    dialog.dismiss();
                                }
                            });
                }
                // Checked again because the request above is asynchronous; while the permission is
                // still missing this returns and leaves the picker to the permission callback.
                if (!CommonUtils.hasPermissions(host, contactPermissions)) {
                    return;
                }

                // The picker's result returns to onActivityResult under CONTATOS, where the
                // contact's id, name, emails, phones and address are read from its extras.
                Intent intent = new Intent(getApplicationContext(), SelecionarContatoActivity.class);
                startActivityForResult(intent, CONTATOS);

            } else {

                Intent intent = new Intent(getApplicationContext(), HomeEmpresaEdicaoActivity.class);
                // Passes id 0L, unlike the edit callback, which passes an existing companyId; an
                // OK result under REQUEST_NOVO_EMPRESA re-runs the current query.
                intent.putExtra("idempresa", 0L);
                startActivityForResult(intent, REQUEST_NOVO_EMPRESA);

                adapter.notifyDataSetChanged();
            }
            dialog.dismiss();
        }
    };

    /**
     * Permission request code whose grant opens the contact picker.
     */
    private static final int PERMISSIONAMENTO_ANDROID_ADICIONADO = 199;
    /**
     * Permission request code whose grant starts syncContacts.
     */
    private static final int PERMISSIONAMENTO_ANDROID_ATUALIZAR = 200;
    /**
     * Request code of the contact picker, handled in onActivityResult by importing the picked
     * contact.
     */
    private static final int CONTATOS = 103;
    /**
     * Contacts of one account type, keyed by digits-only phone number; syncContacts fills it
     * without clearing it, so a number seen again replaces its earlier entry.
     */
    public Map<String, ContactInfo> contatosSemRegistrar = new LinkedHashMap<>();
    public String[] contactPermissions = {"android.permission.READ_CONTACTS"};
    /**
     * Request code of the manual new-customer screen; the edit and map screens use this value plus
     * 2, for which onActivityResult does not re-query.
     */
    private static final int REQUEST_NOVO_EMPRESA = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_lst_empresas_activity);

        HomeLstEmpresasActivity host = this;
        // The adapter gets the item callbacks and this activity as its InactiveFlagProvider; each
        // callback works on adapter.selectedEmpresa.
        adapter = new EmpresaCursorAdapter(this, new CompanyItemListener() {
            @Override
            public void onHistoryClick(View view, int position) {
                // The history callback starts the delete or deactivate confirmation for the
                // selected company.
                confirmRemoveEmpresa(adapter.selectedEmpresa);
            }

            @Override
            public void onCallClick(int position) {
                Company2 autorizado = adapter.selectedEmpresa;

                // An empty phone shows a toast instead of dialing.
                boolean apenasCasoNaoSejaVazio = !autorizado.phone.isEmpty();
                if (apenasCasoNaoSejaVazio) {
                    Activity activity = HomeLstEmpresasActivity.this;
                    TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                    // Dialing needs a SIM in the ready state; a null TelephonyManager counts as
                    // having no SIM.
                    boolean hasSimCard = manager != null && manager.getSimState() == TelephonyManager.SIM_STATE_READY;
                    if (hasSimCard) {
                        Uri uri = Uri.parse(new StringBuilder("tel: ").append(autorizado.phone).toString());
                        // ACTION_DIAL opens the dialer with the number filled in rather than
                        // placing the call.
                        activity.startActivity(new Intent(Intent.ACTION_DIAL, uri));
                    } else {
                        Toast.makeText(activity.getApplicationContext(),
                                activity.getString(R.string.sem_chip_para_fazer_ligacoes),
                                Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(host, R.string.sem_numero_de_telefone, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onEditClick(int position) {

                Company2 item = adapter.selectedEmpresa;
                Activity activity = host;

                Intent intent = new Intent(activity, HomeEmpresaEdicaoActivity.class);
                intent.putExtra("idempresa", item.companyId);
                // Uses request code 102, so onActivityResult only refreshes the adapter for it
                // instead of re-running the search.
                startActivityForResult(intent, REQUEST_NOVO_EMPRESA + 2);

            }

            @Override
            public void onGpsClick(int position) {
                HomeLstEmpresasActivity activity = HomeLstEmpresasActivity.this;
                Company2 item = adapter.selectedEmpresa;
                if (item == null) return;

                // A company without a stored location goes straight to the map screen to set one,
                // passing its id, trade name and current coordinates.
                if (!item.hasLocation()) {
                    AppUtils2.startMapsForResult(
                            activity,
                            REQUEST_NOVO_EMPRESA + 2,
                            item.companyId,
                            item.displayNameTrade(),
                            item.gpsLat,
                            item.gpsLng);
                } else {
                    // Six location actions are shown as single-choice items with nothing
                    // preselected (-1), and LocationOptionsListener handles the choice with the
                    // activity and the company.
                    String[] options = {
                            VMApp.getStringResource(R.string.ver_no_google_maps),
                            VMApp.getStringResource(R.string.ir_com_o_google_maps),
                            VMApp.getStringResource(R.string.ir_com_o_waze),
                            VMApp.getStringResource(R.string.ver_no_street_view),
                            VMApp.getStringResource(R.string.definir_local),
                            VMApp.getStringResource(R.string.excluir_local)
                    };

                    androidx.appcompat.app.AlertDialog.Builder alertDialog =
                            new androidx.appcompat.app.AlertDialog.Builder(activity);
                    alertDialog.setSingleChoiceItems(options, -1, new LocationOptionsListener(
                            activity,
                            activity,
                            item));
                    alertDialog.setTitle(activity.getString(R.string.opcoes));
                    alertDialog.show();
                }

            }
        }, this);

        // The view may be missing from the layout, so the adapter is attached only when it is
        // found.
        listView = findViewById(R.id.lvEmpresas);
        if (listView != null) {
            listView.setAdapter(adapter);
            listView.setTextFilterEnabled(true);
        }

        // Initial load: an empty query through the same path as a search submit.
        onQueryTextSubmit("");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_lst_empresas, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        // Typing and submit events from the search field come back to onQueryTextChange and
        // onQueryTextSubmit.
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(VMApp.getStringResource(R.string.digite_codigo_ou_nome));
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menu) {
        switch (menu.getItemId()) {
            case R.id.action_ver_mapa:
                Intent intent = new Intent(this, MapsWorksActivity.class);
                intent.putExtra("TITULO", this.getTitle());
                startActivity(intent);
                break;
            case R.id.action_exibir_clientes_inativos:
                // The checkable item does not toggle itself, so its state is flipped here and
                // copied into showInactive before re-filtering with the unchanged query.
                menu.setChecked(!menu.isChecked());
                showInactive = menu.isChecked();
                onQueryTextSubmit(currentQuery);
                break;
            // Pins a launcher shortcut under the fixed id cadastro_clientes_pinned with the
            // customer label.
            case R.id.action_add_homescreen:
                AppUtils2.addShortcut(
                        getApplicationContext(),
                        this,
                        R.drawable.shortcut_clietnes,
                        "cadastro_clientes_pinned",
                        VMApp.getStringResource(R.string.clientes));
                break;
            case R.id.action_add_empresa:
                // Two gates with their own messages: an unrecognized permission key shows
                // acesso_bloqueado and a disallowed one shows acesso_bloqueado_site; either
                // returns false without opening the add dialog.
                if (CommonUtils.isNotRecognized("PERM_CAD_CLIENTES")) {
                    AppUtils.showAlert(
                            this,
                            getString(R.string.acesso_bloqueado_titulo),
                            getString(R.string.acesso_bloqueado));
                    return false;
                } else if (Permissions.isNotAllowed("PERM_CAD_CLIENTES")) {
                    AppUtils.showAlert(
                            this,
                            getString(R.string.acesso_bloqueado_titulo),
                            getString(R.string.acesso_bloqueado_site));
                    return false;
                }
                // The listener's which index refers to this order: 0 imports from contacts and 1
                // is manual.
                String[] items = {getString(R.string.importar_dos_contatos), getString(R.string.manual)};
                new AlertDialog.Builder(this).setTitle(R.string.cadastrar_cliente).
                        setSingleChoiceItems(items, -1, listener).setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                break;
            case R.id.action_atualizar_foto_contatos:
                // Same two-step permission pattern as the import flow, but here a grant resumes
                // syncContacts under PERMISSIONAMENTO_ANDROID_ATUALIZAR.
                if (!CommonUtils.hasPermissions(this, contactPermissions)) {
                    final HomeLstEmpresasActivity activity = this;
                    AppUtils2.requestPermissionsWithRationale(
                            this,
                            contactPermissions,
                            new Refreshable() {
                                @Override
                                public void refresh() {
                                    ActivityCompat.requestPermissions(
                                            activity,
                                            contactPermissions,
                                            PERMISSIONAMENTO_ANDROID_ATUALIZAR);
                                }
                            });
                }

                if (!CommonUtils.hasPermissions(this, contactPermissions)) {
                    return false;
                }
                // Even with the permission present, the sync still needs the user's OK; cancel
                // does nothing.
                new AlertDialog.Builder(this).setTitle(VMApp.getStringResource(R.string.atualizar_contatos)).setMessage(VMApp.getStringResource(R.string.deseja_atualizar_os_clientes_a_partir_dos_contatos_do_seu_aparelho)).
                        setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                syncContacts();
                            }
                        }).setNegativeButton(android.R.string.cancel, null).show();
                break;
        }
        // Every handled or unknown item reports true, except for the early blocked returns above.
        return true;
    }

    @Override
    public boolean onQueryTextChange(final String s) {
        // Debounce: a new keystroke cancels the pending timer, so only text left unchanged for 600
        // ms is filtered; typing a, ab and abc within that window filters once with abc. onTick
        // does nothing, so only the 600 ms total matters.
        if (searchTimer != null) {
            searchTimer.cancel();
        }
        searchTimer = new CountDownTimer(600, 500) {
            @Override
            public void onTick(long mMilliseconds) {
            }

            @Override
            public void onFinish() {
                // currentQuery is only updated when the timer fires, so a reload before that uses
                // the previous text.
                currentQuery = s;
                adapter.getFilter().filter(currentQuery);
            }
        };
        searchTimer.start();
        // Returning false leaves the SearchView's default handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Shared reload path for submits, the initial load, the inactive toggle, new manual
        // customers and saved imports.
        currentQuery = query;
        adapter.getFilter().filter(currentQuery);
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without an Intent is ignored entirely, even with RESULT_OK, so a screen that
        // finishes with only a result code triggers no refresh.
        if (data == null) {
            return;
        }

        if (resultCode == RESULT_OK) {
            if (adapter != null) {
                // Every OK result with data refreshes the adapter, but only REQUEST_NOVO_EMPRESA
                // also re-runs the query.
                adapter.notifyDataSetChanged();
            }

            if (requestCode == REQUEST_NOVO_EMPRESA) {
                String query = currentQuery;
                onQueryTextSubmit(query);
            }
            if (requestCode == CONTATOS) {
                // Builds a new customer from the picked contact's extras.
                Company2 empresa2 = new Company2();

                Profile balanceAtivo = AppUtils.getActiveProfile();
                if (balanceAtivo.isNotTipoAtivo()) {
                    if (TextUtils.isEmpty(balanceAtivo.documentNumber)) {
                        empresa2.reference = AppUtils.randomUuid();
                    }
                }

                // The contact id arrives as a long under Phone._ID and is stored as a string;
                // saveImportedEmpresa parses it back to build the photo URI.
                empresa2.contactId = String.valueOf(data.getExtras().getLong(ContactsContract.CommonDataKinds.Phone._ID));
                empresa2.name = data.getExtras().getString("displayName");
                // Imported contacts are saved with typeEmployer S.
                empresa2.typeEmployer = "S";
                empresa2.email = data.getExtras().getString("emails");
                String phones = data.getExtras().getString("phoneNumber");
                if (!TextUtils.isEmpty(phones)) {
                    // Phones arrive joined by semicolons: 111;222;333 gives phone 111 and phone2
                    // 222, and any further numbers are dropped.
                    String[] splitedPhones = phones.split(";");

                    if (splitedPhones.length > 0) {
                        empresa2.phone = splitedPhones[0];
                    }

                    if (splitedPhones.length > 1) {
                        empresa2.phone2 = splitedPhones[1];
                    }
                }
                // The address extra is stored in cityName.
                empresa2.cityName = data.getExtras().getString("address");

                Activity activity = HomeLstEmpresasActivity.this;
                DatabaseHelper dbHelper = DatabaseHelper.getInstance(activity.getApplicationContext());
                boolean hasSeller = balanceAtivo.hasAgency();
                // The reference is the next code peeked from the database, chosen by whether the
                // active profile has an agency; it is set before the duplicate check, so it is in
                // place on either save path.
                String proximoCodigoNaoUsado = dbHelper.peekCompanyCode(hasSeller);
                empresa2.reference = proximoCodigoNaoUsado;
                boolean nameExists = dbHelper.companyNameExists(empresa2.name);
                boolean mostrarAlerta = nameExists;
                // A company with the same name asks first: OK hands saving to
                // CompanyChoiceListener with the built company, and cancel drops the import;
                // otherwise it is saved right away.
                if (mostrarAlerta) {
                    new AlertDialog.Builder(this)
                            .setTitle(HomeLstEmpresasActivity.this.getString(R.string.contato_duplicado))
                            .setMessage(String.format(HomeLstEmpresasActivity.this.getString(R.string.o_contato_s_ja_esta_cadastrado), empresa2.name))
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok, new CompanyChoiceListener(this, dbHelper, empresa2))
                            .setNegativeButton(android.R.string.cancel, null)
                            .show();
                } else {
                    saveImportedEmpresa(dbHelper, empresa2);
                }

            }
        }

    }

    /**
     * Saves an imported contact's company, reloads the list, starts loading the contact's photo
     * and, for an agent, broadcasts a change action.
     */
    public void saveImportedEmpresa(DatabaseHelper dbHelper, Company2 empresa2) {
        dbHelper.save(empresa2);
        onQueryTextSubmit(currentQuery);
        // contactId was stored from a long, so parsing it back yields the same id for the Contacts
        // URI.
        long contactId = Long.parseLong(empresa2.contactId);
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        // The photo task receives the company id and the contact URI and runs asynchronously,
        // after the list reload has been started.
        ContactPhotoTask task = new ContactPhotoTask(empresa2.companyId, true);
        task.execute(uri);

        Customer companyWrapper = Customer.getInstance();
        // The CHANGE_VERSAO_ONLINE action is broadcast through AccountLoader only when the
        // customer wrapper reports an agent.
        if (companyWrapper.hasAgent()) {
            AccountLoader.broadcastAction(
                    "com.lannotro.vendas.CHANGE_VERSAO_ONLINE"
            );
        }

    }

    /**
     * Runs the permission gates in order, then shows either a deactivate or a delete confirmation;
     * the listeners passed to the dialogs make the actual change.
     */
    public void confirmRemoveEmpresa(Company2 empresa) {
        Profile balance = AppUtils.getActiveProfile();

        // For a company with a legacy sid under a non-active profile type, an unrecognized
        // permission key blocks with acesso_bloqueado.
        if (balance.isNotTipoAtivo() && !TextUtils.isEmpty(empresa.legacySidCompany)) {
            if (CommonUtils.isNotRecognized("PERM_CAD_CLIENTES")) {
                AppUtils.showAlert(
                        this,
                        getString(R.string.acesso_bloqueado_titulo),
                        getString(R.string.acesso_bloqueado));
                return;
            }
        }

        // A company linked to the web, or a user without the customer permission, is blocked with
        // acesso_bloqueado_site before any dialog appears.
        if (empresa.isLinkedToWeb()) {
            AppUtils.showAlert(
                    this,
                    getString(R.string.acesso_bloqueado_titulo),
                    getString(R.string.acesso_bloqueado_site));
            return;
        } else if (Permissions.isNotAllowed("PERM_CAD_CLIENTES")) {
            AppUtils.showAlert(
                    this,
                    getString(R.string.acesso_bloqueado_titulo),
                    getString(R.string.acesso_bloqueado_site));
            return;
        }

        DatabaseHelper dbHelper = DatabaseHelper.getInstanceFromApp();

        // An active customer still referenced elsewhere can only be deactivated
        boolean mostrarAlerta = empresa.isActive() && !dbHelper.canDeleteCompany(empresa.companyId);

        // An active company that canDeleteCompany rejects gets the deactivate dialog with
        // CompanyDeactivateListener; an inactive one goes to the delete dialog whatever
        // canDeleteCompany would return.
        if (mostrarAlerta) {
            new AlertDialog.Builder(this)
                    .setTitle(VMApp.getStringResource(R.string.inativar_clientes))
                    .setMessage(VMApp.getStringResource(R.string.o_cliente_nao_pode_ser_excluido_pois_pode_estar_sendo_usado_em_algum_pedido_ja_cadastrado__tabela_de_precos_ou_algum_outro_cadastro__como_alternativa_e_possivel_inativar_para_nao_ser_usado_em_novas_vendas))
                    .setPositiveButton(getString(R.string.inativar), new CompanyDeactivateListener(this, dbHelper, empresa))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(VMApp.getStringResource(R.string.excluir_cliente))
                    .setMessage(getString(R.string.deseja_apagar_o_empresa))
                    .setPositiveButton(getString(android.R.string.ok), new CompanyDeleteListener(this, empresa))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }

    /**
     * Value stored per phone number in contatosSemRegistrar: the contact id and the digits-only
     * number that is also its key.
     */
    public class ContactInfo {
        public String contactId;
        public String phoneDigits;
    }

    /**
     * Runs three background steps between showing and dismissing a progress dialog: collect
     * contacts of one MIME and account type, copy contact photos for each company of the profile,
     * then set or clear each company's whatsappId by phone match.
     */
    public final void syncContacts() {
        try {
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                // Shown in onPreExecute and dismissed in onPostExecute, both of which run on the
                // UI thread.
                ProgressDialog dialog;

                @Override
                protected void onPreExecute() {
                    Activity host = HomeLstEmpresasActivity.this;
                    String content = host.getString(R.string.favor_aguarde);
                    String title = "";
                    dialog = ProgressDialog.show(host, title, content);
                }

                @Override
                protected Void doInBackground(Void... params) {

                    String inMimeType = "vnd.android.cursor.item/vnd.com.whatsapp.profile";
                    // Selects data rows with the given MIME type whose raw contact has the given
                    // account type; DATA3 of those rows is read as the phone number.
                    String SELECTION = ContactsContract.Data.MIMETYPE + " =? and " +
                            ContactsContract.RawContacts.ACCOUNT_TYPE + "=?";
                    String[] selectionArgs = {inMimeType, "com.whatsapp"};
                    String[] projection = new String[]{
                            ContactsContract.Data.CONTACT_ID,
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.RawContacts.ACCOUNT_TYPE,
                            ContactsContract.Data.DATA3
                    };
                    ContentResolver resolver = getContentResolver();
                    Uri uri = ContactsContract.Data.CONTENT_URI;
                    Cursor cursor = resolver.query(uri, projection, SELECTION, selectionArgs, null);
                    while (cursor.moveToNext()) {
                        String columnName = ContactsContract.Data.CONTACT_ID;
                        int index = cursor.getColumnIndex(columnName);
                        String contactId = cursor.getString(index);

                        String numberColumn = ContactsContract.Data.DATA3;
                        index = cursor.getColumnIndex(numberColumn);
                        String rawNumber = cursor.getString(index);

                        String projection1[] = new String[]{
                                ContactsContract.Contacts.DISPLAY_NAME,
                        };
                        Uri uri1 = ContactsContract.Contacts.CONTENT_URI;
                        String selection1 = "_id =?";
                        String selectionArgs1[] = new String[]{contactId};
                        Cursor cursor1 = resolver.query(
                                uri1, projection1,
                                selection1,
                                selectionArgs1,
                                null);

                        while (cursor1.moveToNext()) {
                            index = cursor1.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                            cursor1.getString(index);
                        }
                        cursor1.close();

                        ContactInfo info = new ContactInfo();
                        info.contactId = contactId;
                        // Non-digits are stripped, so +55 (11) 98765-4321 becomes 5511987654321,
                        // the key used for matching.
                        String cleansedPhone = rawNumber.replaceAll("[^\\d]", "");
                        info.phoneDigits = cleansedPhone;

                        // Because the map is keyed by digits, a number found on two contacts keeps
                        // the later contact id.
                        contatosSemRegistrar.put(cleansedPhone, info);
                    }
                    cursor.close();

                    DatabaseHelper dbHelper = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
                    // The same company list feeds both the photo step and the matching step.
                    List<Company2> empresas = dbHelper.listEmpresasByPerfil();
                    // Photo copying for all companies shares one try block: the first exception
                    // stops it for the remaining companies and is discarded, while the matching
                    // step below still runs.
                    try {
                        ContentResolver contentResolver = VMApp.instance.getApplicationContext().getContentResolver();
                        for (Company2 empresa : empresas) {
                            // contactId has to parse as a long here; a company without a numeric
                            // contact id raises an exception that ends the photo loop.
                            long id = Long.parseLong(empresa.contactId);
                            Uri uri1 = ContentUris.withAppendedId(
                                    ContactsContract.Contacts.CONTENT_URI,
                                    id);
                            // Opens the contact's photo twice, once with the high-resolution flag
                            // and once with the thumbnail default, and writes them to the
                            // company's cache and media files.
                            boolean preferHighres = true;
                            InputStream highResPhoto = ContactsContract.Contacts
                                    .openContactPhotoInputStream(
                                            contentResolver,
                                            uri1,
                                            preferHighres);
                            InputStream thumbnailPhoto = ContactsContract.Contacts
                                    .openContactPhotoInputStream(
                                            contentResolver,
                                            uri1);
                            AppUtils.writeStreamToFile(
                                    highResPhoto,
                                    empresa.cacheFile());
                            AppUtils.writeStreamToFile(
                                    thumbnailPhoto,
                                    empresa.mediaFile());
                        }
                    } catch (Exception ignore) {
                    }


                    DatabaseHelper dbhelper = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
                    for (Company2 empresa : empresas) {
                        // Compares digits only, so formatting in the stored phone does not matter.
                        String phoneDigits = empresa.phone.replaceAll("[^\\d]", "");
                        String WhatsAppCacheID = "";

                        // Numbers are matched on their last 8 digits
                        boolean found = false;
                        // Phones shorter than 8 digits are never matched and end up with an empty
                        // whatsappId.
                        if (phoneDigits.length() >= 8) {
                            for (Map.Entry<String, ContactInfo> contato : contatosSemRegistrar.entrySet()) {
                                String sim8Digits = contato.getKey();
                                boolean mostrarAlerta = sim8Digits.length() >= 8;
                                if (mostrarAlerta) {
                                    int length = sim8Digits.length();
                                    // Both sides are cut to their last 8 digits: company
                                    // 11987654321 and contact 5511987654321 both give 87654321, so
                                    // they match despite the country code, and the first such
                                    // contact in map order wins.
                                    String tail8Sim = sim8Digits.substring(length - 8);

                                    int length1 = phoneDigits.length();
                                    String tail8Phone = phoneDigits.substring(length1 - 8);

                                    found = tail8Sim.endsWith(tail8Phone);
                                    if (found) {
                                        WhatsAppCacheID = contato.getValue().contactId;
                                        break;
                                    }
                                }
                            }
                        }

                        // Every company is written back, so a company with no match has any
                        // earlier whatsappId cleared to empty.
                        if (found) {
                            empresa.whatsappId = WhatsAppCacheID;
                        } else {
                            empresa.whatsappId = "";
                        }
                        dbhelper.updateCompanyWhatsappId(empresa.companyId, empresa.whatsappId);
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // Invalidates the adapter's data on the UI thread after the background
                    // database updates, so the list is redrawn.
                    adapter.notifyDataSetInvalidated();
                    dialog.dismiss();

                }

            };
            // execute runs doInBackground off the UI thread; the surrounding catch only covers
            // creating and starting the task, not errors inside it.
            task.execute();
            System.gc();
        } catch (Exception ex) {
            String value = ex.toString();
            Log.d("error", value);
        }
    }


    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String permissions[],
            int[] grantResults) {
        // Only the first grant result is checked, since each request asks for the single
        // READ_CONTACTS permission.
        switch (requestCode) {
            case PERMISSIONAMENTO_ANDROID_ATUALIZAR: {
                // A grant resumes the update started from the menu; a refusal shows a message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    syncContacts();
                } else {
                    AppUtils.showMessage(this, getString(R.string.sem_permissoes_para_ler_contatos));
                }
                break;
            }
            case PERMISSIONAMENTO_ANDROID_ADICIONADO: {
                // A grant opens the contact picker that the add dialog could not open without the
                // permission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(getApplicationContext(), SelecionarContatoActivity.class);
                    startActivityForResult(intent, CONTATOS);
                } else {
                    AppUtils.showMessage(this, getString(R.string.sem_permissoes_para_ler_contatos));
                }
                break;
            }
        }
    }
}
