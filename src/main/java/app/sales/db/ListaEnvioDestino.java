/*
 * Row of listas_envio_dest, linking one company to a send list. The company is loaded by the
 * caller for display.
 */
package app.sales.db;

/**
 * Destinatário (empresa) de uma lista de envio (tabela listas_envio_dest).
 */
public class ListaEnvioDestino {
    public long id;
    public long listId;
    public long companyId;
    public String status = "";
    public String message = "";
    public String sentAt = "";
    /** Empresa carregada pelo chamador para exibição. */
    public Company2 company;

    /** E-mail da empresa destinatária (vazio sem empresa carregada). */
    public String recipient() {
        // Gives "" when no company or e-mail is loaded; otherwise surrounding spaces are removed.
        if (company == null || company.email == null) return "";
        return company.email.trim();
    }
}
