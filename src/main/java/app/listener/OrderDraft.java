/*
 * Plain data holder for a draft: title, timestamps, label, note, amount, selection.
 */
package app.listener;

public class OrderDraft {

    public String title;
    public long createdAt = 0, updatedAt = 0;
    public String label = "", note = "";
    public double amount = 0;
    public Boolean selected = false;
}
