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
import java.util.Map;

/**
 * Turns each row of vencim_fixos into bill titles for the current year and saves them. Rows belong
 * to the logged-in user, or to all users when customerId is not positive.
 */
public class RecurrenceGenerator {

    /**
     * A row is generated only while its ano_gerado is at most the current year. Titles already
     * saved for the same fixed id and date are skipped, so repeated calls add no duplicates.
     */
    public static void generateForCurrentYear() throws Exception {
        SQLiteOpenHelper databaseHelper = DatabaseHelper.getInstance(VMApp.instance);
        long idUsuario = Customer.getInstance().customerId;
        SQLiteDatabase readableDatabase = databaseHelper.getReadableDatabase();
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = new ArrayList();
        // A user id of zero or below adds no filter, so every row is read.
        if (idUsuario > 0) {
            arrayList2.add(String.format("(idusuario = %s)", Long.valueOf(idUsuario)));
        }
        String join = TextUtils.join(" and ", arrayList2);
        Cursor query = readableDatabase.query("vencim_fixos", new String[]{"idfixo"}, join, null, null, null, "ds_fixo", null);
        if (query != null) {
            if (query.moveToFirst()) {
                do {
                    long j = query.getInt(query.getColumnIndex("idfixo"));
                    SQLiteDatabase readableDatabase2 = databaseHelper.getReadableDatabase();
                    String[] strArr = {"idfixo", "ds_fixo", "idusuario", "idempresa", "idconta", "idcobranca", "idcondpagto", "tipo", "recorrencia", "freq", "dh_cadastro", "dt_1ro_venc", "intervalo_dias", "vlr_total", "ano_gerado"};
                    // The full row is re-read by id. The first query only supplies ids in ds_fixo
                    // order.
                    Cursor query2 = readableDatabase2.query("vencim_fixos", strArr, "idfixo=?", new String[]{String.valueOf(j)}, null, null, null, null);
                    // If the row is not found, null is added to the list.
                    Person Person = null;
                    if (query2 != null) {
                        if (query2.moveToFirst()) {
                            Person = new Person();
                            Person.personId = query2.getLong(query2.getColumnIndex("idfixo"));
                            // Null text columns become empty so the equals checks in buildSchedule
                            // never meet null.
                            String string = query2.getString(query2.getColumnIndex("ds_fixo"));
                            if (string == null) {
                                string = "";
                            }
                            Person.name = string;
                            // These fields carry the row's ids by a fixed mapping that toTitle
                            // reads back: taxCode is the user, startTime the company, endTime the
                            // account, openedAt the charge and closedAt the condition.
                            Person.taxCode = query2.getLong(query2.getColumnIndex("idusuario"));
                            Person.startTime = query2.getLong(query2.getColumnIndex("idempresa"));
                            Person.endTime = query2.getLong(query2.getColumnIndex("idconta"));
                            Person.openedAt = query2.getLong(query2.getColumnIndex("idcobranca"));
                            Person.closedAt = query2.getLong(query2.getColumnIndex("idcondpagto"));
                            String string2 = query2.getString(query2.getColumnIndex("tipo"));
                            if (string2 == null) {
                                string2 = "";
                            }
                            Person.email = string2;
                            String string3 = query2.getString(query2.getColumnIndex("recorrencia"));
                            if (string3 == null) {
                                string3 = "";
                            }
                            Person.sexCode = string3;
                            String string4 = query2.getString(query2.getColumnIndex("freq"));
                            if (string4 == null) {
                                string4 = "";
                            }
                            Person.altSexCode = string4;
                            // dh_cadastro is parsed into the AppDate already held by
                            // Person.balance. Nothing is assigned back.
                            AppDate registeredDate = Person.balance;
                            String string5 = query2.getString(query2.getColumnIndex("dh_cadastro"));
                            if (string5 == null) {
                                string5 = "";
                            }
                            registeredDate.setFromAnyFormat(string5);
                            // dt_1ro_venc becomes creditLimit, the first due date and day-of-month
                            // anchor for every builder.
                            AppDate appData = Person.creditLimit;
                            String string6 = query2.getString(query2.getColumnIndex("dt_1ro_venc"));
                            if (string6 == null) {
                                string6 = "";
                            }
                            appData.setFromIsoDate(string6);
                            Person.weight = query2.getDouble(query2.getColumnIndex("vlr_total"));
                            // quantity holds ano_gerado, and rank holds intervalo_dias, the step
                            // used by buildByDays.
                            Person.quantity = query2.getInt(query2.getColumnIndex("ano_gerado"));
                            Person.rank = query2.getInt(query2.getColumnIndex("intervalo_dias"));
                        }
                        query2.close();
                    }
                    arrayList.add(Person);
                } while (query.moveToNext());
            }
            query.close();
        }
        // Only the current year is listed, though the loop accepts several.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        ArrayList<Integer> anos = new ArrayList<>();
        anos.add(Integer.valueOf(year));
        Iterator<Integer> it = anos.iterator();
        while (it.hasNext()) {
            int i = it.next().intValue();
            Iterator it2 = arrayList.iterator();
            while (it2.hasNext()) {
                Person person = (Person) it2.next();
                // A row already generated up to a later year is skipped. quantity is raised to the
                // year before saveSchedule passes the person to saveVencimentoFixo.
                if (person.quantity <= i) {
                    person.quantity = i;
                    saveSchedule(person, buildSchedule(person, i));
                }
            }
        }
    }

