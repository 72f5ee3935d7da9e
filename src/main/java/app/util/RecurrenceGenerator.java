/*
 * Turns fixed-due rows from vencim_fixos into BillTitle rows for the current year.
 * generateForCurrentYear reads each fixed row into a Person, whose fields carry the row's columns.
 * For rows whose ano_gerado is not past the current year, it calls buildSchedule and then
 * saveSchedule. buildSchedule chooses a generator from recorrencia and freq: an installment plan,
 * steps of 1, 3, 6 or 12 months, or day steps, and every title gets its ids from toTitle.
 * saveSchedule writes the fixed row and the new titles in one transaction, skipping dates that
 * already have a title.
 */
package app.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.BillTitle;
import app.sales.db.BudgetCategory;
import app.sales.db.DatabaseHelper;
import app.sales.db.InstallmentSplitter;
import app.sales.db.Person;
import app.sales.db.Customer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class RecurrenceGenerator {

    /**
     * Reads the ids first, ordered by ds_fixo, then re-reads each row by idfixo with the full
     * column list. A customer id of 0 or less adds no user condition.
     */
    public static void generateForCurrentYear() throws Exception {
        SQLiteOpenHelper databaseHelper = DatabaseHelper.getInstance(VMApp.instance);
        long idUsuario = Customer.getInstance().customerId;
        SQLiteDatabase readableDatabase = databaseHelper.getReadableDatabase();
        ArrayList<Person> fixedRows = new ArrayList<>();
        ArrayList<String> conditions = new ArrayList<>();
        if (idUsuario > 0) {
            conditions.add(String.format("(idusuario = %s)", idUsuario));
        }
        String selection = TextUtils.join(" and ", conditions);
        Cursor query = readableDatabase.query("vencim_fixos", new String[]{"idfixo"}, selection, null, null, null, "ds_fixo", null);
        if (query != null) {
            if (query.moveToFirst()) {
                do {
                    long fixedId = query.getInt(query.getColumnIndex("idfixo"));
                    SQLiteDatabase readableDatabase2 = databaseHelper.getReadableDatabase();
                    String[] strArr = {"idfixo", "ds_fixo", "idusuario", "idempresa", "idconta", "idcobranca", "idcondpagto", "tipo", "recorrencia", "freq", "dh_cadastro", "dt_1ro_venc", "intervalo_dias", "vlr_total", "ano_gerado"};
                    Cursor query2 = readableDatabase2.query("vencim_fixos", strArr, "idfixo=?", new String[]{String.valueOf(fixedId)}, null, null, null, null);
                    Person person = null;
                    if (query2 != null) {
                        if (query2.moveToFirst()) {
                            person = new Person();
                            // Columns land in Person fields as they stand: idusuario in taxCode,
                            // idempresa in startTime, idconta in endTime, idcobranca in openedAt,
                            // idcondpagto in closedAt, tipo in email, recorrencia in sexCode and
                            // freq in altSexCode. toTitle and buildSchedule read them back from
                            // these fields.
                            person.personId = query2.getLong(query2.getColumnIndex("idfixo"));
                            String description = query2.getString(query2.getColumnIndex("ds_fixo"));
                            if (description == null) {
                                description = "";
                            }
                            person.name = description;
                            person.taxCode = query2.getLong(query2.getColumnIndex("idusuario"));
                            person.startTime = query2.getLong(query2.getColumnIndex("idempresa"));
                            person.endTime = query2.getLong(query2.getColumnIndex("idconta"));
                            person.openedAt = query2.getLong(query2.getColumnIndex("idcobranca"));
                            person.closedAt = query2.getLong(query2.getColumnIndex("idcondpagto"));
                            String type = query2.getString(query2.getColumnIndex("tipo"));
                            if (type == null) {
                                type = "";
                            }
                            person.email = type;
                            String recurrence = query2.getString(query2.getColumnIndex("recorrencia"));
                            // Using an empty string instead of null keeps buildSchedule's equals
                            // calls on sexCode and altSexCode from throwing.
                            if (recurrence == null) {
                                recurrence = "";
                            }
                            person.sexCode = recurrence;
                            String frequency = query2.getString(query2.getColumnIndex("freq"));
                            if (frequency == null) {
                                frequency = "";
                            }
                            person.altSexCode = frequency;
                            // dh_cadastro is parsed into the AppDate already held by
                            // person.balance. Nothing is assigned back.
                            AppDate registeredDate = person.balance;
                            String registeredText = query2.getString(query2.getColumnIndex("dh_cadastro"));
                            if (registeredText == null) {
                                registeredText = "";
                            }
                            registeredDate.setFromAnyFormat(registeredText);
                            // dt_1ro_venc is parsed as an ISO date into creditLimit, the anchor
                            // date that every generator starts from.
                            AppDate firstDueDate = person.creditLimit;
                            String firstDueText = query2.getString(query2.getColumnIndex("dt_1ro_venc"));
                            if (firstDueText == null) {
                                firstDueText = "";
                            }
                            firstDueDate.setFromIsoDate(firstDueText);
                            // vlr_total goes into weight, which is each title's amount for month
                            // and day steps or the total split across installments. ano_gerado
                            // goes into quantity and intervalo_dias into rank, the day step.
                            person.weight = query2.getDouble(query2.getColumnIndex("vlr_total"));
                            person.quantity = query2.getInt(query2.getColumnIndex("ano_gerado"));
                            person.rank = query2.getInt(query2.getColumnIndex("intervalo_dias"));
                        }
                        query2.close();
                    }
                    fixedRows.add(person);
                } while (query.moveToNext());
            }
            query.close();
        }
        // Only the current year is in the list, so the outer loop runs once.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        ArrayList<Integer> anos = new ArrayList<>();
        anos.add(year);
        Iterator<Integer> it = anos.iterator();
        while (it.hasNext()) {
            int i = it.next();
            Iterator<Person> it2 = fixedRows.iterator();
            while (it2.hasNext()) {
                Person person = it2.next();
                // quantity holds ano_gerado. A row already set to a later year is skipped, and
                // otherwise quantity is raised to the year before saveSchedule writes the fixed
                // row. Rows for the same year are rebuilt, and saveSchedule's date check keeps
                // existing titles from doubling.
                if (person.quantity <= i) {
                    person.quantity = i;
                    saveSchedule(person, buildSchedule(person, i));
                }
            }
        }
    }

    /**
     * Copies the fixed row's ids and type into a new BillTitle and leaves number, amounts and
     * dates to the callers. dueAt goes to syncOrder, and when it is zero the record id of
     * BudgetCategory.defaultOther for the title's receivable side is used instead.
     */
    public static BillTitle toTitle(Person person) {
        BillTitle titulo = new BillTitle();
        titulo.companyId = person.startTime;
        titulo.agentId = person.taxCode;
        titulo.accountId = person.endTime;
        titulo.chargeId = person.openedAt;
        titulo.conditionId = person.closedAt;
        titulo.type = person.email;
        titulo.syncOrder = person.dueAt;
        if (titulo.syncOrder == 0) {
            titulo.syncOrder = BudgetCategory.defaultOther(titulo.isReceivable()).recordId;
        }

        return titulo;
    }

    /**
     * Dispatches on recorrencia first: P builds an installment plan that does not use year.
     * Otherwise freq selects M for 1 month, T for 3, S for 6, A for 12 and D for steps of rank
     * days, and any other value returns an empty list.
     */
    public static List<BillTitle> buildSchedule(Person person, int year) throws Exception {
        if (person.sexCode.equals("P")) {
            ArrayList<BillTitle> titles = new ArrayList<>();
            // level is the first installment to emit and flags is the total. A start past the
            // total yields no titles, and a start of zero or less is treated as 1.
            if (person.level > person.flags) {
                return titles;
            }
            if (person.level <= 0) {
                person.level = 1;
            }
            Calendar instance = Calendar.getInstance();
            instance.setTimeInMillis(person.creditLimit.date.getTime());
            // Hour, minute, second and millisecond are cleared so due dates fall at midnight.
            instance.set(Calendar.HOUR_OF_DAY, 0);
            instance.set(Calendar.MINUTE, 0);
            instance.set(Calendar.SECOND, 0);
            instance.set(Calendar.MILLISECOND, 0);
            ArrayList<Calendar> dueDates = new ArrayList<>();
            ArrayList<Double> amounts = new ArrayList<>();
            instance.set(Calendar.DAY_OF_MONTH, 1);
            Calendar calendar = (Calendar) instance.clone();
            // One due date per installment from level to flags, one month apart, starting in the
            // first due month whatever level is. The day is the anchor day cut to the month's
            // length, so level 3 of 5 from 31 Jan 2024 gives 31 Jan, 29 Feb and 31 Mar as
            // installments 3, 4 and 5.
            for (int installment = person.level - 1; installment < person.flags; installment++) {
                calendar.set(Calendar.DAY_OF_MONTH, Math.min(person.creditLimit.toCalendar().get(Calendar.DAY_OF_MONTH), calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
                // The list keeps this object, so the next step works on a clone rather than moving
                // the stored date.
                dueDates.add(calendar);
                Calendar calendar2 = (Calendar) calendar.clone();
                calendar2.add(Calendar.MONTH, 1);
                calendar = calendar2;
            }
            // When active is set, every installment gets the fixed rate. Otherwise
            // InstallmentSplitter divides weight over the installment count, and its values array
            // is read in order.
            if (person.active) {
                for (int n = 0; n < dueDates.size(); n++) {
                    amounts.add(person.rate);
                }
            }
            if (!person.active) {
                InstallmentSplitter splitter = new InstallmentSplitter(person.weight, new ArrayList(), dueDates.size());
                for (int n = 0; n < dueDates.size(); n++) {
                    amounts.add(splitter.values[n]);
                }
            }
            int index = -1;
            Iterator<Calendar> it = dueDates.iterator();
            while (it.hasNext()) {
                Calendar dueDate = it.next();
                index++;
                BillTitle title = toTitle(person);
                // Installment numbers continue from level, so index 0 is installment level.
                // paymentCount carries the fixed row id that saveSchedule uses for its duplicate
                // check.
                title.number = BillTitle.formatKey(person.name, person.level + index, person.flags);
                double amount = title.totalValue = amounts.get(index);
                title.installmentNo = person.level + index;
                title.installmentTotal = person.flags;
                title.balance = amount;
                title.paymentCount = person.personId;
                title.dueDate.setMillis(dueDate.getTimeInMillis());
                titles.add(title);
            }
            return titles;
        } else if (person.altSexCode.equals("M")) {
            return buildByMonths(person, 1, year);
        } else {
            if (person.altSexCode.equals("T")) {
                return buildByMonths(person, 3, year);
            }
            if (person.altSexCode.equals("S")) {
                return buildByMonths(person, 6, year);
            }
            if (person.altSexCode.equals("A")) {
                return buildByMonths(person, 12, year);
            }
            if (person.altSexCode.equals("D")) {
                return buildByDays(person, year);
            }
            return new ArrayList<>();
        }
    }

    /**
     * Repeats every rank days from the anchor day moved into year, up to the year's end. A zero
     * step throws because the loop could never leave the year.
     */
    public static List<BillTitle> buildByDays(Person person, int year) throws Exception {
        int stepDays = person.rank;
        if (stepDays == 0) {
            throw new Exception("N nao pode ser zero.");
        }
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(person.creditLimit.date.getTime());
        instance.set(Calendar.HOUR_OF_DAY, 0);
        instance.set(Calendar.MINUTE, 0);
        instance.set(Calendar.SECOND, 0);
        instance.set(Calendar.MILLISECOND, 0);
        // Moves the anchor into the target year, keeping its month and day. Dates before it in
        // that year get no title.
        instance.set(Calendar.YEAR, year);
        Calendar calendar = (Calendar) instance.clone();
        // Only the year of this bound is compared, so the loop stops at the first date past year.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.MONTH, calendar.getActualMaximum(Calendar.MONTH));
        calendar.set(Calendar.YEAR, year);
        ArrayList<BillTitle> titles = new ArrayList<>();
        ArrayList<Calendar> dueDates = new ArrayList<>();
        Calendar calendar2 = (Calendar) instance.clone();
        // Each date is added before stepping, so the anchor itself is always included. From 10 Mar
        // 2024 with rank 100 this collects 10 Mar, 18 Jun and 26 Sep, and 4 Jan 2025 ends the
        // loop.
        while (calendar2.get(Calendar.YEAR) <= calendar.get(Calendar.YEAR)) {
            dueDates.add(calendar2);
            calendar2 = (Calendar) calendar2.clone();
            calendar2.add(Calendar.DAY_OF_YEAR, stepDays);
            Date time = calendar2.getTime();
            new SimpleDateFormat(VMApp.resString(R.string.dd_mm_yyyy), Locale.getDefault()).format(time);
        }
        for (int n = 0; n < dueDates.size(); n++) {
            Calendar dueDate = dueDates.get(n);
            BillTitle title = toTitle(person);
            // Day-step titles are numbered from 1 with a total of 0, and each carries the full
            // weight rather than a share.
            title.number = BillTitle.formatKey(person.name, n + 1, 0);
            double amount = title.totalValue = person.weight;
            title.installmentNo = n + 1;
            title.installmentTotal = 0;
            title.balance = amount;
            title.paymentCount = person.personId;
            title.dueDate.setMillis(dueDate.getTimeInMillis());
            titles.add(title);
        }
        return titles;
    }

    /**
     * Steps the given number of months from the anchor month within year. Months before the
     * anchor get no title.
     * With a 31 Jan anchor and months = 3 this gives 31 Jan, 30 Apr, 31 Jul and 31 Oct.
     */
    public static List<BillTitle> buildByMonths(Person person, int months, int year) {
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(person.creditLimit.date.getTime());
        instance.set(Calendar.HOUR_OF_DAY, 0);
        instance.set(Calendar.MINUTE, 0);
        instance.set(Calendar.SECOND, 0);
        instance.set(Calendar.MILLISECOND, 0);
        instance.set(Calendar.YEAR, year);
        Calendar calendar = (Calendar) instance.clone();
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.MONTH, calendar.getActualMaximum(Calendar.MONTH));
        calendar.set(Calendar.YEAR, year);
        ArrayList<BillTitle> titles = new ArrayList<>();
        ArrayList<Calendar> dueDates = new ArrayList<>();
        instance.set(Calendar.DAY_OF_MONTH, 1);
        Calendar calendar2 = (Calendar) instance.clone();
        // Stops at the first step whose year passes the target year, since the bound's month and
        // day are never compared.
        while (calendar2.get(Calendar.YEAR) <= calendar.get(Calendar.YEAR)) {
            // The day is taken from the anchor on each step and cut to the month's length. With a
            // 31st anchor this gives 30 Apr and then goes back to 31 Jul rather than staying on
            // 30, and it keeps the lenient Calendar from spilling into the next month.
            calendar2.set(Calendar.DAY_OF_MONTH, Math.min(person.creditLimit.toCalendar().get(Calendar.DAY_OF_MONTH), calendar2.getActualMaximum(Calendar.DAY_OF_MONTH)));
            dueDates.add(calendar2);
            calendar2 = (Calendar) calendar2.clone();
            calendar2.add(Calendar.MONTH, months);
            Date time = calendar2.getTime();
            new SimpleDateFormat(VMApp.resString(R.string.dd_mm_yyyy), Locale.getDefault()).format(time);
        }
        for (int n = 0; n < dueDates.size(); n++) {
            Calendar dueDate = dueDates.get(n);
            BillTitle title = toTitle(person);
            title.number = BillTitle.formatKey(person.name, n + 1, 0);
            double amount = title.totalValue = person.weight;
            title.installmentNo = n + 1;
            title.installmentTotal = 0;
            title.balance = amount;
            title.paymentCount = person.personId;
            title.dueDate.setMillis(dueDate.getTimeInMillis());
            titles.add(title);
        }
        return titles;
    }

    /**
     * Runs in one transaction. The fixed row is saved first, then each title unless one already
     * exists for the same fixed id in paymentCount and the same due date, so a rerun for the same
     * year adds only the missing dates.
     */
    public static void saveSchedule(Person person, List<BillTitle> titles) {
        DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance);
        SQLiteDatabase writableDatabase = db.getWritableDatabase();
        writableDatabase.beginTransaction();
        try {
            db.saveVencimentoFixo(person);
            for (BillTitle titulo : titles) {
                if (!db.hasTituloOnDate(titulo.paymentCount, titulo.dueDate)) {
                    db.saveTitulo(titulo);
                }
            }
            // Each title's row in titulos is then tagged with idfixo through its titleRowId.
            ContentValues contentValues = new ContentValues();
            for (BillTitle titulo2 : titles) {
                contentValues.put("idfixo", person.personId);
                writableDatabase.update("titulos", contentValues, "idtitulo=?", new String[]{String.valueOf(titulo2.titleRowId)});
            }
            writableDatabase.setTransactionSuccessful();
        } finally {
            // endTransaction without setTransactionSuccessful rolls back, so an exception from any
            // save leaves none of the writes.
            writableDatabase.endTransaction();
        }
    }
}
