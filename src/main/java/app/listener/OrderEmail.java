/*
 * Data for one order email row: ids, description, order number, recipients with their send
 * results, a status code, the send time and a selection flag.
 */
package app.listener;

import app.util.AppDate;

import java.util.ArrayList;
import java.util.List;

public class OrderEmail {

    public long id = 0, ownerId = 0;
    public String description = "";
    public String number = "";

    public List<EmailRecipient> recipients = new ArrayList<>();

    public String status = "";
    public AppDate sentInfo = new AppDate();
    public Boolean checked = false;

    /**
     * Returns the first recipient whose type code equals type, or null if none matches.
     */
    public EmailRecipient findRecipient(String type) {
        for (EmailRecipient item : recipients) {
            if (item.typeCode.equals(type)) {
                return item;
            }
        }
        return null;
    }

}
