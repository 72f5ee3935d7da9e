/*
 * Lists, edits and hands off the collection SMS rows of one SMS group stored behind
 * ProviderUris.smsUri. The group id comes from the launching intent and scopes every query, update
 * and delete here. A CursorLoader feeds those rows to CobrancaSmsAdapter, which draws each message
 * with its phone check, status icon and send time. New rows come from regenerateGroupSms, which
 * turns bill titles into messages by filling a stored or default template through fillTemplate and
 * writing each one through insertSmsRow. Menu actions clear the group, refresh phones from company
 * records, select all rows, edit the two templates, pick a date range of titles, or open an
 * external SMS app for the first row.
 */
package com.lannotro.vendas.drawer;

import androidx.core.app.ActivityCompat;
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
import android.net.Uri;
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.common.CommonUtils;
import com.lannotro.services.ServiceSMS;
import com.lannotro.vendas.CircleImageView;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.ui2.DateFilterDialog;
import app.sales.db.AppConfig;
import app.sales.db.BillTitle;
import app.sales.db.Company2;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.PendingOrder;
import app.dialogs.AlertBuilder;
import app.dialogs.CompanyHistDialog;
import app.dialogs.TagHolderDialog;
import app.listener.CompanyListener;
import app.listener.MessageListener;
import app.listener.OrderClickListener;
import app.report.CollectionSmsRangeListener;
import app.util.AppUtils;
import app.util.FileConstants;
import app.sms.ProviderUris;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Screen for one SMS group: it acts as its own loader callback for the group's rows and as the
 * click listener that the row adapter calls when a company avatar is tapped.
 */
