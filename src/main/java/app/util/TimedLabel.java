/*
 * Starts a timing record: it keeps a name and detail and stores the construction moment from the
 * elapsed-time clock as the first entry of two parallel lists, paired with a null label. The clear
 * branch never runs, since the lists are always null here.
 */
package app.util;

import android.os.SystemClock;

import java.util.ArrayList;

public class TimedLabel {
    public ArrayList<Long> times;
    public ArrayList<String> labels;

    public String name;
    public String detail;

    public TimedLabel(String name, String detail) {
        super();
        this.name = name;
        this.detail = detail;
        if (times == null) {
            times = new ArrayList<Long>();
            labels = new ArrayList<String>();
        } else {
            times.clear();
            labels.clear();
        }
        times.add(SystemClock.elapsedRealtime());
        labels.add(null);
    }

}
