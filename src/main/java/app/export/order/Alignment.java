/*
 * Horizontal alignment choices passed to ColumnDef for report columns.
 */
package app.export.order;

public enum Alignment {
    faLeft, faCenter, faRigth
}
