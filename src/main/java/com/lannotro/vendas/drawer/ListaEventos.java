/*
 * Lists the events that EventStore returns between two dates passed in the launching Intent, under
 * a header naming the period, and can export the listed rows to a PDF. onCreate reads the range
 * into startCalendar and endCalendar and starts EventLoadTask. That task fetches the events and
 * their related records in the background and replaces the contents of EventAdapter, which renders
 * each row through an EventRowHolder. The print action exports whatever the adapter holds at that
 * moment.
 */
package com.lannotro.vendas.drawer;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.DatabaseHelper;
import app.sales.db.EventType;
import app.report.ExportEventsTask;
import app.sales.ui.EventIconAdapter;
import app.sales.ui.EventStore;
import app.sales.ui.OrderState;
import app.util.AppUtils;
import app.util.FileConstants;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ListaEventos extends AppCompatActivity {


    public EventAdapter eventAdapter;
    public ListView eventList;
    /**
     * Both calendars default to the current time and keep it when the Intent carries no extras.
     */
    public Calendar startCalendar = Calendar.getInstance();
    public Calendar endCalendar = Calendar.getInstance();

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.lista_eventos);
        eventAdapter = new EventAdapter(this);
        eventList = (ListView) findViewById(R.id.lvEventos);
        eventList.setAdapter(eventAdapter);

        Bundle extras = getIntent().getExtras();
        if(extras!=null){
            String tipo = extras.getString("tipo");
            // With extras but no tipo the method returns here, so no title is set and
            // EventLoadTask never runs; with no extras at all, the load still runs over the
            // default range.
            if (tipo==null) return;
            // ini and fim are epoch milliseconds; a missing key reads as 0.
            startCalendar.setTimeInMillis(extras.getLong("ini"));
            endCalendar.setTimeInMillis(extras.getLong("fim"));

            DateFormat dateFormat = SimpleDateFormat.getDateInstance();
            String title;

            // tipo h gives a single-day title with the capitalized start date. Any other tipo
            // besides s falls through to the month label, and both of those titles show start and
            // end in the default date format.
            if (tipo.equals("h")) {
                SimpleDateFormat sdf = new SimpleDateFormat();
                sdf.applyPattern("EE, dd MMM, yyyy");
                title = String.format("%s, %s",
                        VMApp.resString(R.string.hoje),
                        AppUtils.capitalize(sdf.format(startCalendar.getTime())));
            } else {
                title = VMApp.resString(tipo.equals("s") ? R.string.semana_atual : R.string.mes)
                        + "," + dateFormat.format(startCalendar.getTime())
                        + " - " + dateFormat.format(endCalendar.getTime());
            }

            TextView tv = (TextView) findViewById(R.id.txt_dia_semana_mes_evento);
            tv.setText(title);
        }

        EventLoadTask task = new EventLoadTask(this);
        task.execute();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.menu_lst_eventos, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_imprimir_eventos) {
                // Snapshot of the adapter's current rows, in display order, handed to the export.
                List<OrderState> arrayList = new ArrayList<>();
                for (int i = 0; i < eventAdapter.getCount(); i++)
                    arrayList.add(eventAdapter.getItem(i));
            File file2;
            try {
              // The output goes to a uniquely named temporary PDF in the shared directory; if
              // creating it fails, the export is skipped.
              file2 = File.createTempFile(FileConstants.TMP, FileConstants.DOT_PDF, AppUtils.getSharedDir());
                try {
                    ExportEventsTask task = new ExportEventsTask(this, file2, arrayList);
                    // The export runs asynchronously; failures here are only logged and no message
                    // is shown.
                    task.execute(new String[0]);
                    System.gc();
                } catch (Exception e2) {
                    Log.d("error", e2.toString());
                }
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        }
        // Every menu item is reported as handled.
        return true;
    }


    /**
     * Rows are OrderState objects whose related records EventLoadTask has already attached, so
     * getView does no lookups.
     */
    public class EventAdapter extends ArrayAdapter<OrderState> {
        public final Context context;
        public SimpleDateFormat dateFormat;

        public EventAdapter(Context context) {
            // Resource id 0 is passed because getView inflates row_evento itself.
            super(context, 0);
            this.context = context;
            this.dateFormat = new SimpleDateFormat();
            this.dateFormat.applyPattern("EE, dd MMM");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            OrderState item = getItem(position);

            // A null item returns the recycled view unchanged, which may itself be null.
            if (item == null) return rowView;

            EventRowHolder holder;

            // Child views are found once per inflated row and cached in the row's tag.
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.row_evento, parent, false);

                holder = new EventRowHolder();
                holder.motiveText = (TextView) rowView.findViewById(R.id.txt_motivo_evento_desc);
                holder.statusText = (TextView) rowView.findViewById(R.id.txt_status_evento_desc);
                holder.descText = (TextView) rowView.findViewById(R.id.txt_evento_desc);
                holder.clientNameText = (TextView) rowView.findViewById(R.id.txt_evento_nome_cli);
                holder.obsText = (TextView) rowView.findViewById(R.id.txt_evento_obs);
                holder.dateText = (TextView) rowView.findViewById(R.id.txt_evento_dt);
                holder.startText = (TextView) rowView.findViewById(R.id.txt_evento_ini);
                holder.endText = (TextView) rowView.findViewById(R.id.txt_evento_fim);
                holder.typeIcon = (ImageView) rowView.findViewById(R.id.img_tipo_evento);
                rowView.setTag(holder);
            } else {
                holder = (EventRowHolder) rowView.getTag();
            }

            // motiveText first gets the description, but the reason block below always overwrites
            // it or hides it.
            holder.motiveText.setText(item.description);
            // The date comes from timeRange.date in the EE, dd MMM pattern, capitalized.
            holder.dateText.setText(AppUtils.capitalize(dateFormat.format(item.timeRange.date)));
            holder.startText.setText(item.startTime);
            holder.endText.setText(item.endTime);
            holder.obsText.setText(item.notes);
            EventType eventType = item.type;
            if (eventType != null)
                holder.typeIcon.setImageResource(EventIconAdapter.getIconResource(eventType.duration));

            // Each optional part is shown or hidden on every bind, because a recycled row may
            // carry the previous item's visibility.
            if (item.reason != null) {
                holder.motiveText.setVisibility(View.VISIBLE);
                holder.motiveText.setText(item.reason.label);
            } else {
                holder.motiveText.setVisibility(View.GONE);
            }

            if (item.eventStatus != null) {
                holder.statusText.setVisibility(View.VISIBLE);
                holder.statusText.setText(item.eventStatus.label);
            } else {
                holder.statusText.setVisibility(View.GONE);
            }

            if (item.company != null) {
                holder.clientNameText.setVisibility(View.VISIBLE);
                holder.clientNameText.setText(item.company.displayNameTrade());
            } else {
                holder.clientNameText.setVisibility(View.GONE);
            }

            // A null or empty description hides the line.
            if (TextUtils.isEmpty(item.description)) {
                holder.descText.setVisibility(View.GONE);
            } else {
                holder.descText.setVisibility(View.VISIBLE);
                holder.descText.setText(item.description);
            }

            if (TextUtils.isEmpty(item.notes)) {
                holder.obsText.setVisibility(View.GONE);
            } else {
                holder.obsText.setVisibility(View.VISIBLE);
                holder.obsText.setText(item.notes);
            }

            return rowView;
        }

    }

    /**
     * Holds a row's child views so they are looked up only when that row is first inflated.
     */
    public static class EventRowHolder {
        public TextView motiveText;
        public TextView statusText;
        public TextView obsText;
        public TextView descText;
        public TextView clientNameText;
        public TextView dateText;
        public TextView startText;
        public TextView endText;
        public ImageView typeIcon;
    }


    /**
     * Related records are resolved here in the background so getView never queries. The company
     * goes into company, the type into type, the reason into reason and the status into
     * eventStatus.
     */
    public class EventLoadTask extends AsyncTask<Void, Void, List<OrderState>> {

        public Context context;

        public EventLoadTask(Context context) {
            super();
            this.context = context;
        }

        @Override
        public List<OrderState> doInBackground(Void[] args) {
            EventStore es = new EventStore(context);
            // Runs on a background thread; each event's related records are filled in before the
            // list reaches the UI.
            List<OrderState> eventList = es.getEventsBetween(startCalendar, endCalendar);
            DatabaseHelper db = DatabaseHelper.getInstance(context);

            for (OrderState event : eventList) {
                event.company = db.getEmpresa(event.companyId);
                event.type = es.getType(event.typeId);
                event.reason = es.getReason(event.reasonId);
                event.eventStatus = es.getStatus(event.statusId);
            }

            return eventList;
        }

        @Override
        public void onPostExecute(List<OrderState> list) {
            super.onPostExecute(list);

            // Clears before adding, so running the task again never duplicates rows.
            eventAdapter.clear();
            eventAdapter.addAll(list);
            eventAdapter.notifyDataSetChanged();
        }
    }
}