public class HomeLstCobrancaSMSActivity extends AppCompatActivity
        implements LoaderManager.LoaderCallbacks<Cursor>, OrderClickListener {

    /**
     * Shown by updateCursor only when the loaded cursor has no rows.
     */
    public View emptyView;
    public ListView listView;
    public CursorAdapter adapter;

    /**
     * Group whose rows are shown and changed; stays 0 unless the intent carries "_idgruposms", and
     * the include menu item appears only when it equals 1.
     */
    public long groupId = 0;

    /**
     * Passed as is to the permission check and request in sendSmsGroup.
     */
    public String []permissions = {};

    /**
     * Keys under which DatabaseHelper stores the user-edited templates; regenerateGroupSms and
     * editSmsTemplate must use the same key for a given kind of title.
     */
    private static final String
            KEY_TPL_TITULOS_VENCIDOS = "modelo_sms_tit_vencidos",
            KEY_TPL_TITULOS_A_VENCER = "modelo_sms_tit_a_vencer";

    /**
     * Default texts, read from resources once when the class loads, used whenever no template has
     * been saved under the matching key.
     */
    public static String templateOverdue =
            VMApp.getResourceString(R.string.nome_fan_representada_ola_nome_fan_cliente_verifique_o_pagamento_da_parcela_nro_titulo_vencida_em_data_vencimento_no_valor_de_vlr_saldo);
    public static String templateDueSoon =
            VMApp.getResourceString(R.string.nome_fan_representada_ola_nome_fan_cliente_data_vencimento_vence_a_parcela_nro_titulo_no_valor_de_vlr_saldo);

    // placeholders that can be used in the SMS templates
    public static String []placeholders ={"#NOME_REPRESENTADA#",
            "#NOME_FAN_REPRESENTADA#",
            "#NOME_CLIENTE#",
            "#NOME_FAN_CLIENTE#",
            "#DATA_VENCIMENTO#",
            "#NRO_TITULO#",
            "#VLR_TITULO#",
            "#VLR_SALDO#",
            "#NRO_PARCELA#",
            "#TOT_PARCELAS#"};

    @Override
    public void onOrderClicked(Object param) {
        // The adapter passes the row's idempresa as a boxed Long, so this cast relies on that
        // caller.
        long companyId = (Long) param;
        CompanyHistDialog dialog = new CompanyHistDialog(HomeLstCobrancaSMSActivity.this, companyId, new CompanyListener() {
        });
        // 103 is the same code that onActivityResult answers by refreshing every phone in the
        // group.
        dialog.requestCode = 103;
        dialog.dialog.show();
    }

    /**
     * Walks the placeholder list in order and replaces every occurrence of each tag, since
     * String.replace is not limited to the first match; tags absent from the template leave it
     * unchanged. For example "#NRO_TITULO#/#NRO_PARCELA#" with title number "123" and installment
     * 2 becomes "123/2". Tag names are fenced by '#', so "#NOME_REPRESENTADA#" never matches
     * inside "#NOME_FAN_REPRESENTADA#".
     */
    public static String fillTemplate(String template, BillTitle title, Customer customer, Company2 company) {
        // Only tags listed in placeholders are replaced, so a new tag needs both an array entry
        // and a case here.
        for(String key : placeholders) {
            switch (key) {
                case "#NOME_REPRESENTADA#":
                    // The two representada tags read the customer passed in, and the two cliente
                    // tags read the company; names are upper-cased and then passed to
                    // truncateWithEllipsis with a limit of 30.
                    template = template.replace(key, AppUtils.truncateWithEllipsis(customer.name.toUpperCase(), 30));
                    break;
                case "#NOME_FAN_REPRESENTADA#":
                    // firstNonEmpty lets the trade-name tag fall back to the plain name.
                    template = template.replace(key, AppUtils.truncateWithEllipsis(
                            AppUtils.firstNonEmpty(customer.tradeName, customer.name).toUpperCase(), 30));
                    break;
                case "#NOME_CLIENTE#":
                    template = template.replace(key, AppUtils.truncateWithEllipsis(company.name.toUpperCase(), 30));
                    break;
                case "#NOME_FAN_CLIENTE#":
                    template = template.replace(key, AppUtils.truncateWithEllipsis(
                            AppUtils.firstNonEmpty(company.tradeName, company.name).toUpperCase(), 30));
                    break;
                case "#DATA_VENCIMENTO#":
                    // Dates and amounts use the shared display and decimal formatters, so the text
                    // follows the app's format and not the template's.
                    template = template.replace(key, title.dueDate.toDisplayString() );
                    break;
                case "#NRO_TITULO#":
                    template = template.replace(key, title.number);
                    break;
                case "#VLR_TITULO#":
                    template = template.replace(key, AppUtils.formatDecimal(title.totalValue) );
                    break;
                case "#VLR_SALDO#":
                    template = template.replace(key, AppUtils.formatDecimal(title.balance));
                    break;
                case "#NRO_PARCELA#":
                    template = template.replace(key, String.valueOf(title.installmentNo));
                    break;
                case "#TOT_PARCELAS#":
                    template = template.replace(key, String.valueOf(title.installmentTotal));;
                    break;
            }
        }
        return template;
    }

    /**
     * populates the SMS table with overdue or soon-due titles
     */
    public static void regenerateGroupSms(List<BillTitle> titles, long groupId) {
        // Rebuilds the group from scratch: old rows are deleted first, so calling it twice for one
        // group leaves only the second batch.
        Context context = VMApp.instance.getApplicationContext();

        // delete the existing SMS rows of the group
        long orderId = groupId;
        VMApp.instance.getApplicationContext().getContentResolver().delete(ProviderUris.smsUri, "_idgruposms=?", new String[]{String.valueOf(orderId)});
        DatabaseHelper db = DatabaseHelper.getInstance(context);

        // Each kind of template is read once before the loop, falling back to the class defaults
        // when nothing was saved.
        String templateExpired = db.getRecordValue(KEY_TPL_TITULOS_VENCIDOS, templateOverdue);
        String templateDueSoon = db.getRecordValue(KEY_TPL_TITULOS_A_VENCER, HomeLstCobrancaSMSActivity.templateDueSoon);
        String template;
        Company2 company;

        // This config object supplies the representada names for every message in the batch.
        Customer customer = AppUtils.getCurrentConfig();
        int quantity;

        // One row is written per title, in list order, and each row gets its own sequence id from
        // insertSmsRow.
        for (BillTitle title : titles) {
            PendingOrder order = new PendingOrder();
            order.orderId = orderId;
            // PendingOrder fields carry SMS columns: syncedAt becomes idtitulo, updatedAt
            // idempresa and serverId idusuario, as mapped in insertSmsRow.
            order.syncedAt = title.titleRowId;  // idtitulo
            order.updatedAt = title.companyId; // idempresa
            order.serverId = title.agentId;         // idusuario
            company = db.getEmpresa(order.updatedAt);
            // When the company is not found the row is still inserted, carrying only the ids set
            // above and no name, phone or message.
            if(company != null) {
                // isOverdue on the title picks between the overdue text and the due-soon text.
                template = title.isOverdue() ? templateExpired : templateDueSoon;
                order.name = company.name;
                order.description = company.phone;
                order.code = fillTemplate(template, title, customer, company);
                // A row starts selected (1) only when its phone passes isValidPhone; otherwise it
                // is stored with selecionado 0.
                quantity = ServiceSMS.isValidPhone(order.description) ? 1 : 0;
                order.quantity = quantity;
            }

            insertSmsRow(order);
        }
    }

    /**
     * Maps a PendingOrder onto the SMS table columns and inserts it through the content resolver;
     * status and dh_enviado are copied from the order as they arrive.
     */
    public static void insertSmsRow(PendingOrder order) {
        Context context = VMApp.instance.getApplicationContext();
        // populate ContentValues
        ContentValues ctv = new ContentValues();
        // next id from the "sms" sequence
        int id = DatabaseHelper.getInstance(context).nextSequence("sms", true);
        // The id comes from the "sms" sequence rather than from the provider, so each call
        // consumes one sequence value.
        ctv.put("_id", id);
        ctv.put("_idgruposms", order.orderId);
        ctv.put("idusuario", order.serverId);
        ctv.put("nome", order.name);
        ctv.put("fone", order.description);
        ctv.put("mensagen", order.code);
        ctv.put("status", order.status);
        ctv.put("dh_enviado", order.createdAt);
        // quantity holds the selection flag, which the adapter shows as checked when it equals 1.
        ctv.put("selecionado", order.quantity);
        ctv.put("idempresa", order.updatedAt);
        ctv.put("idtitulo", order.syncedAt);

        context.getContentResolver().insert(ProviderUris.smsUri, ctv);
    }

    /**
     * Receives the choice from the include dialog, where index 0 is titles about to fall due and 1
     * is overdue titles, and opens a date filter preset to the matching range.
     */
    public DialogInterface.OnClickListener periodListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialogInterface, final int which) {

            Date filter_date_start = new Date(),
                    filter_date_final = new Date();

            // Both ends start at the current time; for titles about to fall due on day D the range
            // is D to D+2.
            if (which == 0) { // títulos a vencer
                Calendar cal = Calendar.getInstance();
                cal.setTime(filter_date_final);
                cal.add(Calendar.DATE, 2);
                filter_date_final = cal.getTime();
            } else { // vencidos
                // For overdue titles on day D the range is D-3 to D-1, which leaves today out.
                Calendar cal = Calendar.getInstance();
                cal.setTime(filter_date_start);
                cal.add(Calendar.DATE, -3);
                filter_date_start = cal.getTime();

                cal = Calendar.getInstance();
                cal.setTime(filter_date_final);
                cal.add(Calendar.DATE, -1);
                filter_date_final = cal.getTime();
            }

            DateFilterDialog dtDia = new DateFilterDialog(HomeLstCobrancaSMSActivity.this);
            dtDia.dialog.setTitle(getString(R.string.filtro));
            dtDia.setDateRange(filter_date_start, filter_date_final);

            // The listener receives the same index, so the range it gets back is tied to the kind
            // of title chosen.
            dtDia.dateRangeListener = new CollectionSmsRangeListener(HomeLstCobrancaSMSActivity.this, which);

            dtDia.dialog.show();
            // The choice dialog is closed only after the filter dialog is shown.
            dialogInterface.dismiss();
        }
    };

    /**
     * Opens the editor for one template; true picks the text for titles about to fall due and
     * false the overdue text.
     */
    public void editSmsTemplate(boolean a_vencer) {
        final String key = a_vencer ? KEY_TPL_TITULOS_A_VENCER : KEY_TPL_TITULOS_VENCIDOS;

        final DatabaseHelper database = DatabaseHelper.getInstance(this);

        // Shows the saved text when one exists and the resource default otherwise; the default is
        // also handed to the dialog separately.
        final String message = a_vencer ? database.getRecordValue(KEY_TPL_TITULOS_A_VENCER, templateDueSoon)
                : database.getRecordValue(KEY_TPL_TITULOS_VENCIDOS, templateOverdue);

        final String defaultTemplate = a_vencer ? templateDueSoon : templateOverdue;

        // The placeholder tags are joined with the shared comma constant so the dialog can list
        // them.
        TagHolderDialog dlg = new TagHolderDialog(this, VMApp.getResourceString(R.string.texto_do_sms), message, defaultTemplate, TextUtils.join(FileConstants.COMMA, placeholders), 200, new MessageListener() {
            @Override
            public void onMessage(String msg) {
                // Saves under the same key that regenerateGroupSms reads; rows already in the
                // group keep their old text until the group is regenerated.
                database.setRegistro( key, msg);
            }
        });
        dlg.show();
        return;
    }

    /**
     * Copies the current phone of each row's company into its fone column, one update per row by
     * _id.
     */
    public void refreshPhones() {
        // repopulate fone (phone)
        Company2 empresa;
        long id;
        ContentValues ctv;
        DatabaseHelper db = DatabaseHelper.getInstance(this);
        // Only _id and idempresa are needed to find the company behind each row of this group.
        Cursor c = this.getContentResolver().query(ProviderUris.smsUri,
                new String[]{"_id", "idempresa" }, "_idgruposms=?",  new String[] { String.valueOf(groupId) }, null);

        if(c != null) {
            if (c.moveToFirst()) {
                do {
                    id = c.getLong(c.getColumnIndex("_id"));
                    empresa = db.getEmpresa(c.getLong(c.getColumnIndex("idempresa")));
                    // Rows whose company is no longer found keep their old phone; the selecionado
                    // flag is not recomputed here.
                    if (empresa != null) {
                        ctv = new ContentValues();
                        ctv.put("fone", empresa.phone);
                        this.getContentResolver().update(ProviderUris.smsUri, ctv, "_id=?",
                                 new String[]{ String.valueOf(id) } );
                    }
                } while (c.moveToNext());
            }
            c.close();
        }
    }

    /**
     * The notice is shown first on every call; then a missing permission leads to a request with
     * code 199, a free license shows the license alert, and otherwise a confirmation dialog opens.
     */
    public final void sendSmsGroup() {
        AppUtils.showMessage(this, VMApp.getResourceString(R.string.a_funcao_de_envio_de_sms_foi_restrita_pelo_google_em_sua_nova_politica_de_privacidade_so_aplicativos_especificos_de_envio_de_sms_sao_permitidos_pelo_google_esta_funcao_esta_indisponivel_ate_novo_aviso));

        AlertDialog dialog;
        // When permission is granted, onRequestPermissionsResult calls this method again, so the
        // flow restarts from the notice.
        if (!CommonUtils.hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, 199);

        } else if (AppConfig.isFreeLicense()) {
            new AlertBuilder(HomeLstCobrancaSMSActivity.this).dialog.show();
        } else {
            // Cancel only closes the dialog.
            dialog = new AlertDialog.Builder(this)
                    .setTitle(VMApp.getResourceString(R.string.enviar_sms))
                    .setMessage(VMApp.getResourceString(R.string.confirma_o_envio_dos_sms))
                    .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null).create();
            dialog.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_lst_sms, menu);
        MenuItem item = menu.findItem(R.id.action_incluir_sms);
        // Adding titles is offered only for group 1.
        item.setVisible( this.groupId == 1);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        /*Menu en action bars*/
        switch (item.getItemId()) {
            // Removes every row of this group at once.
            case R.id.action_apagar_tudo:
                getContentResolver().delete(ProviderUris.smsUri, "_idgruposms=?",
                        new String[]{String.valueOf(groupId)} );
                break;
            case R.id.action_atualizar_fones:
                refreshPhones();
                break;
            case R.id.action_incluir_sms:
                // Item order must match periodListener, which treats index 0 as due soon and
                // anything else as overdue; -1 means nothing starts checked.
                new AlertDialog.Builder(this)
                        .setTitle(VMApp.getResourceString(R.string.incluir))
                        .setSingleChoiceItems(new CharSequence[]{
                                VMApp.getResourceString(R.string.titulos_a_vencer),
                                VMApp.getResourceString(R.string.titulos_vencidos)
                        }, -1, periodListener)
                        .setNegativeButton(android.R.string.cancel, null).show();
                break;
            case R.id.action_enviar_sms:
                sendSmsGroup();
                break;
            case R.id.action_enviar_sms_manual: {
                // A free license stops here and shows the license alert.
                if (AppConfig.isFreeLicense()) {
                    new AlertBuilder(HomeLstCobrancaSMSActivity.this).dialog.show();
                    break;
                }
                // The cast relies on findSmsByGroup returning an ArrayList; only the first message
                // is handed to the SMS app.
                ArrayList<PendingOrder> smsList = (ArrayList<PendingOrder>) ServiceSMS.findSmsByGroup(groupId); // all SMS of this group
                int n = smsList.size();
                if (n == 0) {
                    return true; // no items to process
                }

                // else open Intent to the first item
                PendingOrder sms = smsList.get(0);
                // Phone and text travel in the description and code fields, as written by
                // insertSmsRow.
                String number = sms.description;
                String message = sms.code;

                // ACTION_SENDTO with an smsto: URI and the sms_body extra prefills the message in
                // another app instead of sending it from here.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("smsto:" + number));
                intent.putExtra("sms_body", message);
                // Checking resolveActivity first avoids starting an intent no installed app
                // handles, showing a toast instead.
                if (intent.resolveActivity(
                        VMApp.instance.getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(this, getString(R.string.nao_existe_app_instalado_para_processar_a_acao),
                            Toast.LENGTH_LONG).show();
                }
            }
            break;
            case R.id.action_modelo_sms_vencidos:
                editSmsTemplate(false);
                break;
            case R.id.action_modelo_sms_a_vencer:
                editSmsTemplate(true);
                break;

            case R.id.action_selecionar_todos_sms:
                // Only rows of this group that are still unselected are updated, setting them to
                // 1.
                ContentValues ctv = new ContentValues();
                ctv.put("selecionado", 1);
                this.getContentResolver().update(ProviderUris.smsUri, ctv,
                            "selecionado=0 and _idgruposms=?", new String[]{ String.valueOf(groupId) });
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Binds one SMS row to the row layout; it keeps no per-row state, since each bind reads all it
     * needs from the cursor.
     */
    public class CobrancaSmsAdapter extends CursorAdapter {
        public final OrderClickListener listener;
        public LayoutInflater inflater;

        /**
         * Starts with no cursor; rows appear only after the loader swaps one in.
         */
        public CobrancaSmsAdapter(Context context, OrderClickListener callback) {
            super(context, null, 0);
            listener = callback;

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public void bindView(final View layout, Context context, Cursor c) {
            // The row id stored as the view tag is what the list's item click reads to toggle
            // selection.
            long uid = c.getLong( c.getColumnIndex("_id") );
            layout.setTag( uid );
            String fone = c.getString( c.getColumnIndex("fone") );
            ((TextView) layout.findViewById(R.id.contacts_name))
                    .setText( c.getString( c.getColumnIndex("nome") ) );

            ((TextView) layout.findViewById(R.id.contacts_phone)).setText( fone );
            ((TextView) layout.findViewById(R.id.contacts_message))
                    .setText( c.getString( c.getColumnIndex("mensagen" )) );

            // The invalid-phone label uses the same isValidPhone check that set the initial
            // selection.
            layout.findViewById(R.id.txt_fone_invalido).setVisibility( ServiceSMS.isValidPhone( fone) ? View.GONE : View.VISIBLE );

            CircleImageView img = ((CircleImageView) layout.findViewById(R.id.contacts_image_icon));

            // The avatar path comes from idempresa, with the empty avatar as placeholder while
            // loading or when nothing loads.
            RequestCreator image = Picasso.get().load(Company2.mediaFile(c.getInt(c.getColumnIndex("idempresa"))));
            image.placeholder(R.drawable.img_avatar_vazio);
            image.into(img, null);
            final long companyId = c.getLong(c.getColumnIndex("idempresa"));

            // Views are reused across rows, so the listener is replaced on each bind to capture
            // this row's company id.
            img.setOnClickListener(null);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onOrderClicked(companyId);
                }
            });

            ((CheckBox) layout.findViewById(R.id.chk_selection)).setChecked( c.getInt( c.getColumnIndex("selecionado")) == 1 );
            ImageView status_view = ((ImageView) layout.findViewById(R.id.contacts_status_image));
            View tag_error = layout.findViewById(R.id.txt_tag_error);
            ProgressBar loading_view = ((ProgressBar)layout.findViewById(R.id.contacts_status_image_loading));
            // Status values: -2 error with the red icon and error tag, 2 sent with the double
            // check, 1 sending with the progress bar, and anything else clears the icon.
            int status = c.getInt(c.getColumnIndex("status"));
            switch (status) {
                case -2: //  error
                    loading_view.setVisibility(View.GONE);
                    status_view.setVisibility(View.VISIBLE);
                    status_view.setImageResource(R.drawable.img_delete);
                    tag_error.setVisibility(View.VISIBLE);
                    break;
                case 2: // sent
                    loading_view.setVisibility(View.GONE);
                    status_view.setVisibility(View.VISIBLE);
                    tag_error.setVisibility(View.GONE);
                    status_view.setImageResource(R.drawable.img_double_check);
                    break;
                case 1: // sending
                    loading_view.setVisibility(View.VISIBLE);
                    status_view.setVisibility(View.GONE);
                    tag_error.setVisibility(View.GONE);
                    break;
                default: // waiting, etc
                    loading_view.setVisibility(View.GONE);
                    status_view.setImageBitmap(null);
                    tag_error.setVisibility(View.GONE);
                    break;
            }
            TextView date = ((TextView) layout.findViewById(R.id.contacts_dh_enviado));
            // dh_enviado is read as epoch milliseconds and shown in the pattern from dd_mmm_hh_mm
            // only for sent rows.
            if (status == 2) {
                long sent_at_date = c.getLong(c.getColumnIndex("dh_enviado"));
                Date sent_at = new Date(sent_at_date);
                SimpleDateFormat sdf = new SimpleDateFormat(VMApp.getResourceString(R.string.dd_mmm_hh_mm), Locale.getDefault());
                date.setText(sdf.format(sent_at));
                date.setVisibility(View.VISIBLE);
            } else {
                date.setVisibility(View.GONE);
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return inflater.inflate(R.layout.row_cobranca_sms, parent, false);
        }
    }

    /**
     * Reads the group id before building the adapter and loader, because the loader's query is
     * built from groupId.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_lst_cobranca_sms_activity);

        Bundle extras = getIntent().getExtras();
        // Without the extra the screen keeps group 0.
        if (extras != null && extras.containsKey("_idgruposms")) {
            this.groupId = extras.getLong("_idgruposms", 0);
        }

        emptyView = findViewById(R.id.llsms_itens_vazio);

        adapter = new CobrancaSmsAdapter(this, this);

        listView = (ListView) findViewById(R.id.lvSMS);
        listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {

                // The tag was set in bindView, so a click always maps to the row's _id.
                long row_id = (Long) view.getTag();

                // toggle the row selection
                Cursor c = HomeLstCobrancaSMSActivity.this.getContentResolver().query(ProviderUris.smsUri, new String[]{"selecionado"}, "_id=?", new String[]{String.valueOf(row_id)}, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        int selection = c.getInt(c.getColumnIndex("selecionado"));
                        c.close();

                        ContentValues ctv = new ContentValues();
                        // Flips 1 to 0 and any other value to 1, reading the current value from
                        // the provider rather than from the checkbox.
                        ctv.put("selecionado", selection == 1 ? 0 : 1);

                        HomeLstCobrancaSMSActivity.this.getContentResolver().update(ProviderUris.smsUri, ctv, "_id=?", new String[]{ String.valueOf(row_id) } );
                    }
                }
            }
        });

        listView.setAdapter(adapter);

        // Loader id 5 is the only loader here; its callbacks are the three methods at the end of
        // this class.
        getLoaderManager().initLoader(5, null, this);

        // Only warns; the list still loads when no SIM is ready.
        if (!ServiceSMS.isSimReady() ) {
            // SIM not installed
            AppUtils.showMessage(this, VMApp.getResourceString(R.string.o_seu_aparelho_nao_possui_chip_para_fazer_o_envio_de_sms));
        }
    }

    /**
     * Expects a non-null cursor, since getCount is called on it to toggle the empty view.
     */
    public void updateCursor(Cursor cursor) {
        adapter.swapCursor(cursor);

        emptyView.setVisibility(cursor.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent dat) {
        super.onActivityResult(requestCode, resultCode, dat);
        // A result with no data is ignored even when it is RESULT_OK.
        if ( dat == null) {
            return;
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 103:
                    refreshPhones();
                    break;
                }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // 199 is the request code from sendSmsGroup; only the first grant result is checked.
        if(requestCode == 199) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                sendSmsGroup();

            } else {
                AppUtils.showMessage(this, VMApp.getResourceString(R.string.o_app_nao_tem_permissao_para_enviar_sms_favor_conceda_essas_permissoes_para_continuar));
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Loads all columns of this group's rows in the provider's default order.
        return new CursorLoader( this, ProviderUris.smsUri,  null, "_idgruposms=?", new String[]{ String.valueOf(this.groupId) }, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        updateCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor from the adapter when the loader is reset.
        adapter.swapCursor(null);
    }
}
