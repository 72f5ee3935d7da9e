/*
 * Row of categorias. toString returns the description, so lists and spinners show it;
 * Classificacao inherits this.
 */
package app.sales.db;

/**
 * Categoria de produto (tabela categorias).
 */
public class Category {
    public long id;
    public String reference = "";
    public String description = "";
    public long userId;

    public Category() {
    }

    public Category(long id, String reference, String description, long userId) {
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
