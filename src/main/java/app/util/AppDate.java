package app.util;

import android.text.format.DateFormat;

import app.ui.AppHelpers;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Wraps a date and time with formatting and calendar helpers.
 */
public class AppDate extends BaseDate {
    public Date date;

    /**
     * Returns a date with the given year, month (0-based), and day.
     */
    public static AppDate of(int year, int monthJan0, int day) {
        // Time fields are zeroed and the month is 0-based. Calendar is lenient, so day 32 of month
        // 0 rolls over to day 1 of month 1.
        Calendar c = AppHelpers.calendarWithFields(
                Calendar.HOUR_OF_DAY, 0,
                Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, monthJan0);
        c.set(Calendar.DAY_OF_MONTH, day);
        return new AppDate(c.getTime());
    }

    /**
     * Returns the start of today (midnight).
     */
    public static Date startOfToday() {
        Calendar c = AppHelpers.calendarWithFields(
                Calendar.HOUR_OF_DAY, 0,
                Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * Converts a {@link Calendar} to {@link AppDate}.
     */
    public static AppDate fromCalendar(Calendar calendar) {
        return new AppDate(calendar.getTime());
    }

    /**
     * Returns a copy of the given {@link Date}.
     */
    public static AppDate fromDate(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date.getTime());
        return new AppDate(c.getTime());
    }

    public AppDate() {
        this.date = new Date();
    }

    /**
     * Parses an ISO date string (yyyy-MM-dd).
     */
    public AppDate(String iso) {
        // An empty or unparsable string leaves date null, which later methods dereference.
        setFromIsoDate(iso);
    }

    public AppDate(java.util.Date date) {
        this.date = date;
    }

    public static AppDate empty() {
        AppDate d = new AppDate();
        // Millisecond 0 is the empty marker checked by isEmpty, describe and toShortString.
        d.setMillis(0);
        return d;
    }

    /**
     * Returns today's date.
     */
    public static AppDate today() {
        Calendar c = AppHelpers.calendarWithFields(
                Calendar.HOUR_OF_DAY, 0,
                Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return new AppDate(c.getTime());
    }

    /** Parses an ISO UTC timestamp and returns it as local time. */
    public static AppDate parseIsoUtc(String iso) {
        try {
            SimpleDateFormat
                    isoUtcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            // The pattern has no zone field and "Z" is a literal, so the text is first read as
            // default-zone wall time.
            Date d = isoUtcFormat.parse(iso);
            TimeZone tz = TimeZone.getDefault();
            // Adds the zone offset in effect at that time to turn UTC into wall time, e.g. at
            // UTC-3 without DST 12:00Z becomes 09:00.
            d = new java.util.Date(d.getTime() + tz.getOffset(d.getTime()));
            return new AppDate(d);
        } catch (Exception ignore) {
        }
        // Any parse failure returns the epoch, which counts as empty.
        return new AppDate(new java.util.Date(0));
    }

    /**
     * Returns yesterday's date.
     */
    public static AppDate yesterday() {
        Calendar c = AppHelpers.calendarWithFields(
                Calendar.HOUR_OF_DAY, 0,
                Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, -1);
        return new AppDate(c.getTime());
    }

    /**
     * Sets the time of day of this date from an HH:mm string.
     */
    public void addTimeOfDay(String hhmm) {
        Calendar c = Calendar.getInstance();
        c.setTime(this.date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Hours and minutes are added to midnight, so "25:30" lands at 01:30 the next day; input
        // without ":" or with non-numeric parts throws.
        c.add(Calendar.HOUR_OF_DAY, Integer.parseInt(hhmm.split(":")[0]));
        c.add(Calendar.MINUTE, Integer.parseInt(hhmm.split(":")[1]));
        date = c.getTime();
    }

    /**
     * Sets this date from any format - for dates with the format
     * yyyy-MM-dd or yyyy-MM-dd'T'HH:mm:ssz
     */
    public void setFromAnyFormat(String value) {
        try {
            // Length 10 selects the plain date pattern and anything else the date-time pattern; on
            // failure date keeps its previous value.
            if (value.length() == 10) { // yyyy-MM-dd
                SimpleDateFormat itemDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                date = itemDateFormat.parse(value);
            } else {
                SimpleDateFormat itemDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
                date = itemDateFormat.parse(value);
            }
        } catch (Exception e) {
        }
    }

    public void setFromIsoDate(String iso) {
        SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            if (iso.equals("")) {
                return;
            }
            date = isoDateFormat.parse(iso);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Sets the time of day components, resetting millisecond. */
    public void setTimeOfDay(int hour, int min, int sec) {
        Calendar c = Calendar.getInstance();
        c.setTime(this.date);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, min);
        c.set(Calendar.SECOND, sec);
        c.set(Calendar.MILLISECOND, 0);
        date = c.getTime();
    }

    /** Converts this date to an ISO UTC timestamp. */
    public String toIsoUtc() {
        String result = "";
        try {
            SimpleDateFormat
                    isoUtcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            TimeZone tz = TimeZone.getDefault();
            // Reverses parseIsoUtc by subtracting the same offsets before formatting with a
            // literal Z.
            java.util.Date date = new java.util.Date(this.date.getTime() - tz.getOffset(this.date.getTime()));
            result = isoUtcFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void addDays(int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(this.date);
        c.add(Calendar.DATE, days);
        date = c.getTime();
    }

    /** Adds years to this date. */
    public void addYears(int years) {
        Calendar c = Calendar.getInstance();
        c.setTime(this.date);
        c.add(Calendar.YEAR, years);
        date = c.getTime();
    }

    public String toDateString() {
        String userPattern = "yyyy-MM-dd";
        return formatOrEmpty(userPattern);
    }

    /**
     * Returns the date and time as yyyy-MM-dd'T'HH:mm:ssz
     */
    public String toIsoDateTime() {
        // HH is the 0 to 23 hour, so midnight prints as 00.
        String userPattern = "yyyy-MM-dd'T'HH:mm:ssz";
        return formatOrEmpty(userPattern);
    }

    public String formatOrEmpty(String userPattern) {
        String result;
        // A null date, e.g. from an empty ISO string, formats as an empty string.
        if (date == null) {
            return "";
        }
        try {
            result = DateFormat.format(userPattern, date).toString();
        } catch (Exception e) {
            result = "";
        }
        return result;
    }

    /**
     * Converts the date to a {@link Calendar} object. Assumes the default
     * timezone.
     *
     * @return the date as a Calendar object in the default timezone
     */
    public Calendar toCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date.getTime());
        return calendar;
    }

    public String toDdMmYyyy() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(VMApp.stringOf(R.string.dd_mm_yyyy), Locale.getDefault());
        return dateFormat.format(date);
    }

    public String formatWith(String userPattern) {
        return DateFormat.format(userPattern, date).toString();
    }

    public String toDateTimeString() {
        return formatOrEmpty("dd/MM/yyyy kk:mm:ss");
    }

    /** Returns a human-friendly display string for this date (without time). */
    public String toDisplayString() {
        return describe(false);
    }

    public String toDisplayStringWithTime() {
        return describe(true);
    }

    public String describe(boolean includeTime) {

        // The epoch marks an empty date.
        if (date.getTime() == 0) {
            return "";
        }

        Calendar now = Calendar.getInstance();
        now.setTime(this.date);
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        // Positive values are past days: 1 is yesterday, 0 today, -1 tomorrow and below -1 later
        // days.
        long daysAgo = daysUntil(now);

        if (includeTime) {
            if (daysAgo < -1) {
                String hhmm = DateFormat.format("HH:mm", this.date).toString();
                String mmdd = DateFormat.format(VMApp.stringOf(R.string.dd_mm_yyyy), this.date).toString();
                return hhmm.equals("00:00") ? mmdd : AppHelpers.concatTriple(mmdd, " ", hhmm);
            }
            if (daysAgo == -1) {
                return AppHelpers.newBuilderOf("Amanhã ás ").append(DateFormat.format("HH:mm", this.date).toString())
                        .toString();
            }
            if (daysAgo == 0) {
                return DateFormat.format("HH:mm", this.date).toString();
            }
            if (daysAgo == 1) {
                return AppHelpers.newBuilderOf("Ontem ás ").append(DateFormat.format("HH:mm", this.date).toString())
                        .toString();
            }
            String hhmm = DateFormat.format("HH:mm", this.date).toString();
            String mmdd = DateFormat.format(VMApp.stringOf(R.string.dd_mm_yyyy), this.date).toString();
            return hhmm.equals("00:00") ? mmdd : AppHelpers.concatTriple(mmdd, " ", hhmm);
        } else {
            if (daysAgo < -1) {
                // Dates 2 to 7 days ahead get the weekday pattern; later ones get the plain date.
                if (isWithinNextWeek(now)) {
                    return DateFormat.format(VMApp.stringOf(R.string.eee_dd_mm_yyyy), this.date).toString();
                }
                return DateFormat.format(VMApp.stringOf(R.string.dd_mm_yyyy), this.date).toString();
            }
            if (daysAgo == -1) {
                return VMApp.stringOf(R.string.amanha);
            }
            if (daysAgo == 0) {
                return VMApp.stringOf(R.string.hoje);
            }
            if (daysAgo == 1) {
                return VMApp.stringOf(R.string.ontem);
            }
            return DateFormat.format(VMApp.stringOf(R.string.dd_mm_yyyy), this.date).toString();
        }
    }

    public long daysUntil(Calendar timeInThePast) {
        Calendar now = AppHelpers.calendarWithFields(
                Calendar.HOUR_OF_DAY, 0,
                Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        // The division is on longs, so fractional days are dropped before Math.ceil runs; a
        // midnight two days ahead gives -2.
        return (long) Math.ceil((now.getTimeInMillis() - timeInThePast.getTimeInMillis()) / (24 * 3600 * 1000));
    }

    public boolean isWithinNextWeek(Calendar nextWeek) {

        Calendar now = AppHelpers.calendarWithFields(
                Calendar.HOUR_OF_DAY, 0,
                Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);

        // Only dates in the current calendar year count, so a week crossing the year boundary
        // returns false.
        if (nextWeek.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            return false;
        }
        int diffDays = nextWeek.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR);
        // True for 1 to 7 days after today, never for today itself.
        return diffDays > 0 && diffDays <= 7;
    }

    /**
     * Returns date as "dd/mm" *if* it is in the current calendar year,
     * otherwise returns date as "dd/mm/yyyy".
     *
     * @return date as "dd/mm" *if* it is in the current calendar year, otherwise
     *         returns date as "dd/mm/yyyy".
     */
    public String toShortString() {
        String result = "";
        if (date.getTime() == 0) {
            return (result);
        } else if (isInCurrentYear()) {
            result = DateFormat.format(VMApp.stringOf(R.string.dd_mm), date).toString();
        } else {
            result = DateFormat.format(VMApp.stringOf(R.string.dd_mm_yyyy), date).toString();
        }
        return (result);
    }

    /**
     * Returns the date as a string using {@link #toIsoDateTime}.
     *
     * @return the date as a string using {@link #toIsoDateTime}.
     */
    @Override
    public String toString() {
        return toIsoDateTime();
    }

    public boolean isEmpty() {
        return date == null || date.getTime() == 0;
    }

    public boolean isInCurrentYear() {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = toCalendar();
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
    }

    /** Sets the backing {@code date} field. */
    public void setMillis(long millis) {
        this.date = new Date(millis);
    }

    /** Returns a copy of this date shifted by {@code days}. */
    public AppDate plusDays(int days) {
        // Unlike addDays, this leaves the current instance unchanged.
        Calendar c = Calendar.getInstance();
        c.setTime(this.date);
        c.add(Calendar.DATE, days);
        return new AppDate(c.getTime());
    }

    /** dd/MM/yyyy for lists, receipts and reports; an empty date gives "". */
    public String format() {
        if (date == null || date.getTime() == 0) {
            return "";
        }
        return toDdMmYyyy();
    }

    /** The current moment. */
    public static Date now() { return new Date(); }
}
