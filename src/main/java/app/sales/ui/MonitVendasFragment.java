/*
 * Loads sales for a period picked with three radio buttons: today, the last 7 days or the last 30
 * days. One shared listener turns the checked button into a start and end date and runs a
 * MonitVendasTask with them. onCreateView binds the views, attaches that listener and then calls
 * it once for today, so data loads on first display.
 */
package app.sales.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.listener.OrderSearchCallback;
import app.sales.db.Order2;
import app.util.AppDate;

import com.lannotro.vendas.global.R;

public class MonitVendasFragment extends Fragment implements OrderSearchCallback {

    public ExpandableListView expandList;
    public ProgressBar progressBar;
    public TextView msgProgress;

    public RadioButton rbHoje;
    public RadioButton rb7Dias;
    public RadioButton rb30Dias;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_monit_vendas_site, container, false);

        rbHoje = (RadioButton)view.findViewById(R.id.rbHoje);
        rbHoje.setOnCheckedChangeListener(checkListener);

        rb7Dias = (RadioButton)view.findViewById(R.id.rb7dias);
        rb7Dias.setOnCheckedChangeListener(checkListener);

        rb30Dias = (RadioButton)view.findViewById(R.id.rb30dias);
        rb30Dias.setOnCheckedChangeListener(checkListener);

        expandList = (ExpandableListView)view.findViewById(R.id.lvMonitExpand);
        progressBar = (ProgressBar)view.findViewById(R.id.progress);
        msgProgress = (TextView)view.findViewById(R.id.msg_progress);

        // Calls the listener directly instead of checking the button, so today's load starts
        // without changing rbHoje's state. It must run after the fields are bound, because the
        // listener compares buttonView with rbHoje.
        checkListener.onCheckedChanged(rbHoje, true);

        return view;
    }

    @Override
    public void onOrderSelected(Order2 order) {

    }



    public CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // The listener also runs when a button is unchecked; this guard lets only the newly
            // checked button start a task.
            if(isChecked) {

                AppDate date1;
                AppDate date2;

                if (buttonView == rbHoje) {
                    date1 = AppDate.today();
                    // Start and end are both today, a single-day range.
                    date2 = AppDate.today();
                } else if (buttonView == rb7Dias) {
                    date1 = AppDate.today();
                    // date1 is moved 7 days back from today while date2 stays today.
                    date1.addDays(-7);
                    date2 = AppDate.today();
                } else {
                    // Any button other than the first two falls here, giving a 30-day range.
                    date1 = AppDate.today();
                    date1.addDays(-30);
                    date2 = AppDate.today();
                }

                // The start date goes first and the end date second, each as a string. The
                // fragment is passed both as itself and as the OrderSearchCallback.
                new MonitVendasTask(MonitVendasFragment.this, MonitVendasFragment.this.getActivity(), MonitVendasFragment.this)
                    .execute(date1.toDateString(), date2.toDateString());
            }
        }
    };

}
