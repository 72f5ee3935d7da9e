/*
 * Adds no fields, so its constructor and its displayed text behave exactly as Category's do.
 */
package app.sales.db;

/**
 * Classificação de produto (tabela classificacoes): the same fields as a Category, of its own table.
 */
public class Classificacao extends Category {

    public Classificacao() {
    }

    public Classificacao(long id, String reference, String description, long userId) {
        super(id, reference, description, userId);
    }
}
