/*
 * Builds event types either from explicit values or, through fromCode, from a one-letter code that
 * fixes a localized label and a duration.
 */
package app.sales.db;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

/**
 * Represents a type of event.
 */
public class EventType {
    public long id = 0;
    public String label = "";
    public int duration = 0;
    public String code = "";

    public EventType() {

    }

    public static EventType fromCode(String tipo) {
        EventType tipoEvento;
        // Only A and V are known: A gets duration 150 and V gets 90, both with id 0; any other
        // code throws an Error.
        if (tipo.equals("A")) {
            tipoEvento = new EventType(0, VMApp.getResourceString(R.string.aniversario), 150, "A");
        } else if (tipo.equals("V")) {
            tipoEvento = new EventType(0, VMApp.getResourceString(R.string.visita), 90, "V");
        } else {
            throw new Error("TipoEvento de evento nao definido");
        }
        return tipoEvento;
    }

    public EventType(long id, String ds_tipo, int tempo, String cod_sinc) {
        this.id = id;
        this.label = ds_tipo;
        this.duration = tempo;
        this.code = cod_sinc;
    }
}
