/*
 * Lets the user pick an OFX bank statement, copies it into the app's shared directory and reads it
 * on a background thread with OfxImportTask, which gets this activity as its callback. The rows
 * are then listed for category assignment, search, filtering, sorting and bulk import. Both the
 * filter radios and the search view run the adapter's OfxItemFilter with the current search text.
 * Bulk import reads its payments from the ofxImport field and does nothing while that field is
 * null. onCreate either opens the file picker at once, when a preference flag is set, or first
 * shows an intro dialog.
 */
package com.lannotro.vendas.drawer;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import app.common.CommonUtils;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.global.R;

import app.ui2.OfxItemAdapter;
import app.sales.db.BudgetCategory;
import app.sales.db.Payment2;
import app.listener.BooleanCallback;
import app.listener.ErrorListener;
import app.report.OfxImportTask;
import app.report.OfxImportTask2;
import app.report.OfxReaderCallback;
import app.report.OfxResultCallback;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.MoneyCurrency;
import app.util.OfxParser;
import app.util.SyncMarker;
import app.dialogs.ConfirmCheckDialog;
import app.dialogs.Refreshable;
import app.dialogs.CategoryPickerDialog;

import java.io.File;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OFXReaderActivity extends AppCompatActivity implements
        SearchView.OnQueryTextListener, SyncMarker {
    /**
     * Parsed statement whose summary.payments feeds the bulk import; it stays null until a
     * statement has been read.
     */
    public OfxParser ofxImport;

    public OfxItemAdapter adapter;

    public ListView listView;

    public View infoLayout, progressLayout;

    public Conta conta;

    public TextView dateText, currencySymbolText, balanceText;

    public RadioButton todosRadio, semCategoriaRadio, comCategoriaRadio;

    /**
     * Pending debounce timer from the last keystroke, kept so the next keystroke can cancel it
     * before it fires.
     */
    public CountDownTimer searchTimer;

    /**
     * Latest search text; it is null until the user types or submits a query.
     */
    public String searchQuery;

    /**
     * Shared by all three filter radios, so changing the checked state of any of them re-runs the
     * filter.
     */
    public CompoundButton.OnCheckedChangeListener filterListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            OfxItemAdapter adapter = OFXReaderActivity.this.adapter;

            // Only the saved search text is passed here, so a radio change keeps the current text
            // filter applied.
            adapter.new OfxItemFilter().filter(searchQuery);
        }
    };

    public String[] storagePermissions = { Manifest.permission.READ_EXTERNAL_STORAGE };

    /**
     * Asks for storage access when it is missing, using request code 199 once the rationale is
     * accepted.
     */
    public void openFilePicker() {

        if (!CommonUtils.hasPermissions(this, storagePermissions)) {
            AppUtils2.requestPermissionsWithRationale(this, storagePermissions,
                    new Refreshable() {
                        @Override
                        public void refresh() {
                            ActivityCompat.requestPermissions(OFXReaderActivity.this,
                                    storagePermissions,
                                    199);
                        }
                    });
        }

        // The picker is started without waiting for the permission answer.
        // onRequestPermissionsResult opens it again when access is granted.
        Intent fileintent = new Intent();
        fileintent.setAction(Intent.ACTION_GET_CONTENT);
        fileintent.setType("*/*");

        // Request code 99 is the only one onActivityResult handles.
        startActivityForResult(fileintent, 99);
    }

    /**
     * Maps the radios to a mode: 0 for all, 1 for with category, and 2 for without category, which
     * is also the result when no radio is checked.
     */
    public int selectedFilterMode() {

        if (todosRadio.isChecked())
            return 0;
        else if (comCategoriaRadio.isChecked())
            return 1;
        else
            return 2;
    }

    /**
     * Reading OFX after external file request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Ignores other request codes and cancelled picks.
        if (requestCode != 99 || resultCode != RESULT_OK)
            return;

        Uri uri = data.getData();

        if (uri == null)
            return;

        File file = null;

        // Only content and file URIs are copied. Any other scheme leaves file null, so nothing is
        // loaded.
        String scheme = uri.getScheme();

        try {
            if (ContentResolver.SCHEME_CONTENT.equals(scheme)
                    || ContentResolver.SCHEME_FILE.equals(scheme)) {
                InputStream is = getContentResolver().openInputStream(uri);

                // The copy keeps the last segment of the URI path as its name. For example, a path
                // ending in "/document/42" is saved as "42" in the shared directory.
                File src = new File(uri.getPath());

                File dest = new File(AppUtils.getSharedDir(),
                        src.getName());

                // An older copy with the same name is removed first. If the delete fails, this
                // only logs and the write still goes ahead.
                if (dest.exists()) {
                    if (!dest.delete()) {
                        Log.v("", "");
                    }
                }

                // Any exception while opening or writing is swallowed, so file stays null and the
                // method returns without showing anything.
                AppUtils.writeStreamToFile(is, dest);

                file = dest;
            }
        } catch (Exception e) {
        }

        if (file == null)
            return;

        // Rows from any earlier statement are dropped before the new read, and the progress view
        // replaces the info panel.
        adapter.items.clear();

        infoLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);

        // The activity is passed twice, once as the context and once as the task's callback. The
        // read runs off the UI thread.
        new Thread(new OfxImportTask(this, file,
                this)).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ofx_reader_activity);

        Bundle extras = getIntent().getExtras();

        // The account comes from the extras, keyed by the Conta class's simple name. It stays null
        // when no extras are sent.
        if (extras != null)
            conta = extras.getParcelable(Conta.class.getSimpleName());

        infoLayout = findViewById(R.id.llInfo);

        progressLayout = findViewById(R.id.llprogress);
        infoLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.INVISIBLE);

        dateText = (TextView) findViewById(R.id.txt_dt_lido);

        currencySymbolText = (TextView) findViewById(R.id.currencySymbol);

        balanceText = (TextView) findViewById(R.id.txt_vlr_saldo_lido);

        // Shows the saved currency's symbol next to the balance.
        MoneyCurrency mc = MoneyCurrency.loadSaved();

        currencySymbolText.setText(mc.symbol);

        // Captured so the anonymous listeners below can pass the activity along.
        final OFXReaderActivity instance = this;

        adapter = new OfxItemAdapter(this, this);

        listView = (ListView)findViewById(R.id.lv);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                final Payment2 itemAtPosition = (Payment2) parent.getItemAtPosition(position);

                // A null row means there is nothing to edit.
                if (itemAtPosition == null) {
                    return;
                }

                // A paid row is treated as already imported, so its category cannot be changed
                // here.
                if (itemAtPosition.paid) {
                    AppUtils.showMessage(instance,
                            "O item j\u00e1 foi impotado; fa\u00e7a altera\u00e7\u00e3o da categoria no proprio lan\u00e7amento da conta.");
                    return;
                }

                // The picker opens with no category preselected.
                String categoryName = "";

                new CategoryPickerDialog(
                        instance,
                        categoryName,
                        new OfxResultCallback(instance,
                                instance, new ErrorListener() {
                            // This listener carries the picked category, cast to BudgetCategory,
                            // rather than an error. The category is stored in the row's product
                            // field and the list is redrawn.
                            @Override
                            public void onError(Object message) {
                                BudgetCategory category = (BudgetCategory) message;

                                itemAtPosition.product = category;

                                adapter.notifyDataSetChanged();
                            }
                        })).setLockedType(itemAtPosition.isCredit()).show();
            }
        });

        todosRadio = (RadioButton)findViewById(R.id.rb_todos);
        comCategoriaRadio = (RadioButton)findViewById(R.id.rb_com_cat);
        semCategoriaRadio = (RadioButton)findViewById(R.id.rb_sem_cat);

        todosRadio.setOnCheckedChangeListener(filterListener);
        comCategoriaRadio.setOnCheckedChangeListener(filterListener);
        semCategoriaRadio.setOnCheckedChangeListener(filterListener);

        infoLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);

        // The flag key is this class's simple name, "OFXReaderActivity". When the flag is true,
        // the intro dialog is skipped and the picker opens straight away.
        String prefKey = this.getClass().getSimpleName();

        Context context = VMApp.instance
                .getApplicationContext();

        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);

        if (sp
                .getBoolean(prefKey,
                        false)) {

            openFilePicker();

            return;
        }

        // Intro dialog with a "don't show again" checkbox that the user does not have to tick
        // before continuing.
        ConfirmCheckDialog dialog = new ConfirmCheckDialog(
                this);

        String startText = getString(com.lannotro.vendas.global.R.string.o_arquivo_ofx_e_um_extrato_dos_lancamentos);

        dialog.messageView.setText(startText);

        String checkText = getString(com.lannotro.vendas.global.R.string.nao_exibir_novamente);

        dialog.checkBox.setText(checkText);

        dialog.setSubmitEnabled(true);

        String submitText = getString(com.lannotro.vendas.global.R.string.continuar);

        dialog.submitButton.setText(submitText);

        dialog.setChecked(false);
        dialog.dialog.setIcon(android.R.drawable.ic_dialog_info);

        dialog.setRequireCheck(false);
        dialog.setCheckVisible(true);
        // OfxReaderCallback handles the Continue press.
        dialog.submitCallback = new OfxReaderCallback(
                this,
                this);

        dialog.dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.menu_ofx, menu);

        View actionView = menu.findItem(R.id.search)
                .getActionView();

        SearchView view = (SearchView) actionView;

        // Query changes and submits come back to this activity.
        view.setOnQueryTextListener(this);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Bulk import confirmation. The "adjust account balance" checkbox value becomes the
            // boolean passed to OfxImportTask2.
            case R.id.action_importar_todos:

                ConfirmCheckDialog dialog2 = new ConfirmCheckDialog(
                        this);

                String title = VMApp.getResString(R.string.confirmar);

                dialog2.dialog.setTitle(title);

                String message = VMApp.getResString(R.string.confirma_importacao_de_lancamentos);

                dialog2.messageView.setText(message);

                String checkText = getString(com.lannotro.vendas.global.R.string.ajustar_saldo_da_conta);

                dialog2.checkBox.setText(checkText);

                dialog2.setSubmitEnabled(true);

                String submitText = getString(com.lannotro.vendas.global.R.string.continuar);

                dialog2.submitButton.setText(submitText);

                dialog2.setChecked(false);

                dialog2.setRequireCheck(false);
                dialog2.setCheckVisible(true);
                dialog2.submitCallback = new BooleanCallback() {
                    @Override
                    public void onResult(Boolean msg) {
                        // Nothing to import until a statement was read. Every transaction is
                        // sent, not only the filtered rows.
                        if (ofxImport == null) return;
                        // Sends every transaction in the statement, not just the rows left after
                        // filtering.
                        List<Payment2> items = ofxImport.summary.payments;

                        boolean newValue = msg;

                        // Only the progress view is shown here; it is not hidden in this method.
                        progressLayout.setVisibility(View.VISIBLE);

                        new Thread(new OfxImportTask2(
                                OFXReaderActivity.this,
                                OFXReaderActivity.this, items,
                                newValue)).start();
                    }
                };

                dialog2.dialog.show();

                return false;

            case R.id.action_importar_xml:

                openFilePicker();

                return false;

            case R.id.action_sort:

                // The position of each option is the "which" value the comparator switches on: 0
                // is date and 1 is value.
                String[] items = new String[] { getString(R.string.data),
                        getString(R.string.valor1) };

                new AlertDialog.Builder(this)
                        .setTitle(R.string.ordenacao)
                        .setSingleChoiceItems(items, -1,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        final int which) {

                                        OfxItemAdapter adapter = OFXReaderActivity.this.adapter;

                                        Comparator<Payment2> comparator = new Comparator<Payment2>() {
                                            @Override
                                            public int compare(Payment2 lhs,
                                                               Payment2 rhs) {
                                                long lhs1, lhs2;

                                                // Case 0 and the default both compare rhs against
                                                // lhs, so the newest date comes first. For example,
                                                // a row dated the 5th sorts before one dated the
                                                // 1st, because comparing the 1st against the 5th
                                                // returns 1.
                                                switch (which) {

                                                    case 0:
                                                        lhs1 = rhs.amount.date
                                                                .getTime();
                                                        lhs2 = lhs.amount.date
                                                                .getTime();

                                                        return lhs1 < lhs2 ? -1
                                                                : lhs1 == lhs2 ? 0
                                                                : 1;

                                                    case 1:
                                                        // Value sorting compares the rate field in ascending
                                                        // order.
                                                        return Double.compare(
                                                                lhs.rate,
                                                                rhs.rate);

                                                    default:
                                                        lhs1 = rhs.amount.date
                                                                .getTime();
                                                        lhs2 = lhs.amount.date
                                                                .getTime();

                                                        return lhs1 < lhs2 ? -1
                                                                : lhs1 == lhs2 ? 0
                                                                : 1;
                                                }

                                            }
                                        };

                                        // Sorts only the displayed filteredItems list in place.
                                        // The adapter's full items list keeps its order.
                                        Collections.sort(adapter.filteredItems,
                                                comparator);

                                        // notify the adapter
                                        adapter.notifyDataSetChanged();

                                        dialog.dismiss();
                                    }
                                }).setNegativeButton(android.R.string.cancel, null)
                        .show();

                return false;


        }

        return false;
    }

    // waits a bit to filter new keyboard input
    @Override
    public boolean onQueryTextChange(final String newText) {

        // Saved right away so that a radio change made before the timer fires still uses the
        // newest text.
        this.searchQuery = newText;

        CountDownTimer timer = this.searchTimer;

        if (timer != null)
            timer.cancel();

        // A 600 ms countdown whose ticks are ignored. Typing "abc" quickly starts three timers,
        // cancels the first two, and filters once with "abc" after a 600 ms pause.
        timer = new CountDownTimer(600, 500) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {

                adapter.new OfxItemFilter().filter(newText);

            }
        };

        this.searchTimer = timer;

        timer.start();

        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        OfxItemAdapter adapter = this.adapter;

        // A submit filters at once instead of waiting for the timer.
        adapter.new OfxItemFilter().filter(query);

        this.searchQuery = query;

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Request code 199 comes from openFilePicker. A denied or empty result shows a message,
        // and a grant reopens the picker.
        if (requestCode == 199) {

            if (!(grantResults.length > 0)
                    || !(grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                String s = VMApp.getResString(
                        R.string.o_app_nao_tem_permissao_para_acessar_o_armazenamento_do_aparelho_favor_conceda_essas_permissoes_para_continuar
                );

                AppUtils.showMessage(this, s);

                return;
            }

            // User granted the permission
            openFilePicker();
        }
    }

}
