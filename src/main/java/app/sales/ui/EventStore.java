/*
 * Reads and writes calendar events and their lookup tables of types, reasons and statuses in
 * SQLite, using one writable database obtained at construction. Each save method inserts when the
 * object's id is 0, taking a new id from DatabaseHelper.nextSequence and writing it back into the
 * object, and otherwise updates by id. List queries first select the matching ids and then load
 * each row fully through the single-row getters, skipping ids that return null. The findOrCreate
 * methods look up a lookup row by its tipo code and build and save one from that code when none
 * exists.
 */
package app.sales.ui;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.sales.db.DatabaseHelper;
import app.sales.db.EventReason;
import app.sales.db.EventStatus;
import app.sales.db.EventType;
import app.util.AppDate;

public class EventStore {

    /**
     * Copied from the helper once. Lookup rows are always stamped with it, and events fall back to
     * it when their profileId is 0.
     */
    public final long currentProfileId;
    /**
     * yyyy-MM-dd text used for the date bounds in getEventsFrom and getEventsBetween.
     */
    public final SimpleDateFormat dateFormat;
    /**
     * Obtained once in the constructor and used for every query and write, reads included.
     */
    public final SQLiteDatabase writableDb;
    public final Context appContext;
    public final DatabaseHelper dbHelper;

    @SuppressLint("SimpleDateFormat")
    public EventStore(Context context) {
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        this.appContext = context;
        this.dbHelper = DatabaseHelper.getInstance(context);
        this.currentProfileId = this.dbHelper.profileId;
        // Events, reasons, statuses and types all share this connection; the store keeps it for
        // its whole lifetime and never closes it.
        this.writableDb = this.dbHelper.getWritableDatabase();
    }

    /**
     * Inserts when id is 0 and otherwise updates the row whose idev equals id.
     * profileId is stored in idperfil, with 0 falling back to the current profile, and getEvent
     * reads idperfil back into profileId.
     */
    public void saveEvent(OrderState orderState) {
        ContentValues contentValues = new ContentValues();
        // Example: a profileId of 0 with current profile 3 writes idperfil 3, while a profileId of
        // 7 writes 7.
        contentValues.put("idperfil", orderState.profileId == 0 ? this.currentProfileId : orderState.profileId);
        contentValues.put("dt", orderState.timeRange.toDateString());
        contentValues.put("desc", orderState.description);
        contentValues.put("cor", orderState.color);
        contentValues.put("hora_ini", orderState.startTime);
        contentValues.put("hora_fim", orderState.endTime);
        contentValues.put("obs", orderState.notes);
        contentValues.put("idtipoev", orderState.typeId);
        contentValues.put("idmotivoev", orderState.reasonId);
        contentValues.put("idstatusev", orderState.statusId);
        // An id of 0 means no linked company or order, and it is stored as NULL instead of 0.
        contentValues.put("idempresa", orderState.companyId == 0 ? null : orderState.companyId);
        contentValues.put("idpedido", orderState.orderId == 0 ? null : orderState.orderId);

        // no id yet: allocate one and insert, otherwise update the existing row
        if (orderState.id == 0) {
            // The new id is stored in the object before the insert, so the caller holds the key of
            // the row just written.
            orderState.id = dbHelper.nextSequence("eventos", true);
            contentValues.put("idev", orderState.id);
            this.writableDb.insert("eventos", null, contentValues);
        } else {
            // Locale.US keeps the id in ASCII digits, so id 42 gives the clause idev = 42. An id
            // with no matching row updates nothing.
            this.writableDb.update("eventos", contentValues, String.format(Locale.US, "%s = %d", "idev", orderState.id), null);
        }
    }

    /**
     * Same insert-or-update pattern as saveEvent, keyed by idmotivoev; idperfil is always the
     * current profile.
     */
    public void saveReason(EventReason event) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ds_mot", event.label);
        contentValues.put("tipo", event.code);
        contentValues.put("idperfil", this.currentProfileId);

