/*
 * Holds a sales target whose period bounds start from AppUtils2.firstDayOfMonth and endOfMonth,
 * checks whether today lies inside that period, counts the weekdays left and formats a one-line
 * description. isWithinPeriod and countBusinessDays both use now(), which returns the start of
 * today, so the time of day never affects them.
 */
package app.sales.db;

import app.ui.AppHelpers;
import app.util.AppDate;
import app.util.AppUtils;
import app.util.AppUtils2;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Represents a sales target for metas de vendas dashboard.
 */
public class SalesTarget {
    public int kind;
    public long goal = 0;
    public long startTime = 0;
    public long endTime = 0;
    public String label = "";
    public double goalValue = 0;
    public int targetType = 0;
    public String owner = "";
    public String notes = "";
    public AppDate startPeriod = AppUtils2.firstDayOfMonth();
    public AppDate endPeriod = AppUtils2.endOfMonth(java.util.Calendar.getInstance());

    public double minValue = 0;
    public double maxValue = 0;
    public Date createdAt = AppDate.startOfToday();

    public boolean isWithinPeriod() {
        Date now = now();
        Date start = startPeriod.date, end = endPeriod.date;
        // Both bounds are inclusive, so a period that starts or ends today counts as within it.
        boolean afterStart = now.after(start) || now.equals(start);
        boolean beforeEnd = now.before(end) || now.equals(end);
        return afterStart && beforeEnd;
    }

    /** Counts the weekdays (Monday to Friday) from today or the period start up to the period end. */
    public long countBusinessDays() {
        // Inside the period counting starts today; otherwise, including a period already past, it
        // starts at startPeriod.
        Date start = isWithinPeriod() ? now() : startPeriod.date;
        Date end = endPeriod.date;
        Calendar startCal = Calendar.getInstance(), endCal = Calendar.getInstance();
        startCal.setTimeInMillis(start.getTime());
        // Both calendars are cut to midnight so the loop compares whole days.
        startCal.set(Calendar.HOUR_OF_DAY, 0);
        startCal.set(Calendar.MINUTE, 0);
        startCal.set(Calendar.SECOND, 0);
        startCal.set(Calendar.MILLISECOND, 0);
        endCal.setTimeInMillis(end.getTime());
        endCal.set(Calendar.HOUR_OF_DAY, 0);
        endCal.set(Calendar.MINUTE, 0);
        endCal.set(Calendar.SECOND, 0);
        endCal.set(Calendar.MILLISECOND, 0);
        long count = 0;
        // The do-while counts the first day before testing the bound, so a start after the end
        // still counts one day if it is a weekday; Wednesday to the following Monday counts Wed,
        // Thu, Fri and Mon, giving 4.
        do {
            if (startCal.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && startCal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                ++count;
            }
            startCal.add(Calendar.DATE, 1);
        } while (startCal.getTimeInMillis() <= endCal.getTimeInMillis());
        return count;
    }

    public Date now() {
        int color = AppUtils.highlightColor;
        return AppDate.startOfToday();
    }

    public String describe() {
        String typeLabel;
        // kind 0, 1 and 2 pick the vendas, marcas and categorias strings; any other value picks
        // outras.
        if (this.kind == 0) {
            typeLabel = VMApp.getResourceString(R.string.vendas);
        } else if (this.kind == 1) {
            typeLabel = VMApp.getResourceString(R.string.marcas);
        } else {
            typeLabel = VMApp.getResourceString(this.kind == 2 ? R.string.categorias : R.string.outras);
        }
        String details = String.format("%s  %s - %s [%s]", this.label, this.startPeriod.toShortString(), this.endPeriod.toShortString(), typeLabel);
        // Outside the period the inativo string is appended in parentheses after the details.
        StringBuilder sb = AppHelpers.newBuilderOf(!isWithinPeriod()
                ? AppHelpers.newBuilderOf(details).append(String.format(" (%s)", VMApp.getResourceString(R.string.inativo))).toString()
                : details);
        int color = AppUtils.highlightColor;
        return sb.append("").toString();
    }
}
