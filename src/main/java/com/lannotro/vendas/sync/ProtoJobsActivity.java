/*
 * Lists the current customer's pending jobs and lets the user select some and transmit them.
 * onCreate first resets every "chequed" flag in the jobs table, then wires a JobListAdapter with
 * an ItemCountObserver into the list and restarts loader 6. onCreateLoader builds the provider
 * query, and the two loader callbacks swap its cursor into the adapter. Menu actions read the
 * selection back from the adapter: the transmit action enforces maxTransmitCount and asks for
 * confirmation before handing the ids to JobRepository.transmitJobs, and select-all marks each job
 * whose isDone() is false.
 */
package com.lannotro.vendas.sync;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.sms.ProviderUris;
import app.sales.db.Customer;
import app.jobs.ItemCountObserver;
import app.util.AppUtils;
import app.jobs.JobItem;
import app.jobs.JobListAdapter;
import app.jobs.JobRepository;

import java.util.List;

public class ProtoJobsActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    public JobListAdapter jobsAdapter;
    public TextView infoText;
    /**
     * Read once, when the activity object is built, from the Customer singleton; it is the only
     * selection argument of the loader query, so the list always shows this customer's rows.
     */
    public long userId = Customer.getInstance().customerId;
    public DataSetObserver dataObserver;

    /**
     * Upper bound on how many checked jobs one transmit may send: 10 passes, 11 is rejected with a
     * message.
     */
    public int maxTransmitCount = 10;

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        setCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // On reset the loader is about to release its cursor, so the adapter must drop its
        // reference to it.
        jobsAdapter.swapCursor(null);
    }

    public void setCursor(Cursor cursor) {
        jobsAdapter.swapCursor(cursor);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.proto_jobs_activity);

        ListView lv =    findViewById(R.id.lvJobs);
        infoText =    findViewById(R.id.txt_info);

        jobsAdapter = new JobListAdapter(this);
        // Every row with chequed = 1 is set back to 0 before anything is shown, so a selection
        // never carries over from an earlier visit; the write goes straight to the "jobs" table
        // through the adapter's helper.
        SQLiteDatabase db = jobsAdapter.dbHelper.getReadableDatabase();
        ContentValues cv = new ContentValues();;
        cv.put("chequed", 0);
        db.update("jobs", cv,"chequed = 1",null);

        // The observer is registered before the adapter is attached, so it sees the first data
        // change from the loader.
        dataObserver = new ItemCountObserver(this, jobsAdapter);
        jobsAdapter.registerDataSetObserver(dataObserver);
        lv.setAdapter(jobsAdapter);
        lv.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false reports the long press as not consumed.
                return false;
            }
        });


        // restartLoader, unlike initLoader, discards any existing loader with id 6, so the query
        // runs again after the flag reset above.
        LoaderManager.getInstance(this).restartLoader(6, null, this);

    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        Uri baseUri;
        String select;
        String[] selectionArgs;
        // The projection includes the chequed column along with the job's ids, times and status
        // columns that the adapter's rows can read.
        String[] projection = { "_id","idag","idusuario","idvendedor","sidjob","idjobsession", "idsessao","typ", "l_time",
                "q_time", "r_time", "l_time_done", "r_time_done",
                "p1", "p2", "idpedido", "idpedido_web",
                "idempresa", "idvendedor_cad", "idempresa_web", "idvendedor_cad_web","action", "msg_status", "progresso","EXTRA","EXTRA_WEB","chequed" };

        baseUri = ProviderUris.jobsUri;
        // Only this user's rows with r_time equal to 0 are listed.
        select = "idusuario =? and r_time =0";
        selectionArgs = new String[]{ String.valueOf(userId) };
        // Sorts by p1 descending, then p2 ascending, then newest _id first. For example, rows
        // (p1=2, p2=1, _id=5), (p1=2, p2=1, _id=9) and (p1=1, p2=0, _id=20) come out as 9, 5, 20.
        String sortOrder = "p1 desc,p2,_id desc";

        return new CursorLoader(this,
                baseUri,
                projection,
                select,
                selectionArgs,
                sortOrder);
    }





    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_proto_jobs, menu);
        // The delete-all entry is inflated with the rest of the menu and then hidden.
        MenuItem mi = menu.findItem(R.id.action_excluir_todos);
        mi.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {

            case R.id.action_excluir_todos:
                new AlertDialog.Builder(this)
                        .setTitle("Excluir itens")
                        .setMessage("Confirma a exclusão de todos os itens?")
                        // Specifying a listener allows you to take an action before dismissing the dialog.
                        // The dialog is automatically dismissed when a dialog button is clicked.
                        .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                return true;
            case R.id.action_iniciar_sincronizar:
                // The size checks run in order: more than the cap first, then empty. With 12
                // checked, the message is formatted with 10 and nothing is sent; with 0 checked,
                // "Nada a transmitir." is shown.
                List<Long> checkedIds = jobsAdapter.getCheckedIds();
                if (checkedIds.size() > maxTransmitCount) {
                    AppUtils.showMessage(this, VMApp.getFormattedString(R.string.selecione_menos_de__d_itens_para_transmitir__processo_cancelado, maxTransmitCount));
                    return false;
                }
                if (checkedIds.size() == 0) {
                    AppUtils.showMessage(this, "Nada a transmitir.");
                    return false;
                }
                new AlertDialog.Builder(this)
                        .setTitle(R.string.transmitir)
                        .setMessage(VMApp.getResourceString(R.string.confirma_a_transmissao))
                        // Specifying a listener allows you to take an action before dismissing the dialog.
                        // The dialog is automatically dismissed when a dialog button is clicked.
                        .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The ids were captured when the menu item was pressed, so ticking
                                // or unticking rows while the dialog is open does not change what
                                // is sent.
                                JobRepository.transmitJobs(checkedIds);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                return true;
            case R.id.action_selecionar_todos_jobs:
                // Every job loaded through the adapter whose isDone() is false gets chequed = 1;
                // jobs that are done keep their current flag.
                List<JobItem> jobs = jobsAdapter.loadJobs();
                for (JobItem job : jobs) {
                    if (! job.job.isDone()) {
                        jobsAdapter.updateChequed(job.job.jobId, 1);
                    }
                }
                return true;
            // Unknown items are still reported as handled.
            default:
                // If we got here, the user's action was not recognized.
                return true;

        }
    }


















}
