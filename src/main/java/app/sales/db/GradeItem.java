/*
 * Row of grades_itens.
 */
package app.sales.db;

/**
 * Item de uma grade (tabela grades_itens).
 */
public class GradeItem {
    public long id;
    public int gradeId;
    public String description = "";

    public GradeItem() {
    }

    public GradeItem(long id, long gradeId, String description) {
        this.id = id;
        this.gradeId = (int) gradeId;
        // A null description is stored as "", so toString never returns null for items built here.
        this.description = description == null ? "" : description;
    }

    @Override
    public String toString() {
        return description;
    }
}
