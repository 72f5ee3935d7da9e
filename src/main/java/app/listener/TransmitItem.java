/*
 * Row data for TransmitItemAdapter and SyncManager: id, texts, selected and transmitted flags.
 */
package app.listener;

@Deprecated
public class TransmitItem {

    public long id = 0;
    public String description = "", observation = "";
    public Boolean selected = false, transmitted = false;

    public TransmitItem() {
    }

}
