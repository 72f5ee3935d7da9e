/*
 * Lists the finance profiles stored in the perfis_finan table and lets the user add, edit or
 * delete them. loadPerfis reads the rows on a background thread, sorted by the ordem column, and
 * swaps them into the adapter on the UI thread. Tapping a row or the add menu item opens
 * showPerfilDialog. That dialog edits the name and color (the color through ColorPickerListener),
 * inserts or updates the row, and then calls the ErrorListener it was given; both callers use that
 * call to reload the list and refresh AccountLoader. Deletion goes through the adapter's
 * ValueListener and a confirmation dialog whose OK button is handled by DeletePerfilListener.
 */
package com.lannotro.vendas.drawer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.core.period.AccountLoader;
import app.listener.ErrorListener;
import app.listener.ValueListener;
import app.report.DeletePerfilListener;
import app.sales.db.DatabaseHelper;
import app.sales.db.SyncRecord;
import app.sales.ui.EventIconAdapter;
import app.sales.ui.PaymentConditionAdapter;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class PerfisFinanActivity extends AppCompatActivity {

    public ListView listView;
    public PaymentConditionAdapter profileAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.perfis_finan_activity);

        this.listView = (ListView) findViewById(R.id.lv);

        this.profileAdapter = new PaymentConditionAdapter(this);

        // The adapter reports row actions through this listener. Only action_excluir is handled,
        // and any other actionId is ignored.
        this.profileAdapter.listener = new ValueListener() {

            @Override
            public void onValueChanged(int actionId, Object item) {

                if (actionId == R.id.action_excluir) {

                    SyncRecord perfil = (SyncRecord) item;

                    new AlertDialog.Builder(PerfisFinanActivity.this)
                            .setTitle(VMApp.getResourceString(R.string.excluir_perfil))
                            .setMessage(VMApp.getResourceString(R.string.confirma_a_exclusao_do_perfil__todos_os_dados_e_parcelas_do_perfil_serao_apagados))
                            .setPositiveButton(getString(android.R.string.ok), new DeletePerfilListener(PerfisFinanActivity.this, perfil, profileAdapter))
                            .setNegativeButton(android.R.string.cancel, null)
                            .show();

                }
            }
        };

        this.listView.setAdapter(this.profileAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position,
                                    long id) {

                // Rows with no record are ignored, so the dialog never receives a null profile.
                final SyncRecord record = profileAdapter.getItem(position);
                if (record == null) {
                    return;
                }

                PerfisFinanActivity.this.showPerfilDialog(PerfisFinanActivity.this,
                        record,
                        new ErrorListener() {
                            @Override
                            public void onError(Object error) {
                                loadPerfis();
                                AccountLoader.refresh();
                            }
                        });
            }
        });

        // Initial fill of the list. The adapter is already attached, so the rows appear when the
        // background load finishes.
        this.loadPerfis();
    }

    /**
     * Edits the given SyncRecord in place. The color is written into recordStatus as soon as it is
     * picked, even if the dialog is later cancelled. The database row changes only when the
     * confirm button is pressed.
     */
    public void showPerfilDialog(final Activity activity, final SyncRecord perfil, final ErrorListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Not cancelable, so the dialog closes only through the confirm or cancel button.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();

        EventIconAdapter calendarEventIcons = new EventIconAdapter(activity, 0);
        calendarEventIcons.insert(0, 0);

        View view = activity.getLayoutInflater().inflate(R.layout.activity_dialog_perfil_financeira, null);
        dialog.setView(view);

        dialog.setTitle(activity.getString(R.string.perfil));

        final EditText nameEdit = (EditText) view.findViewById(R.id.txt_conta_nome);

        final Button colorButton = (Button) view.findViewById(R.id.btn_cor);
        colorButton.setBackgroundColor(perfil.recordStatus);

        nameEdit.setText(perfil.recordName);

        final Button confirmSubmitButton = (Button) view.findViewById(R.id.confirmSubmitButton);

        confirmSubmitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The name is copied into the profile before it is validated, so a rejected empty
                // name still stays in the in-memory record.
                perfil.recordName = nameEdit.getText().toString();

                // Only a zero-length name is rejected, and the dialog stays open. A name made only
                // of spaces passes.
                if (perfil.recordName.length() == 0) {
                    AppUtils.showMessage(activity, VMApp.getResourceString(R.string.nome_invalido));
                    return;
                }

                DatabaseHelper vendasLocalDb = DatabaseHelper.getInstance(activity);
                SQLiteDatabase writableDatabase = vendasLocalDb.getWritableDatabase();
                // Column mapping: recordName goes to nome, recordRev to fixo, recordStatus to cor
                // and recordFlags to ordem.
                ContentValues values = new ContentValues();
                values.put("nome", perfil.recordName);
                values.put("fixo", perfil.recordRev);
                values.put("cor", perfil.recordStatus);
                values.put("ordem", perfil.recordFlags);
                long perfilId = perfil.recordId;
                // A zero recordId selects an insert with a fresh id. Any other value updates the
                // row with that idperfinan.
                if (perfilId == 0L) {
                    // new profile: take the next id of the table before inserting
                    perfil.recordId = vendasLocalDb.nextSequence("perfis_finan", true);
                    values.put("idperfinan", perfil.recordId);
                    writableDatabase.insert("perfis_finan", null, values);
                } else {
                    writableDatabase.update("perfis_finan", values, "idperfinan=?", new String[]{String.valueOf(perfilId)});
                }
                // The callback runs after the write and before the dialog closes. A null listener
                // is allowed.
                if(listener != null) {
                    listener.onError(null);
                }
                dialog.dismiss();
            }
        });

        final Button confirmCancelButton = (Button) view.findViewById(R.id.confirmCancelButton);
        confirmCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The activity's own instance goes in as the first argument, and the dialog's activity is
        // used as the picker's context.
        colorButton.setOnClickListener(new ColorPickerListener(this, activity, colorButton, perfil));

        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_perfil_finan, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the add item is handled. It opens the dialog with a new SyncRecord, so confirming
        // inserts a row.
        if (item.getItemId() == R.id.img_menu_add) {

            this.showPerfilDialog(this,
                    new SyncRecord(),
                    new ErrorListener() {
                        @Override
                        public void onError(Object error) {
                            loadPerfis();
                            AccountLoader.refresh();
                        }
                    });
        }
        return true;
    }

    /**
     * Works in two passes. The first query lists the ids sorted by ordem, and then each id is
     * queried again for its full columns. An id with no row on the second query is skipped. The
     * finished list replaces the adapter contents on the UI thread.
     */
    public void loadPerfis() {

        final PerfisFinanActivity activity = this;

        new Thread(new Runnable() {

            @Override
            public void run() {

                final SQLiteOpenHelper db = DatabaseHelper.getInstance(activity);

                SQLiteDatabase database = db.getReadableDatabase();

                Cursor cursor = database.query("perfis_finan", new String[]{"idperfinan"}, null,
                        null, null, null, "ordem");

                final List<SyncRecord> perfis = new ArrayList<>();

                // A null or empty cursor leaves the list empty, which still clears the adapter
                // below.
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {

                            long idperfinan = cursor.getLong(cursor.getColumnIndex("idperfinan"));
                            Cursor profileCursor = db.getReadableDatabase().query("perfis_finan", new String[]{"idperfinan", "nome", "fixo", "cor", "ordem"},
                                    "idperfinan = ? ", new String[]{String.valueOf(idperfinan)},
                                    null, null, null, null);

                            // Stays null when the second query returns no row, and that profile is
                            // then left out of the list.
                            SyncRecord perfil = null;

                            if (profileCursor != null) {
                                if (profileCursor.moveToFirst()) {
                                    perfil = new SyncRecord();
                                    perfil.recordId = profileCursor.getLong(profileCursor.getColumnIndex("idperfinan"));
                                    perfil.recordName = profileCursor.getString(profileCursor.getColumnIndex("nome"));
                                    perfil.recordRev = profileCursor.getString(profileCursor.getColumnIndex("fixo"));
                                    perfil.recordFlags = profileCursor.getInt(profileCursor.getColumnIndex("ordem"));
                                    perfil.recordStatus = profileCursor.getInt(profileCursor.getColumnIndex("cor"));
                                }
                                profileCursor.close();
                            }

                            if (perfil != null) {
                                perfis.add(perfil);
                            }
                        } while (cursor.moveToNext());
                    }
                }

                if(cursor != null) {
                    cursor.close();
                }

                // Adapter changes have to happen on the UI thread. Clearing before addAll keeps
                // repeated loads from duplicating rows.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        profileAdapter.clear();
                        profileAdapter.addAll(perfis);
                    }
                });
            }
        }).start();
    }
}
