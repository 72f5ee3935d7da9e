/*
 * Shows one swipeable tab per calendar day and, for each tab, that day's orders for the user id
 * from AppUtils.getLoggedUserId, grouped by customer name and with day totals. loadDays builds
 * every page view, tags it with its Date and hands the list to DayPagerAdapter. Whenever the pager
 * instantiates a page, a new VendasDiaTask queries SQLite for that date and fills the page's
 * expandable list and total labels. startDate and endDate are shared mutable state: loadDays
 * shifts endDate, and the filter dialog overwrites both before rebuilding all pages with
 * loadDays(0).
 */
package com.lannotro.vendas.drawer;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.ui2.DateFilterDialog;
import app.ui2.DateRangeListener;
import app.sales.db.DatabaseHelper;
import app.sales.db.Order2;
import app.sales.db.OrderItem3;
import app.report.Quantity;
import app.util.AppDate;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.ui.AppHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HomeVendasPorVendedorActivity extends AppCompatActivity {
    /**
     * Number of pages built by the last loadDays call; it also sets which page is selected.
     */
    public int dayCount;

    /**
     * Lower bound of the day range; only the filter dialog changes it, by writing into its date
     * object.
     */
    public AppDate startDate = AppUtils2.thirtyDaysAgo();
    /**
     * Upper bound of the day range; the constructor sets it to today at midnight and every
     * loadDays call moves it.
     */
    public AppDate endDate;

    public DayPagerAdapter pagerAdapter;

    public HomeVendasPorVendedorActivity() {
        // Seconds and milliseconds are cleared too, so endDate sits exactly on midnight and every
        // page's tagged Date lands on a day boundary.
        Calendar c = AppHelpers.calendarWithFields(Calendar.HOUR_OF_DAY, 0, Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        endDate = new AppDate();
        endDate.setMillis(c.getTimeInMillis());
    }

    // Builds one page per day from startDate up to endDate, after moving endDate by offset days
    public final void loadDays(int offset) {
        // The shift is kept in endDate, so each call moves the range end by offset more days;
        // onCreate passes 7 and the filter callback passes 0.
        endDate.addDays(offset);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(endDate.date.getTime());

        // Pages run from endDate - dayCount + 1 to endDate, because c is stepped back dayCount
        // days and the loop adds one day before tagging each page. For example, if
        // daysBetweenCount returns 10 and offset is 0, dayCount is 11 and the pages cover
        // endDate-10 through endDate.
        int dateCount = (int) AppUtils2.daysBetweenCount(startDate.date, endDate.date);
        this.dayCount = dateCount + 1;
        // offset is added a second time here, after endDate was already moved, so with offset 7
        // the first page starts seven days earlier than the count from startDate alone would give.
        this.dayCount += offset;
        c.add(Calendar.DAY_OF_MONTH, -this.dayCount);

        ArrayList<View> dayViews = new ArrayList<>();
        for (int i = 0; i < this.dayCount; i++) {
            c.add(Calendar.DAY_OF_MONTH, 1);

            LayoutInflater inflater = getLayoutInflater();
            // Each page is inflated once with no parent and is kept for the adapter's lifetime;
            // VendasDiaTask fills its contents later.
            View view = inflater.inflate(R.layout.expandable_day_view, null, false);
            // The tag is the only link between a page and its day; getPageTitle and
            // instantiateItem both read it back as a Date.
            view.setTag(c.getTime());

            dayViews.add(view);
        }

        ViewPager viewPager = findViewById(R.id.viewPager);
        TabLayout tabLayout = findViewById(R.id.sliding_tabs);

        // Each call creates a fresh adapter, so every page and its loaded data are rebuilt.
        pagerAdapter = new DayPagerAdapter(dayViews, this);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // Selects the page offset days before the last one, whose date is endDate minus offset.
        // With onCreate's offset 7 that is the day endDate held before the shift, which is today;
        // with offset 0 it is the last page.
        viewPager.setCurrentItem(this.dayCount - offset - 1);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_vendas_por_vendedor_activity);

        // Extends the range seven days past today while still opening on today's tab.
        loadDays(7);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_acompa_diario, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_filtro_dias) {

            DateFilterDialog dialog = new DateFilterDialog(this);
            String title = getString(R.string.filtro);

            dialog.dialog.setTitle(title);
            // The dialog opens preloaded with the current range.
            dialog.setDateRange(startDate.date, endDate.date);
            dialog.dateRangeListener = new DateRangeListener() {
                @Override
                public void onDateRangeChanged(View v, Date date1, Date date2) {
                    // setTime writes into the existing Date objects instead of replacing them, so
                    // startDate and endDate keep the same objects.
                    startDate.date.setTime(date1.getTime());
                    endDate.date.setTime(date2.getTime());
                    // Offset 0 rebuilds pages for exactly the chosen range and selects its last
                    // day.
                    loadDays(0);
                }
            };

            dialog.dialog.show();
        }

        // true is returned for every item, including ones not handled above.
        return true;
    }

    /**
     * Serves the prebuilt page views in order. Each view is itself the pager's key object, which
     * isViewFromObject and getItemPosition rely on.
     */
    public class DayPagerAdapter extends PagerAdapter {

        public List<View> pages;
        public Context context;

        public DayPagerAdapter(List<View> pages, Context context) {
            this.pages = pages;
            this.context = context;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pages.get(position);
            Date tag = (Date) view.getTag();

            // A new query runs every time the pager instantiates this position, including after
            // the page was destroyed, so revisiting a page reloads its data.
            new VendasDiaTask((Activity) context)
                    .execute(tag, view);

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in pages and is reused on the next instantiateItem.
            container.removeView(pages.get(position));
        }

        /**
         * This method returns the title of the tab at the specified position
         *
         * @param position the position of the title requested
         * @return The title for the requested tab
         */
        @Override
        public CharSequence getPageTitle(int position) {
            View view = pages.get(position);
            Date tag = (Date) view.getTag();
            return new SimpleDateFormat("E, dd MMM", Locale.getDefault()).format(tag);
        }

        @Override
        public int getItemPosition(Object object) {
            // Linear search by identity; an object no longer in pages gets POSITION_NONE so the
            // pager drops it.
            for (int i = 0; i < getCount(); i++) {
                if (object == pages.get(i)) {
                    return i;
                }
            }
            return POSITION_NONE;
        }
    }

    /**
     * Raw AsyncTask that takes the page Date and the page View as its two arguments. It aggregates
     * that day's orders off the main thread and binds them to the page in onPostExecute.
     */
    public class VendasDiaTask extends AsyncTask {

        public TextView totalText;
        public TextView quantityText;
        public ExpandableListView listView;

        /**
         * Customer names in first-seen order. The two LinkedHashMaps keep the same key order, and
         * the expandable adapter receives all three together.
         */
        public List<String> customerNames = new ArrayList<>();
        public Map<String, Quantity> salesByCustomer = new LinkedHashMap<>();
        public Map<String, List<Order2>> ordersByCustomer = new LinkedHashMap<>();

        public Activity activity;
        /**
         * Running sums over every row of the day: order values here, item quantities below.
         */
        public double totalSales = 0;
        public double totalQuantity = 0;

        public VendasDiaTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        public Object doInBackground(Object[] args) {
            Date date = (Date) args[0];
            View view = (View) args[1];

            // The views are only looked up here; they are written in onPostExecute on the main
            // thread.
            ExpandableListView lv = view.findViewById(R.id.lvVendasExpand);
            TextView lblTotals = view.findViewById(R.id.lblTotalVendasDia);
            TextView lblQ = view.findViewById(R.id.lblQtdeVendasDia);

            listView = lv;
            totalText = lblTotals;
            quantityText = lblQ;

            // Formats the day as yyyy-MM-dd so it can be embedded in the date condition.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
            String dtPedido = sdf.format(date);

            // Conditions joined with and: only this user's orders, tipo_ped P (null counts as P),
            // status_ped not CA (null counts as not CA), and a dt_pedido that converts to the same
            // epoch second as midnight of the page date.
            ArrayList<String> where = new ArrayList<>();
            where.add("p.idusuario = ?");
            where.add("ifnull(p.tipo_ped, 'P') = 'P'");
            where.add("ifnull(p.status_ped, '') <> 'CA'");
            where.add("strftime('%s', p.dt_pedido)  = strftime('%s','" + dtPedido + "')\n");

            String clause = TextUtils.join(" and ", where);

            String sql = "";
            // Builds a select of order, company, payment-term and charge columns with left joins,
            // so orders without a matching company, term or charge still appear with nulls.
            sql = AppHelpers.concatFive(sql, "select\n", "\tp.idempresa, \n", "\te.nome,\n", "\tp.idpedido,\n");
            sql = AppHelpers.concatFive(sql, "\tp.nro_pedido,\n", "\tp.dt_pedido,\n", "\tp.vlr_total,\n", "\tcp.ds_cond,\n");
            sql = AppHelpers.concatFive(sql, "\tfc.ds_cob\n", "from\n", "\tpedidos p\n", "\tleft join empresas e on e.idempresa = p.idempresa\n");
            sql = AppHelpers.concatFive(sql, "\tleft join cond_pagtos cp on cp.idcondpagto = p.idcondpagto\n", "\tleft join formas_cobrancas fc on fc.idcobranca = p.idcobranca \n", "where\n", clause);
            // No separator is added before order by; the SQL relies on the date condition ending
            // with a newline.
            sql = sql.concat("order by p.dt_pedido\n");

            SQLiteDatabase database = db.getReadableDatabase();
            // The user id is the only placeholder, because the date is already part of the SQL
            // text.
            Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(AppUtils.getLoggedUserId(activity))});
            if(cursor!=null&&cursor.moveToFirst()){
                do {
                    long orderId = cursor.getLong(cursor.getColumnIndex("idpedido"));
                    // The full order is reloaded by id and its charge and payment terms resolved,
                    // so the list adapter gets complete Order2 objects; this costs extra lookups
                    // for every row.
                    Order2 order = db.get_Pedido(orderId);
                    order.charge = db.loadCharge(order.chargeId);
                    order.paymentTerms = db.loadCondPagto(order.paymentTermsId);


                    // Orders are grouped by company name; a null name from the left join becomes
                    // its own group key.
                    String nome = cursor.getString(cursor.getColumnIndex("nome"));
                    if (!customerNames.contains(nome)) {
                        customerNames.add(nome);
                    }

                    // The first order for a customer creates its list and a zeroed Quantity; only
                    // the value field is accumulated below.
                    if (!ordersByCustomer.containsKey(nome)) {
                        ordersByCustomer.put(nome, new ArrayList<Order2>());
                        salesByCustomer.put(nome, new Quantity(0d, 0d));
                    }

                    ordersByCustomer.get(nome).add(order);
                    Quantity customerTotal = salesByCustomer.get(nome);
                    // Example: two orders of 100.0 and 50.5 for one customer give that customer
                    // 150.5, and both amounts are also added into totalSales.
                    customerTotal.value += order.totalValue;
                    totalSales += order.totalValue;

                    // The quantity total sums item.quantity over every item of every order, across
                    // all customers.
                    List<OrderItem3> items = db.loadOrderItems(order.orderId);
                    for (OrderItem3 item : items) {
                        totalQuantity += item.quantity;
                    }

                }while (cursor.moveToNext());
            }

            if(cursor!=null) cursor.close();

            // Results reach onPostExecute through the task's fields, not through this return
            // value.
            return null;
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute((Void) o);

            // The adapter is set only when at least one order was found; otherwise the list keeps
            // its current state and only the labels change.
            if (ordersByCustomer.size() > 0 && listView != null) {
                VendasDiaExpandableAdapter adapter = new VendasDiaExpandableAdapter(activity, customerNames, ordersByCustomer, salesByCustomer);
                listView.setAdapter(adapter);
                listView.setVisibility(View.VISIBLE);
            }

            // The labels are always updated, so a day with no orders shows a zero quantity and a
            // zero currency total.
            quantityText.setText(AppUtils.formatWithPattern(totalQuantity, "#,###,##0.###"));
            totalText.setText(AppUtils.formatCurrency(totalSales));
        }
    }
}
