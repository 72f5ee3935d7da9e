/*
 * Plain row of produtos_grades: one grade description attached to a product (materialId), with its
 * sort position.
 */
package app.sales.db;

/**
 * Item de grade ligado a um produto (tabela produtos_grades).
 */
public class ProductGrade {
    public long id;
    public long materialId;
    public String description = "";
    public int sortOrder;
}
