/*
 * Holds one navigable date period, a month, a week or a day chosen by periodType, which is also
 * the Calendar field that next and previous step. Constructors and setters normalize the calendar
 * to midnight; getStartDate and getEndDate derive range bounds from it, and formatLabel and
 * shortLabel build display text relative to the current date. Navigation saves the moment of the
 * last move in app prefs, and markNavigated uses it to return to today when that move was in
 * another calendar month.
 */
package app.core.period;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.util.AppDate;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.ui.AppHelpers;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public class MonthPeriod {
    /**
     * Replaced with a new instance by setCalendarMillis and kept at midnight; every label and
     * range method reads it.
     */
    public Calendar calendar;
    /**
     * A Calendar field constant: MONTH, WEEK_OF_YEAR and DATE switch the range and label logic,
     * and the same value is passed to Calendar.add when stepping.
     */
    public int      periodType = Calendar.MONTH;
    /**
     * Stays false until markNavigated; while false, moves do not store the last-navigation time.
     */
    public boolean  navigated  = false;

    /* ---------------------------------------------------------------------
     * Construtores e inicialização
     * --------------------------------------------------------------------- */

    public MonthPeriod(long timeMillis, int periodType) {
        // The time is normalized to midnight but the day within the month or week is kept as
        // given.
        setCalendarMillis(timeMillis);
        this.periodType = periodType;
    }

    public MonthPeriod(int periodType) {
        // Starts from the time saved under timeinmillis, or from now when nothing is saved.
        setCalendarMillis(AppUtils.getLongPref("timeinmillis", Calendar.getInstance().getTimeInMillis()));
        this.periodType = periodType;
    }

    /**
     * Leaves periodType at its MONTH default; monthIndex is 0-based as in Calendar.
     */
    public MonthPeriod(int year, int monthIndex){
        Calendar dt = AppHelpers.calendarWithFields(Calendar.YEAR, year, Calendar.MONTH, monthIndex);
        // Day 1 makes the period start on the month's first day whatever day dt held before.
        dt.set(Calendar.DAY_OF_MONTH, 1);
        setCalendarMillis(dt.getTimeInMillis());
    }

    /* ---------------------------------------------------------------------
     * Getters
     * --------------------------------------------------------------------- */

    public void markNavigated() {
        /*
         * Marca que houve navegação; se a última navegação salva não for
         * do mês atual, volta para hoje.
         * */
        navigated = true;
        // navigated is set before any reset, so resetToToday, through setFromMillis, also stores
        // the current time as the last navigation.
        Calendar now = Calendar.getInstance();

        Calendar last = Calendar.getInstance();
        // With nothing saved the default 0 is the epoch, whose year differs from now, so a first
        // call resets.
        last.setTimeInMillis(AppUtils.getLongPref("#TMP_ULTIMA_VEZ_NAVEGOU", 0));

        boolean shouldReset = false;
        // Only year and month are compared: a last move earlier in this same month keeps the
        // current period, while one in any other month, e.g. last month, resets to today.
        if (last.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            shouldReset = true;
        } else if (last.get(Calendar.MONTH) != now.get(Calendar.MONTH)) {
            shouldReset = true;
        }
        if (shouldReset) { resetToToday(); }
    }

    /**
     * The copy keeps only year and month: it starts on day 1, has periodType MONTH and navigated
     * false.
     */
    public MonthPeriod copy() {
        return new MonthPeriod(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
    }

    public long getTimeMillis() {
        return calendar.getTimeInMillis();
    }

    /**
     * Works on a second Calendar with the same time, so calendar is untouched. MONTH moves to the
     * first day, WEEK_OF_YEAR to the locale's first weekday, and any other type such as DATE keeps
     * the calendar's own day; all end at 00:00:00.000.
     */
    public AppDate getStartDate() {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(calendar.getTimeInMillis());
        if (periodType == Calendar.MONTH) {
            day.set(Calendar.DAY_OF_MONTH, day.getActualMinimum(Calendar.DAY_OF_MONTH));
        }
        if (periodType == Calendar.WEEK_OF_YEAR) {
            // Sets DAY_OF_WEEK to the locale's first day of week.
            day.set(Calendar.DAY_OF_WEEK, day.getFirstDayOfWeek());
        }
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);

        AppDate day1 = new AppDate();
        day1.setMillis(day.getTimeInMillis());

        return day1;
    }

    /**
     * Mirrors getStartDate for the last day, still at midnight: a 30-day month ends on day 30 at
     * 00:00, and a week ends six days after its first weekday. For other types start and end are
     * the same day.
     */
    public AppDate getEndDate() {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(calendar.getTimeInMillis());
        if (periodType == Calendar.MONTH) {
            day.set(Calendar.DAY_OF_MONTH, day.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
        if (periodType == Calendar.WEEK_OF_YEAR) {
            day.set(Calendar.DAY_OF_WEEK, day.getFirstDayOfWeek());
            day.add(Calendar.DATE, 6);
        }
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);

        AppDate day2 = new AppDate();
        day2.setMillis(day.getTimeInMillis());
        return day2;
    }

    ;

    /** Sunday 00:00 of the week that holds the given time. */
    private static Calendar sundayOfWeek(long timeMillis) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(timeMillis);
        day.setFirstDayOfWeek(Calendar.SUNDAY);
        day.set(Calendar.DAY_OF_WEEK, day.getFirstDayOfWeek());
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    /**
     * MONTH and any unhandled type use formatMonthLabel; WEEK_OF_YEAR and DATE get wording
     * relative to now and a color by direction.
     */
    public SpannableString formatLabel() {
        SpannableString sString = null;

        if (periodType == Calendar.MONTH) {
            sString = formatMonthLabel();
        } else if (periodType == Calendar.WEEK_OF_YEAR) {

            Calendar atual = Calendar.getInstance();
            // Year and 0-padded week are joined into one int equal to year*100 + week, so weeks
            // compare in order across years; week 7 appends 07 after the year.
            int nowYearWeek = Integer.parseInt(atual.get(Calendar.YEAR) + AppUtils.padWith(
                    String.valueOf(atual.get(Calendar.WEEK_OF_YEAR)), '0', 2));
            int seleYearWeek = Integer.parseInt(calendar.get(Calendar.YEAR) + AppUtils.padWith(
                    String.valueOf(calendar.get(Calendar.WEEK_OF_YEAR)), '0', 2));
            boolean dif_year = (calendar.get(Calendar.YEAR) != atual.get(Calendar.YEAR));

            Calendar viewingWeekFirstDay = sundayOfWeek(calendar.getTimeInMillis());
            Calendar atualWeekFirstDay = sundayOfWeek(atual.getTimeInMillis());

            // Distance between the two Sundays in whole weeks; rounding absorbs daylight-saving
            // hour shifts, so 14 days minus one hour still gives 2.
            int semAtualDif = (int) Math.round((viewingWeekFirstDay.getTimeInMillis()
                    - atualWeekFirstDay.getTimeInMillis()) / (7d * 24 * 60 * 60 * 1000));

            // The last shown day is six days after the viewed Sunday, its Saturday.
            Calendar viewingWeekLastDay = Calendar.getInstance();
            viewingWeekLastDay.setTimeInMillis(viewingWeekFirstDay.getTimeInMillis());
            viewingWeekLastDay.setFirstDayOfWeek(Calendar.MONDAY);
            viewingWeekLastDay.add(Calendar.DAY_OF_MONTH, 6);

            int day1 = viewingWeekFirstDay.get(Calendar.DATE);
            String mes1 = DateFormat.format("MMM", viewingWeekFirstDay.getTime()).toString();

            int day2 = viewingWeekLastDay.get(Calendar.DATE);
            String mes2 = DateFormat.format("MMM", viewingWeekLastDay.getTime()).toString();

            // Offsets -1, 0 and 1 use the semana_passada, esta_semana and proxima_semana strings;
            // other weeks show a day range, with one month name when both ends share the
            // abbreviation and both abbreviations otherwise, plus the year when the viewed year
            // differs from now.
            String label = AppHelpers.newBuilderOf(
                    (semAtualDif == -1 ? VMApp.getResourceString(R.string.semana_passada)
                            : semAtualDif == 0 ? VMApp.getResourceString(R.string.esta_semana)
                            : semAtualDif == 1 ? VMApp.getResourceString(R.string.proxima_semana)
                            : mes1.equals(mes2)
                            ? String.format("%s - %s %s", day1, day2, getMonthName(calendar.get(Calendar.MONTH)))
                            : String.format("%s %s - %s %s", day1, mes1, day2, mes2)).toString())
                    .append(dif_year ? AppHelpers.newBuilderOf(" ")
                            .append(calendar.get(Calendar.YEAR)).toString() : "").toString();
            sString = new SpannableString(label);

            // Weeks other than the current one are tinted across the whole label, blue when later
            // and the other parsed color when earlier.
            if (seleYearWeek != nowYearWeek) {
                sString.setSpan(new ForegroundColorSpan(seleYearWeek > nowYearWeek ? Color.BLUE : Color.parseColor("#CC6700")), 0, label.length(),
                        0);
            }

        } else if (periodType == Calendar.DATE) {
            // verifica se o ano é diferente do atual
            Calendar atual = AppHelpers.calendarWithFields(Calendar.HOUR_OF_DAY, 0, Calendar.MINUTE, 0);
            atual.set(Calendar.SECOND, 0);
            atual.set(Calendar.MILLISECOND, 0);

            boolean dif_year = (calendar.get(Calendar.YEAR) != atual.get(Calendar.YEAR));

            atual.getTimeInMillis();
            calendar.getTimeInMillis();

            // A day difference of -1, 0 or 1 picks the ontem, hoje or amanha string; other days
            // show day number, month name and, if the year differs, the year.
            long semPassadaHoje = AppUtils2.daysBetween(atual.getTime(), calendar.getTime());

            String label = "";
            if (semPassadaHoje == -1) {
                label = VMApp.getResourceString(R.string.ontem);
                sString = new SpannableString(label);
            } else if (semPassadaHoje == 0) {
                label = VMApp.getResourceString(R.string.hoje);
                sString = new SpannableString(label);
            } else if (semPassadaHoje == 1) {
                label = VMApp.getResourceString(R.string.amanha);
                sString = new SpannableString(label);
            } else {
                String yearMonth = String.valueOf(calendar.get(Calendar.MONTH) + 1);
                label = AppHelpers.newBuilderOf(String.valueOf(calendar.get(Calendar.DATE)) + " " + getMonthName(calendar.get(Calendar.MONTH)))
                        .append(dif_year ? AppHelpers.newBuilderOf(" ")
                                .append(calendar.get(Calendar.YEAR)).toString() : "").toString();
                sString = new SpannableString(label);
            }

            // calendar is kept at midnight by setCalendarMillis and setFromMillis, so only a day
            // other than today differs from atual and gets tinted, blue for later days and the
            // other color for earlier ones.
            if (atual.getTimeInMillis() != calendar.getTimeInMillis()) {
                sString.setSpan(new ForegroundColorSpan(calendar.getTimeInMillis() > atual.getTimeInMillis() ? Color.BLUE : Color.parseColor(
                                "#CC6700")),
                        0, label.length(), 0);
            }
        } else {
            sString = formatMonthLabel();
        }
        return sString;
    }

    /**
     * Versão em texto simples do rótulo do período
     */

    public String shortLabel()
    {
        // Plain text with no spans: DATE gives day and month name, and every other type, weeks
        // included, falls back to getMonthLabel.
        String sString = "";

        if (periodType == Calendar.MONTH)
        {
            sString = getMonthLabel();
        }
        else if (periodType == Calendar.DATE)
        {
            // verifica se o ano é diferente do atual
            Calendar atual = Calendar.getInstance();
            boolean dif_year = (calendar.get(Calendar.YEAR) != atual.get(Calendar.YEAR));

            sString = AppHelpers.newBuilderOf(new StringBuilder().append(calendar.get(Calendar.DATE)).append(" ")
                            .append(getMonthName(calendar.get(Calendar.MONTH))).toString())
                    .append(dif_year ? AppHelpers.newBuilderOf(" ")
                            .append(calendar.get(Calendar.YEAR)).toString() : "").toString();

        }
        else
        {
            sString = getMonthLabel();
        }
        return sString;
    }

    /* ---------------------------------------------------------------------
     * Setters e reset
     * --------------------------------------------------------------------- */

    public void setFromMillis(long m) {
        // Works on a scratch Calendar and copies only the final millis into calendar, so the
        // existing instance is kept.
        Calendar atual = Calendar.getInstance();
        atual.setTimeInMillis(m);
        atual.set(Calendar.HOUR_OF_DAY, 0);
        atual.set(Calendar.MINUTE, 0);
        atual.set(Calendar.SECOND, 0);
        atual.set(Calendar.MILLISECOND, 0);      // para normalizar hora

        // MONTH snaps to day 1 and WEEK_OF_YEAR to the locale's first weekday; DATE keeps the day.
        if (periodType == Calendar.MONTH) {atual.set(Calendar.DAY_OF_MONTH, 1);}
        if (periodType == Calendar.WEEK_OF_YEAR) {atual.set(Calendar.DAY_OF_WEEK, atual.getFirstDayOfWeek());}

        calendar.setTimeInMillis(atual.getTimeInMillis());
        // Records the move only when navigated is set.
        saveLastNavigated();
    }

    public void resetToToday() {
        // Today is snapped by the same rules, e.g. a MONTH period lands on day 1 of the current
        // month.
        setFromMillis(Calendar.getInstance().getTimeInMillis());
    }

    public void next() {
        // periodType doubles as the field stepped, so one call moves by a month, a week or a day
        // while the time stays at midnight.
        calendar.add(periodType, 1);
        saveLastNavigated();
    }

    public void previous() {
        calendar.add(periodType, -1);
        saveLastNavigated();
    }

    public void saveLastNavigated() {
        if (navigated) {
            // The saved value is the moment of navigation, not the period shown; markNavigated
            // compares its year and month with today's.
            AppUtils.putLongPref("#TMP_ULTIMA_VEZ_NAVEGOU", Calendar.getInstance().getTimeInMillis());
        }
    }

    /* ---------------------------------------------------------------------
     * Auxiliares
     * --------------------------------------------------------------------- */

    public void setCalendarMillis(long calendarMillis) {
        // A fresh instance on each call, so a Calendar obtained earlier from this field no longer
        // follows the period.
        calendar = Calendar.getInstance();

        calendar.setTimeInMillis(calendarMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    public final String getMonthName(int monthIndex) {
        // Month names come from DateFormatSymbols for the default locale; indexes outside 0 to 11
        // give invalid.
        if (monthIndex >= 0 && monthIndex <= 11) {
            return AppUtils.capitalize(new DateFormatSymbols().getMonths()[monthIndex]);
        }
        return "invalid";
    }

    /**
     * Month name, plus the year only when it differs from the current year.
     */
    public final String getMonthLabel() {
        Calendar atual = Calendar.getInstance();
        boolean dif_year = (calendar.get(Calendar.YEAR) != atual.get(Calendar.YEAR));

        return AppHelpers.newBuilderOf(getMonthName(calendar.get(Calendar.MONTH)))
                .append(dif_year ? AppHelpers.newBuilderOf(" ").append(calendar.get(Calendar.YEAR)).toString() : "").toString();
    }

    public final SpannableString formatMonthLabel() {
        SpannableString sString;
        Calendar atual = Calendar.getInstance();

        // The month index is 0-based, so the padded part runs 00 to 11, e.g. the fourth month adds
        // 03 after the year.
        int nowYearMonth = Integer.parseInt(atual.get(Calendar.YEAR) + AppUtils.padWith(
                String.valueOf(atual.get(Calendar.MONTH)), '0', 2));
        int seleYearMonth = Integer.parseInt(calendar.get(Calendar.YEAR) + AppUtils.padWith(
                String.valueOf(calendar.get(Calendar.MONTH)), '0', 2));
        boolean dif_year = (calendar.get(Calendar.YEAR) != atual.get(Calendar.YEAR));

        String month = getMonthName(calendar.get(Calendar.MONTH));
        // The variable named year holds the 1-based month number, so index 3 gives the month name
        // followed by 4.
        String year = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        String monthText = month + " " + year;
        String label = AppHelpers.newBuilderOf(monthText).append(dif_year ? AppHelpers.newBuilderOf(" ")
                .append(calendar.get(Calendar.YEAR)).toString() : "").toString();
        // The span shrinks to 60% the text from the space before that number to the end of
        // monthText; a trailing year, when added, keeps full size.
        sString = new SpannableString(label);

        // reduz o número do mês, incluindo o espaço antes dele
        sString.setSpan(new RelativeSizeSpan(0.60f), monthText.length() - year.length() - 1, monthText.length(), 0);

        // Any month other than the current one is tinted, blue when later and the other parsed
        // color when earlier.
        if (seleYearMonth != nowYearMonth) {
            sString.setSpan(new ForegroundColorSpan(seleYearMonth > nowYearMonth ? Color.BLUE : Color.parseColor("#CC6700")), 0, label.length(), 0);
        }

        return sString;
    }
}