        if (event.id == 0) {
            event.id = dbHelper.nextSequence("motivo_eventos", true);
            contentValues.put("idmotivoev", event.id);
            this.writableDb.insert("motivo_eventos", null, contentValues);
        } else {
            this.writableDb.update("motivo_eventos", contentValues, String.format(Locale.US, "%s = %d", "idmotivoev", event.id), null);
        }
    }

    /**
     * Keyed by statusId and idstatusev; statusKey goes into the tipo column that
     * findOrCreateStatus searches.
     */
    public void saveStatus(EventStatus event) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ds_status", event.label);
        contentValues.put("tipo", event.statusKey);
        contentValues.put("idperfil", this.currentProfileId);

        if (event.statusId == 0) {
            event.statusId = dbHelper.nextSequence("status_eventos", true);
            contentValues.put("idstatusev", event.statusId);
            this.writableDb.insert("status_eventos", null, contentValues);
        } else {
            this.writableDb.update("status_eventos", contentValues, String.format(Locale.US, "%s = %d", "idstatusev", event.statusId), null);
        }
    }

    public void saveType(EventType event) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ds_tipo", event.label);
        // The type's duration is kept in the icone column and read back into duration by getType.
        contentValues.put("icone", event.duration);
        contentValues.put("tipo", event.code);
        contentValues.put("idperfil", this.currentProfileId);

        if (event.id == 0) {
            event.id = dbHelper.nextSequence("tipos_eventos", true);
            contentValues.put("idtipoev", event.id);
            this.writableDb.insert("tipos_eventos", null, contentValues);
        } else {
            this.writableDb.update("tipos_eventos", contentValues, String.format(Locale.US, "%s = %d", "idtipoev", event.id), null);
        }
    }

    /**
     * Removes the event whose idev equals j; when no row matches, nothing is deleted.
     */
    public void deleteEvent(long j) {
        this.writableDb.delete("eventos", String.format(Locale.US, "%s = %d", "idev", j), null);
    }

    public List<OrderState> getEventsFrom(Calendar calendar) {
        // The %% escapes give SQLite a literal %s, so both sides are compared as Unix seconds.
        // Only the calendar's day is formatted, so every event from the start of that day onward
        // matches, across all profiles.
        String selection = String.format("strftime('%%s', %s)  >=  strftime('%%s','%s') ", "dt", dateFormat.format(calendar.getTime()));
        // Only ids are fetched here; each full row then costs one more query through getEvent.
        Cursor cursor = this.writableDb.query(true, "eventos", new String[]{"idev"}, selection, null, null, null, null, null);
        ArrayList<OrderState> list = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    OrderState event = getEvent(cursor.getLong(cursor.getColumnIndex("idev")));
                    if (event != null) {
                        list.add(event);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return list;
    }

    public List<OrderState> getEventsBetween(Calendar calendar, Calendar calendar2) {
        // BETWEEN compares text and includes both ends, which orders correctly because yyyy-MM-dd
        // sorts the same way as the date. dt values must use that layout to match, and the
        // calendars' times of day are dropped.
        String selection = String.format("%s BETWEEN '%s' AND '%s'", "dt", dateFormat.format(calendar.getTime()), dateFormat.format(calendar2.getTime()));
        Cursor cursor = this.writableDb.query(true, "eventos", new String[]{"idev"}, selection, null, null, null, null, null);
        ArrayList<OrderState> list = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    OrderState event = getEvent(cursor.getLong(cursor.getColumnIndex("idev")));
                    if (event != null) {
                        list.add(event);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return list;
    }

    public List<EventReason> getAllReasons() {
        // No profile filter is applied, so reasons of every idperfil are returned.
        Cursor cursor = this.writableDb.query(true, "motivo_eventos", new String[]{"idmotivoev"}, null, null, null, null, null, null);
        ArrayList<EventReason> list = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    EventReason reason = getReason(cursor.getLong(cursor.getColumnIndex("idmotivoev")));
                    if (reason != null) {
                        list.add(reason);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return list;
    }

    public List<EventStatus> getAllStatuses() {
        // As in getAllReasons, rows of every profile are returned, each loaded by a second query.
        Cursor cursor = this.writableDb.query(true, "status_eventos", new String[]{"idstatusev"}, null, null, null, null, null, null);
        ArrayList<EventStatus> list = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    EventStatus status = getStatus(cursor.getLong(cursor.getColumnIndex("idstatusev")));
                    if (status != null) {
                        list.add(status);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return list;
    }

    public List<EventType> getAllTypes() {
        // Each id goes through getType, so duration is filled from icone for every listed type.
        Cursor cursor = this.writableDb.query(true, "tipos_eventos", new String[]{"idtipoev"}, null, null, null, null, null, null);
        ArrayList<EventType> list = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    EventType type = getType(cursor.getLong(cursor.getColumnIndex("idtipoev")));
                    if (type != null) {
                        list.add(type);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Returns null when no row has idev j or the cursor is null. Only typeId is set; the type
     * field is left unfilled here.
     */
    public OrderState getEvent(long j) {
        String str = "eventos";
        Cursor cursor = this.writableDb.query(true, str, new String[]{"idev", "idperfil", "dt", "desc", "hora_ini", "hora_fim", "cor", "idtipoev", "idmotivoev", "idstatusev", "idempresa", "idpedido", "obs"}, String.format(Locale.US, "%s = %d", "idev", j), null, null, null, null, null);
        if (cursor != null) {
            OrderState event = null;
            if (cursor.moveToFirst()) {
                event = new OrderState();
                event.id = cursor.getLong(cursor.getColumnIndex("idev"));
                event.profileId = cursor.getLong(cursor.getColumnIndex("idperfil"));
                event.timeRange = new AppDate(cursor.getString(cursor.getColumnIndex("dt")));
                event.description = cursor.getString(cursor.getColumnIndex("desc"));
                event.startTime = cursor.getString(cursor.getColumnIndex("hora_ini"));
                event.endTime = cursor.getString(cursor.getColumnIndex("hora_fim"));
                event.color = cursor.getInt(cursor.getColumnIndex("cor"));
                event.typeId = cursor.getLong(cursor.getColumnIndex("idtipoev"));
                event.reasonId = cursor.getLong(cursor.getColumnIndex("idmotivoev"));
                event.statusId = cursor.getLong(cursor.getColumnIndex("idstatusev"));
                // idempresa and idpedido are read with getLong, including rows where saveEvent
                // stored NULL for a 0 id.
                event.companyId = cursor.getLong(cursor.getColumnIndex("idempresa"));
                event.orderId = cursor.getLong(cursor.getColumnIndex("idpedido"));
                event.notes = cursor.getString(cursor.getColumnIndex("obs"));
            }
            cursor.close();
            return event;
        }
        return null;
    }

    /**
     * Newest first by dt. Each event also gets its type, which is null when no type
     * row matches typeId.
     */
    public List<OrderState> getEventsByCompany(long companyId) {
        // companyId is formatted into the clause with Locale.US rather than bound as a parameter.
        String whereClause = String.format(Locale.US, " e.idempresa = %d", companyId);

        // A raw query lets the table be aliased as e and sorted; only idev is selected.
        String sql = "" + " select\n" +
                "\te.idev\n" + " from\n" +
                "\teventos e\n";

        // Sorting on strftime('%s') orders by the parsed time of dt, newest first, instead of by
        // the raw text.
        sql = sql + " where\n" + whereClause + " order by strftime('%s', e.dt) desc ";
        Cursor cursor = this.writableDb.rawQuery(sql, null);
        ArrayList<OrderState> list = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    OrderState event = getEvent(cursor.getLong(cursor.getColumnIndex("idev")));
                    if (event != null) {
                        // One more query per event attaches its type.
                        event.type = getType(event.typeId);
                        list.add(event);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return list;
    }

    public OrderState getEventByOrder(long j) {
        String whereClause = String.format(Locale.US, " e.idpedido = %d", j);

        String sql = "" + " select\n" + "\te.idev\n" + " from\n" +
                "\teventos e\n";

        // When several events share one order, only the newest by dt is loaded; the result is null
        // when none exists.
        sql = sql + " where\n" + whereClause + " order by strftime('%s', e.dt) desc ";
        Cursor cursor = this.writableDb.rawQuery(sql, null);
        OrderState event = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Only the first row is read, and unlike getEventsByCompany no type is attached.
                event = getEvent(cursor.getLong(cursor.getColumnIndex("idev")));
            }
            cursor.close();
        }
        return event;
    }

    /**
     * Returns null when no motivo_eventos row has idmotivoev j.
     */
    public EventReason getReason(long j) {
        Cursor cursor = this.writableDb.query(true, "motivo_eventos", new String[]{"idmotivoev", "ds_mot", "tipo"}, String.format(Locale.US, "%s = %d", "idmotivoev", j), null, null, null, null, null);
        EventReason reason = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                reason = new EventReason();
                reason.id = cursor.getLong(cursor.getColumnIndex("idmotivoev"));
                reason.label = cursor.getString(cursor.getColumnIndex("ds_mot"));
                // tipo holds the code that findOrCreateReason matches on.
                reason.code = cursor.getString(cursor.getColumnIndex("tipo"));
            }
            cursor.close();
        }
        return reason;
    }

    public EventReason findOrCreateReason(String code) {
        EventReason reason = null;
        // tipo is bound as a selection argument; if several rows share a code, the first row the
        // cursor returns wins.
        Cursor cursor = writableDb.query("motivo_eventos", new String[]{"idmotivoev"}, "tipo=?", new String[]{code}, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst())
                reason = getReason(cursor.getLong(cursor.getColumnIndex("idmotivoev")));
            cursor.close();
        }
        // Not found: EventReason.fromCode builds a reason from the code, and saveReason stores it,
        // inserting when its id is 0.
        if (reason == null) {
            reason = EventReason.fromCode(code);
            saveReason(reason);
        }
        return reason;
    }

    public EventStatus getStatus(long j) {
        // Id, label and tipo are read.
        Cursor cursor = this.writableDb.query(true, "status_eventos", new String[]{"idstatusev", "ds_status", "tipo"}, String.format(Locale.US, "%s = %d", "idstatusev", j), null, null, null, null, null);

        if (cursor != null) {
            // Stays null when no row matches, and that null is returned after the cursor is
            // closed.
            EventStatus status = null;
            if (cursor.moveToFirst()) {
                status = new EventStatus();
                status.statusId = cursor.getLong(cursor.getColumnIndex("idstatusev"));
                status.label = cursor.getString(cursor.getColumnIndex("ds_status"));
                // For statuses, tipo maps to statusKey rather than to a field named code.
                status.statusKey = cursor.getString(cursor.getColumnIndex("tipo"));
            }
            cursor.close();
            return status;
        }
        return null;
    }

    public final EventStatus findOrCreateStatus(String code) {
        EventStatus status = null;
        // Same lookup-then-create flow as findOrCreateReason, matched on tipo.
        Cursor cursor = writableDb.query("status_eventos", new String[]{"idstatusev"}, "tipo=?", new String[]{code}, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst())
                status = getStatus(cursor.getLong(cursor.getColumnIndex("idstatusev")));
            cursor.close();
        }
        if (status == null) {
            // fromKey builds the status for the code, and saveStatus inserts it when its statusId
            // is 0.
            status = EventStatus.fromKey(code);
            saveStatus(status);
        }
        return status;
    }

    public EventType getType(long j) {
        Cursor cursor = this.writableDb.query(true, "tipos_eventos", new String[]{"idtipoev", "ds_tipo", "tipo", "icone"}, String.format(Locale.US, "%s = %d", "idtipoev", j), null, null, null, null, null);
        EventType type = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                type = new EventType();
                type.id = cursor.getLong(cursor.getColumnIndex("idtipoev"));
                type.label = cursor.getString(cursor.getColumnIndex("ds_tipo"));
                type.code = cursor.getString(cursor.getColumnIndex("tipo"));
                type.duration = cursor.getInt(cursor.getColumnIndex("icone"));
            }
            cursor.close();
        }
        return type;
    }

    public EventType findOrCreateType(String code) {
        EventType type = null;
        // Same lookup-then-create flow as findOrCreateReason; a created type gets its id from
        // saveType.
        Cursor cursor = writableDb.query("tipos_eventos", new String[]{"idtipoev"}, "tipo=?", new String[]{code}, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst())
                type = getType(cursor.getLong(cursor.getColumnIndex("idtipoev")));
            cursor.close();
        }
        if (type == null) {
            type = EventType.fromCode(code);
            saveType(type);
        }
        return type;
    }

    /**
     * Saves two types, three reasons and three statuses built from fixed codes. They are not first
     * looked up by code as in the findOrCreate methods, so each save inserts or updates according
     * to the id that fromCode or fromKey gives.
     */
    public void seedDefaults() {
        ArrayList<EventType> listaTipo = new ArrayList<>();
        listaTipo.add(EventType.fromCode("A"));
        listaTipo.add(EventType.fromCode("V"));

        ArrayList<EventReason> listaMotivo = new ArrayList<>();
        listaMotivo.add(EventReason.fromCode("V"));
        listaMotivo.add(EventReason.fromCode("N"));
        listaMotivo.add(EventReason.fromCode("P"));

        ArrayList<EventStatus> listaStatus = new ArrayList<>();
        listaStatus.add(EventStatus.fromKey("A"));
        listaStatus.add(EventStatus.fromKey("F"));
        listaStatus.add(EventStatus.fromKey("C"));

        // Types are saved before reasons and statuses, and each save writes the current profile
        // into idperfil.
        for (EventType config : listaTipo)
            saveType(config);

        for (EventReason item : listaMotivo)
            saveReason(item);

        for (EventStatus item : listaStatus)
            saveStatus(item);
    }
}
