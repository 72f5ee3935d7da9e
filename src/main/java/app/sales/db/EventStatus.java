/*
 * Represents an event status as an id, a display label and a one-letter key; fromKey builds the
 * status for one of three known keys.
 */
package app.sales.db;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

public class EventStatus {

    public long statusId;
    public String label;
    public String statusKey;

    public EventStatus() {
        this.statusId = 0;
        this.label = "";
        this.statusKey = "";
    }

    public EventStatus(long id, String label, String statusKey) {
        this.statusId = id;
        this.label = label;
        this.statusKey = statusKey;
    }

    /**
     * Accepts only "A", "F" and "C". Each returns a new status with id 0 and a label read from the
     * app's string resources. Any other key throws Error, and a null key fails on the equals call.
     */
    public static EventStatus fromKey(String key) {
        if (key.equals("A")) {
            return new EventStatus(
                    0,
                    VMApp.getResourceString(R.string.aberto),
                    "A"
            );
        }

        if (key.equals("F")) {
            return new EventStatus(
                    0,
                    VMApp.getResourceString(R.string.finalizado),
                    "F");
        }

        if (key.equals("C")) {
            return new EventStatus(
                    0,
                    VMApp.getResourceString(R.string.cancelado),
                    "C");
        }

        throw new Error("StatusEvento de evento nao definido");
    }
}
