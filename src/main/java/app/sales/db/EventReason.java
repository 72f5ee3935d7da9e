/*
 * Maps a one-letter reason code to a fixed EventReason with id 0 and a label, or holds one built
 * field by field.
 */
package app.sales.db;

public class EventReason {
    public long id = 0;
    public String label = "";
    public String code = "";

    public EventReason() {

    }

    public static EventReason fromCode(String tipo) {
        EventReason motivo;
        if (tipo.equals("V")) {
            motivo = new EventReason(0, "Venda", "V");
        } else if (tipo.equals("N")) {
            motivo = new EventReason(0, "Nenhum", "N");
        } else if (tipo.equals("P")) {
            motivo = new EventReason(0, "Prospect", "P");
        } else {
            // Any code other than V, N or P throws an Error, and a null tipo throws
            // NullPointerException at the first equals.
            throw new Error("MotivoEvento de evento nao definido");
        }
        return motivo;
    }

    public EventReason(long id, String label, String code) {
        this.id = id;
        this.label = label;
        this.code = code;
    }
}
