package app.sales.db;

/**
 * Classificação de produto (tabela classificacoes).
 */
public class Classificacao {
    public long id;
    public String reference = "";
    public String description = "";
    public long userId;

    public Classificacao() {
    }

    public Classificacao(long id, String reference, String description, long userId) {
        this.id = id;
        this.reference = reference;
        this.description = description;
        this.userId = userId;
    }

    @Override
    public String toString() {
        return description;
    }
}
