/*
 * Receipt dialog for one or more payment settlements. The user picks an output (open PDF, print
 * PDF, share as text or Bluetooth printer), optionally signs and adds a note, and confirms.
 * loadReceiptItems resolves the ids given to the constructor: it assigns a receipt number on first
 * use and returns every settlement sharing that number. buildReceiptText turns those settlements
 * into the text layout. saveAndPrint stores the signature and note, then starts ReceiptBuilder3
 * with this object as its StreamWriterListener; writeTo saves the bytes it is given to a file and
 * opens or shares it. Construct it, then call showDialog; the chosen output is stored in a
 * preference and preselected next time.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.widget.AssinaturaView;

import app.listener.MessageListener;
import app.listener.StreamWriterListener;
import app.report.BluetoothPrinter;
import app.report.CreditRepository;
import app.report.ReceiptBuilder3;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.PaymentSettlement;
import app.sales.db.Prefs;
import app.ui.AppHelpers;
import app.util.AppUtils;
import app.util.CurrencyWords;
import app.util.FileConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static app.util.FileConstants.LINE_SEPARATOR;

public class ReceiptDialog implements StreamWriterListener
{
    public final Activity activity;
    public AlertDialog.Builder dialogBuilder;
    public TextView observationButton;
    /**
     * Signature pad. Only the PDF outputs read it, so the listeners below enable it for those
     * choices and disable it for text and Bluetooth.
     */
    public final AssinaturaView signatureView;
    /**
     * Settlement ids (idbaixa) for this receipt. The first one decides the receipt number and must
     * be present.
     */
    public final List<Long> paymentIds;
    /**
     * Output choices keyed by the codes stored in the preference and reused as request codes: 204
     * open PDF, 205 Bluetooth, 207 print PDF, 208 share text.
     */
    public Map<Integer, RadioButton> radioButtons = new HashMap<>();

    public View.OnClickListener observationClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Opens the note editor and keeps the entered text in observation. Only saveAndPrint
            // writes that note into the settlement; the text outputs print the settlement's
            // paymentDescription instead.
            new ObsDialog(activity,
                VMApp.getResString(R.string.observacoes_do_recibo),
                "", 250, new MessageListener() {
                @Override
                public void onMessage(String message) {
                    observation = message;
                }
            })
            .show();
        }
    };

    public CompoundButton.OnCheckedChangeListener openPdfListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            if (isChecked) {
                signatureView.setEnabled(true);
            }
        }
    };

    public CompoundButton.OnCheckedChangeListener printPdfListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            if (isChecked) {
                signatureView.setEnabled(true);
            }
        }
    };

    public CompoundButton.OnCheckedChangeListener printTextListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            if (isChecked) {
                signatureView.setEnabled(false);
            }
        }
    };

    public CompoundButton.OnCheckedChangeListener printBluetoothListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            if (isChecked) {
                signatureView.setEnabled(false);
            }
        }
    };

    /**
     * Empty means no note was entered, and saveAndPrint then leaves obs_recibo untouched.
     */
    public String observation = "";

    public DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener()
    {
        @Override
        @SuppressWarnings("ConstantConditions")
        public void onClick(DialogInterface dialog, int which)
        {
            // Finds the checked choice, taking the first hit in map iteration order. With none
            // checked, value stays 0; it is still stored, matches no case below, and the dialog
            // simply closes.
            int value = 0;
            for (Integer key : radioButtons.keySet()) {
                if (radioButtons.get(key).isChecked()) {
                    value = key;
                    break;
                }
            }

            // grava nas preferências a última opção de impressão
            AppUtils.putStringPref("#MRU_PRINT_RECIBO", String.valueOf(value));

            switch (value) {
                case 208: // compartilhar como texto
                    // Offers the receipt text through a chooser to any app that handles
                    // ACTION_SEND with plain text.
                    String page = buildReceiptText().toString();
                    Intent i = new Intent();
                    i.setType("text/plain");
                    i.setAction(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_TEXT, page);
                    activity.startActivity(Intent.createChooser(i, activity.getString(R.string.compartilhar)));
                    break;
                case 207: // imprimir PDF
                    // Both PDF choices take the same path; writeTo later uses the request code to
                    // decide whether the file is opened or shared.
                    saveAndPrint(ReceiptDialog.this, 207);
                    break;
                case 204: // abrir PDF
                    saveAndPrint(ReceiptDialog.this, 204);
                    break;
                case 205: // impressora bluetooth
                    // Bluetooth output prints the same text. The user thumbnail goes first when
                    // the logo preference (default on) is set, then the configured feed lines are
                    // added and a preview is shown.
                    BluetoothPrinter bt = new BluetoothPrinter(activity);
                    bt.printPhoto = Prefs.getBoolean("imprimir_logo_bluetooth_representada", true);
                    bt.loadPhoto(Customer.getUserThumbFile());
                    bt.setText(buildReceiptText());
                    bt.feedLines = AppUtils.getBluetoothFeedLines();
                    bt.showPreviewDialog();
                    break;
            }
            // Runs for every choice, including when nothing was checked.
            dialog.dismiss();
        }
    };

    /**
     * Builds the dialog without showing it. OK runs confirmListener, Cancel only closes it, and
     * setCancelable(false) stops the back key from dismissing it. The constructor then wires the
     * signature clear link and the note button, and restores the last output choice.
     */
    public ReceiptDialog(Activity activity, List<Long> paymentIds)
    {
        this.activity = activity;
        this.dialogBuilder = new AlertDialog.Builder(activity)
            .setPositiveButton(android.R.string.ok, confirmListener)
            .setNegativeButton(android.R.string.cancel, null)
            .setCancelable(false);

        this.dialogBuilder.create();

        View contentView = activity.getLayoutInflater().inflate(R.layout.activity_dialog_recibo, null);

        this.dialogBuilder.setView(contentView);

        this.paymentIds = paymentIds;
        this.signatureView = contentView.findViewById(R.id.pad_assinatura_recibo);

        TextView clearButton = contentView.findViewById(R.id.txt_recibo_limpar);
        clearButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clearing empties both the stroke path and any loaded bitmap, such as the stored
                // signature set in showDialog; postInvalidate then requests a redraw.
                AssinaturaView signature = signatureView;
                signature.signaturePath.reset();
                signature.signatureBitmap = null;
                signature.postInvalidate();
            }
        });

        this.observationButton = contentView.findViewById(R.id.btn_obs_recibo);
        this.observationButton.setOnClickListener(observationClickListener);

        radioButtons.put(204, (RadioButton)contentView.findViewById(R.id.rbn_recibo_open_pdf));
        radioButtons.put(205, (RadioButton)contentView.findViewById(R.id.rbn_recibo_print_bluetooth));
        radioButtons.put(208, (RadioButton)contentView.findViewById(R.id.rbn_recibo_print_text));
        radioButtons.put(207, (RadioButton)contentView.findViewById(R.id.rbn_recibo_print_pdf));

        // The stored choice defaults to 204, so the first receipt preselects open PDF. A stored 0
        // finds no button, which leaves every choice unchecked and the pad disabled.
        String storedValue = AppUtils.getAppPrefWithDefault("#MRU_PRINT_RECIBO", String.valueOf(204));
        int value = Integer.parseInt(storedValue);

        if (radioButtons.get(value) != null) {
            radioButtons.get(value)
                .setChecked(true);
        }

        // Set directly because the change listeners are attached only after the initial
        // setChecked, so they do not fire for it.
        signatureView.setEnabled(value == 204 || value == 207);

        radioButtons.get(204).setOnCheckedChangeListener(openPdfListener);
        radioButtons.get(207).setOnCheckedChangeListener(printPdfListener);
        radioButtons.get(208).setOnCheckedChangeListener(printTextListener);
        radioButtons.get(205).setOnCheckedChangeListener(printBluetoothListener);
    }

    /**
     * Saves the signature and note on the first settlement of the receipt, which is the lowest
     * idbaixa because loadReceiptItems sorts by it. It copies both into that item so the builder
     * sees them without a reload, then starts ReceiptBuilder3's ReceiptTask with this dialog as
     * listener and requestCode passed on. Nothing happens when the first payment id is not found.
     */
    public static void saveAndPrint(ReceiptDialog dialog, int requestCode)
    {
        List<PaymentSettlement> items = dialog.loadReceiptItems();
        if (items != null) {
            String signature = AssinaturaView.toBase64(dialog.signatureView.captureBitmap());
            DatabaseHelper db = DatabaseHelper.getInstance(dialog.activity);
            SQLiteDatabase database;

            // An empty Base64 string means no signature was captured, and the stored signature is
            // left as it was.
            if (!TextUtils.isEmpty(signature)) {
                long key = items.get(0).recordId;
                database = db.getWritableDatabase();
                database.update("titulos_baixas", AppHelpers.newValues("assinatura", signature), "idbaixa=?", new String[] { String.valueOf(key) });
                items.get(0).comment = signature;
            }

            if (!TextUtils.isEmpty(dialog.observation)) {
                long key = items.get(0).recordId;
                database = db.getWritableDatabase();
                database.update("titulos_baixas", AppHelpers.newValues("obs_recibo", dialog.observation), "idbaixa=?", new String[] { String.valueOf(key) });
                items.get(0).paymentDescription = dialog.observation;
            }
            ReceiptBuilder3 builder = new ReceiptBuilder3();
            builder.context = dialog.activity;
            builder.listener = dialog;
            builder.requestCode = requestCode;
            builder.new ReceiptTask(items).execute();
        }
    }

    /**
     * Saves the bytes to a temp file in the shared folder with the FileConstants.PDF suffix, then
     * opens it for 204 or shares it for any other code. The share title uses extraId when it is
     * positive, which loadReceiptItems treats as the receipt number, and otherwise the
     * settlement's own id. For example, receipt 57 gives a title formatted from "57" and the
     * config's display name.
     */
    @Override
    @SuppressWarnings("ConstantConditions")
    public void writeTo(ByteArrayOutputStream outputStream, int requestCode)
    {
        try
        {
            File file = File.createTempFile(VMApp.getResString(R.string.recibo), FileConstants.PDF, AppUtils.getSharedDir());
            FileOutputStream fos = new FileOutputStream(file);

            fos.write(outputStream.toByteArray());

            if (requestCode == 204) {
                AppUtils.openPdfIntent(activity, file, FileConstants.EMPTY, FileConstants.EMPTY, null);
            } else {
                Customer config = AppUtils.getConfig(activity);
                String subject = config.getDisplayName();
                PaymentSettlement baixa = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext()).findBaixa(paymentIds.get(0));
                // If the first settlement can no longer be found, nothing is shared, although the
                // file has already been written.
                if (baixa != null) {
                    long id = (baixa.extraId > 0) ? baixa.extraId : baixa.recordId;
                    String title = String.format(VMApp.getResString(R.string.recibo_s_s), String.valueOf(id), subject);

                    AppUtils.sharePdf(activity, file, title);
                }
            }
        }
        catch (Exception ex) {
            // Any failure, file errors included, is only logged; the user sees no message.
            ex.printStackTrace();
        }
    }

    /**
     * Returns all settlements on the same receipt as the first payment id, ordered by idbaixa, or
     * null if that settlement is missing. When its receipt number is 0, a new number is taken from
     * the NRO_RECIBO sequence and written, with today's date, to every id in paymentIds. Example:
     * ids 10 and 11 without a number and a sequence value of 57 both get nro_recibo 57, and the
     * query returns settlements 10 and 11. Only the first id's number is checked; if it is already
     * set, the other ids are not written.
     */
    public final List<PaymentSettlement> loadReceiptItems()
    {
        DatabaseHelper db = DatabaseHelper.getInstance(activity);
        PaymentSettlement baixa = db.findBaixa(paymentIds.get(0));
        if (baixa == null) {
            return null;
        }

        int nro_recibo = (int)baixa.extraId;

        if (baixa.extraId == 0) {
            nro_recibo = db.nextSequence("NRO_RECIBO", true);

            SQLiteDatabase database = db.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("nro_recibo", nro_recibo);
            String date = "";
            try {
                // dt_recibo is stored as yyyy-MM-dd, or as an empty string if formatting fails.
                date = DateFormat.format("yyyy-MM-dd", new Date()).toString();
            } catch (Exception ignored) {}
            values.put("dt_recibo", date);

            for (long key : paymentIds) {
                database.update("titulos_baixas", values, "idbaixa=?", new String[] { String.valueOf(key) });
            }
        }

        List<PaymentSettlement> result = new ArrayList<>();

        // Querying by number rather than by paymentIds also picks up settlements that were stamped
        // with the same number earlier.
        Cursor c = db.getReadableDatabase().query("titulos_baixas", new String[] { "idbaixa" },
            "nro_recibo=?", new String[] { String.valueOf(nro_recibo) },
            null, null, "idbaixa", null);

        if (c.moveToFirst()) {
            do {
                int columnIndex = c.getColumnIndex("idbaixa");
                long paymentId = c.getLong(columnIndex);
                PaymentSettlement item = db.findBaixa(paymentId);
                // Ids whose settlement cannot be loaded are skipped, so the list can be shorter
                // than the matching rows, or even empty.
                if (item != null) {
                    result.add(item);
                }
            }
            while (c.moveToNext());
        }
        c.close();
        return result;
    }

    /**
     * Builds the plain-text receipt. It holds a header naming who paid or was paid, the date, the
     * related party's tax id and address taken from the first settlement, and the title numbers.
     * Then come the total in figures and words, a signature line, the note, an optional open
     * balance, an issuer block from the app config and the app name. It calls loadReceiptItems, so
     * a receipt number can be assigned here too, and returns null when that call does.
     */
    public final StringBuilder buildReceiptText()
    {
        DatabaseHelper db = DatabaseHelper.getInstance(activity);
        List<PaymentSettlement> items = loadReceiptItems();
        if (items == null) {
            return null;
        }
        else {
            Activity currentActivity = activity;
            StringBuilder builder = null;
            VMApp application = (VMApp)currentActivity.getApplication();

            try {
                builder = new StringBuilder();

                Customer config = AppUtils.getConfig(currentActivity);
                PaymentSettlement firstItem = items.get(0);
                PaymentSettlement receipt = firstItem;
                // The company of the first settlement is loaded on demand; receipt is that same
                // object either way.
                if (firstItem.relatedRecord == null) {
                    firstItem.relatedRecord = db.getEmpresa(firstItem.companyId);
                    receipt = firstItem;
                }

                List<String> titleNumbers = new ArrayList<>();
                BigDecimal sum = BigDecimal.ZERO;

                for (PaymentSettlement item : items) {
                    if (item.titleRecord == null) {
                        item.titleRecord = db.loadTitulo(item.customerId);
                    }

                    // Every settlement adds its amount and title number. Summing in BigDecimal
                    // keeps 100.10 + 50.25 at exactly 150.35 before formatting.
                    sum = sum.add(BigDecimal.valueOf(item.settledAmount));
                    titleNumbers.add(item.titleRecord.number);
                }

                // Without a title on the first settlement a toast is shown and the text stays
                // empty.
                if (receipt.titleRecord == null) {
                    Toast.makeText(currentActivity, VMApp.getResString(R.string.erro_ao_gerar_o_recibo), Toast.LENGTH_LONG).show();
                } else {
                    builder.append(VMApp.getResString(R.string.recibo_de_pagamento));
                    builder.append(LINE_SEPARATOR);
                    String headerFormat = VMApp.getResString(R.string.s_s5);

                    Object[] headerArgs = new Object[2];
                    // Receivable titles open the header with the received-from text; all others
                    // use the paid-to text.
                    if (receipt.titleRecord.isReceivable()) {
                        headerArgs[0] = VMApp.getResString(R.string.recebi_de1);
                    } else {
                        headerArgs[0] = VMApp.getResString(R.string.pago_a1);
                    }

                    headerArgs[1] = receipt.relatedRecord.name;

                    String line = String.format(headerFormat, headerArgs);
                    builder.append(line);
                    builder.append(LINE_SEPARATOR);
                    builder.append(String.format("%s%s", VMApp.getResString(R.string.data2), receipt.settlementDate.format()));
                    builder.append(LINE_SEPARATOR);
                    builder.append(String.format(VMApp.getResString(R.string.cnpj_cpf_s), receipt.relatedRecord.taxId));
                    builder.append(LINE_SEPARATOR);
                    String text = VMApp.getResString(R.string.endereco_s_nro_s1);
                    Object[] addressArgs = new Object[2];
                    addressArgs[0] = receipt.relatedRecord.address;
                    addressArgs[1] = receipt.relatedRecord.addressNumber;

                    line = String.format(text, addressArgs);
                    builder.append(line);
                    builder.append(LINE_SEPARATOR);
                    String districtFormat = VMApp.getResString(R.string.bairro_s_cidade_s_uf_s);
                    Object[] districtArgs = new Object[3];
                    districtArgs[0] = receipt.relatedRecord.district;
                    districtArgs[1] = receipt.relatedRecord.cityName;
                    districtArgs[2] = receipt.relatedRecord.stateCode;
                    text = String.format(districtFormat, districtArgs);
                    builder.append(text);
                    builder.append(LINE_SEPARATOR);
                    // Title numbers are joined with ", ", for example "A-1, A-2".
                    builder.append(String.format(VMApp.getResString(R.string.referente_a_s), TextUtils.join(", ", titleNumbers)));
                    builder.append(LINE_SEPARATOR);
                    builder.append(String.format(VMApp.getResString(R.string.obs_titulo_s), receipt.titleRecord.note));
                    builder.append(LINE_SEPARATOR);
                    // The total appears formatted as currency and again spelled out in upper-case
                    // words.
                    builder.append(String.format(VMApp.getResString(R.string.a_quantidade_s_s),
                        AppUtils.formatCurrency(sum.doubleValue()), CurrencyWords.toWords(sum.doubleValue()).toUpperCase()));
                    builder.append(LINE_SEPARATOR);
                    builder.append(VMApp.getResString(R.string.ass));
                    builder.append(LINE_SEPARATOR);
                    builder.append("    --------------------");
                    builder.append(LINE_SEPARATOR);
                    builder.append(String.format(VMApp.getResString(R.string.obs_recibo_s), receipt.paymentDescription));
                    builder.append(LINE_SEPARATOR);
                    builder.append(LINE_SEPARATOR);
                    builder.append(LINE_SEPARATOR);

                    // The related company's open balance is only added when this preference is on;
                    // a balance of exactly zero prints the no-open-values text instead of an
                    // amount.
                    if (Prefs.getBoolean("exibir_total_em_aberto_recibo", false)) {
                        CreditRepository repo = new CreditRepository(currentActivity);
                        double openBalance = repo.getOpenBalance(receipt.companyId);

                        if (openBalance == 0) {
                            builder.append(VMApp.getResString(R.string.sem_valores_em_aberto1));
                        } else {
                            builder.append(String.format(VMApp.getResString(R.string.total_em_aberto_s1), AppUtils.formatCurrency(openBalance)));
                        }
                        builder.append(LINE_SEPARATOR);

                        builder.append(LINE_SEPARATOR);
                    }

                    builder.append(String.format(VMApp.getResString(R.string.emitente_s), config.name));
                    builder.append(LINE_SEPARATOR);
                    builder.append(String.format(VMApp.getResString(R.string.cnpj_cpf_s), config.docNumber));
                    builder.append(LINE_SEPARATOR);
                    String addressFormat = VMApp.getResString(R.string.endereco_s_nro_s1);
                    line = String.format(addressFormat, config.address, config.addressNumber);
                    builder.append(line);
                    builder.append(LINE_SEPARATOR);
                    districtFormat = VMApp.getResString(R.string.bairro_s_cidade_s_uf_s);
                    text = String.format(districtFormat, config.district, config.city, config.stateCode);
                    builder.append(text);
                    builder.append(LINE_SEPARATOR);
                    builder.append(LINE_SEPARATOR);
                    builder.append(VMApp.getAppName());
                    builder.append(LINE_SEPARATOR);
                }
            } catch (Exception ex) {
                // A failure partway through is only logged, and the text built up to that point is
                // still returned.
                ex.printStackTrace();
            }

            int highlight = AppUtils.highlightColor;

            // imprime 2 via?
            int copyCount = Prefs.getIntDefault("nro_copias_pedido_bluetooth", 1);

            // Only a count of exactly 2 duplicates the receipt; any other value keeps a single
            // copy. The second copy repeats the whole text after a label, so "ABC" becomes "ABC",
            // CRLF, label, two CRLFs, "ABC".
            if (copyCount == 2) {
                String copy = builder.toString();
                builder.append("\r\n");
                builder.append(VMApp.getResString(R.string.s2da_via));
                builder.append("\r\n");
                builder.append("\r\n");
                builder.append(copy);
            }

            return builder;
        }
    }

    /**
     * Shows the dialog built in the constructor, then passes the logged-in user's stored signature
     * to the pad's setImageBitmap. The clear link removes that signature again.
     */
    public void showDialog()
    {
        this.dialogBuilder.show();

        DatabaseHelper db = DatabaseHelper.getInstance(activity);
        AssinaturaView signatureView = this.signatureView;
        int highlight = AppUtils.highlightColor;
        String bitmap = db.getUserSignature(DatabaseHelper.getInstance(VMApp.instance.getApplicationContext()).findLoggedUserId());
        signatureView.setImageBitmap(bitmap);
    }
}