    /**
     * Copies the ids and type shared by every title of one fixed row. Amounts, numbering and dates
     * are set by the caller.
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
        // A zero dueAt falls back to the recordId of BudgetCategory.defaultOther for the title's
        // receivable side.
        if (titulo.syncOrder == 0) {
            titulo.syncOrder = BudgetCategory.defaultOther(titulo.isReceivable()).recordId;
        }

        return titulo;
    }

    /**
     * recorrencia "P" builds a fixed installment plan from level to flags. Otherwise freq picks
     * the step: M, T, S and A are 1, 3, 6 and 12 months, D is rank days. Any other value yields an
     * empty list.
     */
    public static List<BillTitle> buildSchedule(Person person, int i) throws Exception {
        if (person.sexCode.equals("P")) {
            ArrayList<BillTitle> arrayList = new ArrayList<>();
            // A starting installment past the total yields no titles.
            if (person.level > person.flags) {
                return arrayList;
            }
            // A level of zero or below is treated as installment 1, and the person is changed.
            if (person.level <= 0) {
                person.level = 1;
            }
            Calendar instance = Calendar.getInstance();
            instance.setTimeInMillis(person.creditLimit.date.getTime());
            // Fields 11 to 14 are hour, minute, second and millisecond. They are cleared so due
            // dates fall at midnight.
            instance.set(11, 0);
            instance.set(12, 0);
            instance.set(13, 0);
            instance.set(14, 0);
            ArrayList arrayList2 = new ArrayList();
            ArrayList arrayList3 = new ArrayList();
            // Stepping starts from day 1 so adding a month never spills over. Each date is then
            // clamped to the anchor day: a 31 Jan anchor gives 31 Jan, 28 or 29 Feb, 31 Mar.
            instance.set(5, 1);
            Calendar calendar = (Calendar) instance.clone();
            // The first date is always the anchor month, whatever level is. Level 3 of 10 gives 8
            // titles numbered 3 to 10.
            for (int i2 = person.level - 1; i2 < person.flags; i2++) {
                calendar.set(5, Math.min(person.creditLimit.toCalendar().get(5), calendar.getActualMaximum(5)));
                arrayList2.add(calendar);
                Calendar calendar2 = (Calendar) calendar.clone();
                calendar2.add(2, 1);
                calendar = calendar2;
            }
            // Exactly one branch runs. Active plans repeat rate per title, others split weight
            // across only the titles being built.
            if (person.active) {
                for (int i3 = 0; i3 < arrayList2.size(); i3++) {
                    arrayList3.add(Double.valueOf(person.rate));
                }
            }
            if (!person.active) {
                InstallmentSplitter splitter = new InstallmentSplitter(person.weight, new ArrayList(), arrayList2.size());
                for (int i4 = 0; i4 < arrayList2.size(); i4++) {
                    arrayList3.add(splitter.values[i4]);
                }
            }
            int i5 = -1;
            Iterator it = arrayList2.iterator();
            while (it.hasNext()) {
                Calendar calendar3 = (Calendar) it.next();
                i5++;
                BillTitle toTitle = toTitle(person);
                toTitle.number = BillTitle.formatKey(person.name, person.level + i5, person.flags);
                double b = toTitle.totalValue = ((Double) arrayList3.get(i5)).doubleValue();
                toTitle.installmentNo = person.level + i5;
                toTitle.installmentTotal = person.flags;
                toTitle.balance = b;
                // paymentCount carries the fixed row's id. saveSchedule uses it to find titles
                // already on a date.
                toTitle.paymentCount = person.personId;
                toTitle.dueDate.setMillis(calendar3.getTimeInMillis());
                arrayList.add(toTitle);
            }
            return arrayList;
        } else if (person.altSexCode.equals("M")) {
            return buildByMonths(person, 1, i);
        } else {
            if (person.altSexCode.equals("T")) {
                return buildByMonths(person, 3, i);
            }
            if (person.altSexCode.equals("S")) {
                return buildByMonths(person, 6, i);
            }
            if (person.altSexCode.equals("A")) {
                return buildByMonths(person, 12, i);
            }
            if (person.altSexCode.equals("D")) {
                return buildByDays(person, i);
            }
            return new ArrayList<>();
        }
    }

