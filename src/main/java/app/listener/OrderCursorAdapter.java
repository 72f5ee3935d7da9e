/*
 * Binds cursor rows of orders for web transmission. The first column of each row is an order id,
 * and the full order is reloaded from DatabaseHelper on every bind. Selection state lives in
 * selectedOrders, keyed by order id and created on first bind, so it survives view recycling. Each
 * check change calls notifyObservers on the Observable so callers can recount with countChecked.
 * Transmitted orders are forced unchecked and hide their checkbox; stage-one orders show a
 * progress bar and a disabled checkbox.
 */
package app.listener;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.jobs.SelectableHolder;
import app.sales.db.DatabaseHelper;
import app.sales.db.Order2;
import app.util.AppUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Observable;

public class OrderCursorAdapter extends SimpleCursorAdapter {

    /**
     * Declared as HashMap but backed by a LinkedHashMap, so iteration follows the order in which
     * orders were first bound; this class never removes entries.
     */
    public HashMap<Long, SelectableHolder> selectedOrders = new LinkedHashMap<>();

    public final DatabaseHelper database;
    public final DateFormat dateFormat;
    public Observable observer;

    public OrderCursorAdapter(Context context, Observable obs) {
        // Uses a null cursor and a lone _id column with no target views; every row field is bound
        // by hand in bindView.
        super(context, R.layout.row_site_transmitir_online, null, new String[]{"_id"}, null, 0);

        database = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
        // Pattern "E" formats only the short day-of-week name in the device locale, e.g. a Monday
        // gives "Mon" in English.
        dateFormat = new SimpleDateFormat("E", Locale.getDefault());
        observer = obs;
    }

    /**
     * Counts every checked entry in the map, including orders whose rows are not currently
     * visible.
     */
    public int countChecked() {
        int count = 0;
        for (SelectableHolder row : selectedOrders.values()) {
            if (row.checked) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if (cursor.isClosed()) {
            return;
        }

        // Column 0 must hold the order id; a row whose order is no longer in the database is left
        // unbound.
        final Order2 order = database.get_Pedido(cursor.getLong(0));
        if (order == null) {
            return;
        }

        // The entry is created once per order; later binds keep its checked flag but swap in the
        // freshly loaded order.
        if (!selectedOrders.containsKey(order.orderId)) {
            selectedOrders.put(order.orderId, new SelectableHolder(order));
        }
        selectedOrders.get(order.orderId).item = order;

        TextView company = view.findViewById(R.id.pedido_razao);
        TextView number = view.findViewById(R.id.pedido_nro);
        TextView dayOfWeek = view.findViewById(R.id.pedido_dia_semana);
        TextView date = view.findViewById(R.id.pedido_dt_pedido);
        TextView value = view.findViewById(R.id.pedido_vlr_total);
        CheckBox transmit = (CheckBox) view.findViewById(R.id.chk_transmitir);
        ImageView status = view.findViewById(R.id.img_transmitido);
        View messageContainer = view.findViewById(R.id.ll_job_msg_status);
        TextView message = view.findViewById(R.id.txt_job_msg_status);
        View progressBar = view.findViewById(R.id.progress_bar);

        // configure
        final boolean transmitted = order.isWebTransmitted();

        // A transmitted order can no longer be selected, so its flag is cleared and
        // notifyObservers is called on every bind, even when the flag was already false.
        if (transmitted) {
            selectedOrders.get(order.orderId).checked = false;
            observer.notifyObservers();
        }
        // In stage one the progress bar replaces the status icon and the checkbox stays visible
        // but disabled.
        progressBar.setVisibility(order.isStageOne() ? View.VISIBLE : View.INVISIBLE);
        status.setVisibility(order.isStageOne() ? View.INVISIBLE : View.VISIBLE);
        transmit.setVisibility(transmitted ? View.INVISIBLE : View.VISIBLE);
        transmit.setEnabled(!order.isStageOne());
        status.setImageResource(Order2.transmitStatusIcon(order.webTransmitStatus));
        if (!transmitted) {
            // The old listener is detached before setChecked, so restoring the stored state on a
            // recycled view does not fire a listener tied to another order.
            transmit.setOnCheckedChangeListener(null);
            transmit.setChecked(selectedOrders.get(order.orderId).checked);
            // The listener reads the order id back from this tag, a boxed Long unboxed by the
            // cast.
            transmit.setTag(order.orderId); // store order id
            transmit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    long orderId = (long) buttonView.getTag();
                    // Only real transitions change the flag and notify. For example, stored false
                    // and isChecked true sets true and notifies once; a callback matching the
                    // stored value does nothing.
                    if (selectedOrders.get(orderId).checked && !isChecked) {
                        selectedOrders.get(orderId).checked = false;
                        observer.notifyObservers();
                    }
                    if (!selectedOrders.get(orderId).checked && isChecked) {
                        selectedOrders.get(orderId).checked = true;
                        observer.notifyObservers();
                    }
                }
            });
        }

        // bind data
        order.company = database.getEmpresa(order.companyId);

        // Uses the company that was just loaded by companyId.
        company.setText(order.getCompany().displayNameSimple());
        company.setText(order.getCompany().displayNameSimple());
        number.setText(order.orderNumber);
        dayOfWeek.setText(dateFormat.format(order.orderDate.date));
        date.setText(order.orderDate.toDisplayString());
        value.setText(AppUtils.formatCurrency(order.totalValue));
        // GONE removes the message row from the layout when the message is null or empty.
        messageContainer.setVisibility(TextUtils.isEmpty(order.webTransmitMessage) ? View.GONE : View.VISIBLE);
        message.setText(order.webTransmitMessage);
    }
}
