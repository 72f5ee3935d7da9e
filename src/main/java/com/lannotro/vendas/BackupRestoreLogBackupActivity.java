/*
 * Shows the backup log in a list. The entries are read from DatabaseHelper on a worker thread and
 * then handed to the list adapter on the UI thread.
 */
package com.lannotro.vendas;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.global.R;

import app.sales.db.DatabaseHelper;
import app.sales.ui.LogBackupAdapter;

import java.util.ArrayList;

public class BackupRestoreLogBackupActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_restore_log_backup);

        final LogBackupAdapter adapter = new LogBackupAdapter(this, 0);
        // The database read runs off the main thread. The adapter is attached to the ListView
        // right away, so the list appears empty until the posted runnable fills it.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final ArrayList list =
                            DatabaseHelper.getInstance(getApplicationContext()).getLogBackups();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.clear();
                            adapter.addAll(list);
                        }
                    });
                } catch (Exception e) {
                    // If loading fails, the error is only logged and the list stays empty.
                    e.printStackTrace();
                }
            }
        });
        t.start();
        ListView listView = (ListView)findViewById(R.id.lvLogBackup);
        listView.setAdapter(adapter);
    }
}
