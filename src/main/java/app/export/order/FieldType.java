/*
 * Value kinds for a ColumnDef; reports pass ftString, ftDate or ftNumber.
 */
package app.export.order;

public enum FieldType {
    ftString, ftInteger, ftNumber, ftDate, ftDateTime, ftDoubleToInt
}
