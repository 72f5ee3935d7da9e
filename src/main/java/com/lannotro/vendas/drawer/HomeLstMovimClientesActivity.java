/*
 * Shows client movements in a ListView backed by EmpresaMovAdapter, filtered through a SearchView,
 * and turns popup-menu choices on a row into report tasks, date-range report dialogs or new order
 * screens. A bottom sheet of navigation buttons passes a client's coordinates to the Google Maps
 * app or to MapsActivity. Coordinates that come back from MapsActivity are written to the list row
 * and to the database. The static generateInstallmentReport queries a client's receivable
 * installments in the background, renders them to a temporary PDF and opens it. selectedItem and
 * navigationSheet are shared state that the menu and click handlers read when they fire.
 */
package com.lannotro.vendas.drawer;

import app.common.CommonUtils;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.map.MapsActivity;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.global.R;


import app.ui2.DateFilterDialog;
import app.ui2.DateRangeListener;
import app.sales.db.DatabaseHelper;
import app.sales.db.BillTitle;
import app.sales.db.Company2;
import app.sales.db.Metrics;
import app.sales.db.OrderItem;
import app.sales.db.Permissions;
import app.listener.AdapterCallback;
import app.core.period.AccountLoader;
import app.report.ClientMovementTask;
import app.report.InstallmentReport;
import app.report.MovementReportTask;
import app.report.OrderReportTask;
import app.report.PedidoListFragment.PedidoShareHelper;
import app.report.ReportTask;
import app.sales.ui.EmpresaMovAdapter;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.FileConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Acts as both the search listener for the action-bar SearchView and the click listener for popup
 * menus, so both kinds of input arrive in this class.
 */
