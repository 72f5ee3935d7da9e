/*
 * Plain data holder for a labeled selection whose state starts as SelectionState.nenhum.
 */
package app.sales.db;

public class Selection {
    public String label = "";
    public long timestamp;
    public String note = "";
    public String owner = "";
    public SelectionState state = SelectionState.nenhum;
    public Object payload;
}
