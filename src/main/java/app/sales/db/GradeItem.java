package app.sales.db;

/**
 * Item de uma grade (tabela grades_itens).
 */
public class GradeItem {
    public long id;
    public int gradeId;
    public String description = "";

    @Override
    public String toString() {
        return description;
    }
}
