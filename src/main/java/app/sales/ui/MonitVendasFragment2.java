/*
 * Shows a sales monitor that filters by today, the last 7 days or the last 30 days. Checking one
 * of the radio buttons computes a start date. That date and today's date, both formatted as
 * yyyy-MM-dd, go to an ExpandableListTask that has this fragment as its order callback. Selecting
 * an order loads its items in the background through ItemsLoadTask, keyed by sidOrder. The items
 * then appear in a list inside an OK-only dialog.
 */
package app.sales.ui;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.dialogs.ItemsLoadTask;
import app.listener.OrderSearchCallback;
import app.sales.db.Order2;
import app.sales.productsearch.ItemsAdapter;
import app.ui.AppHelpers;
import com.lannotro.vendas.global.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MonitVendasFragment2 extends Fragment implements OrderSearchCallback {

    public RadioButton hojeButton;
    public RadioButton sevenDaysButton;
    public RadioButton thirtyDaysButton;

    public ExpandableListView expandList;

    public ProgressBar progressBar;
    public TextView messageView;

    @Override
    public void onOrderSelected(Order2 order) {
        // onPostExecute runs on the UI thread. The dialog is built only when the task's context is
        // not null.
        new ItemsLoadTask(getActivity()) {
            @Override
            public void onPostExecute(List<TotalsItem> aVoid) {
                // The result is handled as a raw List so the rows can be passed to ItemsAdapter
                // through addAll.
                List items = (List) aVoid;
                if (context != null) {
                    ArrayAdapter adapter = new ItemsAdapter(MonitVendasFragment2.this.getActivity());
                    adapter.addAll(items);
                    AlertDialog.Builder builder = new AlertDialog.Builder(MonitVendasFragment2.this.getActivity());
                    View content = MonitVendasFragment2.this.getActivity().getLayoutInflater().inflate(R.layout.dialog_monit_items, null);
                    builder.setView(content);
                    ListView lv = (ListView) AppHelpers.findDialogView(R.string.itens, builder, content, R.id.lvMonitItens);
                    lv.setAdapter(adapter);
                    builder.setPositiveButton(android.R.string.ok, null);
                    // The OK button has no listener, so it only closes the dialog.
                    builder.show();
                }
            }
        }.execute(order.sidOrder);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_monit_vendas, container, false);

        hojeButton = (RadioButton)view.findViewById(R.id.rbHoje);
        hojeButton.setOnCheckedChangeListener(dateFilterListener);
        sevenDaysButton = (RadioButton)view.findViewById(R.id.rb7dias);
        sevenDaysButton.setOnCheckedChangeListener(dateFilterListener);
        thirtyDaysButton = (RadioButton)view.findViewById(R.id.rb30dias);
        thirtyDaysButton.setOnCheckedChangeListener(dateFilterListener);
        expandList = (ExpandableListView)view.findViewById(R.id.lvMonitExpand);
        progressBar = (ProgressBar)view.findViewById(R.id.progress);
        messageView = (TextView)view.findViewById(R.id.msg_progress);

        // Today's range is loaded when the view is created by calling the listener directly. This
        // does not set hojeButton's checked state.
        dateFilterListener.onCheckedChanged(hojeButton, true);

        return view;
    }

    /**
     * The listener is a field initializer, so it already exists when onCreateView attaches it to
     * the buttons.
     */
    public CompoundButton.OnCheckedChangeListener dateFilterListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only check events start a load, and uncheck events do nothing.
            if (isChecked) {
                int daysAdjust;
                if (buttonView == hojeButton) daysAdjust = 0;
                else if (sevenDaysButton == buttonView) daysAdjust = -7;
                else daysAdjust = -30;
                Calendar aux = Calendar.getInstance();
                // The days are counted back from the current time and cross month ends as needed.
                // For example, going back 7 days from the 3rd of a month lands late in the
                // previous month.
                aux.add(Calendar.DAY_OF_MONTH, daysAdjust);
                Date prevDate = aux.getTime();
                Date now_aux = new Date();
                AsyncTask<String, Void, Boolean> task =
                        new ExpandableListTask(MonitVendasFragment2.this, getActivity(), MonitVendasFragment2.this);
                String prevDateText;
                if (prevDate != null) {
                    try {
                        // Only the calendar day is kept, so the range covers whole days. If
                        // formatting fails, an empty string is sent.
                        prevDateText = DateFormat.format("yyyy-MM-dd", prevDate).toString();
                    } catch (Exception e) {
                        prevDateText = "";
                    }
                } else {
                    prevDateText = "";
                }
                String nowText = "";
                try {
                    nowText = DateFormat.format("yyyy-MM-dd", now_aux).toString();
                } catch (Exception e) {
                    // a date that cannot be formatted is sent empty
                }
                // The start date is passed first and today second. A new task is created for every
                // check because an AsyncTask can be executed only once.
                task.execute(prevDateText, nowText);
            }
        }
    };
}
