/*
 * Shows the report configurations saved for the logged-in user and the current profile, and opens
 * DesignReportActivity for the tapped one, passing its code as report_code. ReportLoadTask first
 * makes sure each section defined by ReportConfigStore has a saved config. It then reads the
 * REPORT_CONFIG rows from the registros table off the UI thread and adds them to the adapter in
 * onPostExecute.
 */
package com.lannotro.vendas.drawer;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.global.R;

import app.sales.db.DatabaseHelper;
import app.sales.db.Prefs;
import app.sales.db.ReportConfigStore;
import app.sales.ui.ReportAdapter;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportListActivity extends AppCompatActivity {

    public ReportAdapter reportAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_list_activity);

        this.reportAdapter = new ReportAdapter(this, 0);

        final ListView lvReportList = (ListView) findViewById(R.id.lvReportList);
        lvReportList.setAdapter(this.reportAdapter);
        lvReportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View item, final int position, final long itemId) {

                // A position with no record is ignored, so the design screen never gets a null
                // code.
                final Prefs itemRecord = reportAdapter.getItem(position);
                if (itemRecord == null) {
                    return;
                }

                final Intent intent = new Intent(getApplicationContext(), DesignReportActivity.class);
                // key holds the nome column of the registros row, which is the report code.
                intent.putExtra("report_code", itemRecord.key);
                startActivity(intent);
            }
        });

        // Started after the adapter is attached, so the loaded rows appear as soon as
        // onPostExecute adds them.
        new ReportLoadTask(this).execute();
    }

    public class ReportLoadTask extends AsyncTask<Void, Void, Object> {

        public Activity activity;

        public ReportLoadTask(Activity savNew) {
            this.activity = savNew;
        }

        @Override
        public Object doInBackground(Void... params) {

            final long userId = AppUtils.getLoggedUserId(this.activity);
            final DatabaseHelper vendaDb = DatabaseHelper.getInstance(this.activity);
            // The keys of this map are compared with the section codes to find sections that have
            // no stored config.
            final Map<String, String> report = vendaDb.loadRegistrosByTag("REPORT_CONFIG", userId);

            final Map<String, ReportConfigStore.ReportSection> mapCodeTitle = new HashMap<>();

            final ReportConfigStore reportConfig = new ReportConfigStore(this.activity);
            // Sections are indexed by code. If two sections share a code, the later one wins.
            for(int i=0; i< reportConfig.sections.length; i++) {
                mapCodeTitle.put(reportConfig.sections[i].getCode(), reportConfig.sections[i]);
            }

            // store a default config for every section that has none yet
            for(Map.Entry<String, ReportConfigStore.ReportSection> section : mapCodeTitle.entrySet()) {

                if(!report.containsKey(section.getKey())) {
                    // For example, if the sections have codes A and B and only A is stored, only B
                    // is saved, under B's title.
                    reportConfig.saveReportConfig(section.getKey(), section.getValue().getTitle());
                }
            }

            // The same helper is used for a read-only query. Rows saved just above are visible
            // because they go through the same database.
            final SQLiteDatabase db = vendaDb.getWritableDatabase();

            String sql = "SELECT nome, valor, descricao, tag, idusuario, idperfil FROM registros where tag = ? and idusuario = ? and idperfil = ?";
            List<Prefs> records = new ArrayList<>();

            // The query filters on user and also on the helper's current profileId, while the
            // earlier lookup passes only the userId.
            Cursor cursor = db.rawQuery(sql, new String[] {"REPORT_CONFIG", String.valueOf(userId), String.valueOf(vendaDb.profileId)});

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {

                        final Prefs prefs = new Prefs();

                        final long user = cursor.getLong(cursor.getColumnIndex("idusuario"));
                        final long profile = cursor.getLong(cursor.getColumnIndex("idperfil"));

                        String value = cursor.getString(cursor.getColumnIndex("nome"));
                        // Null nome or descricao values become empty strings, so the adapter never
                        // receives a null key or value.
                        if(value == null) { value = ""; }
                        prefs.key = value;

                        value = cursor.getString(cursor.getColumnIndex("descricao"));
                        if(value == null) { value = ""; }
                        prefs.value = value;

                        value = cursor.getString(cursor.getColumnIndex("tag"));
                        records.add(prefs);

                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }

            // The list is empty when no rows match or the cursor is null.
            return records;
        }

        @Override
        public void onPostExecute(Object list) {

            final List<Prefs> reports = (List<Prefs>) list;
            if (reports != null) {
                // addAll appends without clearing, so each onCreate starts from the new, empty
                // adapter built there.
                reportAdapter.addAll(reports);
            }
        }

    }
}
