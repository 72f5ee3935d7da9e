/*
 * Builds the form for adding or editing an event held in an OrderState and saves it when OK is
 * pressed. AddEventDialog's constructor inflates the layout and wires the client, registration,
 * configuration and time buttons. It puts empty adapters on the type, reason and status spinners,
 * sets up OK and Cancel, and starts LoadEventDataTask. That task reads the three lists from
 * EventStore off the UI thread, refills the adapters and copies the event's fields into the views;
 * onSaved() reruns it whenever a type, reason or status dialog reports a change. On OK the views
 * are read back into the event, checked and saved, and the reminder is rescheduled before the
 * EventSaveListener is told.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dlg.DateDisplayPicker;
import com.lannotro.vendas.global.R;

import java.util.Calendar;
import java.util.List;

import app.listener.EventSaveListener;
import app.listener.SaveCallback;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.sales.db.EventReason;
import app.sales.db.EventStatus;
import app.sales.db.EventType;
import app.sales.db.Permissions;
import app.sales.ui.EventStore;
import app.sales.ui.EventTypeAdapter;
import app.sales.ui.EventTypeAdapter2;
import app.sales.ui.OrderState;
import app.sales.ui.TipoEventoAdapter;
import app.util.AppUtils;

/**
 * Only a namespace for the nested dialog class; it holds no state of its own.
 */
public class EventDialogs {

    /**
     * Edits the given OrderState in place and saves it on OK. It implements SaveCallback so the
     * type, reason and status dialogs can call onSaved() after changing their lists.
     */
    public static class AddEventDialog implements SaveCallback {

        public final Activity activity;

        public EventTypeAdapter2 typeAdapter;

        public EventTypeAdapter reasonAdapter;

        public TipoEventoAdapter statusAdapter;

        public Spinner typeSpinner;

        public Spinner reasonSpinner;

        public Spinner statusSpinner;

        /**
         * The same object the caller passed in; OK writes into it directly, so the caller sees the
         * edits without a copy being returned.
         */
        public OrderState event;

        public Calendar date;

        /**
         * Its tag carries the chosen Company2: set by ClientSelectedCallback after a search or by
         * LoadEventDataTask for a stored client, and read on OK.
         */
        public Button clientButton;

        public DateDisplayPicker datePicker;

        public EditText descriptionField;

        public EditText notesField;

        public Button startTimeButton, endTimeButton;

        public ImageView typeConfigButton, reasonConfigButton,
                statusConfigButton, addClientButton;

        public AlertDialog.Builder dialogBuilder;

        /**
         * Never assigned in this class; when a caller sets it, Cancel calls it with a null View
         * before dismissing.
         */
        public View.OnClickListener cancelListener;

        /**
         * Refreshed from the current clock on every pickTime call, so they only seed the picker
         * and do not hold the chosen time.
         */
        public int hour = 0, minute = 0;

