/*
 * Holds a titled text note; the date string is parsed by setFromAnyFormat into store.
 */
package app.sales.db;

import app.util.AppDate;

public class Observation {
    public String text = "";
    public String title = "";
    public AppDate store = new AppDate();

    public Observation(long order, String date, String title, String text) {
        this.store.setFromAnyFormat(date);
        this.title = title;
        this.text = text;
    }
}
