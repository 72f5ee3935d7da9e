/*
 * Lists and edits the SMS rows of one message group, stored behind ProviderUris.smsUri and
 * filtered by the _idgruposms column, for companies read through DatabaseHelper. A CursorLoader
 * keyed on groupId feeds SmsAdapter. Menu actions, row taps and dialogs change rows only through
 * the content resolver, and the list is redrawn only when the loader hands a new cursor to
 * updateList. Each row's text comes from one template stored under ENVIO_SMS_MSG, filled by
 * replacePlaceholders with the current customer and that row's company. groupId is settled in
 * onCreate before initLoader, because every later query, insert, update and delete filters on it.
 */
package com.lannotro.vendas.drawer;

import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.lannotro.services.ServiceSMS;
import com.lannotro.vendas.CircleImageView;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.common.CommonUtils;
import app.sales.db.AppConfig;
import app.sales.db.Company2;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.dialogs.AlertBuilder;
import app.dialogs.CompanyHistDialog;
import app.dialogs.CompanySelectionDialog;
import app.dialogs.TagHolderDialog;
import app.listener.MessageListener;
import app.listener.OrderClickListener;
import app.listener.CompanyListener;
import app.listener.SelectionCallback;
import app.util.AppUtils;
import app.util.FileConstants;
import app.sms.ProviderUris;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HomeLstEnvioSMSActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks, OrderClickListener {

    public ListView listView;
    public CursorAdapter adapter;
    public View emptyView;
    /**
     * Group used when the intent carries no "_idgruposms" extra. When the key is present its value
     * replaces this, with 0 if getLong finds no long under it.
     */
    public long groupId = 3L;
    private static final int REQCODE_FONE_RETORNO = 103;
    private static final int REQCODE_ENABLE_SMS = 199;
    /**
     * Values of the status column that bindView distinguishes. Rows created by insertMessages
     * start at 0, which none of these match, so they take the default branch.
     */
    private static final int STATUS_SENDING = 1;
    private static final int STATUS_SENT = 2;
    private static final int STATUS_ERROR = -2;
    private static final String ENVIO_SMS_MSG = "txt_msg_envio_sms";
    /**
     * Template used when nothing is stored under ENVIO_SMS_MSG, and offered as the default text in
     * the tag dialog. Being static, it is resolved once, when the class loads.
     */
    public static String defaultMessage = VMApp.getResourceString(R.string.nome_fan_representada_ola_nome_fan_cliente_aproveite_o_desconto_de_5_valido_somente_ate_amanha);
    /**
     * Tokens that replacePlaceholders substitutes, in this order. The same list is joined with
     * commas and offered in the tag dialog. A token added here needs its own case in
     * replacePlaceholders, otherwise it stays in the text unchanged.
     */
    public String[] placeholders = new String[]{
            "#NOME_REPRESENTADA#",
            "#NOME_FAN_REPRESENTADA#",
            "#NOME_CLIENTE#",
            "#NOME_FAN_CLIENTE#",
    };

    public HomeLstEnvioSMSActivity() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with data is handled. REQCODE_FONE_RETORNO is the code given to
        // the history dialog in onOrderClicked, and it answers by copying the current company
        // phones into the group's rows.
        if (data == null) {
            return;
        }
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQCODE_FONE_RETORNO:
                refreshPhones();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_lst_envio_sms_activity);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // obter o id do grupo de mensagens.
            if (extras.containsKey("_idgruposms")) {
                groupId = extras.getLong("_idgruposms", 0);
            }
        }

        emptyView = findViewById(R.id.llsms_itens_vazio);
        adapter = new SmsAdapter(this, this);

        listView = (ListView) findViewById(R.id.lvSMS);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag is the row _id set in bindView. The tap reads selecionado and writes the
                // opposite: 1 becomes 0, and 0 or any other value becomes 1. The list then shows
                // the change only through a new loader cursor.
                long _id = (Long) view.getTag();
                int selecionado;
                String[] selectColumns = {
                        "selecionado",
                };
                Cursor cursor = getContentResolver().query(ProviderUris.smsUri, selectColumns, "_id=?", new String[]{String.valueOf(_id)}, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        selecionado = cursor.getInt(cursor.getColumnIndex("selecionado"));
                        cursor.close();
                        ContentValues values = new ContentValues();
                        values.put("selecionado", selecionado == 1 ? 0 : 1);
                        getContentResolver().update(ProviderUris.smsUri, values, "_id=?", new String[]{String.valueOf(_id)});
                    }
                }
            }
        });
        listView.setAdapter(adapter);

        // Loader id 5. onCreateLoader ignores both the id and the bundle.
        getLoaderManager().initLoader(5, null, this);

        // A missing SIM only produces a warning; the screen still opens and can still build and
        // edit the list.
        if (!ServiceSMS.isSimReady()) {
            AppUtils.showMessage(this, VMApp.getResourceString(R.string.o_seu_aparelho_nao_possui_chip_para_fazer_o_envio_de_sms));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Sobe o cardápio de opções que ficam na barra superior
        getMenuInflater().inflate(R.menu.menu_lst_enviar_sms, menu);
        return true;
    }

    /**
     * Option 0 ("include all") first deletes the group's rows, then calls insertMessages with an
     * empty list, which means every active company. Option 1 opens the company picker and inserts
     * only the confirmed ids, without deleting first. So picking a company that is already listed
     * adds a second row for it.
     */
    public DialogInterface.OnClickListener includeClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ArrayList<Long> selected = new ArrayList<>();
            switch (which) {
                case 0:
                    deleteGroupMessages();
                    insertMessages(selected);
                    break;
                case 1:
                    CompanySelectionDialog csd = new CompanySelectionDialog(HomeLstEnvioSMSActivity.this,
                            new SelectionCallback<Company2>() {
                                @Override
                                public void onConfirm(Map<Long, Company2> selectedCompanyRecords) {
                                    for (Map.Entry<Long, Company2> entry : selectedCompanyRecords.entrySet()) {
                                        Company2 company2 = entry.getValue();
                                        selected.add(company2.companyId);
                                    }
                                    insertMessages(selected);
                                }
                            });
                    csd.show();
                    break;
            }
            // Dismissing right after the choice does not cancel option 1: the picker is already
            // shown, and its callback still fills the captured list and inserts later.
            dialog.dismiss();
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem aItem) {
        switch (aItem.getItemId()) {
            case R.id.action_incluir_sms:
                String[] dialogOptions = new String[]{
                        VMApp.getResourceString(R.string.incluir_todos),
                        VMApp.getResourceString(R.string.selecionar1),
                };
                new AlertDialog.Builder(this)
                        .setTitle(VMApp.getResourceString(R.string.incluir_clientes))
                        .setSingleChoiceItems(dialogOptions, -1, includeClickListener)
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                break;
            case R.id.action_atualizar_fones:
                refreshPhones();
                break;
            case R.id.action_apagar_tudo:
                deleteGroupMessages();
                break;
            case R.id.action_selecionar_todos_sms:
                ContentValues values = new ContentValues();
                values.put("selecionado", 1);
                // Marks every unselected row of this group as selected. There is no matching
                // action to clear all selections; rows are cleared one tap at a time.
                getContentResolver().update(ProviderUris.smsUri, values, "selecionado=0 and _idgruposms=?", new String[]{String.valueOf(groupId)});
                break;
            case R.id.action_definir_sms:
                final DatabaseHelper db = DatabaseHelper.getInstance(this);
                // The dialog starts from the stored template, or defaultMessage when none is
                // stored. On confirm, the text is saved and then every row of the group gets its
                // mensagen rebuilt from it.
                String message = db.getRecordValue(ENVIO_SMS_MSG, defaultMessage);
                String tags = TextUtils.join(FileConstants.COMMA, placeholders);
                TagHolderDialog dlg = new TagHolderDialog(this,
                        VMApp.getResourceString(R.string.texto_do_sms), message, defaultMessage, tags, 200, new MessageListener() {
                    @Override
                    public void onMessage(String text) {
                        db.setRegistro(ENVIO_SMS_MSG, text);

                        // atualiza a mensagem dos sms do grupo
                        Customer customer = AppUtils.getCurrentConfig();
                        DatabaseHelper db = DatabaseHelper.getInstance(HomeLstEnvioSMSActivity.this);
                        String message = db.getRecordValue(ENVIO_SMS_MSG, defaultMessage);

                        String[] selectColumns = {
                                "_id",
                                "idempresa",
                        };
                        Cursor cursor = getContentResolver().query(ProviderUris.smsUri, selectColumns, "_idgruposms=?", new String[]{String.valueOf(groupId)}, null);
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                do {
                                    long _idsms = cursor.getLong(cursor.getColumnIndex("_id"));
                                    // A row whose company is no longer found keeps its previous
                                    // text.
                                    Company2 company = db.getEmpresa(cursor.getLong(cursor.getColumnIndex("idempresa")));
                                    if (company != null) {
                                        ContentValues values = new ContentValues();
                                        String mensagen = replacePlaceholders(message, customer, company);
                                        values.put("mensagen", mensagen);
                                        getContentResolver().update(ProviderUris.smsUri, values, "_id=?", new String[]{String.valueOf(_idsms)});
                                    }
                                } while (cursor.moveToNext());
                            }
                            cursor.close();
                        }
                    }
                });
                dlg.show();
                break;
            case R.id.action_enviar_sms:
                sendSms();
                break;
        }
        return true;
    }

    /**
     * Removes only the current group's rows. Other groups sharing the provider are untouched.
     */
    public void deleteGroupMessages() {
        getContentResolver().delete(ProviderUris.smsUri, "_idgruposms=?", new String[]{String.valueOf(groupId)});
    }

    /**
     * Copies each company's current phone into the fone column of the group's rows, skipping rows
     * whose company is not found. selecionado is not recomputed here, although bindView
     * re-evaluates the invalid-phone marker from the new fone.
     */
    public void refreshPhones() {
        DatabaseHelper db = DatabaseHelper.getInstance(this);
        String[] selectColumns = {
                "_id",
                "idempresa",
        };
        Cursor cursor = getContentResolver().query(ProviderUris.smsUri, selectColumns, "_idgruposms=?", new String[]{String.valueOf(groupId)}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    long _id = cursor.getLong(cursor.getColumnIndex("_id"));
                    Company2 company = db.getEmpresa(cursor.getLong(cursor.getColumnIndex("idempresa")));
                    if (company != null) {
                        ContentValues values = new ContentValues();
                        values.put("fone", company.phone);
                        getContentResolver().update(ProviderUris.smsUri, values, "_id=?", new String[]{String.valueOf(_id)});
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }

    public String[] permissions = new String[0];

    /**
     * The notice is shown on every call, before any check. If the permission check fails,
     * permissions are requested with REQCODE_ENABLE_SMS and the method returns.
     * onRequestPermissionsResult calls it again only when the first result is granted. Free
     * licenses get the AlertBuilder dialog instead of the confirmation.
     */
    public void sendSms() {
        AppUtils.showMessage(this, VMApp.getResourceString(R.string.a_funcao_de_envio_de_sms_foi_restrita_pelo_google_em_sua_nova_politica_de_privacidade_so_aplicativos_especificos_de_envio_de_sms_sao_permitidos_pelo_google_esta_funcao_esta_indisponivel_ate_novo_aviso));
        if (!CommonUtils.hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, REQCODE_ENABLE_SMS);
            return;
        }
        if (AppConfig.isFreeLicense()) {
            AlertBuilder dlgBuilder = new AlertBuilder(this);
            dlgBuilder.dialog.show();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(VMApp.getResourceString(R.string.enviar_sms))
                    .setMessage(VMApp.getResourceString(R.string.confirma_o_envio_dos_sms))
                    .setPositiveButton(this.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }

    /**
     * An empty list means all companies whose ativo is not 'N', ordered by name. A null ativo
     * counts as active because of the ifnull. A non-empty list is loaded id by id in the given
     * order. Each company becomes one new row in groupId.
     */
    public void insertMessages(List<Long> profilesIds) {
        DatabaseHelper db = DatabaseHelper.getInstance(HomeLstEnvioSMSActivity.this);
        ArrayList<Company2> companies = new ArrayList<>();
        Customer currentCustomer = AppUtils.getCurrentConfig();
        if (profilesIds.size() == 0) {
            String sql = "";
            sql += " select\n";
            sql += "\te.idempresa\n";
            sql += " from\n";
            sql += "\tempresas e\n";

            sql += " where\n";
            sql += "  ifnull(e.ativo, '') <> 'N'\n";

            sql += " order by e.nome";

            SQLiteDatabase sqlCompanies = db.getReadableDatabase();
            Cursor cursor = sqlCompanies.rawQuery(sql, new String[0]);
            ArrayList<Company2> selectedCompanies = new ArrayList<>();

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        long idempresa = cursor.getLong(cursor.getColumnIndex("idempresa"));
                        Company2 company = db.getEmpresa(idempresa);
                        selectedCompanies.add(company);

                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            companies.addAll(selectedCompanies);
        } else {
            for (long id : profilesIds) {
                Company2 company = db.getEmpresa(id);
                companies.add(company);
            }
        }
        // The template is read once, and the same text is filled per company inside the loop.
        String message = db.getRecordValue(ENVIO_SMS_MSG, defaultMessage);
        for (Company2 company : companies) {
            String mensagen = replacePlaceholders(message, currentCustomer, company);
            // Only rows with a phone that ServiceSMS accepts start selected. For example, a
            // company with a valid phone gets selecionado 1, and one with an invalid phone gets 0.
            int selecionado = ServiceSMS.isValidPhone(company.phone) ? 1 : 0;
            Context context = VMApp.instance.getApplicationContext();
            ContentValues values = new ContentValues();
            // Row ids come from DatabaseHelper's "sms" sequence rather than from the provider, so
            // each insert consumes one sequence value.
            values.put("_id", DatabaseHelper.getInstance(context).nextSequence("sms", true));
            values.put("_idgruposms", groupId);
            values.put("idusuario", 0L);
            values.put("nome", company.name);
            values.put("fone", company.phone);
            values.put("mensagen", mensagen);
            values.put("status", 0);
            values.put("dh_enviado", 0L);
            values.put("selecionado", selecionado);
            values.put("idempresa", company.companyId);
            values.put("idtitulo", 0L);
            context.getContentResolver().insert(ProviderUris.smsUri, values);
        }
    }

    /**
     * Each placeholder is replaced at every occurrence with an upper-cased value cut by
     * truncateWithEllipsis at 30. The two trade-name tokens fall back to the plain name through
     * firstNonEmpty. For example, a company with an empty tradeName and name "Loja Azul" turns
     * "#NOME_FAN_CLIENTE#" into "LOJA AZUL". Tokens absent from the message change nothing.
     */
    public String replacePlaceholders(String message, Customer currentCustomer, Company2 company) {
        for (String placeholder : placeholders) {
            switch (placeholder) {
                case "#NOME_REPRESENTADA#":
                    message = message.replace(placeholder, AppUtils.truncateWithEllipsis(currentCustomer.name.toUpperCase(), 30));
                    break;
                case "#NOME_FAN_REPRESENTADA#":
                    message = message.replace(placeholder, AppUtils.truncateWithEllipsis(AppUtils.firstNonEmpty(currentCustomer.tradeName, currentCustomer.name).toUpperCase(), 30));
                    break;
                case "#NOME_CLIENTE#":
                    message = message.replace(placeholder, AppUtils.truncateWithEllipsis(company.name.toUpperCase(), 30));
                    break;
                case "#NOME_FAN_CLIENTE#":
                    message = message.replace(placeholder, AppUtils.truncateWithEllipsis(AppUtils.firstNonEmpty(company.tradeName, company.name).toUpperCase(), 30));
                    break;
            }
        }

        return message;
    }

    /**
     * Expects a non-null cursor, since getCount is called on it. swapCursor does not close the
     * previous cursor, which stays owned by the loader. The empty view shows only when the group
     * has zero rows.
     */
    public void updateList(Cursor aCursor) {
        adapter.swapCursor(aCursor);
        emptyView.setVisibility(aCursor.getCount() == 0 ?
                View.VISIBLE : View.GONE);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        String filter = "_idgruposms=?";
        String[] params = {String.valueOf(groupId)};

        return new CursorLoader(this, ProviderUris.smsUri, null, filter, params, null);
    }

    @Override
    public void onLoadFinished(Loader cursorLoader, Object cursor) {
        updateList((Cursor) cursor);
    }

    @Override
    public void onLoaderReset(Loader cursorLoader) {
        // Drops the adapter's reference so the loader can release the cursor.
        adapter.swapCursor(null);
    }

    @Override
    public void onOrderClicked(Object anObject) {
        CompanyHistDialog receiptsDialog = new CompanyHistDialog(this, (Long) anObject,
                new CompanyListener() {
                });
        receiptsDialog.requestCode = REQCODE_FONE_RETORNO;
        receiptsDialog.dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, java.lang.String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQCODE_ENABLE_SMS: {
                // Only the first grant result is checked. An empty result array is treated as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    sendSms();
                } else {
                    // permission denied!
                    AppUtils.showMessage(this, VMApp.getResourceString(R.string.o_app_nao_tem_permissao_para_enviar_sms_favor_conceda_essas_permissoes_para_continuar));
                }
            }
            break;
        }
    }

    /**
     * Binds one row per SMS record from the loader cursor. Row views are recycled, so bindView
     * resets the tag, texts, click listener, checkbox and status views on every bind.
     */
    public class SmsAdapter extends CursorAdapter {
        public LayoutInflater inflater;
        public final OrderClickListener listener;

        public SmsAdapter(Context context, OrderClickListener listener) {
            super(context, null, 0);
            this.listener = listener;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public void bindView(View rowView, Context context, Cursor cursor) {
            long _id = cursor.getLong(cursor.getColumnIndex("_id"));
            // The item click listener in onCreate reads this tag to find which row to toggle.
            rowView.setTag(_id);
            String fone = cursor.getString(cursor.getColumnIndex("fone"));

            TextView tv;
            tv = (TextView) rowView.findViewById(R.id.contacts_name);
            tv.setText(cursor.getString(cursor.getColumnIndex("nome")));
            tv = (TextView) rowView.findViewById(R.id.contacts_phone);
            tv.setText(fone);
            tv = (TextView) rowView.findViewById(R.id.contacts_message);
            tv.setText(cursor.getString(cursor.getColumnIndex("mensagen")));
            // The invalid-phone marker is computed from fone at bind time, so it follows phone
            // refreshes even when selecionado does not change.
            rowView.findViewById(R.id.txt_fone_invalido).setVisibility(ServiceSMS.isValidPhone(fone) ? View.GONE : View.VISIBLE);

            CircleImageView circleImageView = (CircleImageView) rowView.findViewById(R.id.contacts_image_icon);
            // The avatar is loaded by Picasso from Company2.mediaFile for the row's company, with
            // the empty-avatar drawable shown as placeholder.
            RequestCreator imageRequest = Picasso.get().load(Company2.mediaFile(cursor.getInt(cursor.getColumnIndex("idempresa"))));
            imageRequest.placeholder(R.drawable.img_avatar_vazio);
            imageRequest.into(circleImageView, null);

            long idempresa = cursor.getLong(cursor.getColumnIndex("idempresa"));
            // Replaced on each bind because a recycled view would otherwise keep the previous
            // row's company id. The new listener captures this row's idempresa.
            circleImageView.setOnClickListener(null); // remove old
            circleImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderClickListener listener = SmsAdapter.this.listener;
                    if (listener != null) {
                        listener.onOrderClicked(idempresa);
                    }
                }
            });

            CheckBox cb = (CheckBox) rowView.findViewById(R.id.chk_selection);
            int selected = cursor.getInt(cursor.getColumnIndex("selecionado"));
            // The checkbox only mirrors selecionado; changing it goes through the list item click,
            // which updates the provider.
            cb.setChecked(selected == 1);

            ImageView statusImage = (ImageView) rowView.findViewById(R.id.contacts_status_image);
            View txtTagError = (View) rowView.findViewById(R.id.txt_tag_error);
            ProgressBar status1loading = (ProgressBar) rowView.findViewById(R.id.contacts_status_image_loading);
            int status = cursor.getInt(cursor.getColumnIndex("status"));
            // Status 1 shows the spinner, 2 shows the double check, and -2 shows the delete image
            // plus the error tag. Any other value, such as the 0 set by insertMessages, hides the
            // spinner and error tag and clears the image.
            switch (status) {
                default: {
                    status1loading.setVisibility(View.GONE);
                    statusImage.setImageBitmap(null);
                    txtTagError.setVisibility(View.GONE);
                }
                break;
                case STATUS_SENDING: {
                    status1loading.setVisibility(View.VISIBLE);
                    statusImage.setVisibility(View.GONE);
                    txtTagError.setVisibility(View.GONE);
                }
                break;
                case STATUS_SENT: {
                    status1loading.setVisibility(View.GONE);
                    statusImage.setVisibility(View.VISIBLE);
                    txtTagError.setVisibility(View.GONE);
                    statusImage.setImageResource(R.drawable.img_double_check);
                }
                break;
                case STATUS_ERROR: {
                    status1loading.setVisibility(View.GONE);
                    statusImage.setVisibility(View.VISIBLE);
                    statusImage.setImageResource(R.drawable.img_delete);
                    txtTagError.setVisibility(View.VISIBLE);
                }
                break;
            }
            tv = (TextView) rowView.findViewById(R.id.contacts_dh_enviado);
            // The send time shows only for sent rows. dh_enviado is read as epoch milliseconds and
            // formatted with the pattern from the resource string, in the default locale.
            if (status == STATUS_SENT) {
                long dh_enviado = cursor.getLong(cursor.getColumnIndex("dh_enviado"));
                Date criadoEm = new Date(dh_enviado);
                tv.setText(new SimpleDateFormat(VMApp.getResourceString(R.string.dd_mmm_hh_mm), Locale.getDefault()).format(criadoEm));
                tv.setVisibility(View.VISIBLE);
            } else {
                tv.setVisibility(View.GONE);
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return inflater.inflate(R.layout.row_envio_sms, parent, false);
        }

    }
}
