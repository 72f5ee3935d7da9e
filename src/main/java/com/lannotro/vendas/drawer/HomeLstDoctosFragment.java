/*
 * Lists the logged user's documents, newest first, with two filter modes: name or number text, or
 * an issue-date range. The activity fields dateFilterMode, searchQuery, startDate and endDate form
 * the shared filter state. DoctosLoadTask reads them in the background to build its SQL, loads
 * each matching document in full, and replaces the adapter's contents. A new task runs on create,
 * on return from a started activity, and when the search text changes or is submitted.
 * LoadDocumentsTask gives the same reload to the date-range listener.
 */
package com.lannotro.vendas.drawer;

import app.report.DocumentsDateRangeListener;
import app.listener.FragmentListener;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.DatabaseHelper;
import app.sales.db.OperationType;
import app.sales.db.SalesOrder;
import app.listener.OrderClickListener;
import app.listener.PaymentMethod;
import app.ui2.DateRangeListener;
import app.ui.AppHelpers;
import app.ui2.DateFilterDialog;
import app.ui2.DocumentAdapter;
import app.util.AppDate;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.dialogs.CompanyHistDialog;

import java.util.ArrayList;
import java.util.List;

public class HomeLstDoctosFragment extends AppCompatActivity
        implements
            SearchView.OnQueryTextListener, FragmentListener,
            PopupMenu.OnMenuItemClickListener,
            PaymentMethod,
            OrderClickListener
{
    public DocumentAdapter adapter;
    public ListView listView;
    public TextView emptyView;

    /* Filter mode
        0: filter by name/number
        1: filter by date range
     */
    public int dateFilterMode = 0;
    /**
     * An empty query turns both patterns below into bare wildcards, so the text filter places no
     * limit.
     */
    public String searchQuery = "";
    /**
     * By default the range runs from the first to the last day of the current month.
     */
    public AppDate startDate = AppUtils2.firstDayOfMonth();
    public AppDate endDate = AppUtils2.endOfMonth(java.util.Calendar.getInstance());

    public class DoctosLoadTask extends AsyncTask<Void, Void, Void> {
        public final List<SalesOrder> doctos = new ArrayList<>();

        @Override
        public Void doInBackground(Void... voids) {
            DatabaseHelper db
                = DatabaseHelper.getInstance(HomeLstDoctosFragment.this.getApplicationContext());

            String filter;
            switch (dateFilterMode) {
                case 0:
                    // Quotes are doubled so the text stays inside the SQL literal
                    String query = (searchQuery != null) ? searchQuery.replace("'", "''") : null;
                    // "%%" in the format gives a literal "%". For example, the query "ab" gives "
                    // and ((e.nome like '%ab%') or (d.numero like 'ab%'))": the name contains the
                    // text, or the number starts with it.
                    filter
                        = String.format(
                            " and ((e.nome like '%%%s%%') or (d.numero like '%s%%'))\n",
                            query,
                            query
                          );
                    break;
                case 1:
                    // Compares only the date part of dt_emissao, its first 11 characters formatted
                    // as Y-m-d. BETWEEN includes both ends, so with 2024-01-01 to 2024-01-31 a
                    // document issued on the 31st is kept.
                    filter
                        = AppHelpers
                        .newBuilderOf(" and strftime('%Y-%m-%d', substr(d.dt_emissao,1,11))  between " )
                        .append(" strftime('%Y-%m-%d','")
                        .append(startDate.toDateString())
                        .append("')")
                        .append("  and ")
                        .append("strftime('%Y-%m-%d', '")
                        .append(endDate.toDateString())
                        .append("')\n")
                        .toString();
                    break;
                default:
                    filter = "";
            }

            // Builds "select d.iddocto from doctos d left join empresas e … where d.idusuario = ?"
            // plus the chosen filter. It sorts by issue date, newest first, and breaks ties by the
            // highest id.
            String sql
                = AppHelpers
                .concatFive(
                    AppHelpers.concatFive(
                        "",
                        " select\n",
                        "\td.iddocto\n",
                        " from\n",
                        "\tdoctos d\n"
                    ),
                    "\tleft join empresas e on e.idempresa = d.idempresa\n",
                    " where\n",
                    "   d.idusuario = ?\n",
                    filter
                )
                .concat(" order by strftime('%Y-%m-%d', d.dt_emissao) desc, d.iddocto desc");

            // The user id is bound as a parameter, while the filter text is built into the SQL
            // above.
            Cursor cursor
                = db
                .getReadableDatabase()
                .rawQuery(sql, new String[]{String.valueOf(AppUtils.getLoggedUserId(HomeLstDoctosFragment.this))});

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // Each row loads a full document with its own lookup, so the cost grows
                        // with the number of matching documents.
                        SalesOrder order
                            = db.findDocumento(
                                cursor.getLong(
                                    cursor.getColumnIndex("iddocto")
                                )
                        );

                        // A document without an operation type gets the one from loadOrCreate, and
                        // its serverId is set to that type's id.
                        if (order.operationType == null) {
                            OperationType operationType
                                = OperationType.loadOrCreate(db);
                            order.serverId = operationType.id;
                            order.operationType = operationType;
                        }

                        // The company is read through getEmpresa using the order's deliveryTime
                        // value.
                        order.company
                            = db.getEmpresa(order.deliveryTime);

                        doctos.add(order);
                    } while (cursor.moveToNext());
                }

                cursor.close();
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            HomeLstDoctosFragment.this.adapter.clear();
            HomeLstDoctosFragment.this.adapter.addAll(doctos);
            // The "no data" text is shown only when nothing matched. INVISIBLE keeps its space in
            // the layout.
            HomeLstDoctosFragment.this.emptyView.setVisibility(
                (doctos.size() == 0)
                ? View.VISIBLE
                : View.INVISIBLE
            );
            HomeLstDoctosFragment.this.emptyView.setText(HomeLstDoctosFragment.this.getString(R.string.res_sem_informacao));
            HomeLstDoctosFragment.this.adapter.notifyDataSetInvalidated();
            super.onPostExecute(aVoid);
        }
    }

    @Override
    public void onOrderClicked(final Object o) {
        // Casts the clicked object to SalesOrder and opens the history dialog for its deliveryTime
        // value.
        CompanyHistDialog companyHistDialog
            = new CompanyHistDialog(
                HomeLstDoctosFragment.this,
                ((SalesOrder)o).deliveryTime,
                null
            );
        companyHistDialog.dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads after any activity started for a result, with the current filter state, whatever
        // the codes.
        new DoctosLoadTask().execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_lst_doctos_activity);

        // The activity is passed three times and serves as the adapter's listener objects.
        adapter = new DocumentAdapter(this, this, this);

        listView = (ListView) findViewById(R.id.lvDocto);
        emptyView = (TextView) findViewById(R.id.txt_docto_no_data);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SalesOrder docto =
                        HomeLstDoctosFragment.this.adapter.getItem(position);
                    if (docto == null) return;

                    Intent intent
                        = new Intent(
                            HomeLstDoctosFragment.this.getApplicationContext(),
                            HomeLstDoctosItensActivity.class)
                        .putExtra("iddocto", docto.id);

                    HomeLstDoctosFragment.this.startActivity(intent);
                }
            }
        );

        new DoctosLoadTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.menu_lst_doctos, menu);

        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchItem.getActionView();

        searchView.setQueryHint(VMApp.getStringRes(R.string.emitente_ou_numero));
        searchView.setOnQueryTextListener(this);
        // This item has no id of its own. It opens the pending stock movements screen through the
        // intent fallback in onOptionsItemSelected.
        menu.add("Movimentos de estoque pendentes").setIntent(new Intent(this, HomeLstConsolidarEstoqueFragment.class));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_add_docto) {
                Intent intent
                    = new Intent(
                        HomeLstDoctosFragment.this.getApplicationContext(),
                        DoctoActivity.class
                    );
                // Request code 99 sends the return through onActivityResult, which reloads the
                // list.
                HomeLstDoctosFragment.this.startActivityForResult(intent, 99);
        } else if (id == R.id.menu_dt_emissao) {
            // The date mode is set before the dialog opens, so it remains set even if the dialog
            // is dismissed without a choice.
            dateFilterMode = 1;
            DateFilterDialog dateFilterDialog
                = new DateFilterDialog(this);
            dateFilterDialog.dialog.setTitle(getString(R.string.filtro));
            dateFilterDialog.setDateRange(startDate.date, endDate.date);
            // The listener stores the chosen dates in startDate and endDate, then reloads through
            // LoadDocumentsTask.
            dateFilterDialog.dateRangeListener = new DocumentsDateRangeListener(this);
            dateFilterDialog.dialog.show();
        } else if (id == R.id.action_importar_xml) {
            startActivityForResult(new Intent(getApplicationContext(), HomeEntradaNFeFragment.class), 99);
        } else if (item.getIntent() != null) {
            startActivity(item.getIntent());
        }

        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Any change to the text clears the filter and shows every document. Typing "ab" lists
        // everything, and the text only filters once it is submitted.
        dateFilterMode = 0;
        searchQuery = "";
        new DoctosLoadTask().execute();
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        dateFilterMode = 0;
        searchQuery = query;
        new DoctosLoadTask().execute();
        return false;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Popup menu clicks are not handled here and are reported as unconsumed.
        return false;
    }

    /**
     * Started by app.report.DocumentsDateRangeListener after it set startDate/endDate: reloads
     * the documents of the new range (DoctosLoadTask). The argument is the triggering view, unused.
     */
    public class LoadDocumentsTask extends DoctosLoadTask {
        /**
         * Each reload is a new task object, because an AsyncTask can run only once.
         */
        public LoadDocumentsTask(Object trigger) {
            super();
        }
    }
}
