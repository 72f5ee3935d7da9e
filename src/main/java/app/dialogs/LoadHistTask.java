/*
 * Gathers a company's summary on a worker thread and passes the display work to the UI thread. It
 * reads the company, its first event, its latest order, the sales and payment chart data and five
 * credit totals, and stores company and histData on the owning dialog. It writes to none of the
 * views it holds; ShowHistResultTask, posted through runOnUiThread, does that.
 */
package app.dialogs;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.report.CreditRepository;
import app.sales.db.Customer;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.sales.db.Order2;
import app.sales.db.OrderItem;
import app.sales.ui.EventStore;
import app.sales.ui.MonthlyChartEntry;
import app.sales.ui.OrderState;
import app.util.AppUtils2;

import java.util.Date;
import java.util.List;

public class LoadHistTask implements Runnable {
    public final Activity activity;
    public final RadioButton finanRadio;
    public final ImageView gpsImage;
    public final TextView creditBalanceView;
    public final TextView creditLimitView;
    public final TextView overdueValueView;
    public final TextView openValueView;
    public final TextView salesValueView;
    public final TextView lastOrderDaysView;
    public final TextView lastOrderView;
    public final TextView nextApptView;
    public final ImageView badgeView;
    public final TextView nameView;
    public final TextView refView;
    public final CompanyHistDialog owner;
    /**
     * Used for every query here and for the badge cache file in ShowHistResultTask.
     */
    public final long companyId;

    public LoadHistTask(CompanyHistDialog companyHistDialog, Activity activity, long companyId, TextView refView, TextView nameView, ImageView imgPic, TextView txtProxAgend, TextView txtUltPedido, TextView txtUltPedidoDias, TextView txtVlrVendas, TextView txtVlrAberto, TextView txtVlrVencido, TextView txtVlrLimiteCred, TextView txtVlrSaldoCred, ImageView gpsImage, RadioButton finanRadio) {
        this.owner = companyHistDialog;
        this.activity = activity;
        this.companyId = companyId;
        this.refView = refView;
        this.nameView = nameView;
        this.badgeView = imgPic;
        this.nextApptView = txtProxAgend;
        this.lastOrderView = txtUltPedido;
        this.lastOrderDaysView = txtUltPedidoDias;
        this.salesValueView = txtVlrVendas;
        this.openValueView = txtVlrAberto;
        this.overdueValueView = txtVlrVencido;
        this.creditLimitView = txtVlrLimiteCred;
        this.creditBalanceView = txtVlrSaldoCred;
        this.gpsImage = gpsImage;
        this.finanRadio = finanRadio;
    }

    @Override
    public void run() {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(activity);
        // owner.company is the record the button handlers and FilterRangeListener read.
        owner.company = dbHelper.getEmpresa(companyId);

        CreditRepository histRepository = new CreditRepository(owner.activity);
        DatabaseHelper histDb = DatabaseHelper.getInstance(owner.activity);
        EventStore eventStore = new EventStore(owner.activity);
        Customer session = Customer.getInstance();
        OrderItem histData = new OrderItem();
        Company2 company = dbHelper.getEmpresa(companyId);
        // The summary reuses OrderItem fields: product holds the company, code its id, group the
        // next appointment line, brand the last order date and quantity the days since that order.
        histData.product = company;
        histData.code = company.companyId;
        List<OrderState> events = eventStore.getEventsByCompany(histData.code);
        // Only the first event in the returned list is shown, as its formatted time range and
        // description joined by " - "; with no events the line stays empty.
        if (events.size() > 0) {
            histData.group = String.format("%s - %s", events.get(0).timeRange.format(), events.get(0).description);
        } else {
            histData.group = "";
        }
        List<Order2> orders = histRepository.findRecentOrders(histData.code, 1);
        // One order is requested; with none, brand is empty and quantity keeps whatever value
        // OrderItem starts with.
        if (orders.size() > 0) {
            histData.brand = orders.get(0).orderDate.format();
            // Days from that order date to now, cast to int for the plural day label.
            histData.quantity = (int) AppUtils2.daysBetween(orders.get(0).orderDate.date, new Date());
        } else {
            histData.brand = "";
        }
        // Both chart data sets are built here, so switching radio buttons only swaps data; the
        // payment data also depends on owner.mode.
        histData.unitPriceType = MonthlyChartEntry.buildSalesChartData(histDb, histData.code, session.customerId);
        histData.totalPriceType = MonthlyChartEntry.buildPaymentChartData(histDb, histData.code, session.customerId, owner.mode);
        // Assigned before the UI post so ShowHistResultTask and checkListener find it.
        owner.histData = histData;

        CreditRepository creditRepository = new CreditRepository(activity);
        final double totalPedidos = creditRepository.getOrderTotal(owner.histData.code);
        final double saldoEmAberto = creditRepository.getOpenBalance(owner.histData.code);
        final double saldoVencido = creditRepository.getOverdueBalance(owner.histData.code);
        final double limiteDeCredito = creditRepository.getCreditLimit(owner.histData.code);
        final double saldoLimiteCredito = creditRepository.getAvailableCredit(owner.histData.code);
        // The five totals travel into the UI task by value.
        activity.runOnUiThread(new ShowHistResultTask(this, totalPedidos, saldoEmAberto, saldoVencido, limiteDeCredito, saldoLimiteCredito));
    }
}