    /**
     * Repeats every rank days from the anchor day moved into year i, up to the year's end. A zero
     * step throws because the loop could never leave the year.
     */
    public static List<BillTitle> buildByDays(Person person, int i) throws Exception {
        int i2 = person.rank;
        if (i2 == 0) {
            throw new Exception("N nao pode ser zero.");
        }
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(person.creditLimit.date.getTime());
        instance.set(11, 0);
        instance.set(12, 0);
        instance.set(13, 0);
        instance.set(14, 0);
        // Month and day are kept. On a lenient calendar, 29 Feb moved to a non-leap year becomes 1
        // Mar.
        instance.set(1, i);
        Calendar calendar = (Calendar) instance.clone();
        // Only the year of this bound is compared, so the loop stops at the first date past year
        // i.
        calendar.set(5, calendar.getActualMaximum(5));
        calendar.set(2, calendar.getActualMaximum(2));
        calendar.set(1, i);
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = new ArrayList();
        Calendar calendar2 = (Calendar) instance.clone();
        // From 10 Dec with a 15-day step, only 10 Dec and 25 Dec are produced.
        while (calendar2.get(1) <= calendar.get(1)) {
            arrayList2.add(calendar2);
            calendar2 = (Calendar) calendar2.clone();
            calendar2.add(6, i2);
            Date time = calendar2.getTime();
            new SimpleDateFormat(VMApp.resString(R.string.dd_mm_yyyy), Locale.getDefault()).format(time);
            int i3 = AppUtils.highlightColor;
        }
        for (int i4 = 0; i4 < arrayList2.size(); i4++) {
            Calendar calendar3 = (Calendar) arrayList2.get(i4);
            BillTitle toTitle = toTitle(person);
            // installmentTotal 0 marks an open-ended series. Numbering restarts at 1 for each
            // year.
            toTitle.number = BillTitle.formatKey(person.name, i4 + 1, 0);
            // Every title carries the full weight; nothing is split.
            double b = toTitle.totalValue = person.weight;
            toTitle.installmentNo = i4 + 1;
            toTitle.installmentTotal = 0;
            toTitle.balance = b;
            toTitle.paymentCount = person.personId;
            toTitle.dueDate.setMillis(calendar3.getTimeInMillis());
            arrayList.add(toTitle);
        }
        return arrayList;
    }

    /**
     * Steps i months from the anchor month within year i. Months before the anchor get no title.
     * With a 31 Jan anchor and i = 3 this gives 31 Jan, 30 Apr, 31 Jul and 31 Oct.
     */
    public static List<BillTitle> buildByMonths(Person person, int i, int i2) {
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(person.creditLimit.date.getTime());
        instance.set(11, 0);
        instance.set(12, 0);
        instance.set(13, 0);
        instance.set(14, 0);
        instance.set(1, i2);
        Calendar calendar = (Calendar) instance.clone();
        calendar.set(5, calendar.getActualMaximum(5));
        calendar.set(2, calendar.getActualMaximum(2));
        calendar.set(1, i2);
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = new ArrayList();
        instance.set(5, 1);
        Calendar calendar2 = (Calendar) instance.clone();
        while (calendar2.get(1) <= calendar.get(1)) {
            // The day is re-clamped from the anchor each step, so a short month does not pull
            // later dates earlier.
            calendar2.set(5, Math.min(person.creditLimit.toCalendar().get(5), calendar2.getActualMaximum(5)));
            arrayList2.add(calendar2);
            calendar2 = (Calendar) calendar2.clone();
            calendar2.add(2, i);
            Date time = calendar2.getTime();
            new SimpleDateFormat(VMApp.resString(R.string.dd_mm_yyyy), Locale.getDefault()).format(time);
            int i3 = AppUtils.highlightColor;
        }
        for (int i4 = 0; i4 < arrayList2.size(); i4++) {
            Calendar calendar3 = (Calendar) arrayList2.get(i4);
            BillTitle toTitle = toTitle(person);
            toTitle.number = BillTitle.formatKey(person.name, i4 + 1, 0);
            double b = toTitle.totalValue = person.weight;
            toTitle.installmentNo = i4 + 1;
            toTitle.installmentTotal = 0;
            toTitle.balance = b;
            toTitle.paymentCount = person.personId;
            toTitle.dueDate.setMillis(calendar3.getTimeInMillis());
            arrayList.add(toTitle);
        }
        return arrayList;
    }

    /**
     * Saves the fixed row, inserts titles not yet present for its id and date, then stamps idfixo
     * on each title's row, all in one transaction.
     */
    public static void saveSchedule(Person person, List<BillTitle> arrayList) {
        DatabaseHelper appController = DatabaseHelper.getInstance(VMApp.instance);
        SQLiteDatabase writableDatabase = appController.getWritableDatabase();
        writableDatabase.beginTransaction();
        try {
            appController.saveVencimentoFixo(person);
            for (BillTitle titulo : arrayList) {
                if (!appController.hasTituloOnDate(titulo.paymentCount, titulo.dueDate)) {
                    appController.saveTitulo(titulo);
                }
            }
            ContentValues contentValues = new ContentValues();
            for (BillTitle titulo2 : arrayList) {
                Map<Long, ?> cache = BillTitle.chargeCache;
                contentValues.put("idfixo", Long.valueOf(person.personId));
                writableDatabase.update("titulos", contentValues, "idtitulo=?", new String[]{String.valueOf(titulo2.titleRowId)});
            }
            // An exception before this point leaves endTransaction to roll back the fixed row and
            // every title written in this call.
            writableDatabase.setTransactionSuccessful();
        } finally {
            writableDatabase.endTransaction();
        }
    }
}
