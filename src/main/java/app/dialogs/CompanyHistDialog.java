/*
 * Builds a company summary dialog. The constructor inflates the layout, wires the action buttons
 * to intents or to helper listeners, and starts a LoadHistTask on a new thread. That task fills
 * company and histData. It then posts ShowHistResultTask to the UI thread, which fills the text
 * views and calls checkListener to draw the first chart. The button handlers and the radio
 * listener read company and histData, so they rely on that load having finished.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.lannotro.map.MapsActivity;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HistPedidosActivity;
import com.lannotro.vendas.drawer.HomeEmpresaEdicaoActivity;
import com.lannotro.vendas.global.R;

import app.listener.CompanyListener;
import app.sales.db.Company2;
import app.sales.db.OrderItem;
import app.util.AppUtils2;

public class CompanyHistDialog {
    public final Activity activity;
    public Dialog dialog;

    /**
     * Passed unchanged to the installment report by FilterRangeListener; empty unless a caller
     * sets it.
     */
    public String filter = "";

    /**
     * Set by LoadHistTask on the worker thread and null until then, so handlers that read it need
     * the load to have completed.
     */
    public Company2 company;
    /**
     * Holds the loaded summary; unitPriceType carries the sales chart data and totalPriceType the
     * payment chart data, as LoadHistTask fills them.
     */
    public OrderItem histData;
    /**
     * Handed to the payment chart builder during the load; withMode sets R for true and P for
     * false.
     */
    public String mode = "R";

    /**
     * Above zero, the view button starts the edit screen for a result with this code; zero or less
     * starts it without expecting a result.
     */
    public int requestCode;

    public BarChart chart;


    /**
     * Redraws the chart only when a radio button becomes checked, so a button losing its check
     * does not trigger a second draw; the financial button shows the payment data and any other
     * button the sales data.
     */
    public CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                if (buttonView.getId() == R.id.rb_finan) {
                    setupChart(activity, chart, histData.totalPriceType);
                } else {
                    setupChart(activity, chart, histData.unitPriceType);
                }
            }
        }
    };

    public CompanyHistDialog(final Activity hostActivity, final long companyId, CompanyListener listener) {
        this.activity = hostActivity;

        // The window has no title bar, so the header text views looked up below come from the
        // layout.
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.empresa_hist_dialog);

        chart = dialog.findViewById(R.id.chart_row_empresa_mov_vendas);
        TextView txtCodigo  = dialog.findViewById(R.id.txt_row_empresa_mov_ref);
        TextView txtNome    = dialog.findViewById(R.id.txt_row_empresa_mov_nome);
        TextView txtProxAgend    = dialog.findViewById(R.id.txt_row_empresa_mov_prox_agend);
        TextView txtUltPedido    = dialog.findViewById(R.id.txt_row_empresa_mov_ultimo_pedido);
        TextView txtUltPedidoDias    = dialog.findViewById(R.id.txt_row_empresa_mov_ultimo_pedido_dias);
        TextView txtVlrVendas    = dialog.findViewById(R.id.txt_row_empresa_mov_vlr_vendas);
        TextView txtVlrAberto   = dialog.findViewById(R.id.txt_row_empresa_mov_vlr_aberto);
        TextView txtVlrVencido   = dialog.findViewById(R.id.txt_row_empresa_mov_vlr_vencido);
        TextView txtVlrLimiteCred   = dialog.findViewById(R.id.txt_row_empresa_mov_vlr_limite_cred);
        TextView txtVlrSaldoCred   = dialog.findViewById(R.id.txt_row_empresa_mov_vlr_saldo_limite_cred);

        View btnView    = dialog.findViewById(R.id.btn_emp_view);
        View btnCall    = dialog.findViewById(R.id.btn_emp_call);
        View btnSend    = dialog.findViewById(R.id.btn_emp_send);
        View btnTits    = dialog.findViewById(R.id.btn_emp_titulos);
        View btnAgend    = dialog.findViewById(R.id.btn_emp_agenda);
        View btnHist    = dialog.findViewById(R.id.btn_emp_hist);
        View btnMaps    = dialog.findViewById(R.id.btn_emp_mapa);
        View btnMapsOpen    = dialog.findViewById(R.id.btn_maps_open);
        View btnMapsNavigate    = dialog.findViewById(R.id.btn_maps_navegar);
        View btnHistFin = dialog.findViewById(R.id.btn_emp_resumo_finan);
        RadioButton rbFinan = dialog.findViewById(R.id.rb_finan);
        RadioButton rbVendas = dialog.findViewById(R.id.rb_vendas);
        ImageView imgGPS = dialog.findViewById(R.id.img_gps);
        ImageView imgPic = dialog.findViewById(R.id.txt_row_empresa_badge);

        btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the loaded company's id under the idempresa key.
                Intent it = new Intent(hostActivity.getApplicationContext(), HomeEmpresaEdicaoActivity.class);
                it.putExtra("idempresa", company.companyId);
                if (requestCode > 0) {
                    hostActivity.startActivityForResult(it, requestCode);
                } else {
                    hostActivity.startActivity(it);
                }

            }
        });

        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callCompany(company);
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares through a chooser, with the company e-mail as the only recipient, an
                // empty subject and a fixed text body.
                Context context = hostActivity;
                String email = company.email;
                Intent it = new Intent();
                it.setType("text/plain");
                it.setAction(Intent.ACTION_SEND);
                it.putExtra(Intent.EXTRA_SUBJECT, "");
                it.putExtra(Intent.EXTRA_TEXT, "...");
                it.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                context.startActivity(Intent.createChooser(it, context.getString(R.string.compartilhar)));
            }
        });
        // The installment and agenda handlers use the id passed to this constructor rather than
        // the loaded company, so they do not depend on the load.
        btnTits.setOnClickListener(new InstallmentClickListener(this, hostActivity, companyId));
        btnAgend.setOnClickListener(new AgendaClickListener(this, hostActivity, companyId));
        btnHist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the order history screen for this company id under the same idempresa key.
                Intent it = new Intent(hostActivity, HistPedidosActivity.class);
                it.putExtra("idempresa", companyId);
                hostActivity.startActivity(it);
            }
        });
        btnMaps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMaps(CompanyHistDialog.this, company);
            }
        });
        // With a stored location, both map buttons hand the coordinates to AppUtils2 helpers;
        // without one they fall back to openMaps, which opens the map screen with the flag for
        // saving a location.
        btnMapsOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (company.hasLocation()) {
                    AppUtils2.openMapsQuery(hostActivity, company.tradeName, company.gpsLat, company.gpsLng);
                } else {
                    openMaps(CompanyHistDialog.this, company);
                }
            }
        });

        btnMapsNavigate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (company.hasLocation()) {
                    AppUtils2.openGoogleNavigation(hostActivity, company.gpsLat, company.gpsLng);
                } else {
                    openMaps(CompanyHistDialog.this, company);
                }
            }
        });

        // Opens a date filter whose chosen range produces the installment report.
        btnHistFin.setOnClickListener(new FilterClickListener(this, hostActivity));
        rbFinan.setOnCheckedChangeListener(checkListener);
        rbVendas.setOnCheckedChangeListener(checkListener);
        // Loads the company history off the UI thread
        LoadHistTask loadHistTask = new LoadHistTask(this, hostActivity, companyId, txtCodigo, txtNome, imgPic, txtProxAgend, txtUltPedido, txtUltPedidoDias, txtVlrVendas, txtVlrAberto, txtVlrVencido, txtVlrLimiteCred, txtVlrSaldoCred, imgGPS, rbFinan);
        // The task receives the views only to hand them on to ShowHistResultTask, which writes
        // them from the UI thread.
        Thread t = new Thread(loadHistTask);
        t.start();
    }

    /**
     * Sends the company coordinates, its id and its short display name to the map screen, with
     * SALVA_LOCALIZACAO set to true.
     */
    public static void openMaps(CompanyHistDialog companyHistDialog, Company2 company) {
        Intent it = new Intent(companyHistDialog.activity, MapsActivity.class);
        it.putExtra("GPS_LAT", company.gpsLat);
        it.putExtra("GPS_LNG", company.gpsLng);
        it.putExtra("ID", company.companyId);
        it.putExtra("TITULO", company.displayNameSimple());
        it.putExtra("SALVA_LOCALIZACAO", true);
        companyHistDialog.activity.startActivity(it);
    }

    /**
     * Dials only when a SIM reports ready; a missing telephony service or any other SIM state
     * shows a toast instead. ACTION_DIAL puts e.phone into the dialer without placing the call.
     */
    public void callCompany(Company2 e) {

        TelephonyManager telMgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        boolean isSimAvailable = false;
        if(telMgr != null){
            isSimAvailable = telMgr.getSimState() == TelephonyManager.SIM_STATE_READY;
        }

        if(isSimAvailable) {
            Intent it = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", e.phone, null));
            activity.startActivity(it);
        }else {
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.sem_chip_para_fazer_ligacoes), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Applies the same styling every time the data changes: a font from the app assets on both
     * visible axes, x labels at the bottom, no right axis and no legend. It then invalidates the
     * chart so it redraws with the new data.
     */
    public void setupChart(Activity activity, BarChart chart, BarData data) {
        Typeface mTf = Typeface.createFromAsset(activity.getAssets(), "OpenSans-Regular.ttf");
        // no description text
        chart.setDescription("");
        chart.setNoDataText(VMApp.resString(R.string.sem_dados));

        chart.setDrawGridBackground(false);
        chart.setDrawBarShadow(false);

        XAxis xAxis;
        {
            xAxis = chart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setTypeface(mTf);
            xAxis.setDrawGridLines(false);
            xAxis.setDrawAxisLine(true);
        }

        YAxis leftAxis;
        {
            leftAxis = chart.getAxisLeft();
            leftAxis.setTypeface(mTf);
            // Passing false makes five a target count for the left axis labels rather than a
            // forced one.
            leftAxis.setLabelCount(5, false);
        }

        chart.getAxisRight().setEnabled(false);
        chart.setData(data);
        chart.getLegend().setEnabled(false);
        chart.invalidate();
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public CompanyHistDialog withMode(boolean f) {
        this.mode = f ? "R" : "P";
        return this;
    }


}
