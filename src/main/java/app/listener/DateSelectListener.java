package app.listener;

/**
 * Receives a date picked in DateDialog.
 */
public interface DateSelectListener {
    void onDatePicked(int year, int month, int day);
}
