package app.sales.db;

/**
 * Registro do histórico de backups (tabela log_backup).
 */
public class LogBackup {
    public int id;
    public String date = "";
    public String status = "";
    public String note = "";

    public LogBackup(int id, String date, String status, String note) {
        this.id = id;
        this.date = date;
        this.status = status;
        this.note = note;
    }
}