        public AddEventDialog(final Activity activity, Calendar date, OrderState orderState,
                              final EventSaveListener saveListener) {

            // The builder is kept in a field and nothing here calls create() or show(), so
            // displaying the dialog is up to the caller.
            dialogBuilder = new AlertDialog.Builder(activity);
            LayoutInflater inflater = activity.getLayoutInflater();
            // A null root returns the layout's own top view, unattached, which setView then hands
            // to the AlertDialog.
            ViewGroup container = null;
            View view = inflater.inflate(R.layout.activity_dialog_add_evento, container);
            dialogBuilder.setView(view);

            this.activity = activity;
            this.event = orderState;
            this.date = date;

            descriptionField = (EditText) view.findViewById(R.id.edtDescEv);
            notesField = (EditText) view.findViewById(R.id.edtObsEv);

            addClientButton = (ImageView) view.findViewById(R.id.btnAddCliente);
            addClientButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Two separate gates on the same key, each with its own message: first whether
                    // the key is recognized at all, then whether Permissions allows it. The
                    // registration dialog opens only when neither blocks.
                    if (app.common.CommonUtils.isNotRecognized("PERM_CAD_CLIENTES")) {
                        AppUtils.showAlert(
                                activity,
                                activity.getString(R.string.acesso_bloqueado_titulo),
                                activity.getString(R.string.acesso_bloqueado)
                        );
                    } else if (Permissions.isNotAllowed("PERM_CAD_CLIENTES")) {
                        AppUtils.showAlert(
                                activity,
                                activity.getString(R.string.acesso_bloqueado_titulo),
                                activity.getString(R.string.acesso_bloqueado_site)
                        );
                    } else {
                        AddEmpresaDialog registerDialog = new AddEmpresaDialog(activity, "",
                                new ClientCreatedCallback(AddEventDialog.this));
                        String title = VMApp.getResString(R.string.cadastrar_cliente1);
                        registerDialog.dialog.setTitle(title);
                        registerDialog.dialog.show();
                    }
                }
            });

            clientButton = (Button) view.findViewById(R.id.btnDlgClienteEv);
            // The listener opens a company search; whichever Company2 is picked ends up as this
            // button's text and tag, which OK reads.
            clientButton.setOnClickListener(new ClientPickClickListener(this, activity, clientButton));

            datePicker = (DateDisplayPicker) view.findViewById(R.id.edtDtEv);

            typeConfigButton = (ImageView) view.findViewById(R.id.btnConfigTipoEv);
            typeConfigButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passing this dialog as the SaveCallback lets the type dialog trigger
                    // onSaved(), so new entries reach the spinner.
                    EventTypeDialog typeDialog = new EventTypeDialog(activity, AddEventDialog.this);
                    String title = VMApp.getResString(R.string.cadastro_tipos);
                    typeDialog.dialog.setTitle(title);
                    typeDialog.dialog.show();
                }
            });

            reasonConfigButton = (ImageView) view.findViewById(R.id.btnConfigMotivoEv);
            reasonConfigButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReasonDialog reasonDialog = new ReasonDialog(activity, AddEventDialog.this);
                    String title = VMApp.getResString(R.string.cadastro_motivos);
                    reasonDialog.dialog.setTitle(title);
                    reasonDialog.dialog.show();
                }
            });

            statusConfigButton = (ImageView) view.findViewById(R.id.btnConfigStatusEv);
            statusConfigButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventStatusDialog statusDialog = new EventStatusDialog(activity, AddEventDialog.this);
                    String title = VMApp.getResString(R.string.cadastro_status);
                    statusDialog.dialog.setTitle(title);
                    statusDialog.dialog.show();
                }
            });

            // Both time buttons share pickTime, which writes the chosen time into the clicked
            // button's text; OK later reads startTime and endTime from that text.
            startTimeButton = (Button) view.findViewById(R.id.btnHoraIniEv);
            startTimeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    pickTime((Button) view);
                }
            });
            endTimeButton = (Button) view.findViewById(R.id.btnHoraFimEv);
            endTimeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    pickTime((Button) view);
                }
            });

            // The adapters start empty and stay the same instances for the dialog's life;
            // LoadEventDataTask only clears and refills them.
            typeAdapter = new EventTypeAdapter2(activity);

            reasonAdapter = new EventTypeAdapter(activity);

            statusAdapter = new TipoEventoAdapter(activity);

            typeSpinner = (Spinner) view.findViewById(R.id.cmbTipoEv);

            reasonSpinner = (Spinner) view.findViewById(R.id.cmbMotEv);

            statusSpinner = (Spinner) view.findViewById(R.id.cmbStatusEv);

            typeSpinner.setAdapter(typeAdapter);

            reasonSpinner.setAdapter(reasonAdapter);

            statusSpinner.setAdapter(statusAdapter);

            dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Missing views or no picked date end the handler at once, before any field of
                    // event is touched and without the explicit dismiss at the end.
                    if (datePicker == null) return;
                    if (datePicker.selectedDate == null) return;
                    if (startTimeButton == null) return;
                    if (endTimeButton == null) return;
                    if (clientButton == null) return;
                    // Any exception from reading the views, saving or the alarm calls lands in the
                    // catch, which shows one toast and falls through to the dismiss.
                    try {
                        event.description = descriptionField.getText().toString();
                        // Only the picked date goes into timeRange; start and end stay as the
                        // button strings.
                        event.timeRange.setMillis(datePicker.selectedDate.getTime());
                        event.startTime = startTimeButton.getText().toString();
                        event.endTime = endTimeButton.getText().toString();
                        // The tag is null until a client is picked or loaded. In that case companyId
                        // keeps its previous value.
                        Company2 empresa = (Company2) clientButton.getTag();
                        if (empresa != null) {
                            event.companyId = empresa.companyId;
                        }

                        // An empty selection leaves typeId, reasonId and statusId as they were. A
                        // value of 0 means none has been chosen.
                        EventType type = (EventType) typeSpinner.getSelectedItem();
                        if (type != null)
                            event.typeId = type.id;

                        EventReason reason = (EventReason) reasonSpinner.getSelectedItem();
                        if (reason != null)
                            event.reasonId = reason.id;

                        EventStatus status = (EventStatus) statusSpinner.getSelectedItem();
                        if (status != null)
                            event.statusId = status.statusId;

                        // Each failed check reports on its own, so an empty description with
                        // typeId 0 produces both messages before the combined test returns. By
                        // then the description, date, times and, where present, client and ids
                        // above are already written into event, while notes and the save are
                        // skipped.
                        if (event.description.length() == 0) datePicker.setError(VMApp.getResString(R.string.descricao_invalida1));
                        if (event.typeId == 0) AppUtils.showMessage(activity, VMApp.getResString(R.string.tipo_invalido));
                        if (event.reasonId == 0) AppUtils.showMessage(activity, VMApp.getResString(R.string.motivo_invalido));
                        if (event.statusId == 0) AppUtils.showMessage(activity, VMApp.getResString(R.string.status_invalido));
                        if (event.description.length() == 0 || event.typeId == 0 || event.reasonId == 0 || event.statusId == 0) return;

                        // Notes are copied only after validation passes.
                        event.notes = notesField.getText().toString();

                        EventStore store = new EventStore(activity);
                        store.saveEvent(event);

                        // Both calls use the same id. Any alarm for that event is
                        // cancelled before the reminder is scheduled again.
                        app.common.CommonUtils.cancelAlarm(event.id);

                        app.common.CommonUtils.scheduleReminder(event.id);

                        // Reached only when saving and both alarm calls finished without throwing;
                        // a null listener is skipped.
                        if (saveListener != null)
                            saveListener.onEventSaved(event);

                    } catch (Exception ex) {
                        Toast.makeText(activity, VMApp.getResString(R.string.nao_foi_possivel_realizar_o_agendamento), Toast.LENGTH_LONG).show();
                    }
                    // Runs after a successful save and after the catch, but not after the early
                    // returns above.
                    dialogInterface.dismiss();

                }
            });
            dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (cancelListener != null)
                        cancelListener.onClick(null);
                    dialogInterface.dismiss();
                }
            });
            // The constructor returns before this finishes, so the spinners start empty and the
            // form fields unset until onPostExecute runs.
            new LoadEventDataTask(activity).execute();
        }

        /**
         * Opens a 24-hour TimePickerDialog starting at the current time, not at the time already
         * on the button. The chosen hour and minute are each passed to padWith with '0' and 2 and
         * joined with a colon before being set as the button text.
         */
        public void pickTime(final Button button) {

            Calendar c = Calendar.getInstance();
            hour = c.get(Calendar.HOUR_OF_DAY);
            minute = c.get(Calendar.MINUTE);
            new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {

                // Here minute is the picker's parameter, which shadows the field of the same name.
                @Override
                public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                    button.setText(AppUtils.padWith(String.valueOf(hourOfDay), '0', 2)
                            + ":" + AppUtils.padWith(String.valueOf(minute), '0', 2));
                }
            }, hour, minute, true).show();
        }

        /**
         * Reruns the whole load, so besides refreshing the three lists it also rewrites
         * description, times, client and notes from event, replacing text typed since the last
         * load that OK has not yet stored.
         */
        @Override
        public void onSaved() {
            new LoadEventDataTask(activity).execute();
        }

        /**
         * An inner class, so onPostExecute reaches this dialog's adapters, spinners and fields
         * directly; its own activity field shadows the dialog's.
         */
        public class LoadEventDataTask extends AsyncTask<Void, Void, Void> {

            public Activity activity;

            public List<EventType> types;

            public List<EventReason> reasons;

            public List<EventStatus> statuses;

            public LoadEventDataTask(Activity a) {
                this.activity = a;
            }

            @Override
            protected Void doInBackground(Void... voids) {
                EventStore store = new EventStore(activity);
                types = store.getAllTypes();
                reasons = store.getAllReasons();
                statuses = store.getAllStatuses();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                // Clearing first makes a reload replace the lists instead of appending, so a
                // second onSaved() does not duplicate entries.
                typeAdapter.clear();
                reasonAdapter.clear();
                statusAdapter.clear();
                typeAdapter.addAll(types);
                reasonAdapter.addAll(reasons);
                statusAdapter.addAll(statuses);
                datePicker.showDate(AddEventDialog.this.date.getTime(), activity);
                descriptionField.setText(AddEventDialog.this.event.description);
                startTimeButton.setText(AddEventDialog.this.event.startTime);
                endTimeButton.setText(AddEventDialog.this.event.endTime);
                // This call comes after the one showing AddEventDialog.date, so the event's own
                // timeRange date is what stays on screen.
                datePicker.showDate(AddEventDialog.this.event.timeRange.date, activity);

                // A companyId of 0 means no client. The loaded company also goes into the tag, so
                // pressing OK keeps the same client.
                if (event.companyId != 0) {
                    DatabaseHelper db = DatabaseHelper.getInstance(activity);
                    // When the lookup returns null the button keeps whatever text and tag it
                    // already had.
                    event.company = db.getEmpresa(event.companyId);
                    if (event.company != null) {
                        clientButton.setText(event.company.name);
                        clientButton.setTag(event.company);
                    }
                }

                startTimeButton.setText(event.startTime);
                endTimeButton.setText(event.endTime);

                // Each spinner selects the stored entry, or falls back to the first one
                if (event.typeId != 0) {
                    Spinner spinner = typeSpinner;
                    EventTypeAdapter2 adapter = (EventTypeAdapter2) spinner.getAdapter();
                    // A labeled block: break selectType skips the fallback below once a match is
                    // found. With typeId 7 stored at position 2, position 2 is selected; if no
                    // entry has id 7, position 0 is. When typeId is 0 the whole search is skipped
                    // and the spinner keeps its current selection.
                    selectType:
                    {
                        for (int i = 0; i < adapter.getCount(); i++) {
                            EventType type = adapter.getItem(i);
                            if (type != null && type.id == event.typeId) {
                                spinner.setSelection(i);
                                break selectType;
                            }
                        }
                        spinner.setSelection(0);
                    }
                }

                if (event.reasonId != 0) {
                    Spinner spinner = reasonSpinner;
                    EventTypeAdapter adapter = (EventTypeAdapter) spinner.getAdapter();
                    // Same search as for types, comparing each EventReason's id with reasonId.
                    selectReason:
                    {
                        for (int i = 0; i < adapter.getCount(); i++) {
                            EventReason reason = adapter.getItem(i);
                            if (reason != null && reason.id == event.reasonId) {
                                spinner.setSelection(i);
                                break selectReason;
                            }
                        }
                        spinner.setSelection(0);
                    }
                }

                if (event.statusId != 0) {
                    Spinner spinner = statusSpinner;
                    TipoEventoAdapter adapter = (TipoEventoAdapter) spinner.getAdapter();
                    selectStatus:
                    {
                        for (int i = 0; i < adapter.getCount(); i++) {
                            EventStatus status = adapter.getItem(i);
                            // Statuses compare statusId, where types and reasons compare id.
                            if (status != null && status.statusId == event.statusId) {
                                spinner.setSelection(i);
                                break selectStatus;
                            }
                        }
                        spinner.setSelection(0);
                    }
                }

                // Notes are restored last, from the same event object OK writes into.
                notesField.setText(event.notes);

            }
        }

    }
}
