/*
 * Hosts the agenda screen: a calendar view plus menu and button entry points for viewing and
 * editing events. Creating the view registers this fragment as the calendar's cell-touch and
 * month-change listener. It also wires the floating button to an EventDialogClickListener.
 * showEventEditor opens an AddEventDialog that reports back through onEventSaved, which redraws
 * the calendar. The options menu turns today, this week or the displayed month into a start/end
 * range and hands it to the ListaEventos activity.
 */
package app.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.ListaEventos;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.widget.calendar.CalendarView;

import app.dialogs.EventDialogs;
import app.listener.EventEditorListener;
import app.listener.EventSaveListener;
import app.listener.OnMonthChangeListener;
import app.sales.ui.OrderState;
import app.ui.AppHelpers;

import java.util.Calendar;

public class AgendaFragment extends Fragment implements CalendarView.CellTouchListener, EventEditorListener, EventSaveListener, OnMonthChangeListener {
    /**
     * Stays null until onCreateView runs. The month menu entry and onEventSaved both read it, so
     * they rely on the view having been created first.
     */
    public CalendarView calendarView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragView = inflater.inflate(R.layout.agenda_fragment, null);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked, and the agenda menu never appears.
        setHasOptionsMenu(true);
        this.calendarView = (CalendarView) fragView.findViewById(R.id.calendar);
        // Registering this fragment is how cell touches and month changes reach the listener
        // interfaces it implements.
        this.calendarView.setOnCellTouchListener(this);
        this.calendarView.setOnChangeMonth(this);
        this.calendarView.invalidate();
        ((FloatingActionButton) fragView.findViewById(R.id.fab_novo_evento)).setOnClickListener(
                new EventDialogClickListener(this, (FloatingActionMenu) fragView.findViewById(R.id.mnuFabA))
        );
        return fragView;
    }

    @Override
    public void showEventEditor(OrderState evento, Calendar data) {
        // Passing this fragment as the last argument makes it the save listener, so a saved event
        // comes back to onEventSaved.
        EventDialogs.AddEventDialog editor = new EventDialogs.AddEventDialog(
                getActivity(),
                data,
                evento,
                this
        );
        // The title fills the s_evento pattern with the "incluir" text when no event is given (a
        // new event), and with "editar" when an existing event is being edited.
        editor.dialogBuilder.setTitle(
                String.format(
                        VMApp.getResourceString(R.string.s_evento),
                        VMApp.getResourceString(evento == null ? R.string.incluir : R.string.editar)

                )
        );
        editor.dialogBuilder.show();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.menu_agenda, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // start is the base for all three ranges. The week case moves its day in place, and the
        // month case overwrites its date, while its time of day stays as set here.
        Calendar start = AppHelpers.calendarWithFields(Calendar.HOUR_OF_DAY, 0, Calendar.HOUR, 1);
        // The minute and second are both set to 1.
        start.set(Calendar.MINUTE, 1);
        start.set(Calendar.SECOND, 1);
        Calendar end = Calendar.getInstance();
        switch (item.getItemId()) {
            case R.id.action_evento_hoje:
                // For "today" the same Calendar object is passed as both bounds, so both extras
                // carry identical millis.
                openEventList("h", start, start);
                break;
            case R.id.action_evento_semana:
                // Setting DAY_OF_WEEK moves start within its current week. end copies start's
                // millis before moving to Saturday, so both bounds fall in the same week that
                // Calendar resolves.
                start.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                end.setTimeInMillis(start.getTimeInMillis());
                end.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                openEventList("s", start, end);
                break;
            case R.id.action_evento_mes:
                // The month comes from the month the calendar is showing, not from today. The last
                // day is taken from start after it is moved, so a February in a non-leap year ends
                // on day 28. end keeps the current time of day from Calendar.getInstance.
                start.set(calendarView.monthHelper.getYear(), calendarView.monthHelper.getMonth(), 1);
                end.set(
                        calendarView.monthHelper.getYear(),
                        calendarView.monthHelper.getMonth(),
                        start.getActualMaximum(Calendar.DAY_OF_MONTH)
                );
                openEventList("m", start, end);
                break;
        }
        // True is returned for every item, including ids that match no case and therefore open
        // nothing.
        return true;
    }

    /**
     * The period code and both bounds, as epoch milliseconds, travel to ListaEventos as the
     * "tipo", "ini" and "fim" extras.
     */
    public void openEventList(String periodo, Calendar inicio, Calendar fim) {
        Intent intent = new Intent(getActivity(), ListaEventos.class);
        intent.putExtra("tipo", periodo);
        intent.putExtra("ini", inicio.getTimeInMillis());
        intent.putExtra("fim", fim.getTimeInMillis());
        startActivity(intent);
    }

    @Override
    public void onEventSaved(OrderState evento) {
        // Redrawing lets the calendar reflect the event that was just saved.
        calendarView.invalidate();
    }
}
