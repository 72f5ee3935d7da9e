package app.sales.ui;

/**
 * One label/value row of an information list (InfoItemAdapter), e.g. the account screen's
 * licence code, e-mail and expiry. key identifies the row for tap handling; showChevron marks
 * rows that react to a tap.
 */
public class LogBackup {

    public int id;
    public String key = "";
    public String label = "";
    public CharSequence value = "";
    public boolean showChevron;

    public LogBackup(int id, String key, String label, CharSequence value, boolean showChevron) {
        this.id = id;
        this.key = key;
        this.label = label;
        this.value = value;
        this.showChevron = showChevron;
    }
}
