/*
 * Four change kinds a record can carry; ordinals follow declaration order, starting at nenhum.
 */
package app.sales.db;

public enum ChangeType {
    nenhum,
    insert,
    update,
    delete
}