public class HomeLstMovimClientesActivity extends AppCompatActivity
        implements SearchView.OnQueryTextListener, PopupMenu.OnMenuItemClickListener
{
    public static final int DEFAULT_INT = 0;
    public ListView listView;
    public EmpresaMovAdapter adapter;
    public boolean profitVisible;

    /**
     * Dismissed first by navigationClickListener on every button press, so it must hold the shown
     * sheet before any of its buttons can be clicked.
     */
    public BottomSheetDialogFragment navigationSheet;
    /**
     * Row that the group-200 action menu acts on; when it is null those actions return false and
     * do nothing. The date-range dialogs read it again when the user confirms, not when the menu
     * opened.
     */
    public OrderItem selectedItem;

    @Override
    public void onCreate(Bundle s)
    {
        super.onCreate(s);
        setContentView(R.layout.home_lst_movim_clientes_activity);

        profitVisible = CommonUtils.isPaymentMethodEnabled("PERM_VISUALIZAR_LUCRO");
        // This assignment replaces the value computed on the line above, so Permissions.isAllowed
        // decides profitVisible.
        profitVisible = Permissions.isAllowed("PERM_VISUALIZAR_LUCRO");

        listView = findViewById(R.id.lvMovClientes);
        // The callback wraps this activity so the adapter can reach it.
        adapter = new EmpresaMovAdapter(this, new AdapterActivityCallback(this));
        listView.setAdapter(adapter);
        listView.setTextFilterEnabled(true);
        // Runs the adapter's filter once with an empty query at start-up, through the same path a
        // submitted search takes.
        onQueryTextSubmit("");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent dados)
    {
        super.onActivityResult(requestCode, resultCode, dados);

        // Returning on null data also drops RESULT_OK results that carry no extras.
        if (dados == null)
            return;

        if (resultCode == RESULT_OK)
        {
            // gps
            if (requestCode == 5005)
            {
                // Request code 5005 is the one openMap starts MapsActivity with. The extras use
                // the same keys openMap sent, and 0 is the default when a key is absent.
                double lat = dados.getDoubleExtra("GPS_LAT", 0);
                double lng = dados.getDoubleExtra("GPS_LNG", 0);
                long idempresa = dados.getLongExtra("ID", 0);
                int position = dados.getIntExtra("POS", 0);

                // A zero id or a zero coordinate is treated as no location, so nothing is saved; a
                // coordinate of exactly 0 is skipped as well.
                if (idempresa > 0 && lat != 0 && lng != 0)
                {
                    // POS is the list position that openMap forwarded from Metrics.rowCount, so
                    // the row updated is the one whose sheet started the map.
                    OrderItem item = adapter.getItem(position);

                    if (item != null)
                    {
                        // Both the in-memory row and the stored company are updated, so the new
                        // point shows without reloading the list.
                        item.minPrice = lat;
                        item.maxPrice = lng;

                        DatabaseHelper db = DatabaseHelper.getInstance(this);
                        db.updateEmpresaGps(idempresa, lat, lng);

                        // Redraws the visible rows so the changed item's views are rebuilt.
                        listView.invalidateViews();
                    }
                }
            }

            if (requestCode == 456)
            {
                // Request 456 comes from the new-order screens that menu actions 5 and 6 start; a
                // positive idpedido starts the post-order flow for that order.
                long idpedido = dados.getLongExtra("idpedido", 0);

                if (idpedido > 0)
                {
                    PedidoShareHelper.iniciarFluxoPosPedido(this, idpedido);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_lst_empresas_mov, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        // The action view is a SearchView; typed and submitted text reach onQueryTextChange and
        // onQueryTextSubmit through this listener.
        SearchView searchView = (SearchView) searchItem.getActionView();
        // define a dica: Digite o nome
        searchView.setQueryHint(VMApp.getResString(R.string.digite_o_nome));
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Items in group 100 carry an order id as their item id, and the order screen opens with
        // it. This branch does not return, so the method goes on and ends with false.
        if (item.getGroupId() == 100)
        {
            long idpedido = item.getItemId();
            Intent intent = AppUtils.createOrderIntent(this);
            intent.putExtra("idpedido", idpedido);

            startActivityForResult(intent, 1);
        }

        // Group 200 holds the actions on selectedItem, chosen by item ids 0 to 6.
        boolean isActionMenu = item.getGroupId() == 200;

        if (isActionMenu)
        {
            if (this.selectedItem == null)
            {
                return false;
            }

            switch (item.getItemId())
            {
                // Items 0, 1 and 2 each start a report task for the selected row's code, using the
                // same start-and-log pattern.
                case 0:
                    long codEmpresa = this.selectedItem.code;

                    // The catch only sees exceptions thrown while building or starting the task;
                    // anything that fails inside the task happens later on its own thread.
                    try {
                        new ClientMovementTask(this, this, codEmpresa).execute();
                        System.gc();
                    } catch (Exception e) {
                        Log.d("error", e.toString());
                    }

                    return true;
                case 1:
                    long d = this.selectedItem.code;

                    try
                    {
                        new ReportTask(this, this, d).execute();
                        System.gc();
                    } catch (Exception e)
                    {
                        Log.d("error", e.toString());
                    }

                    return true;
                case 2:
                    long companyCode = this.selectedItem.code;

                    try
                    {
                        new MovementReportTask(this, this, companyCode).execute();
                        System.gc();
                    } catch (Exception e)
                    {
                        Log.d("error", e.toString());
                    }

                    return true;
                case 3:
                {
                    DateFilterDialog dialog = new DateFilterDialog(this);
                    dialog.dialog.setTitle(getString(R.string.filtro));
                    // The default range runs from the start of the current year to now, and the
                    // user can change it before confirming.
                    dialog.setDateRange(AppUtils2.startOfYear().date, new Date());

                    final HomeLstMovimClientesActivity host = this;
                    dialog.dateRangeListener = new DateRangeListener()
                    {
                        @Override
                        public void onDateRangeChanged(View view, Date dataIni, Date dataFin)
                        {
                            // selectedItem is read when the range is confirmed, so it must still
                            // be non-null at that point.
                            long codEmpresa = HomeLstMovimClientesActivity.this.selectedItem.code;

                            try
                            {
                                new OrderReportTask(host, dataIni, dataFin, codEmpresa).execute();
                                System.gc();
                            } catch (Exception e)
                            {
                                Log.d("error", e.toString());
                            }
                        }
                    };
                    dialog.dialog.show();
                    return true;
                }
                case 4:
                {
                    DateFilterDialog dialog = new DateFilterDialog(this);
                    dialog.dialog.setTitle(getString(R.string.filtro));
                    // The default range covers the last twelve months up to now.
                    dialog.setDateRange(AppUtils2.monthsAgo(12).date, new Date());

                    final HomeLstMovimClientesActivity host = this;
                    dialog.dateRangeListener = new DateRangeListener()
                    {
                        @Override
                        public void onDateRangeChanged(View view, Date dataIni, Date dataFin)
                        {
                            long idempresa = HomeLstMovimClientesActivity.this.selectedItem.code;
                            // An empty account string goes to AccountLoader inside
                            // generateInstallmentReport, which decides which accounts are
                            // included.
                            String conta = "";
                            // host is the activity that owns the progress dialog and opens the
                            // PDF.
                            generateInstallmentReport(host, idempresa, dataIni, dataFin, conta);
                        }
                    };
                    dialog.dialog.show();
                    return true;
                }
                case 5:
                    long codEmpresa5 = this.selectedItem.code;
                    Intent intent5 = AppUtils.createOrderIntent(this);
                    // tipo_ped P here, and O in item 6, chooses the kind of order. Request code
                    // 456 sends the result back to the post-order branch in onActivityResult.
                    intent5.putExtra("tipo_ped", "P");
                    intent5.putExtra("idempresa", codEmpresa5);
                    this.startActivityForResult(intent5, 456);

                    return true;
                case 6:
                    long idempresa = this.selectedItem.code;
                    Intent intent6 = AppUtils.createOrderIntent(this);
                    intent6.putExtra("tipo_ped", "O");
                    intent6.putExtra("idempresa", idempresa);
                    this.startActivityForResult(intent6, 456);
                    return true;
            }
        }

        // Reached for unknown groups, for unknown item ids in group 200, and after a group-100
        // item.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();

        if (i == R.id.action_add_homescreen)
        {
            AppUtils2.addShortcut(this.getApplicationContext(),
                    this,
                    R.drawable.shortcut_acompanha_clientes,
                    "acompanha_clientes_pinned",
                    VMApp.getResString(R.string.acompanh_clientes));
        }

        // Returns true for every item, including ones with no action here.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String query)
    {
        // Filtering runs only when the text is cleared, which re-runs the filter with an empty
        // query; any other typing waits for a submit.
        if(query.length() == 0)
        {
            EmpresaMovAdapter.EmpresaFilter filter = this.adapter.new EmpresaFilter();
            filter.filter(query);
        }

        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query)
    {
        // A new EmpresaFilter is created for each submit. Returning false leaves the SearchView's
        // default submit handling in place.
        EmpresaMovAdapter.EmpresaFilter filter = this.adapter.new EmpresaFilter();
        filter.filter(query);
        return false;
    }

    /**
     * Packs a Metrics into extras: min goes to GPS_LAT, max to GPS_LNG, id to ID, label to TITULO
     * and rowCount to POS. onActivityResult reads these keys back under request 5005.
     */
    public final void openMap(Metrics metrics)
    {
        // The application context builds the intent, but startActivityForResult is called on the
        // activity so the result comes back here.
        Context context = this.getApplicationContext();
        Class<?> mapsClass = MapsActivity.class;
        Intent intent = new Intent(context, mapsClass);

        double lat = metrics.min;
        intent.putExtra("GPS_LAT", lat);

        double lng = metrics.max;
        intent.putExtra("GPS_LNG", lng);

        long idempresa = metrics.id;
        intent.putExtra("ID", idempresa);

        String nome = metrics.label;
        intent.putExtra("TITULO", nome);

        int position = metrics.rowCount;
        intent.putExtra("POS", position);

        int requestCode = 5005;
        this.startActivityForResult(intent, requestCode);
    }

    /**
     * Bottom sheet with four navigation buttons for one client; it only builds the views and hands
     * every click to clickListener.
     */
    public static class NavigationSheet extends BottomSheetDialogFragment
    {
        public double latitude;
        public double longitude;
        public long empresaId;
        public String clientName;
        public int position;
        /**
         * Must be set before the view is created; if it is still null then, the buttons get no
         * handler.
         */
        public View.OnClickListener clickListener;

        @Override
        public void onCreate(Bundle bundle) {
            super.onCreate(bundle);

            // Requires an arguments Bundle with the keys gps_lat, gps_lng, idempresa, nome and
            // upper-case POS. A missing numeric key reads as 0 and a missing nome reads as null.
            Bundle extra = getArguments();
            this.latitude = extra.getDouble("gps_lat");

            this.longitude = extra.getDouble("gps_lng");

            this.empresaId = extra.getLong("idempresa");

            this.clientName = extra.getString("nome");

            this.position = extra.getInt("POS");
        }

        @Override
        public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle)
        {
            View contentMap = layoutInflater.inflate(com.lannotro.vendas.global.R.layout.activity_clientes_navegacao_sheet, viewGroup, false);

            // One Metrics is built from the arguments and set as the tag of all four buttons, so
            // the click handler gets the client's data from whichever button was pressed.
            Metrics metrics = new Metrics();
            metrics.min = this.latitude;
            metrics.max = this.longitude;
            metrics.id = this.empresaId;
            metrics.label = this.clientName;
            metrics.rowCount = this.position;

            // controles
            View btnAtualizarLocal = contentMap.findViewById(com.lannotro.vendas.global.R.id.btn_navegar_ate_local);
            View btnNavigar = contentMap.findViewById(com.lannotro.vendas.global.R.id.btn_navegar_ver_no_mapa);
            View btnVerStreetView = contentMap.findViewById(com.lannotro.vendas.global.R.id.btn_navegar_ver_streetview);
            View btnDefinirLocal = contentMap.findViewById(com.lannotro.vendas.global.R.id.btn_navegar_redefinir);

            btnAtualizarLocal.setTag(metrics);
            btnNavigar.setTag(metrics);
            btnVerStreetView.setTag(metrics);
            btnDefinirLocal.setTag(metrics);

            btnAtualizarLocal.setOnClickListener(this.clickListener);
            btnNavigar.setOnClickListener(this.clickListener);
            btnVerStreetView.setOnClickListener(this.clickListener);
            btnDefinirLocal.setOnClickListener(this.clickListener);

            return contentMap;
        }
    }

    /**
     * Shared handler for the sheet's buttons: it dismisses the sheet, reads the Metrics tag and
     * picks an action by the pressed view's id.
     */
    public View.OnClickListener navigationClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            HomeLstMovimClientesActivity.this.navigationSheet.dismiss();
            Metrics tag = (Metrics) view.getTag();

            // A view without a Metrics tag ends here, after the sheet is already dismissed.
            if (tag == null)
            {
                return;
            }

            // Locale.US keeps a dot as the decimal separator in %f, which the URIs need. For
            // example, -23.5 and -46.6 become -23.500000 and -46.600000, with six decimals.
            Locale locale = Locale.US;
            double lat = tag.min;
            double lng = tag.max;

            String latlngFormat = String.format(locale, "%d: %f, %f", tag.id, lat, lng);
            Log.i("gps", latlngFormat);

            double latitude = tag.min;
            double longitude = tag.max;
            int btnId = view.getId();

            if (btnId == R.id.btn_navegar_ate_local)
            {
                try
                {
                    Context context = HomeLstMovimClientesActivity.this;
                    // Starts turn-by-turn navigation to the point, limited to the Google Maps app
                    // because the package is set.
                    String uriStr = String.format(locale, "google.navigation:q=%f,%f", latitude, longitude);
                    Uri uri = Uri.parse(uriStr);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setPackage("com.google.android.apps.maps");
                    // If that app is not installed, startActivity throws ActivityNotFoundException
                    // and a toast is shown instead.
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e)
                {
                    // toast google_map_nao_instalado_no_aparelho
                    Toast.makeText(HomeLstMovimClientesActivity.this,
                            R.string.google_map_nao_instalado_no_aparelho,
                            Toast.LENGTH_LONG).show();
                }
            }

            if (btnId == R.id.btn_navegar_ver_no_mapa)
            {
                try
                {
                    Context context = HomeLstMovimClientesActivity.this;
                    String label = tag.label;
                    // Encoding keeps spaces and symbols in the name from breaking the query; for
                    // example, a label Loja A becomes Loja%20A.
                    String encodedLabel = Uri.encode(label);

                    // The point appears twice: once as the geo centre and once after @ to place
                    // the labelled pin; z=15 is the zoom level.
                    String geoFormat = "geo:%f,%f?q=%s@%f,%f&z=15";
                    String uriStr = String.format(locale, geoFormat, latitude, longitude, encodedLabel, latitude, longitude);
                    Uri uri = Uri.parse(uriStr);

                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setPackage("com.google.android.apps.maps");
                    context.startActivity(intent);
                }
                catch (ActivityNotFoundException e)
                {
                    // toast google_map_nao_instalado_no_aparelho
                    Toast.makeText(HomeLstMovimClientesActivity.this,
                            R.string.google_map_nao_instalado_no_aparelho,
                            Toast.LENGTH_LONG).show();
                }
            }

            if (btnId == R.id.btn_navegar_ver_streetview)
            {
                try
                {
                    Context context = HomeLstMovimClientesActivity.this;
                    // cbll carries the point, and the cbp value is sent as this fixed text.
                    String uriStr = String.format(locale, "google.streetview:cbll=%f,%f&cbp=0,bearing,0,1,0", latitude, longitude);
                    Uri streviewUri = Uri.parse(uriStr);
                    Intent intent = new Intent(Intent.ACTION_VIEW, streviewUri);
                    intent.setPackage("com.google.android.apps.maps");
                    context.startActivity(intent);
                }
                catch (ActivityNotFoundException e)
                {
                    // toast google_map_nao_instalado_no_aparelho
                    Toast.makeText(HomeLstMovimClientesActivity.this,
                            R.string.google_map_nao_instalado_no_aparelho,
                            Toast.LENGTH_LONG).show();
                }
            }

            if (btnId == R.id.btn_navegar_redefinir)
            {
                // Opens MapsActivity with the same tag, so a newly chosen point comes back through
                // onActivityResult to the row at rowCount.
                HomeLstMovimClientesActivity.this.openMap(tag);
            }
        }
    };

    /**
     * Runs the installment query and PDF rendering off the UI thread and then opens the result. It
     * must be called on the UI thread, because the task and its progress dialog are created here.
     */
    public static void generateInstallmentReport(final Activity activity, final long idempresa, final Date startDate, final Date endDate, final String conta) {
        try {
            new AsyncTask<String, Void, File>() {
                // This field initializer shows the dialog as soon as the task object is built,
                // before execute. onPostExecute dismisses it on both success and failure.
                public final ProgressDialog progressDialog = ProgressDialog.show(
                        activity, "", activity.getString(R.string.favor_aguarde));
                public final List<BillTitle> titulos = new ArrayList<>();
                // Assigned by queryInstallments and then passed to InstallmentReport.generate, so
                // the query must run first.
                public DatabaseHelper database;

                @Override
                protected File doInBackground(String... params) {
                    // Load installments
                    File generatedFile = null;
                    try {
                        List<BillTitle> billTitles = this.queryInstallments();
                        StringBuilder fileNameBuilder = new StringBuilder();
                        String installmentReportName = VMApp.getResString(R.string.relatorio_resumo_parcelas);
                        fileNameBuilder.append(installmentReportName).append("_");
                        String fileName = fileNameBuilder.toString();
                        File tmpDir = AppUtils.getSharedDir();
                        // createTempFile adds a unique part between the prefix and the .pdf
                        // suffix. A prefix shorter than three characters throws, and the catch
                        // turns that into a null result.
                        generatedFile = File.createTempFile(fileName, FileConstants.DOT_PDF, tmpDir);

                        InstallmentReport installmentReport = new InstallmentReport();

                        ByteArrayOutputStream reportOutput;
                        // The whole report is held in memory as bytes before it is written to the
                        // file.
                        reportOutput = installmentReport.generate(activity, billTitles, database);

                        FileOutputStream fileOutputStream = new FileOutputStream(generatedFile);
                        byte[] reportBytes = reportOutput.toByteArray();
                        fileOutputStream.write(reportBytes);
                        fileOutputStream.close();
                    } catch (Exception e) {
                        Log.d("error", e.toString());
                        // Null tells onPostExecute that generation failed, so it shows the error
                        // toast.
                        return null;
                    }
                    return generatedFile;
                }

                @Override
                protected void onPostExecute(File generatedFile) {
                    if (generatedFile == null) {
                        String errorMessage = VMApp.getResString(R.string.erro_ao_gerar_o_relatorio);
                        Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                    } else {
                        // On success the PDF file is handed to the app's file-opening helper.
                        AppUtils.openPdfFile(activity, generatedFile);
                    }
                    progressDialog.dismiss();
                }

                // Loads every matching installment title for idempresa together with its related
                // data. On any query error it logs and returns the titles loaded so far.
                private List<BillTitle> queryInstallments() {
                    database = DatabaseHelper.getInstance(activity);

                    // Build date strings if startDate/endDate are non-null
                    String dtIniStr = "";
                    String dtFinStr = "";
                    // A null date leaves its bound as an empty string, and a formatting failure
                    // does the same.
                    if (startDate != null) {
                        String formattedDate;
                        try {
                            CharSequence datePattern = "yyyy-MM-dd";
                            // Formats the date as year-month-day, a text form that SQLite's
                            // strftime accepts.
                            CharSequence formattedDateSeq = DateFormat.format(datePattern, startDate);
                            formattedDate = formattedDateSeq.toString();
                        } catch (Exception e) {
                            formattedDate = "";
                        }
                        dtIniStr = formattedDate;
                    }
                    if (endDate != null) {
                        String formattedDate;
                        try {
                            CharSequence datePattern = "yyyy-MM-dd";
                            CharSequence formattedDateSeq = DateFormat.format(datePattern, endDate);
                            formattedDate = formattedDateSeq.toString();
                        } catch (Exception e) {
                            formattedDate = "";
                        }
                        dtFinStr = formattedDate;
                    }

                    ArrayList<BillTitle> result = new ArrayList<>();
                    try {
                        ArrayList<String> whereClauses = new ArrayList<>();

                        // Build account id filter
                        StringBuilder sb = new StringBuilder();
                        sb.append("tit.idconta in (");
                        ArrayList<Long> accountIds = new ArrayList<>();
                        // Accounts come from AccountLoader for the given conta. Inactive ones are
                        // skipped, and the remaining ids form the idconta IN list.
                        AccountLoader accountLoader = new AccountLoader(conta);
                        ArrayList<Conta> accounts = new ArrayList<>(accountLoader.getContas());
                        Iterator<Conta> accountIterator = accounts.iterator();
                        while (accountIterator.hasNext()) {
                            Conta conta = accountIterator.next();
                            if (conta.isInativa()) {
                                continue;
                            }
                            accountIds.add(conta.id);
                        }
                        sb.append(AppUtils.joinIds(accountIds)).append(")");
                        whereClauses.add(sb.toString());

                        // Add empresa filter
                        String empresaFilter = String.format(Locale.US, "tit.idempresa = %d", idempresa);
                        whereClauses.add(empresaFilter);

                        // Date filter clause
                        String dateFilter = "strftime('%s', tit.dt_vencim) >= strftime('%s', '" + dtIniStr + "') "
                                + "and strftime('%s', tit.dt_vencim) <= strftime('%s', '" + dtFinStr + "')";
                        whereClauses.add(dateFilter);

                        // Tipo filter
                        String tipoFilter = "tit.tipo = 'R'";
                        whereClauses.add(tipoFilter);

                        // status filter
                        String statusFilter = "ifnull(tit.status, '') <> 'CN'";
                        whereClauses.add(statusFilter);

                        // Every clause must hold: account list, company, due-date range, type R
                        // and status.
                        String joinedWhere = TextUtils.join(" and ", whereClauses);

                        StringBuilder queryBuilder = new StringBuilder();
                        String selectClause = " select\n";
                        queryBuilder.append(selectClause);

                        String colsClause = "\ttit.idtitulo\n";
                        queryBuilder.append(colsClause);

                        String fromClause = " from\n";
                        queryBuilder.append(fromClause);

                        String tableClause = "\ttitulos tit\n";
                        queryBuilder.append(tableClause);

                        String whereClause = " where\n";
                        queryBuilder.append(whereClause);

                        queryBuilder.append(joinedWhere);

                        // Rows come back in due-date order, which sets the order of the titles
                        // passed to the report.
                        String orderClause = " order by   strftime('%s', tit.dt_vencim)  ";
                        queryBuilder.append(orderClause);

                        String finalQuery = queryBuilder.toString();

                        // Only idtitulo is selected; each title is then loaded in full by that id.
                        Cursor cursor = database.getReadableDatabase().rawQuery(finalQuery, null);
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                do {
                                    DatabaseHelper db = database;
                                    BillTitle loadedTitle = db.loadTitulo(cursor.getLong(cursor.getColumnIndex("idtitulo")));
                                    if (loadedTitle != null) {
                                        // title with its company, card, payment terms and write-offs
                                        Company2 emp = database.getEmpresa(loadedTitle.companyId);
                                        // A title whose company is not found gets an empty
                                        // Company2, so company is never null on a returned title.
                                        if (emp == null) {
                                            Company2 newEmp = new Company2();
                                            loadedTitle.company = newEmp;
                                        } else {
                                            loadedTitle.company = emp;
                                        }
                                        loadedTitle.charge = database.loadCharge(loadedTitle.chargeId);
                                        loadedTitle.condPayment = database.loadCondPagto(loadedTitle.conditionId);
                                        // Write-offs are loaded by titleRowId, not by the id that
                                        // loadTitulo used.
                                        loadedTitle.items = database.getBaixas(loadedTitle.titleRowId);
                                        result.add(loadedTitle);
                                    }
                                } while (cursor.moveToNext());
                            }
                            cursor.close();
                        }
                    } catch (Exception e) {
                        Log.d("error", e.toString());
                    }

                    return result;
                }
            }.execute();
            System.gc();
        } catch (Exception ex) {
            String message = ex.toString();
            Log.d("error", message);
        }
    }

    /**
     * Stores the activity for the adapter's callback; the class shown holds only that reference.
     */
    public static class AdapterActivityCallback implements AdapterCallback
    {
        public final HomeLstMovimClientesActivity activity;

        public AdapterActivityCallback(HomeLstMovimClientesActivity activity)
        {
            this.activity = activity;
        }
    }
}
